/*
 * Wraps a SeekBarView as a native UI model of type "emp-seekbar". creatUi reads each attribute
 * through getFinalProperty and passes it to a setter. Each setter ignores null, converts dip sizes
 * to pixels with Tools.dip2px and parses numbers before handing them to the view. render attaches
 * a listener that raises the model id plus "onChange" event with progress and max on every change.
 * The constructor sets defaults of 360 dip width and 5 dip line height.
 */
package com.peldelia.emp.client.core.component.seekbar;

import android.util.Log;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.Tools;

public class NativeSeekBar extends NativePanel implements INativeUIModel {
	private static final long serialVersionUID = 794728074297835477L;

	private SeekBarView sbv;

	public NativeSeekBar(BaseActivity context) {
		super(context);
		this.setType("emp-seekbar");
		// The view is created before setWidth and setLineHeight, which both use it.
		sbv = new SeekBarView(context);
		this.setWidth("360");
		this.setLineHeight("5");
	}

	@Override
	public void render() {
		super.render();

		sbv.setProgressChangeListener(new SeekBarView.onProgressChangeListener() {
			@Override
			public void onUpdateProgress(int progress, int max) {
				// Example: a model id "sb1" raises the event "sb1onChange".
				EventManager.callBack(NativeSeekBar.this.getContext(),
						NativeSeekBar.this.getModelId() + "onChange",
						progress, max);
			}
		});
	}

	@Override
	public void creatUi() {
		super.creatUi();
		// The view is registered as the native widget before any attribute is applied to it.
		setNativeWidget(sbv);
		// Width is applied before thumbRadius, so the line width subtracts the thumb radius
		// current at this point, and a later radius change does not recompute it.
		setWidth(getFinalProperty("width"));
		setOnColor(getFinalProperty("onColor"));
		setOffColor(getFinalProperty("offColor"));
		setThumbColor(getFinalProperty("thumbColor"));
		setThumbBorderColor(getFinalProperty("thumbBorderColor"));
		setThumbRadius(getFinalProperty("thumbRadius"));
		setLineHeight(getFinalProperty("lineHeight"));
		setMin(getFinalProperty("minValue"));
		setMax(getFinalProperty("maxValue"));
		// Progress is set after min and max, because setProgress clamps it to their range.
		setProgress(getFinalProperty("progress"));
		setHint(getFinalProperty("isHint"));
		setHintColor(getFinalProperty("color"));
		setHintSize(getFinalProperty("size"));
		setStepLength(getFinalProperty("step"));
	}
	/**
	 * 设置宽
	 * 
	 * @param width
	 */
	@Override
	public void setWidth(String width) {
		if (width == null) {
			return;
		}
		// "100%" is treated as 360 dip; other percentages go to dip2px unchanged.
		if ("100%".equals(width)) {
			width = "360";
		}
		Log.i("seekbar==", width);
		int newWidth = Tools.dip2px(context, width);
		Log.i("seekbarddd", newWidth + "");

		// The line is shorter than the widget by the thumb's diameter: if dip2px gives 720 and the
		// radius is 10, the line width is 700.
		sbv.getLineView().setLineWidth(
				newWidth - sbv.getThumbView().getRadius() * 2);
	}

	/**
	 * 左侧线颜色
	 * 
	 * @param color
	 */
	public void setOnColor(String color) {
		if (color == null) {
			return;
		}
		sbv.setOnColor(color);
	}

	/**
	 * 右侧线颜色
	 * 
	 * @param color
	 */
	public void setOffColor(String color) {
		if (color == null) {
			return;
		}
		sbv.setOffColor(color);
	}

	/**
	 * 圆点颜色
	 * 
	 * @param color
	 */
	public void setThumbColor(String color) {
		if (color == null) {
			return;
		}
		sbv.setThumbColor(color);
	}

	/**
	 * 圆点边框颜色
	 * 
	 * @param color
	 */
	public void setThumbBorderColor(String color) {
		if (color == null) {
			return;
		}
		sbv.setThumbBorderColor(color);
	}

	/**
	 * 设置圆点半径
	 * 
	 * @param radius
	 */
	public void setThumbRadius(String radius) {
		if (radius == null) {
			return;
		}
		sbv.setThumbRadius(radius);
	}

	/**
	 * 设置线条高度
	 * 
	 * @param height
	 */
	public void setLineHeight(String height) {
		if (height == null) {
			return;
		}
		int newHeight = Tools.dip2px(context, height);
		// Converted to pixels here, then passed on as a string.
		sbv.setLineHeight("" + newHeight);
	}

	/**
	 * 设置当前进度
	 * 
	 * @param progress
	 */
	public void setProgress(String progress) {
		if (progress == null) {
			return;
		}
		// A non-numeric value throws NumberFormatException.
		sbv.setProgress(Float.parseFloat(progress));
	}

	/**
	 * 设置最小值
	 * 
	 * @param minNum
	 */
	public void setMin(String minNum) {
		if (minNum == null) {
			return;
		}
		// Integer parsing: a value such as "10.5" throws NumberFormatException.
		sbv.setMin(Integer.parseInt(minNum));
	}

	/**
	 * 设置最大值
	 * 
	 * @param maxNum
	 */
	public void setMax(String maxNum) {
		if (maxNum == null) {
			return;
		}
		sbv.setMax(Integer.parseInt(maxNum));
	}

	/**
	 * 提示框是否显示
	 * 
	 * @param hint
	 */
	public void setHint(String hint) {
		if (hint == null) {
			return;
		}
		// Only the exact lowercase "true" turns the hint on; "TRUE" or any other text turns it
		// off.
		if ("true".equals(hint)) {
			sbv.setHint(true);
		} else {
			sbv.setHint(false);
		}
	}

	/**
	 * 提示框大小
	 * 
	 * @param hintSize
	 */
	public void setHintSize(String hintSize) {
		if (hintSize == null) {
			return;
		}
		// The hint size is given in dip and passed on in pixels.
		int newSize = Tools.dip2px(context, hintSize);
		sbv.setHintSize(newSize);
	}

	/**
	 * 提示框颜色
	 * 
	 * @param color
	 */
	public void setHintColor(String color) {
		if (color == null) {
			return;
		}
		sbv.setHintColor(color);
	}
	
	/**
	 * 设置可滑动的步长
	 * 
	 * @param step
	 */
	public void setStepLength(String step) {
		if (step == null) {
			return;
		}
		// Parsed as float, so fractional steps such as "0.5" are accepted.
		sbv.setStepLength(Float.parseFloat(step));
	}
}
