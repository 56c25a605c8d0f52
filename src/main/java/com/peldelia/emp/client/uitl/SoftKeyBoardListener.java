/*
 * Watches global layouts of the activity's decor view and compares the window's visible height
 * with the last height it stored. A drop of more than 200 pixels reports keyBoardShow, and a rise
 * of more than 200 reports keyBoardHide, each with the change in pixels. Smaller changes are
 * ignored and leave the stored height as it was. The layout listener is registered in the
 * constructor and stays attached to the view tree.
 */
package com.peldelia.emp.client.uitl;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听：根视图可见高度缩小超过 200 像素视为键盘弹出
 */
public class SoftKeyBoardListener {

	private final View rootView;
	/**
	 * Zero until the first layout pass; the first measured height becomes the baseline without any
	 * callback.
	 */
	private int rootViewVisibleHeight;
	private OnSoftKeyBoardChangeListener listener;

	public SoftKeyBoardListener(Activity activity) {
		rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int visibleHeight = r.height();
				if (rootViewVisibleHeight == 0) {
					rootViewVisibleHeight = visibleHeight;
					return;
				}
				if (rootViewVisibleHeight == visibleHeight) {
					return;
				}
				if (rootViewVisibleHeight - visibleHeight > 200) {
					if (listener != null) {
						listener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
					}
					// The baseline changes only after a show or hide, so small changes add up
					// against the old baseline; for example, from 1800 a drop to 1000 reports 800.
					rootViewVisibleHeight = visibleHeight;
				} else if (visibleHeight - rootViewVisibleHeight > 200) {
					if (listener != null) {
						listener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
					}
					rootViewVisibleHeight = visibleHeight;
				}
			}
		});
	}

	public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
		this.listener = listener;
	}

	public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
		// The created instance is not kept here; it stays reachable through the layout listener
		// registered on the view tree.
		new SoftKeyBoardListener(activity).setOnSoftKeyBoardChangeListener(listener);
	}

	public interface OnSoftKeyBoardChangeListener {
		void keyBoardShow(int height);

		void keyBoardHide(int height);
	}
}
