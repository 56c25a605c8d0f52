/*
 * Provides a numeric control holding a float value between minValue and maxValue, shown in a text
 * view with a set number of decimals. The value changes through step buttons, a seek bar and
 * setters. The constructor reads XML attributes, picks a layout and padding by style, inflates the
 * layout into itself and wires the children it finds. Button clicks refresh the text and notify
 * the listener at once. Seek bar drags refresh the text through a delayed Runnable and notify the
 * listener only when the drag stops, and setters never notify.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrotro.office.R;

public class NumberAdjust extends RelativeLayout implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,Runnable {

	/**
	 * Each padding array holds dimension resources in left, top, right, bottom order, matching the
	 * setPadding call.
	 */
	private static final int[] PADDING_0 = {
		R.dimen._eben_dialog_item_padding,
		R.dimen._eben_dialog_item_padding,
		R.dimen._eben_dialog_item_padding,
		R.dimen._eben_dialog_item_padding
	};
	
	private static final int[] PADDING_1 = {
		R.dimen._phone_widget_number_adjust_2_padding_left,
		R.dimen._phone_widget_number_adjust_2_padding_top,
		R.dimen._phone_widget_number_adjust_2_padding_right,
		R.dimen._phone_widget_number_adjust_2_padding_bottom
	};
	
	private static final int[] PADDING_2 = {
		R.dimen.eben_widget_number_adjust_padding_left,
		R.dimen.eben_widget_number_adjust_padding_top,
		R.dimen.eben_widget_number_adjust_padding_right,
		R.dimen.eben_widget_number_adjust_padding_bottom
	};
	
	private OnNumberChangedListener listener;
	
	private int style;
	private float minValue;
	private float maxValue;
	private float stepValue;
	private float value;
	
	private String numberFormat;
	
	private View numberIncrease;
	private View numberDecrease;
	private TextView numberTextView;
	public static final int DEFAULT_FONTSIZE = 18;
	private SeekBar numberSeekBar;
	
	public NumberAdjust(Context context,AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.number_adjust_2);
		
		float minValue = 1.0f;
		float maxValue = 100.0f;
		float stepValue = 1.0f;
		// Defaults kept when the matching attribute is absent.
		float value = 0;
		String unit = "";
		String label = "";
		int style = 0;
		int decimals = 0;
		
		for (int i = 0, N = a.getIndexCount(); i < N; ++i) {
			
			int attr = a.getIndex(i);
			
			if (attr == R.styleable.number_adjust_2_value_yozo) {
				value = a.getFloat(attr, 0);
			} else if (attr == R.styleable.number_adjust_2_stepValue_yozo) {
				stepValue = a.getFloat(attr, 1.0f);
			} else if (attr == R.styleable.number_adjust_2_minValue_yozo) {
				minValue = a.getFloat(attr, 0.0f);
			} else if (attr == R.styleable.number_adjust_2_maxValue_yozo) {
				maxValue = a.getFloat(attr, 100.0f);
			} else if (attr == R.styleable.number_adjust_2_unit_yozo) {
				unit = a.getString(attr);
			}else if (attr == R.styleable.number_adjust_2_label_yozo) {
				label = a.getString(attr);
			}else if (attr ==  R.styleable.number_adjust_2_style_yozo) {
				style = a.getInt(attr, 0);
			}else if (attr == R.styleable.number_adjust_2_decimals_yozo) {
				decimals = a.getInt(attr, 0);
			}
			
		}
		
		a.recycle();
		
		this.style = style;
		this.value = value;
		this.stepValue = stepValue;
		this.minValue = minValue;
		this.maxValue = maxValue;
		// The decimals count becomes a format pattern: 2, or -2 through Math.abs, gives "%.2f", so
		// 3.14159 shows as 3.14.
		this.numberFormat = "%." + 
                		String.valueOf(Math.abs(decimals)) + 
                		"f";
		
		//setup layout
		
		int[] padding;
		int layout;
		
		// Styles 0 to 5 each pick a layout and a padding set; any other value falls back to style
		// 0.
		switch (style) {
		case 0:
			padding = NumberAdjust.PADDING_0;
			layout = R.layout._phone_widget_number_adjust;
			break;
		case 1:
			padding = NumberAdjust.PADDING_1;
			layout = R.layout._phone_widget_number_adjust_2;
			break;
		case 2:
			padding = NumberAdjust.PADDING_1;
			layout = R.layout._phone_widget_number_adjust_3;
			break;
		case 3:
			padding = NumberAdjust.PADDING_1;
			layout = R.layout._phone_widget_number_adjust_4;
			break;
		case 4:
			padding = NumberAdjust.PADDING_2;
			layout = R.layout.eben_widget_number_adjust;
			break;
		case 5:
			padding = NumberAdjust.PADDING_2;
			layout = R.layout.eben_widget_number_adjust_2;
			break;
		default:
			padding = NumberAdjust.PADDING_0;
			layout = R.layout._phone_widget_number_adjust;
			break;
		}

		Resources resources = context.getResources();
		
		// The left padding gets an extra 10 pixels on top of its dimension resource.
		this.setPadding(resources.getDimensionPixelSize(padding[0]) + 10,
				resources.getDimensionPixelSize(padding[1]),
				resources.getDimensionPixelSize(padding[2]),
				resources.getDimensionPixelSize(padding[3]));
		
		inflate(context, layout, this);
		
		//setup button
		
		numberIncrease = findViewById(R.id._button_number_adjust_increase);
		// Layouts may omit the buttons or the seek bar, so each of those is null-checked; the
		// number text view is used without a check, so every layout needs it.
		if (numberIncrease != null) {
			numberIncrease.setOnClickListener(this);
		}
		
		numberDecrease = findViewById(R.id._button_number_adjust_decrease);
		if (numberDecrease != null) {
			numberDecrease.setOnClickListener(this);
		}
		
		//setup number
		
		numberTextView = (TextView) findViewById(R.id._text_number_adjust_number);
		numberTextView.setTextSize(DEFAULT_FONTSIZE);
		this.refreshNumber();
		
		//setup seek bar
		
		numberSeekBar = (SeekBar) findViewById(R.id._seekbar_number_adjust_seek);
		
		this.setupSeekBar();
		
		this.setUnit(unit);
		this.setLabel(label);
		
	}
	
	private String formatNumber(float number) {
		String str = String.format(this.numberFormat, number);
		return str;
	}
	
	private void notifyListener(float value) {
		if (this.listener != null) {
			this.listener.onNumberChanged(this, value);
		}
	}
	
	/**
	 * Removing pending callbacks first makes rapid seek bar changes collapse into one text
	 * refresh, 100 ms after the last change; the immediate path also cancels any pending refresh.
	 */
	private void postRefreshNumber(boolean immediate) {
		this.removeCallbacks(this);
		if (immediate) {
			this.refreshNumber();
		} else {
			this.postDelayed(this, 100);
		}
	}
	
	private void refreshNumber() {
		if (numberTextView != null) {
			String str = this.formatNumber(this.value);
			numberTextView.setText(str);
		}
	}
	
	private void setupSeekBar() {
		if (numberSeekBar != null) {
			// Maps values onto whole seek bar steps: with min 0, max 10 and step 3, minV is 0 and
			// maxV is 3, so the bar has 4 positions, and a value of 7 gives progress 2. Truncation
			// rounds the range and the value down to whole steps.
			int minV = (int) (this.minValue / this.stepValue);
			int maxV = (int) (this.maxValue / this.stepValue);
			int curV = (int) (this.value / this.stepValue);
			numberSeekBar.setMax(maxV - minV);
			numberSeekBar.setProgress(curV - minV);
			
			numberSeekBar.setOnSeekBarChangeListener(this);
		}
	}
	
	public Number getValue() {
		return value;
	}

	@Override
	public void onClick(View view) {
		float newValue;
		int id = view.getId();
		if (id == R.id._button_number_adjust_increase) {
			// At or past the limit the click returns early, so the text is not refreshed and the
			// listener is not notified.
			if (this.value < this.maxValue) {
				newValue = Math.min(this.maxValue, this.value + this.stepValue);
			} else {
				return;
			}
		} else if (id == R.id._button_number_adjust_decrease) {
			if (this.value > this.minValue) {
				newValue = Math.max(this.minValue, this.value - this.stepValue);
			} else {
				return;
			}
		} else {
			// Only the two step buttons register this listener, so any other view id means the
			// listener was attached to some other view.
			throw new IllegalArgumentException();
		}
		this.value = newValue;
		this.refreshNumber();
		this.notifyListener(this.value);
	}
	
	@Override
	protected void onFinishInflate() {
		// Applies this view's enabled state to the children when the control itself is inflated
		// from XML, the same way setEnabled does.
		super.onFinishInflate();
		
		if (numberIncrease != null) {
			numberIncrease.setEnabled(isEnabled());
		}
		
		if (numberDecrease != null) {
			numberDecrease.setEnabled(isEnabled());
		}
		
		if (numberSeekBar != null) {
			numberSeekBar.setEnabled(isEnabled());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar.getId() == R.id._seekbar_number_adjust_seek) {
			
			progress = seekBar.getProgress();
			
			// The ends are pinned exactly because the step grid may not reach them: with min 0,
			// max 10 and step 3, progress 3 would give 9, but since 3 is the bar's maximum it
			// gives 10.
			if (progress == 0) {
				this.value = this.minValue;
			} else if (progress == seekBar.getMax()) {
				this.value = this.maxValue;
			} else {
				this.value = this.minValue + this.stepValue * progress;
			}
			
			this.postRefreshNumber(false);
			
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		//do nothing
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Ending a drag shows the final value at once, cancelling the delayed refresh, and then
		// reports the value.
		this.postRefreshNumber(true);
		this.notifyListener(this.value);
	}

	@Override
	public void run() {
		this.refreshNumber();
	}

	/**
	 * Changes the format right away, as the constructor does; only the text is refreshed, not the
	 * seek bar.
	 */
	public void setDecimals(int decimals) {
		this.numberFormat = "%." + 
				String.valueOf(Math.abs(decimals)) + 
				"f";
		this.refreshNumber();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		if (numberIncrease != null) {
			numberIncrease.setEnabled(isEnabled());
		}
		
		if (numberDecrease != null) {
			numberDecrease.setEnabled(isEnabled());
		}
		
		if (numberSeekBar != null) {
			numberSeekBar.setEnabled(isEnabled());
		}
	}

	public void setLabel(CharSequence label) {
		TextView tv = (TextView) findViewById(R.id._text_number_adjust_label);
		tv.setTextSize(DEFAULT_FONTSIZE);
		if (tv != null) {
			tv.setText(label);
		}
	}

	/**
	 * Each change to a bound or the step rebuilds the seek bar range and progress from the current
	 * value; the value itself is not clamped to the new bounds.
	 */
	public void setMaxValue(Number value) {
		this.maxValue = value.floatValue();
		this.setupSeekBar();
	}

	public void setMinValue(Number value) {
		this.minValue = value.floatValue();
		this.setupSeekBar();
	}

	public void setOnNumberChangedListener(OnNumberChangedListener listener) {
		this.listener = listener;
	}

	public void setStepValue(Number value) {
		this.stepValue = value.floatValue();
		this.setupSeekBar();
	}

	public void setUnit(CharSequence unit) {
		TextView tv = (TextView) findViewById(R.id._text_number_adjust_unit);
		tv.setTextSize(DEFAULT_FONTSIZE);
		if (tv != null) {
			// Only style 0 hides an empty unit and realigns the number, centering it with no unit
			// and right-aligning it next to a visible one; other styles just set the text.
			if (this.style == 0) {
				tv.getPaint().setFakeBoldText(true);
				if (TextUtils.isEmpty(unit)) {
					tv.setVisibility(View.GONE);
					this.numberTextView.setGravity(Gravity.CENTER_HORIZONTAL);
				} else {
					tv.setVisibility(View.VISIBLE);
					tv.setText(unit);
					this.numberTextView.setGravity(Gravity.RIGHT);
				}
			} else {
				tv.setText(unit);
			}
		}
	}

	public void setValue(Number value) {
		this.value = value.floatValue();
		this.refreshNumber();
		// Once the listener is attached, a progress change here calls onProgressChanged, which
		// rewrites value from the bar position: with step 3, setValue(7) lands on progress 2, and
		// the value becomes 6 after the delayed refresh.
		this.setupSeekBar();
	}
	
	/**
	 * Receives the control and its new value after a step click or at the end of a seek bar drag.
	 */
	public interface OnNumberChangedListener {
		void onNumberChanged(View view, Number number);
	}
	
}
