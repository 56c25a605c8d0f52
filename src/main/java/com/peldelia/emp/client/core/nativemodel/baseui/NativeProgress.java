/*
 * Drives an Android ProgressBar widget from page properties: render builds the bar from barType,
 * then sets the progress value and the track and fill colors. start runs a daemon timer that posts
 * to a handler once a second, and each tick raises the progress by five until it reaches 100.
 * pause freezes the ticks, and stop cancels the timer and resets the bar to zero. Every change
 * that actually moves the bar reports the old and new values to the onChange callback.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ResourceUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Progress
 * 
 */
public class NativeProgress extends BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isPause = false;

	private int initProgress = 0;

	private transient Timer timer = null;

	private transient TimerTask task;

	private ProgressBar pb = null;

	private static final String PROGRESSBAR = "progressBar";

	private String progressTintColor = "";
	
	private String trackTintColor = "";  

	/**
	 * The handler is bound to the thread that builds the model, so timer ticks turn into progress
	 * updates on that thread rather than on the timer's thread.
	 */
	private final transient Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler adds 5 per tick and stops the timer once the count reaches 100. The tick
			// that reaches 100 is pushed to the bar too, so the run ends on a full bar.
			if (msg.what == 1) {
				initProgress = initProgress + 5;
				if (initProgress >= 100) {
					setProgress("" + initProgress);
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				} else {
					setProgress("" + initProgress);
				}
			}
			super.handleMessage(msg);
		}
	};

	public NativeProgress(BaseActivity context) {
		super(context);
	}

	/**
	 * 重绘
	 */
	@Override
	public void render() {
		super.render();
		// The bar type comes first because the color setters only touch an existing bar, although
		// they store the colors either way.
		setProgressBarType((String) getProperty("barType"));
		setProgress((String) getProperty("progress"));
		setTrackTintColor((String) getProperty("trackTintColor"));
		setProgressTintColor((String) getProperty("progressTintColor"));
	}

	public void setTrackTintColor(String color) {
		if (color != null && !"".equals(color)) {
			trackTintColor=color;
			if(pb!=null){
				pb.setBackgroundColor(Color.parseColor(color));				
			}
		}
	}

	public void setProgressTintColor(String color) {
		if (color != null && !"".equals(color)) {
			progressTintColor=color;
			if(pb!=null){
				pb.setProgressDrawable(covertToDrawable(color));
			}
		}
	}

	public void setProgressBarType(String type) {
		if (type != null && !"".equals(type)) {
			if (PROGRESSBAR.equals(type)) {
				pb = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
				pb.setMinimumHeight(10);
			} else {
				LayoutInflater inflater = LayoutInflater.from(context);
				// Any other type inflates the progress layout and takes its bar out with
				// removeAllViews, so the bar can become this widget's own view.
				LinearLayout layout = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId(context, "progress"), null);
				pb = (ProgressBar) layout.findViewById(ResourceUtil.getId(context, "progress"));
				pb.setScrollBarStyle(android.R.attr.progressBarStyleLargeInverse);
				layout.removeAllViews();
			}

			setNativeWidget(pb);
		}
	}

	private Drawable covertToDrawable(String rgb) {
		float[] outerRadius={5,5,5,5,5,5,5,5};  //左上、右上、右下、左下
		ShapeDrawable shapeDrawable=new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
		int intColor = Color.parseColor(rgb);
		shapeDrawable.getPaint().setColor(intColor);
		// Clipping horizontally from the left lets the bar's level show only the filled share of
		// the rounded fill shape.
		ClipDrawable colorDrawable=new ClipDrawable(shapeDrawable,Gravity.LEFT, ClipDrawable.HORIZONTAL);   //剪切drawable 
		return colorDrawable;

	}

	public void setProgress(String progress) {
		if (progress != null && !"".equals(progress)) {
			// Rounds with DecimalFormat's default half-even mode, so 42.5 becomes 42 and 43.5
			// becomes 44. The bar then clamps the value to its range, and the value read back, not
			// the one requested, is what initProgress and onChange use.
			double value = Double.parseDouble(progress);
			DecimalFormat df = new DecimalFormat("0");
			int pross = Integer.parseInt(df.format(value));
			int current=((ProgressBar) getNativeWidget()).getProgress();
			((ProgressBar) getNativeWidget()).setProgress(pross);
			int newPro = ((ProgressBar) getNativeWidget()).getProgress();
			initProgress=newPro;
			if(newPro!=current)
			{
				EventManager.callBack(context, getModelId()+"onChange", current, newPro);
			}
		}
	}

	public String getProgress() {
		return "" + ((ProgressBar) getNativeWidget()).getProgress();
	}

	public void setColor(String color) {
		Drawable colorDrawable=covertToDrawable("#FF00FF");
		((ProgressBar) getNativeWidget()).setProgressDrawable(colorDrawable);
	}

	/**
	 * 开始进程
	 */
	public void start() {

		// A new task is built on each call, but it is scheduled only when no timer exists: the
		// first tick comes after 100 ms, then one per second, so a run from 0 reaches 100 after
		// twenty ticks. With a timer already present, start only clears the pause.
		task = new TimerTask() {
			@Override
			public void run() {
				if (!isPause) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		};
		if (timer == null) {
			timer = new Timer(true);
			timer.schedule(task, 100, 1000);
		} else {
			isPause = false;
		}
	}

	/**
	 * 暂停时，progress的值不变化
	 */
	public void pause() {
		isPause = true;
	}

	/**
	 * 停止时，progress的值重置为0
	 */
	public void stop() {
		// Resetting to 0 goes through setProgress, so onChange fires whenever the bar was not
		// already empty.
		if (timer != null) {
			timer.cancel();
			timer = null;
			task = null;
		}
		isPause = false;
		setProgress("0");
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(String value) {
		setProgress(value);
		super.setValue(value);
	}

	@Override
	public void creatUi() {

	}

}
