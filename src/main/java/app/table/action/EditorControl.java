package app.table.action;

import emo.simpletext.control.CaretInfo;

import android.graphics.Canvas;

import com.android.a.a.ac;
import com.android.a.a.ae;

import emo.i.i.layout.ViewBounds;
import emo.simpletext.layout.RangeEvent;
import emo.i.i.layout.ViewBounds;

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

	public ViewBounds getPositionBounds(long position, boolean forward, ViewBounds rect);

	public void reset();

	/** Resets the caret (reset) and, with repaint true, repaints it at its new place. */
	default void reset(boolean repaint) { // choice: the flag read as "repaint after the reset", as in refresh(boolean)
		reset();
		if (repaint) {
			repaint();
		}
	}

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

	/** Selects the ranges with the given selection type and repaints. */
	default void selectRanges(long[] ranges, int type) {
		// choice: the two-argument form does not scroll to the selection, and repaints it
		selectRanges(ranges, type, false, true);
	}

	public void repaint();

	public void setSelectionType(int type);

	public void setMark(long offset);

	public void addSelection(long offset, long endPosition, boolean start);

	public void setCaret(long position, boolean repaint);

	public void setCaretVisible(boolean visible);

	/** Shows (true) or hides (false) the selection's highlight, the caret itself staying as it is. */
	public void setSelectionVisible(boolean visible);

	public boolean isSelectionVisible();

	public void addRanges(long[] ranges);

	/** Adds the ranges to the selection, which takes the given selection type (as updateRanges). */
	default void addRanges(long[] ranges, int type) {
		setSelectionType(type);
		addRanges(ranges);
	}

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

	public boolean isSelecting();

	public boolean isInTable();

	public void showCaret();

	public void setLocked(boolean locked);

	public long getAnchor();

	public CaretInfo getCaretInfo();

	public boolean isVertical();

	public long[] getSelectedRanges();

	public void clearSelection();

	public boolean isRangeSelected();

	public CaretInfo save();

	public ViewBounds getCaretViewBounds(long offset, boolean isBack, ViewBounds bounds);

	public boolean isActive();

	public boolean getBias();

	public boolean isBlinkPhase();

	public boolean isCaretEnabled();

	public boolean isCaretShown();

	public boolean isFocused();

	public boolean isForceDisplay();

	public boolean isListening();

	public boolean isMirror();

	public boolean isSelectable();

	public boolean isSuspended();

	public byte getPositionState();

	public ac getMagicPosition();

	public ae getHandleBounds();

	public com.android.a.a.d.n.b getEditingPoint();

	public int getCaretHeight();

	public int getCaretX();

	public int getCaretY();

	public long getDot();

	public long getTimestamp();

	public long[] getHighlights();

	public long[] getSelectionRanges();

	public void clearHighlights();

	public void clearMultiSelection();

	public void dispose();

	public void fireCaretUpdate();

	public void init();

	public void layoutUpdated(RangeEvent event);

	public void moveCaretNoNotify(long offset, boolean keepSelection);

	public void moveCaretSilently(long offset);

	public void moveCaretSilently(long offset, boolean isBack);

	public void moveCaretTo(long offset, boolean isBack, boolean scroll, boolean multiSelect);

	public void moveCaretTo(long offset, boolean isBack, boolean scroll, boolean multiSelect, boolean keepMark);

	public void moveDot(long caret, boolean bias);

	public void moveDot(long offset);

	public void moveDotAndScroll(long dot, boolean forward);

	public void moveDotAndScroll(long offset);

	public void moveDotTo(long position);

	public void paint(Canvas canvas);

	public void placeCaret(long position, boolean forward);

	/** Places the caret at the position with the default bias. */
	default void placeCaret(long position) {
		// choice: the default bias is not "back" (false), as resetBias sets it
		placeCaret(position, false);
	}

	public void placeCaretAt(long dot);

	public void resetAuxState();

	public void resetBias(long dot);

	public void restore(CaretInfo caretInfo);

	public void scrollToCaret();

	public void scrollToCaret(boolean requestUpdate);

	public void scrollToCaret(long dot, boolean isBack);

	public void selectRange(long pos1, long pos2, boolean updateScroller);

	public void setActive(boolean b);

	public void setAllowCaret(boolean b);

	public void setMagicPosition(ac anchor);

	public void setBack(boolean isBack);

	public void setBlinkInterval(int l);

	public void setBlinkOn(boolean b);

	public void setCaretColor(int color);

	public void setCaretEnabled(boolean b);

	public void setCaretMagic(boolean b);

	public void setCaretOffset(long offset);

	public void setCaretStrokeWidth(float f);

	public void setDisplayState(boolean displayOnly);

	public void setDot(long offset, boolean isBack);

	public void setDotAllowEnd(long position);

	public void setEditable(boolean b);

	public void setFocusable(boolean b);

	public void setHidden(boolean visible);

	public void setListening(boolean b);

	public void setMarkUnadjusted(long offset);

	public void setMirror(boolean b);

	public void setNeedsRefresh(boolean b);

	public void setSelectable(boolean b);

	public void setSelectionArray(long[] ranges, int direction);

	public void setSelectionArray(long[] ranges, int direction, boolean isUpdate, boolean updataRect);

	public void setSelectionArray(long[] selRange);

	public void setSelectionRanges(long[] ranges);

	public void setSelectionRanges(long[] ranges, int direction);

	public void setVisible(boolean b);

	public void setShowHandle(boolean b);

	public void setState(byte step);

	public void setSuspended(boolean b);

	public void setTouchPoint(float x, float y);

	public void setVisibleFlag(boolean r1);

	public void uninstall();

	public void updateCaretPosition();


	/** Puts the caret at offset with forward bias, collapsing the selection. */
	default void setDot(long offset) {
		setDot(offset, false);
	}

	/** Puts the caret at offset; with back true it keeps to the character before it. */
	default void setDotBiased(long offset, boolean back) {
		setDot(offset, back);
	}

	/** Extends the selection from the mark to offset, with the given bias. */
	default void moveDotBiased(long offset, boolean back) {
		moveDot(offset, back);
	}

	/** Moves the caret to position without selecting. */
	default void moveTo(long position) {
		moveTo(position, false);
	}

	/** Lays the caret out again and repaints it. */
	default void refresh() {
		refresh(true);
	}

	/** A snapshot of the caret and selection (save). */
	default CaretInfo saveCaret() {
		return save();
	}

	/** Gives back a snapshot taken by saveCaret (restore). */
	default void restoreCaret(CaretInfo info) {
		restore(info);
	}

	/** Puts the caret at offset with the given back bias. */
	default void moveCaret(long offset, boolean back) {
		setDot(offset, back);
	}

	default void resetDot(long offset, boolean back) {
		setDot(offset, back);
	}

	default void setOffset(long offset) {
		setCaretOffset(offset);
	}

	default long getCaretOffset() {
		return getDot();
	}

	/** The caret offset; the counterpart of setOffset. */
	default long getOffset() {
		return getCaretOffset();
	}

	default long getSelectionStart() {
		return Math.min(getDot(), getMark());
	}

	default boolean getDotBias() {
		return getBias();
	}

	default void setBias(boolean back) {
		setBack(back);
	}

	/** Whether the mark leans to the character before it, as getBias tells for the dot. */
	void setMarkBias(boolean back);

	boolean getMarkBias();

	default void setBackward(boolean back) {
		setBack(back);
	}

	default void setColor(int color) {
		setCaretColor(color);
	}

	default void setBlinkRate(int interval) {
		setBlinkInterval(interval);
	}

	default int getHeight() {
		return getCaretHeight();
	}

	default int getY() {
		return getCaretY();
	}

	/** Shows or hides the selection handles. */
	default void setHandleVisible(boolean visible) {
		setShowHandle(visible);
	}

	/** Stops (false) or restarts the caret's notifications while a change is made in steps. */
	default void setNotifyEnabled(boolean enabled) {
		setListening(enabled);
	}

	default void setUpdateEnabled(boolean enabled) {
		setSuspended(!enabled);
	}

	default void setFireEnabled(boolean enabled) {
		setListening(enabled);
	}

	default void setFrozen(boolean frozen) {
		setSuspended(frozen);
	}

	default void setAdjusting(boolean adjusting) {
		setSuspended(adjusting);
	}

	/** Collapses a block (several ranges) selection to the caret. */
	default void setBlockMode(boolean block) {
		if (!block) {
			clearMultiSelection();
		}
	}

	/** Collapses the selection to the caret. */
	default void resetSelection() {
		clearMultiSelection();
		setSelection(getDot(), getDot(), false);
	}

	/** The caret's drawing state (setState). */
	default void setCaretStyle(byte style) {
		setState(style);
	}

	/** Collapses the selection at position with the given back bias. */
	default void setPosition(long position, boolean back) {
		setDot(position, back);
	}

	/** Moves the caret to position (moveCaretTo); keepMark keeps the selection's mark where it is. */
	default void placeCaret(long position, boolean back, boolean scroll, boolean multiSelect, boolean keepMark) {
		moveCaretTo(position, back, scroll, multiSelect);
	}

	/** The selected ranges (getSelectionRanges). */
	default long[] getHighlightRange() {
		return getSelectionRanges();
	}

	/** Selects the word at offset. */
	void selectWord(long offset, boolean bias);

	// ---- The same caret steps under the names the word processor's controls use.

	/** Puts the caret (both ends) at offset. */
	default void setStart(long offset) {
		setDot(offset);
	}

	/** Moves the dot to offset, the mark staying: the selection ends there. */
	default void setEnd(long offset) {
		moveDot(offset);
	}

	default void setEndOffset(long offset) {
		moveDot(offset);
	}

	/** With false the caret stops reporting updates until it is set back to true. */
	default void setUpdating(boolean updating) {
		setUpdateEnabled(updating);
	}

	default void setCaretPosition(long offset) {
		setCaretOffset(offset);
	}

	default void moveMark(long offset, boolean adjust) {
		setMark(offset);
	}

	default long getDotOffset() {
		return getDot();
	}

	/** The end of the selection (the larger of dot and mark). */
	default long getEndPos() {
		return Math.max(getDot(), getMark());
	}

	/** The start of the selection (the smaller of dot and mark). */
	default long getStartPos() {
		return Math.min(getDot(), getMark());
	}

	default void scrollToVisible(boolean requestUpdate) {
		scrollToCaret(requestUpdate);
	}

	default void placeAt(long offset, boolean forward) {
		placeCaret(offset, forward);
	}

	default void setEventEnabled(boolean enabled) {
		setNotifyEnabled(enabled);
	}

	// ---- Caret steps of the table code.

	/**
	 * Lets the next mark update keep the exact end of an area (a table cell's end) instead of
	 * stepping back before it; cleared by that update.
	 */
	void setFlag(boolean allowAreaEnd);

	/** Moves the caret to position, selecting from the anchor. */
	default void selectFrom(long position) {
		moveDot(position);
	}

	/** Moves the caret to position, selecting from where the caret was placed. */
	default void selectTo(long position) {
		moveDot(position);
	}

	/** Moves the caret to position with the given back bias, keeping the mark. */
	default void extendCaret(long position, boolean back) {
		moveDot(position, back);
	}

	default void extendAnchor(long position, boolean back) {
		moveDot(position, back);
	}

	/** Places the caret at position with the given back bias (at a row's start or end). */
	default void moveCaretEnd(long position, boolean back) {
		placeCaret(position, back);
	}

	// ---- Members of the word processor's ruler and views.

	/** The caret's drawing point in view coordinates (getCaretX, getCaretY). */
	default ac getCaretPoint() {
		return new ac(getCaretX(), getCaretY());
	}

	/** True when the caret is biased back, that is, it stands at the end of a line. */
	default boolean isAtLineEnd() {
		return getBias();
	}

	/** The caret's state (getPositionState), saved and given back around an edit session. */
	default int getEditState() {
		return getPositionState();
	}

	/** Whether the dot stands at the end of the selection (at or after the mark). */
	default boolean isDotAtEnd() {
		return getDot() >= getMark();
	}

	/** The end of the selection, the higher of dot and mark. */
	default long getSelectionEnd() {
		return Math.max(getDot(), getMark());
	}

	/** Whether the caret leans to the character before it (getBias). */
	default boolean isBackward() {
		return getBias();
	}

	/** Collapses the selection to offset. */
	default void collapseTo(long offset) {
		setSelection(offset, offset, false);
	}

	/** Marks the caret as driven by a find (true) or by editing (false). */
	public void setSearchMode(boolean search);

	public boolean isSearchMode();

	/** Marks the caret as moving inside a comment balloon (true) or not. */
	public void setBalloonLock(boolean lock);

	public boolean isBalloonLock();

	/** Marks the caret as having reached the end of the comment balloon it moves in. */
	public void setBalloonEnd(boolean end);

	public boolean isBalloonEnd();

	/** Marks the caret as being put back to a saved state while an edit session ends (true) or not. */
	public void setRestoring(boolean restoring);

	public boolean isRestoring();

	/** Marks the caret as just placed after a table was inserted (true) or not. */
	public void setAfterTableInsert(boolean afterTableInsert);

	public boolean isAfterTableInsert();

	/** Same as setUpdateEnabled: stops (false) or restarts the caret's painting. */
	default void setPaintEnabled(boolean enabled) {
		setUpdateEnabled(enabled);
	}

	/** Same as isSuspended (see setAdjusting). */
	default boolean isAdjusting() {
		return isSuspended();
	}

	/** True when the caret is biased forward, that is not back (see getBias). */
	default boolean isBiasForward() {
		return !getBias();
	}

	/** Same as setState: the caret's selection state. */
	default void setMode(byte mode) {
		setState(mode);
	}

	/** Moves the dot inside a text frame with the given bias (see moveDot). */
	default void moveDotInFrame(long offset, boolean bias) {
		moveDot(offset, bias);
	}

	/** Sets the caret's section protection state: whether it is in a protected section (the form field Tab step resets it to false). */
	void setInProtectedSection(boolean inProtectedSection);
}
