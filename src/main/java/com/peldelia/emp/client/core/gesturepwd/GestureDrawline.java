/*
 * Touch layer over a grid of GesturePoints: each drag collects the points the finger enters, marks
 * them pressed, and draws segments between them plus a trailing segment to the finger. On release
 * the point numbers, in touch order, are joined into a code and handed to the callback.
 * clearDrawlineState can mark the input as wrong and resets the points after a delay on the main
 * thread; a new touch cancels any pending reset.
 */
package com.peldelia.emp.client.core.gesturepwd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势连线层：手指经过的点依次连线并记下编号，抬起时把编号串（如 "0124"）交给回调
 */
public class GestureDrawline extends View {

	public interface GestureCallBack {
		void onGestureCodeInput(String inputCode);
	}

	private final List<GesturePoint> points;
	private final List<GesturePoint> passed = new ArrayList<GesturePoint>();
	private final boolean isVerify;
	private final Paint paint;
	/**
	 * Main-looper handler, so the delayed reset runs on the UI thread that owns the views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private GestureCallBack callBack;
	private float moveX;
	private float moveY;
	private boolean drawing;

	public GestureDrawline(Context context, List<GesturePoint> points, boolean isVerify, Paint paint) {
		super(context);
		this.points = points;
		this.isVerify = isVerify;
		this.paint = paint;
	}

	public void setCallBack(GestureCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * The first point whose area holds the touch wins; gaps between points return null.
	 */
	private GesturePoint pointAt(float x, float y) {
		for (GesturePoint p : points) {
			if (p.contains(x, y)) {
				return p;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Drops a pending delayed reset so it cannot wipe the gesture that starts now.
				handler.removeCallbacksAndMessages(null);
				reset();
				drawing = true;
				// fall through: the first touched point counts
			case MotionEvent.ACTION_MOVE:
				moveX = x;
				moveY = y;
				GesturePoint p = pointAt(x, y);
				// Each point counts once; passing over it again adds nothing, so no point appears
				// twice in the code.
				if (p != null && !passed.contains(p)) {
					passed.add(p);
					p.setPointState(PointView.PRESSED_POINT);
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				drawing = false;
				invalidate();
				// A release that touched no point sends nothing.
				if (!passed.isEmpty() && callBack != null) {
					StringBuilder code = new StringBuilder();
					for (GesturePoint g : passed) {
						code.append(g.getNum());
					}
					callBack.onGestureCodeInput(code.toString());
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	/** 输入的点标为出错，delayTime 毫秒后清除连线与各点状态 */
	public void clearDrawlineState(long delayTime) {
		// With delayTime 0 the error marking is skipped and only the reset is posted.
		if (delayTime > 0) {
			for (GesturePoint p : passed) {
				p.setPointState(PointView.ERROR_POINT);
			}
			invalidate();
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reset();
			}
		}, delayTime);
	}

	private void reset() {
		for (GesturePoint p : passed) {
			p.setPointState(PointView.NORMAL_POINT);
		}
		passed.clear();
		invalidate();
	}

	public boolean isVerify() {
		return isVerify;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Segments join consecutive passed points at their centers; the trailing segment to the
		// finger shows only while drawing.
		for (int i = 1; i < passed.size(); i++) {
			GesturePoint a = passed.get(i - 1), b = passed.get(i);
			canvas.drawLine(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY(), paint);
		}
		if (drawing && !passed.isEmpty()) {
			GesturePoint last = passed.get(passed.size() - 1);
			canvas.drawLine(last.getCenterX(), last.getCenterY(), moveX, moveY, paint);
		}
	}
}
