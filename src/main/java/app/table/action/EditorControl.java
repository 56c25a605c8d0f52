package app.table.action;

import android.graphics.Canvas;

import com.android.a.a.ac;
import com.android.a.a.ae;

import emo.simpletext.control.CaretInfo;
import emo.simpletext.layout.RangeEvent;
import emo.wp.text.view.LayoutRect;

/**
 * Caret and selection control for the editor; positions are long document offsets.
 */
public interface EditorControl {
	public boolean isCaretVisible();

	public boolean isBlinking();

	public ae getCaretBounds();

	public boolean isDragging();

	public boolean isExtending();

	public boolean isScrollLocked();

	public LayoutRect getPositionBounds(long position, boolean forward, LayoutRect rect);

	public void reset();

	public void setDirection(byte direction);

	public void setPaintLocation(float paintLocation);

	public void moveToPoint(float x, float y);

	public void setPageIndex(int pageIndex);

	public void setPosition(long position);

	/**
	 * The start flag chooses which end of the range counts as the start.
	 */
	public void setSelection(long offset, long endPosition, boolean start);

	public void moveTo(long position, boolean select);

	public void updateCaret(long position, boolean select, boolean scroll, boolean repaint);

	/**
	 * Like updateCaret, with an extra flag to notify listeners.
	 */
	public void updateCaretAndView(long position, boolean select, boolean scroll, boolean repaint,
			boolean notify);

	public void paintCaret(Canvas canvas);

	public void setLocation(ac point);

	public void onRangeChanged(RangeEvent event);

	public void setCaretInfo(CaretInfo info);

	public void setAutoScroll(boolean autoScroll);

	public void setRanges(long[] ranges);

	/**
	 * Replaces the ranges starting at the given index.
	 */
	public void replaceRanges(long[] ranges, int index);

	public void selectRanges(long[] ranges, int type, boolean scroll, boolean repaint);

	public void repaint();

	public void setSelectionType(int type);

	public void setMark(long offset);

	public void addSelection(long offset, long endPosition, boolean start);

	public void setCaret(long position, boolean repaint);

	public void setCaretVisible(boolean visible);

	public void addRanges(long[] ranges);

	public void updateRanges(long[] ranges, int type);

	public void moveCaret(long offset);

	public void moveToLineEnd(long lineEnd, boolean rtl);

	public void setBlinking(boolean blinking);

	public boolean hasSelection();

	public ac getLocation();

	public void setSelectionStart(long startPos);

	public void markPosition(long position, boolean valid);

	public void setDragging(boolean dragging);

	public void setSelectionEnd(long position);

	public void moveToLineStart(long lineStart, boolean rtl);

	public void setExtending(boolean extending);

	public boolean isCollapsed();

	public long getPosition();

	public void scrollToPosition(long position);

	public void setCurrentOrMark(long currentOrMark, boolean mark);

	public void setScrollLocked(boolean locked);

	public void update();

	public void setAnchor(long position);

	public void extendTo(long position, boolean value);

	public void setMarkActive(boolean active);

	public byte getDirection();

	public void setLastPosition(long pos);

	public void refresh(boolean repaint);

	public long getMark();

	public void setDragPosition(long position);

	public void setInTable(boolean inTable);

	public void startBlink();

	public void setVertical(boolean vertical);

	public void setOverwrite(boolean overwrite);

	public long[] getRanges();

	public void stopBlink();

	public void setFocused(boolean focused);

	public void setKeepColumn(boolean keepColumn);

	public boolean isMarkActive();

	public com.android.a.a.d.n.b getCaretShape();

	public void setHighlighted(boolean highlighted);

	public int getPageIndex();

	public void setMouseSelecting(boolean selecting);

	public int getSelectionType();

	public void setWordSelecting(boolean selecting);

	public int getSelectionCount();

	public void setLineSelecting(boolean selecting);

	public void hideCaret();

	public void setTableSelecting(boolean selecting);

	public void setColumnSelecting(boolean selecting);

	public boolean isInTable();

	public void showCaret();

	public void setLocked(boolean locked);

	public long getAnchor();

	public CaretInfo getCaretInfo();

	public boolean isVertical();

	public long[] getSelectedRanges();

	public void clearSelection();

	public boolean isRangeSelected();

}
