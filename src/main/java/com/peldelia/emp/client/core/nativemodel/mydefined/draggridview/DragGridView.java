/*
 * A GridView that lets the user reorder cells by long-pressing and dragging when isDrag is true.
 * dispatchTouchEvent schedules a long-press task on touch down and cancels it if the finger moves
 * more than 16 px or the gesture ends. When the task fires, startDrag marks the cell under the
 * touch-down point as dragged and dims it. While dragging, onTouchEvent moves that view with the
 * finger. Each time the finger reaches another cell, it reports (from, to) to the listener and
 * makes the new cell the dragged one. The grid never reorders its own data; only the listener can.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可拖动排序的宫格：isDrag 为真时长按某格后拖动，经过另一格时通知监听者交换位置
 */
public class DragGridView extends GridView {

	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	/** 是否允许拖动排序 */
	public boolean isDrag = false;

	private OnChanageListener onChanageListener;
	/**
	 * INVALID_POSITION means no drag is in progress; ScrollLayoutDrag reads this through
	 * isDragging.
	 */
	private int dragPosition = AdapterView.INVALID_POSITION;
	private View dragView;
	private float downX;
	private float downY;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangeListener(OnChanageListener listener) {
		onChanageListener = listener;
	}

	public boolean isDragging() {
		return dragPosition != AdapterView.INVALID_POSITION;
	}

	/** 从第 position 格开始拖动（长按时调用） */
	public void startDrag(int position) {
		if (!isDrag || position == AdapterView.INVALID_POSITION) {
			return;
		}
		dragPosition = position;
		// Child indexes count from the first visible cell. The view is null when the position is
		// off screen, and dragging then proceeds without any visual change.
		dragView = getChildAt(position - getFirstVisiblePosition());
		if (dragView != null) {
			dragView.setAlpha(0.5f);
		}
	}

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			// Uses the touch-down point, which the move threshold keeps within 16 px of the
			// finger.
			startDrag(pointToPosition((int) downX, (int) downY));
		}
	};

	/** isDrag 时，按住不动超过长按时间即开始拖动 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				if (isDrag) {
					// Uses the system long-press timeout, so dragging starts when a normal long
					// press would.
					postDelayed(longPress, android.view.ViewConfiguration.getLongPressTimeout());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Once a drag has started, movement no longer matters, because the long-press task
				// has already run.
				if (!isDragging() && (Math.abs(ev.getX() - downX) > 16 || Math.abs(ev.getY() - downY) > 16)) {
					removeCallbacks(longPress);
				}
				break;
			default:
				// Up, cancel and any other action drop the pending long press.
				removeCallbacks(longPress);
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDragging()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// The cell under the finger is found before the dragged view is moved there, or the
				// dragged view (hit-tested first when its index is higher) would hide a lower cell.
				int over = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (dragView != null) {
					// The offset is measured from the last reference point, which is reset at each
					// swap.
					dragView.setTranslationX(ev.getX() - downX);
					dragView.setTranslationY(ev.getY() - downY);
				}
				if (over != AdapterView.INVALID_POSITION && over != dragPosition) {
					if (onChanageListener != null) {
						onChanageListener.onChange(dragPosition, over);
					}
					dragPosition = over;
					// New reference point. For example, after a swap at x = 300, downX becomes
					// 300, so the next cell's offset starts from zero.
					downX = ev.getX();
					downY = ev.getY();
					if (dragView != null) {
						dragView.setTranslationX(0);
						dragView.setTranslationY(0);
						dragView.setAlpha(1f);
					}
					dragView = getChildAt(over - getFirstVisiblePosition());
					if (dragView != null) {
						dragView.setAlpha(0.5f);
					}
				}
				// Consuming every move keeps the grid from scrolling while a cell is dragged.
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragView != null) {
					dragView.setTranslationX(0);
					dragView.setTranslationY(0);
					dragView.setAlpha(1f);
				}
				dragView = null;
				// Ends the drag, so isDragging is false and ScrollLayoutDrag flips screens again.
				dragPosition = AdapterView.INVALID_POSITION;
				return true;
			default:
				return true;
		}
	}
}
