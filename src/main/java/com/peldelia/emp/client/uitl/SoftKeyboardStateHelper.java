/*
 * Tracks whether the keyboard is open from global layouts of a given view. The root view's height
 * minus the visible window frame's height is treated as the keyboard height. When that difference
 * rises above 100 pixels while closed, the state becomes open and every listener gets the height.
 * When it falls below 100 while open, the state becomes closed. Listeners are notified in
 * registration order.
 */
package com.peldelia.emp.client.uitl;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 按根视图可见区域判断软键盘打开/关闭（高度差超过 100 像素视为打开）
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
	private final View activityRootView;
	/**
	 * Starts as false, so the first layout with a large difference reports an opening.
	 */
	private boolean isSoftKeyboardOpened;

	public SoftKeyboardStateHelper(View activityRootView) {
		this.activityRootView = activityRootView;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		activityRootView.getWindowVisibleDisplayFrame(r);
		// For example, a root height of 2000 and a visible frame 1200 tall give 800, which is
		// reported as the keyboard height.
		int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		if (!isSoftKeyboardOpened && heightDiff > 100) {
			isSoftKeyboardOpened = true;
			for (SoftKeyboardStateListener l : listeners) {
				l.onSoftKeyboardOpened(heightDiff);
			}
		} else if (isSoftKeyboardOpened && heightDiff < 100) {
			isSoftKeyboardOpened = false;
			for (SoftKeyboardStateListener l : listeners) {
				l.onSoftKeyboardClosed();
			}
		}
	}

	public boolean isSoftKeyboardOpened() {
		return isSoftKeyboardOpened;
	}

	public SoftKeyboardStateHelper addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
		// Returns this so that listener registrations can be chained.
		return this;
	}

	public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.remove(listener);
	}
}
