/*
 * Vertical LinearLayout that shows five adapter items with the current one in the middle row,
 * rebuilding all child views whenever the adapter, its data, the cyclic flag or the selection
 * changes. Dragging turns finger travel into whole-row steps that move the selection, and a
 * release without a drag reports the tapped row's index to click listeners. Scroll listeners hear
 * the start and end of each drag, and change listeners get the old and new index before the
 * rebuild. Two lines drawn over the children frame the middle row.
 */
package com.peldelia.emp.client.core.datepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：竖向显示若干项，拖动选择，当前项居中并加框线；可循环
 */
public class WheelView extends LinearLayout {

	/**
	 * rebuild adds VISIBLE_ITEMS / 2 rows on each side of the current one, which makes
	 * VISIBLE_ITEMS rows only while the value is odd.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private float lastY;
	/**
	 * Drag distance in pixels not yet turned into a whole-row step; positive means the finger
	 * moved up.
	 */
	private float scrollOffset;
	private boolean scrolling;
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();
	/**
	 * Kept in a field so the same observer instance can be unregistered from the old adapter.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// Unhooks from the previous adapter so its data changes no longer rebuild this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// currentItem is kept, so with a shorter new adapter rows past its end show as empty
		// items.
		rebuild();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setCyclic(boolean cyclic) {
		isCyclic = cyclic;
		rebuild();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 选中第 index 项；越界时循环模式取模，否则忽略 */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// The double modulo keeps negatives in range, e.g. with 10 items -1 gives ((-1 % 10) +
			// 10) % 10 = 9 and 12 gives 2.
			index = ((index % count) + count) % count;
		}
		// Selecting the same index fires no listener and no rebuild.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners run before the rebuild, so they see the new index while the old views are
			// still shown.
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
			rebuild();
		}
	}

	public void addChangingListener(OnWheelChangedListener l) {
		changingListeners.add(l);
	}

	public void removeChangingListener(OnWheelChangedListener l) {
		changingListeners.remove(l);
	}

	public void addScrollingListener(OnWheelScrollListener l) {
		scrollingListeners.add(l);
	}

	public void removeScrollingListener(OnWheelScrollListener l) {
		scrollingListeners.remove(l);
	}

	public void addClickingListener(OnWheelClickedListener l) {
		clickingListeners.add(l);
	}

	/** 重建可见的各项：当前项在中间，上下各两项 */
	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// With current 0 and 10 items, i runs from -2 to 2; cyclic mode shows items 8, 9, 0, 1, 2,
		// otherwise -2 and -1 become empty items.
		for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
			int index = i;
			if (isCyclic && count > 0) {
				index = ((i % count) + count) % count;
			}
			View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this)
					: viewAdapter.getEmptyItem(null, this);
			if (item != null) {
				// Only the middle row is fully opaque; the rest are half transparent.
				item.setAlpha(i == currentItem ? 1f : 0.5f);
				// Zero height with weight 1 splits the wheel's height evenly across the rows.
				addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
		invalidate();
	}

	private int itemHeight() {
		// Before layout the height is 0, so the minimum of 1 keeps the touch code from dividing by
		// zero; a 250px wheel gives rows of 50px.
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Reset so leftover distance from the previous drag does not carry over.
				scrollOffset = 0;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!scrolling) {
					scrolling = true;
					for (OnWheelScrollListener l : scrollingListeners) {
						l.onScrollingStarted(this);
					}
				}
				scrollOffset += lastY - event.getY();
				lastY = event.getY();
				// With 50px rows, 120px of travel gives 2 steps and leaves 20px; the cast
				// truncates toward zero, so -120px gives -2.
				int steps = (int) (scrollOffset / itemHeight());
				if (steps != 0) {
					scrollOffset -= steps * itemHeight();
					// In non-cyclic mode a step past either end is dropped by setCurrentItem, but
					// its distance is still consumed.
					setCurrentItem(currentItem + steps);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (scrolling) {
					scrolling = false;
					for (OnWheelScrollListener l : scrollingListeners) {
						l.onScrollingFinished(this);
					}
				} else {
					// Rows count from the middle: on a 250px wheel a tap at y=30 gives 0 - 2 = -2,
					// two items above the current one. The index is passed without wrapping, so it
					// can be negative or past the end.
					int row = (int) (event.getY() / itemHeight()) - VISIBLE_ITEMS / 2;
					int index = currentItem + row;
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(this, index);
					}
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The lines are drawn after the children so they sit on top; with 50px rows they fall at
		// y=100 and y=150.
		super.dispatchDraw(canvas);
		int h = itemHeight();
		int top = h * (VISIBLE_ITEMS / 2);
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}
}
