/*
 * Horizontal pager that lays its children side by side and shows screen currentScreen by scrolling
 * to it. It intercepts a gesture once horizontal movement passes 16 px. onTouchEvent then scrolls
 * with the finger, and on release picks a screen from the fling velocity or the nearest position.
 * The Scroller animates the snap through computeScroll. Real screen changes are reported to two
 * optional listeners, called in a fixed order.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏容器：每个子视图占一屏，左右拖动或快速滑动翻屏，松手后对齐到最近的一屏
 */
public class ScrollLayout extends ViewGroup {

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	public interface OnScreenChangeListenerDataLoad {
		void onScreenChange(int currentIndex);
	}

	/**
	 * Fling speed in pixels per second needed to move to the next screen regardless of position.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private int currentScreen = 0;
	private float lastMotionX;
	private boolean dragging;
	private OnScreenChangeListener onScreenChangeListener;
	private OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the parent's own specs, so with an exact width every screen is as
			// wide as the layout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int w = child.getMeasuredWidth();
				child.layout(left, 0, left + w, child.getMeasuredHeight());
				left += w;
			}
		}
		// Keeps the current screen in view after every layout, such as a size change, by jumping
		// there without animation.
		scrollTo(currentScreen * getWidth(), 0);
	}

	public int getCurrentScreenIndex() {
		return currentScreen;
	}

	/** 翻到第 whichScreen 屏（越界时取最近的一屏） */
	public void snapToScreen(int whichScreen) {
		// Clamps to valid screens: with 5 children, 7 becomes 4. With no children it becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// Takes 2 ms per pixel. For example, moving from scroll 0 to screen 1 at width 720 gives a
		// delta of 720 and 1440 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		// Listeners fire only when the index changes, so snapping back to the same screen reports
		// nothing.
		boolean changed = whichScreen != currentScreen;
		currentScreen = whichScreen;
		// Triggers a redraw, which calls computeScroll and starts the animation.
		invalidate();
		if (changed) {
			if (onScreenChangeListener != null) {
				onScreenChangeListener.onScreenChange(currentScreen);
			}
			if (onScreenChangeListenerDataLoad != null) {
				onScreenChangeListenerDataLoad.onScreenChange(currentScreen);
			}
		}
	}

	private void snapToDestination() {
		// The minimum of 1 avoids dividing by zero before the first layout.
		int w = Math.max(1, getWidth());
		// Rounds to the nearest screen. At width 720, scrollX 1100 gives (1100 + 360) / 720 = 2,
		// and scrollX 1000 gives 1.
		snapToScreen((getScrollX() + w / 2) / w);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Requests another frame while the Scroller is still animating.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// onTouchEvent shares this field. When interception starts on a move, onTouchEvent
			// never sees a down event and continues from the x recorded here.
			lastMotionX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastMotionX) > 16) {
			// Once set, every later event in the gesture is intercepted, and the child that had
			// the touch receives a cancel.
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					// Touching during a snap stops the animation where it is.
					scroller.abortAnimation();
				}
				lastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// Scrolls against the finger with no bounds, so the content can be pulled past
				// either end; release snaps back within range.
				scrollBy((int) (lastMotionX - x), 0);
				lastMotionX = x;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Positive velocity is a rightward swipe, which goes to the previous screen.
				velocityTracker.computeCurrentVelocity(1000);
				int v = (int) velocityTracker.getXVelocity();
				if (v > SNAP_VELOCITY && currentScreen > 0) {
					snapToScreen(currentScreen - 1);
				} else if (v < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
					snapToScreen(currentScreen + 1);
				} else {
					snapToDestination();
				}
				// Recycled after each gesture; the next event obtains a new tracker.
				velocityTracker.recycle();
				velocityTracker = null;
				dragging = false;
				break;
			default:
				break;
		}
		return true;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener l) {
		onScreenChangeListener = l;
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad l) {
		onScreenChangeListenerDataLoad = l;
	}
}
