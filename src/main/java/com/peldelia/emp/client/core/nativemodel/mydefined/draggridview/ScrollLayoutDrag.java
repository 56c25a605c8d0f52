/*
 * A ScrollLayout that stops intercepting touches while any direct child DragGridView is dragging,
 * so the moves reach the grid instead of flipping screens. Only direct children are checked.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.peldelia.emp.client.core.nativemodel.mydefined.gridview.ScrollLayout;

/**
 * 可拖动排序的宫格所用的分屏容器：某一宫格正在拖动排序时不翻屏
 */
public class ScrollLayoutDrag extends ScrollLayout {

	public ScrollLayoutDrag(Context context) {
		super(context);
	}

	public ScrollLayoutDrag(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof DragGridView && ((DragGridView) getChildAt(i)).isDragging()) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
