/*
 * Absolute layout that can glide to a new position and draws its own border. The moveTo methods
 * start a Scroller from the current margins and set moveMode; each computeScroll pass copies the
 * scroller's current x/y into the margins and posts another invalidate until the scroll ends. On
 * touch down it records its modelId under each of its event ids in EventManager.eventMaps. onDraw
 * paints a rounded, stroked rectangle from the model and leaves the canvas clipped inside the
 * border.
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
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.Map;

public class EmpAbsoluteLayout extends AbsoluteLayout implements IMoveable {

	private ViewGroup.LayoutParams _layoutParams;

	private Scroller mScroller;

	private String modelId;

	/**
	 * 0 is idle, 1 moves both axes, 2 only the left margin, 3 only the top margin; read by
	 * computeScroll.
	 */
	private int moveMode = 0;

	private ArrayList<String> eventList = null;

	private BaseWidgetModel model;
	
	private Context context;

	public EmpAbsoluteLayout(Context context, BaseWidgetModel model) {
		super(context);
		this.model = model;
		this.context = context;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	@Override
	public void moveTo(int targetX, int targetY, int duration) {
		mScroller = new Scroller(getContext());
		// startScroll takes a start point and a distance, so a leftMargin of 20 with targetX 120
		// scrolls by 100; the layout params must be MarginLayoutParams or the cast throws.
		mScroller.startScroll(
				((ViewGroup.MarginLayoutParams) this.getLayoutParams()).leftMargin,
				((ViewGroup.MarginLayoutParams) this.getLayoutParams()).topMargin,
				targetX
						- ((ViewGroup.MarginLayoutParams) this
								.getLayoutParams()).leftMargin,
				targetY
						- ((ViewGroup.MarginLayoutParams) this
								.getLayoutParams()).topMargin, duration);
		moveMode = 1;
		invalidate();
	}

	@Override
	public void moveToX(int targetX, int duration) {
		mScroller = new Scroller(getContext());
		mScroller.startScroll(
				((ViewGroup.MarginLayoutParams) this.getLayoutParams()).leftMargin,
				((ViewGroup.MarginLayoutParams) this.getLayoutParams()).topMargin,
				targetX
						- ((ViewGroup.MarginLayoutParams) this
								.getLayoutParams()).leftMargin,
				((ViewGroup.MarginLayoutParams) this.getLayoutParams()).topMargin,
				duration);
		// With mode 2 computeScroll copies only x, so the vertical distance passed above does not
		// move the view.
		moveMode = 2;
		invalidate();
	}

	@Override
	public void moveToY(int targetY, int duration) {
		// Mode 3 makes computeScroll copy only y, so the horizontal distance passed below has no
		// effect.
		moveMode = 3;
		mScroller = new Scroller(getContext());
		mScroller.startScroll(
				((ViewGroup.MarginLayoutParams) this.getLayoutParams()).leftMargin,
				((ViewGroup.MarginLayoutParams) this.getLayoutParams()).topMargin,
				((ViewGroup.MarginLayoutParams) this.getLayoutParams()).leftMargin,
				targetY
						- ((ViewGroup.MarginLayoutParams) this
								.getLayoutParams()).topMargin, duration);
		invalidate();
	}

	public void setLayoutParams(ViewGroup.LayoutParams params) {
		_layoutParams = params;
		super.setLayoutParams(params);
	}

	public void computeScroll() {
		// Once computeScrollOffset reports the scroll finished, or when no move was started,
		// moveMode falls back to 0.
		if (mScroller != null && mScroller.computeScrollOffset()) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
			if (moveMode == 3 || moveMode == 1) {
				lp.topMargin = mScroller.getCurrY();
			}
			if (moveMode == 2 || moveMode == 1) {
				lp.leftMargin = mScroller.getCurrX();
			}
			// Reapplying the params lays the view out at the new margins, and postInvalidate
			// schedules the next computeScroll pass.
			this.setLayoutParams(lp);
			postInvalidate();
		} else {
			moveMode = 0;
		}
		super.computeScroll();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a layout whose modelId is "1" clears the event maps, on every touch down before
			// it registers; since registration happens before super dispatches to children,
			// descendants register after the reset.
			if (null != modelId && modelId.equals("1")) {
				EventManager.resetEventMaps();
			}
			Map<String, ArrayList<String>> eventMaps = EventManager.eventMaps;
			if (null == this.eventList) {
				return super.dispatchTouchEvent(ev);
			}
			// Each event id maps to a list of model ids; the list is created on first use and a
			// model id is added once, e.g. events a and b for id 7 leave a->[7] and b->[7].
			for (String eventId : eventList) {
				ArrayList<String> nodeListeningEvent = eventMaps.get(eventId);
				if (null == nodeListeningEvent) {
					nodeListeningEvent = new ArrayList<String>();
					eventMaps.put(eventId, nodeListeningEvent);
				}
				if (!nodeListeningEvent.contains(modelId)) {
					nodeListeningEvent.add(modelId);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void addEvents(ArrayList<String> events) {
		this.eventList = events;
	}

	/**
	 * 在此重绘背景色和边框
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A zero border width skips both the background drawing and the clipping below.
		if (model.getBorderWidth() == 0) {
			// 无边框直接退出
			return;
		}
		// 处理圆角
		GradientDrawable bgdDrawable = new GradientDrawable();
		String backgroundColor = model.getBackgroundColor();
		if (!Tools.isStrEmpty(backgroundColor)) {
			bgdDrawable.setColor(Color.parseColor(backgroundColor));
		} else {
			bgdDrawable.setColor(Color.TRANSPARENT);
		}
		bgdDrawable.setShape(GradientDrawable.RECTANGLE);
		bgdDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bgdDrawable
				.setGradientRadius((float) (Math.sqrt(2.0f) * 60.0f));
		bgdDrawable.setBounds(new Rect(-1, -1, this.getWidth() + 1,
				this.getHeight() + 1));
		canvas.save();
		float cornerRadius = model.getCornerRadius();
		this.setCornerRadii(bgdDrawable, cornerRadius,
				cornerRadius, cornerRadius, cornerRadius);
		bgdDrawable.setStroke(model.getBorderWidth(), model.getBorderColor());
		bgdDrawable.draw(canvas);
		if (cornerRadius > 0) {
			Path path = new Path();
			// 裁剪画布的边界弧度
			int border = model.getBorderWidth();
			canvas.save();
			path.moveTo(0, 0);
			RectF rect = new RectF(0, 0, this.getWidth() - border, this.getHeight() - border);
			// The clip radius shrinks by half the border, integer-divided: radius 10 with border 4
			// gives 8, with border 3 gives 9.
			float borderRadius = cornerRadius - (border / 2);
			path.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CCW);
			path.close();
			canvas.clipPath(path);
		} else {
			// Square corners: the clip is the view inset by the border on every side, e.g. a
			// 100x50 view with border 2 keeps (2,2)-(98,48).
			canvas.clipRect(model.getBorderWidth(), model.getBorderWidth(), this.getWidth() - model.getBorderWidth(), this.getHeight() - model.getBorderWidth());
		}
	}

	
	static void setCornerRadii(GradientDrawable drawable,
			float topLeftRadius, float topRightRadius,
			float bottomRightRadius, float bottomLeftRadius) {

		drawable.setCornerRadii(new float[] { topLeftRadius, topLeftRadius,
				topRightRadius, topRightRadius, bottomRightRadius,
				bottomRightRadius, bottomLeftRadius, bottomLeftRadius });
	}
}
