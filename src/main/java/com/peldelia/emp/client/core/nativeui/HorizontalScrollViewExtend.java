/*
 * A horizontal scroll view that snaps between scroll position 0 and an open position of x dp,
 * animating with its own Scroller. onInterceptTouchEvent takes over gestures that move more
 * horizontally than vertically. dispatchTouchEvent tracks the drag and, on release, picks a snap
 * target through scrollToX. computeScroll steps the animation and, once it lands, notifies the
 * OnMenuListener and fires the modelId + "onScrollYEnd" callback through EventManager.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * extends view
 */
public class HorizontalScrollViewExtend extends HorizontalScrollView {

	private static final int PRESSED_DOWN = 3; // 按下

	private static final int PRESSED_MOVE_HORIZANTAL = 2; // 左右滑动

	@SuppressWarnings("unused")
	private static final int PRESSED_MOVE_VERTICAL = 5; // 上下滑动

	private static final int PRESSED_DONE = 4; // 释放

	public static final int DIRECTION_LEFT = 0;

	public static final int DIRECTION_RIGHT = 1;

	private Scroller mScroller;

	private float f = 0;
	
	private int startX = 0;

	private int fx = 0;

	/**
	 * The open offset in dp, converted with Tools.dip2px before scrolling. While it is zero,
	 * releasing a drag does not snap.
	 */
	public float x = 0;

	private boolean currentFired = false;

	protected String modelId = "";

	private float xOffset = 0;

	protected BaseActivity context = null;

	private float lastActionDownX, lastActionDownY, lastRawX;

	private boolean isInIgnoredView = false;

	/**
	 * Set to PRESSED_DOWN on touch-down and to PRESSED_DONE on release. xOffset is updated only
	 * while the state is down or horizontal.
	 */
	private int pressedState = PRESSED_DOWN;

	private OnMenuListener menuListener;
	
	private GestureDetector gestureDetector;

	private int scaleDirection = DIRECTION_LEFT;

	private List<Integer> disabledSwipeDirection = new ArrayList<Integer>();

	private float mScaleValue = 0.8f;

	public HorizontalScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor sets context and modelId; the AttributeSet constructor leaves context
	 * null and modelId empty.
	 */
	public HorizontalScrollViewExtend(Context context, String modelId) {
		super(context);
		this.context = (BaseActivity) context;
		this.modelId = modelId;
		setHorizontalScrollBarEnabled(false);
		gestureDetector = new GestureDetector(new GestureListener());
		gestureDetector.setIsLongpressEnabled(false);
	}

	private float xDistance, yDistance, lastX, lastY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN :
				xDistance = yDistance = 0f;
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE :
				final float curX = ev.getX();
				final float curY = ev.getY();
				xDistance += Math.abs(curX - lastX);
				yDistance += Math.abs(curY - lastY);
				lastX = curX;
				lastY = curY;
		
				// Distances add up in absolute steps, so a zigzag counts in full. Once the
				// horizontal total exceeds the vertical total, this view takes the gesture from
				// its children.
				if (xDistance > yDistance) {
					return true;
				}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN :
				lastActionDownX = ev.getX();
				lastActionDownY = ev.getY();
				pressedState = PRESSED_DOWN;
				break;

			case MotionEvent.ACTION_MOVE :
				int ev_y = (int) (ev.getY() - lastActionDownY);
				// A move that drifts more than 25 px up or down from the touch-down point is
				// dropped, so it never reaches the superclass and does not update lastRawX.
				if (ev_y > 25 || ev_y < -25) {
					return false;
				}
				if (pressedState == PRESSED_DOWN || pressedState == PRESSED_MOVE_HORIZANTAL) {
					xOffset = (int) (ev.getX() - lastActionDownX);
				}
				break;

			case MotionEvent.ACTION_UP :
				pressedState = PRESSED_DONE;
				// Because x*0 is zero, any leftward drag opens to dip2px(x). A rightward drag
				// closes to 0 only if it exceeds x/4. For example, with x at 200, a 60 px drag
				// closes and a 40 px drag springs back open.
				if (x != 0) {
					if (xOffset < 0) {
						if (-xOffset > x*0) {
							scrollToX(Tools.dip2px(context, x), 500);
						} else {
							scrollToX(Tools.dip2px(context, 0), 500);
						}
					}
					if (xOffset > 0) {
						if(xOffset > x/4){
							scrollToX(0, 500);
						}else{
							scrollToX(Tools.dip2px(context, x), 500);
						}
						
					}
				}
				break;
		}
		lastRawX = ev.getRawX();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * smoothly scroll horizontally to a position
	 * @param f
	 *            target scroll x
	 * @param d
	 *            scroll duration in milliseconds
	 */
	public void scrollToX(int f, int d) {
		this.mScroller = new Scroller(getContext());
		// The Scroller counts from 0 by the delta, and computeScroll adds startX back. For
		// example, moving from scroll 100 to f 300 makes the Scroller run from 0 to 200.
		startX = getScrollX();
		// With snapping enabled, asking for the current position starts no animation, so no
		// listener or callback fires.
		if (x != 0 && startX == f) {
			return;
		}
		fx = f;
		// Cleared so that the landing notifications in computeScroll fire once for this animation.
		currentFired = false;
		int dx = f - startX;
		mScroller.startScroll(0, 0, dx, 0, d);
		invalidate();
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public OnMenuListener getMenuListener() {
		return menuListener;
	}
	@Override
	public void computeScroll() {
		if (mScroller != null && mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX() + startX, 0);
			// Landing is detected by matching the target exactly. getFinalX, which is the delta
			// because the tween starts at 0, is then compared with x and with 0 to choose openMenu
			// or closeMenu.
			if (fx == mScroller.getCurrX() + startX) {
				if (!currentFired) {
					if (mScroller.getFinalX() >= x && menuListener != null) {
						menuListener.openMenu();
					}
					if (mScroller.getFinalX() <= 0&& menuListener != null) {
						menuListener.closeMenu();
					}
					currentFired = true;
					EventManager.callBack(context, modelId + "onScrollYEnd", "");
				}
			}
		}
		postInvalidate();
		super.computeScroll();
	}
	
	/**
	 * Told through openMenu when an animation lands at or beyond x, and through closeMenu when it
	 * lands at or before 0.
	 */
	public static interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}
	private void Log(String str){
	}

	/**
	 * Logs fling velocities and otherwise keeps the default fling handling.
	 */
	public class GestureListener  extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.i("test", "onFling  -----------------------");
			Log.i("2222",velocityX+"");
			Log.i("2222",velocityY+"");
		return super.onFling(e1, e2, velocityX, velocityY);
		}
		
	}
}
