/*
 * A frame that scrolls its first child in both directions. Children are measured at their natural
 * size, optionally stretched to the viewport. Every scrollTo is clamped between 0 and the child
 * size minus the frame size. A touch is intercepted once a move goes more than 8 px from its down
 * point, and from then on onTouchEvent scrolls by each move's delta. The IMoveable methods go to
 * the timed scrollTo.
 */
package com.peldelia.emp.client.core.nativeui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 横竖两个方向都可滚动的容器（overflow 为 xy 的面板）：内容按自身大小测量，拖动时在内容范围内滚动
 */
public class HVScrollView extends FrameLayout implements IMoveable {

	private boolean fillViewport;
	private float lastX;
	private float lastY;

	public HVScrollView(Context context) {
		super(context);
	}

	/** 为真时内容至少与容器一样大 */
	public void setFillViewport(boolean fillViewport) {
		this.fillViewport = fillViewport;
		requestLayout();
	}

	@Override
	protected void measureChild(View child, int parentWidthSpec, int parentHeightSpec) {
		// UNSPECIFIED lets the child take any size it wants, including larger than the frame on
		// either axis.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(spec, spec);
		if (fillViewport) {
			int w = Math.max(child.getMeasuredWidth(), MeasureSpec.getSize(parentWidthSpec));
			int h = Math.max(child.getMeasuredHeight(), MeasureSpec.getSize(parentHeightSpec));
			// Second pass: for example, a 300 x 2000 child in a 1080 x 1920 frame is measured
			// again at exactly 1080 x 2000.
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthSpec, int widthUsed, int parentHeightSpec,
			int heightUsed) {
		// Margins and used space are ignored, so every child gets the same unconstrained measure.
		measureChild(child, parentWidthSpec, parentHeightSpec);
	}

	private int maxX() {
		// Only the first child counts. For example, a 2000 px wide child in a 1080 px frame allows
		// scrollX up to 920, and a child smaller than the frame allows 0.
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
	}

	private int maxY() {
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll passes through this clamp, including each step of the animator, which sets
		// scrollX and scrollY.
		super.scrollTo(Math.max(0, Math.min(maxX(), x)), Math.max(0, Math.min(maxY(), y)));
	}

	/** 用 duration 毫秒滚动到 (x, y)（0 为立即） */
	public void scrollTo(int x, int y, int duration) {
		if (duration <= 0) {
			scrollTo(x, y);
		} else {
			// Animates scrollX and scrollY together. Each value passes through the clamp above, so
			// a target beyond the content stops at the edge.
			ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("scrollX", getScrollX(), x),
					PropertyValuesHolder.ofInt("scrollY", getScrollY(), y)).setDuration(duration).start();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			lastY = ev.getY();
			// DOWN is never intercepted, so children still get taps. The point is recorded so the
			// next move can be measured from it.
			return false;
		}
		// lastX and lastY stay at the down point while intercepting, so the 8 px threshold is
		// measured from where the touch began.
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& (Math.abs(ev.getX() - lastX) > 8 || Math.abs(ev.getY() - lastY) > 8);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				// The delta is the previous point minus the current one, so the content follows
				// the finger; moving the finger 20 px up raises scrollY by 20.
				scrollTo(getScrollX() + (int) (lastX - ev.getX()), getScrollY() + (int) (lastY - ev.getY()));
				lastX = ev.getX();
				lastY = ev.getY();
				return true;
			default:
				return super.onTouchEvent(ev);
		}
	}

	@Override
	public void moveTo(int toX, int toY, int duration) {
		scrollTo(toX, toY, duration);
	}

	@Override
	public void moveToX(int toX, int duration) {
		scrollTo(toX, getScrollY(), duration);
	}

	@Override
	public void moveToY(int toY, int duration) {
		scrollTo(getScrollX(), toY, duration);
	}
}
