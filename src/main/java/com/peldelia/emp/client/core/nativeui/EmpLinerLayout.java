/*
 * A LinearLayout tied to a widget model that animates its own position by tweening its left and
 * top margins with a Scroller, and that draws a rounded, stroked background from the model when a
 * border width is set. moveTo, moveToX and moveToY start the Scroller and set moveMode, and
 * computeScroll then writes the current values into the margins on each frame until the tween
 * finishes. On each touch-down the view also records its modelId under every event name given to
 * addEvents in the shared EventManager.eventMaps. When its modelId is "1", it clears that map
 * first.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.Map;

/**
 * emp liner layout class
 */
public class EmpLinerLayout extends LinearLayout implements IMoveable {

	private ViewGroup.LayoutParams _layoutParams;
	private String modelId;

	/**
	 * Selects which margins computeScroll animates: 0 none, 1 top and left, 2 left only, 3 top
	 * only. It is reset to 0 once the Scroller has finished.
	 */
	private int moveMode = 0;

	private Scroller mScroller;

	private ArrayList<String> eventList = null;

	private Context context;
	/**
	 * Supplies the border width and color, corner radius and background color; onDraw reads it
	 * without a null check on every draw.
	 */
	private BaseWidgetModel model;
	public EmpLinerLayout(Context context,BaseWidgetModel model) {
		super(context);
		this.model = model;
		this.context = context;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	@Override
	public void moveTo(int x, int y, int duration) {
		mScroller = new Scroller(getContext());
		// The tween starts from the current margins and its deltas are offsets from them, so it
		// ends exactly on x and y. For example, leftMargin 20 and x 100 give dx 80, so getCurrX
		// runs from 20 to 100. The layout params must be MarginLayoutParams.
		mScroller.startScroll(((MarginLayoutParams) this.getLayoutParams()).leftMargin,
				((MarginLayoutParams) this.getLayoutParams()).topMargin,
				x - ((MarginLayoutParams) this.getLayoutParams()).leftMargin,
				y - ((MarginLayoutParams) this.getLayoutParams()).topMargin, duration);

		moveMode = 1;
		invalidate();
	}

	@Override
	public void moveToX(int x, int duration) {
		mScroller = new Scroller(getContext());
		// The vertical delta here has no effect, because mode 2 makes computeScroll update only
		// leftMargin.
		mScroller.startScroll(((MarginLayoutParams) this.getLayoutParams()).leftMargin,
				((MarginLayoutParams) this.getLayoutParams()).topMargin,
				x - ((MarginLayoutParams) this.getLayoutParams()).leftMargin,
				((MarginLayoutParams) this.getLayoutParams()).topMargin, duration);

		moveMode = 2;
		invalidate();
	}

	@Override
	public void moveToY(int y, int duration) {
		moveMode = 3;
		mScroller = new Scroller(getContext());
		// Mode 3 makes computeScroll write only topMargin, so the X delta given here is ignored.
		mScroller.startScroll(((MarginLayoutParams) this.getLayoutParams()).leftMargin,
				((MarginLayoutParams) this.getLayoutParams()).topMargin,
				((MarginLayoutParams) this.getLayoutParams()).leftMargin,
				y - ((MarginLayoutParams) this.getLayoutParams()).topMargin, duration);

		invalidate();
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		this._layoutParams = params;
		super.setLayoutParams(params);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset advances the tween and returns false once it has finished, which
		// ends the loop and clears moveMode.
		if (mScroller != null && mScroller.computeScrollOffset()) {
			MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
			if (moveMode == 3 || moveMode == 1) {
				layoutParams.topMargin = mScroller.getCurrY();
			}
			if (moveMode == 2 || moveMode == 1) {
				layoutParams.leftMargin = mScroller.getCurrX();
			}
			// Reassigning the edited params lays the view out again at the new margins, and
			// postInvalidate requests the next frame, which calls computeScroll again.
			this.setLayoutParams(layoutParams);
			this.postInvalidate();

		} else {
			moveMode = 0;
		}
		super.computeScroll();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (MotionEvent.ACTION_DOWN == ev.getAction()) {

			// The framework runs a parent's dispatchTouchEvent before it passes the event to
			// children, so the view with modelId "1" clears the shared map before its descendants
			// on the touch path register.
			if (modelId != null&&modelId.equals("1")) {
				EventManager.resetEventMaps();
			}
			Map<String, ArrayList<String>> mapTemp = EventManager.eventMaps;
			ArrayList<String> eventModels;

			if (eventList == null) {
				return super.dispatchTouchEvent(ev);
			}

			for (String eventName : eventList) {
				eventModels = mapTemp.get(eventName);
				if (eventModels == null) {
					eventModels = new ArrayList<String>();
					mapTemp.put(eventName, eventModels);
				}
				// Skips duplicates so that repeated touches list a model only once per event.
				if (eventModels.contains(modelId)) {
					continue;
				}
				eventModels.add(modelId);
			}

		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * add events
	 * 
	 * @param eventList
	 *            event list
	 */
	public void addEvents(ArrayList<String> eventList) {
		this.eventList = eventList;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The model's background, stroke and corners are drawn here only when a border width is
		// set.
		if (this.model.getBorderWidth() != 0) {
			GradientDrawable gd_background = new GradientDrawable();
			// 背景颜色
			String backgroundColor = this.model.getBackgroundColor();
			if(!Tools.isStrEmpty(backgroundColor)){
				gd_background.setColor(Color.parseColor(backgroundColor));
			} else {
				gd_background.setColor(Color.TRANSPARENT);
			}
			//设置形状
			gd_background.setShape(GradientDrawable.RECTANGLE);
			//设置颜色渐变的半径
			gd_background.setGradientRadius((float)(60*Math.sqrt(2)));
			gd_background.setBounds(new Rect(0, 0, this.getWidth(), this.getHeight()));
			canvas.save();
			//设置颜色的渐变的方式
			gd_background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			//设置圆角
			float cornerRadius = this.model.getCornerRadius();
			// The single radius is expanded into the eight values GradientDrawable expects, an x
			// and a y radius for each corner.
			setCornerRadii(gd_background, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
			//设置边框
			gd_background.setStroke(this.model.getBorderWidth(), this.model.getBorderColor());
			gd_background.draw(canvas);
			if (cornerRadius > 0) {
				Path p = new Path(); // 声明路径
				int strokeWidth = this.model.getBorderWidth();
				canvas.save(); 
				p.moveTo(0, 0);
				RectF rect = new RectF(0, 0, this.getWidth() - strokeWidth,  this.getHeight() - strokeWidth);
				// The clip shrinks by the stroke width and the radius by half of it, using integer
				// division. For example, radius 10 with border 4 gives 8, and with border 3 gives
				// 9.
				p.addRoundRect(rect,cornerRadius - strokeWidth/2, cornerRadius - strokeWidth/2, Path.Direction.CCW);
				p.close(); // 闭合路径
				// The clip stays on the canvas after onDraw returns, so children drawn afterwards
				// are confined within the border.
				canvas.clipPath(p); // 画布依照路径裁剪
			} else {
				// Without rounded corners, the clip is the bounds inset by the border width on
				// every side.
				canvas.clipRect(this.model.getBorderWidth(), this.model.getBorderWidth(), this.getWidth() - this.model.getBorderWidth(), this.getHeight() - this.model.getBorderWidth());
			}
			super.invalidate();
		}
	}

	@Override
	public void addView(View child) {
		super.addView(child);
	}
	static void setCornerRadii(GradientDrawable drawable, float r0,
			float r1, float r2, float r3) {
		drawable.setCornerRadii(new float[] { r0, r0, r1, r1, r2, r2, r3, r3 });
	}
}
