/*
 * Turns touch events into caret and selection changes on an STWord. onTouchDown records the anchor
 * and caret points, saves the dot and mark, then places the caret or selects a word, paragraph or
 * everything, based on the region type and pointer count. onMouseDrag and updateSelection extend
 * the selection while moving, and onRelease settles the caret location, ends alt block selection,
 * then refreshes status or runs click handling. word and mouseState are set only by the
 * one-argument constructor and cleared by release, so the event methods need that constructor
 * first. The protected hooks such as isSelectionLocked, shouldSkipTouch, isMoveBlocked and
 * onWordChanged return false or do nothing here.
 */
package emo.simpletext.control;

import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.awt.geom.input.gesture.GestureTracker;
import com.javax.swing.KeyStroke;

import emo.book.model.CellEditor;
import app.table.action.EditorControl;
import app.table.action.TouchHandler;
import emo.doc.model.Document2;
import emo.main.MainApp;
import emo.simpletext.layout.TextLayoutUtil;

public class SelectionMouseController {
	protected STWord word;

	protected boolean wheelScrolling;

	protected boolean dragging;

	protected boolean mouseMoved;

	/**
	 * Drops the word and resets the mouse state; the event methods read both without null checks,
	 * so a released controller cannot take further events.
	 */
	public void release() {
		word = null;
		if (mouseState != null) {
			mouseState.reset();
			mouseState = null;
		}
	}

	public SelectionMouseController() {
	}

	public SelectionMouseController(STWord word) {
		this.word = word;
		// mouseState comes from the word's mouse manager at construction, and every event method
		// reads its MV info from it.
		mouseState = word.getMouseManager().getMouseInfo();
	}

	protected MouseInfo mouseState;

	/**
	 * Runs the two-pointer wheel check first, then calls editBreak only when the word has both a
	 * view state and an undo manager.
	 */
	public void onCommitEdit(View view, MotionEvent e) {
		handleWheelScroll(e);
		if (word.getViewState() == null) {
			return;
		}
		if (word.getUndoManager() != null) word.getUndoManager().editBreak();
	}

	public void onRelease(View view, MotionEvent event) {
			word.getMouseManager();
			MVInfo mv = mouseState.getMVInfo();
			int mvRegion = mv.getType();
			EditorControl caret = word.getCaret();
			// The hit offset is reset to -1 before any early return, so it is cleared whichever
			// path the release takes.
			mv.setHitOffset(-1L);
			// With a selection present, the caret's stored location is moved to the view rectangle
			// of the current dot and bias; a null rectangle leaves it unchanged.
			if (word.getSelectionArray() != null) {
				com.android.a.a.ae rect = word.modelToView(caret.getDot(), caret.getDotBias());
				if (rect != null)
					caret.getLocation().setLocation(rect.a, rect.b);
			}
			// Alt block selection counts only when alt mode is on and a block start is set; ending
			// it turns off block mode in highlighter and caret, and altSelection also bypasses
			// shouldSkipTouch below.
			boolean altSelection = word.isAltSelectMode() && word.getHighlighter().getBlockStart() != -1;
			if (altSelection) {
				word.getHighlighter().setBlockSelect(false);
				word.getCaret().setBlockMode(false);
				word.setAltSelectMode(false);
			}
			if (isSelectionLocked()) {

				// A locked selection drops any pending word select and ends the release here,
				// before region handling.
				if (wordSelectPending) {
					wordSelectPending = false;
				}
				return;
			}
			// these regions only refresh the bar highlight and the status bar
			if (mvRegion == 5 || mvRegion == 6 || mvRegion == 37 || mvRegion == 9 || mvRegion == 47
					|| mvRegion == 48) {
				// The bar highlight is redrawn only for a single-pointer release while the layout
				// context is suspended; the status bar event fires either way.
				if (event.getPointerCount() == 1) {
					if (WordLayoutContext.isSuspended()) {
						word.getActionManager().barHighLight(word, word.getWordInfo().getBarIndex(),
								true);
					}

					word.getWordInfo().getSelectedCount();
				}
				word.fireStatusBarEvent(false);
				return;
			}
			if (!altSelection && shouldSkipTouch(event)) {
				return;
			}
			word.fireRulerEvent();
			final boolean suspended = WordLayoutContext.isSuspended();

			if (suspended) {
				word.getActionManager().barHighLight(word, word.getWordInfo().getBarIndex(),
						true);
			}

			// The selected count is read before click handling so the status bar is refreshed only
			// when nothing was selected (len <= 0).
			final int len = word.getWordInfo().getSelectedCount();

			// When the active table reports pivot value 36 as TRUE, release stops after the ruler
			// and bar updates and skips click handling.
			if (MainApp.getInstance().getActiveTable() != null && MainApp.getInstance().getActiveTable()
					.getPivotValue(36, (Object) null) == Boolean.TRUE)
				return;

			// handleDoubleTap returns the result of handleDoubleClick, which always returns false,
			// so the click handling below still runs after a double tap.
			if (handleDoubleTap(event)) {
				return;
			}

			// A click that handleClick consumes ends here; otherwise input attributes and status
			// are refreshed.
			if (ContentTypeUtil.handleClick(word, mv.getMouseOffset(false), new com.android.a.a.ac(event), -1, false,
					mv.getBias())) {
			} else {
				word.getInputAttrManager().updateCurrentAttrs();
				word.fireStatusEvent();
				if (len <= 0) {
					word.fireStatusBarEvent(false);
				}
			}
	}

	protected void onWordChanged(STWord word) {

	}

	/**
	 * Turns caret updates and notifications off around the change and back on at the end; a
	 * suspended controller returns before either.
	 */
	protected void updateSelection(STWord word, MotionEvent event) {
		if (isSuspended()) {
			return;
		}
		word.getSelectionStart();
		word.getSelectionEnd();
		word
				.getCaret()
				.setUpdateEnabled(false);
		word.getCaret().setNotifyEnabled(false);

		int lastType = ContentTypeUtil.getContentType(mouseState.getMVInfo().getAnchorOffset());
		int viewType = ContentTypeUtil.getContentType(word.getCaret().getDot());
		// The selection is extended only when anchor and dot share a content type, e.g. anchor
		// type 1 and dot type 0 leave it unchanged, and regions 5 and 6 never extend it.
		if (lastType == viewType) {
			if (mouseState.needsCaretReset()) {
				word.getCaret().resetSelection();
			}
			long mvOffset = mouseState.getMVInfo().getCurrentOffset(true);
			mouseState.getMVInfo().getEventType();
			if (mouseState.getMVInfo().getType() != 5
					&& mouseState.getMVInfo().getType() != 6) {
				mouseState.getMVInfo().getEventType();
				ContentTypeUtil.extendSelection(word, word.getCaret().getMark(), mvOffset,
						mouseState.getMVInfo().getBias());
			}
		}
		if (pendingSelection) {
			pendingSelection = false;
		}

		word
				.getCaret()
				.setUpdateEnabled(true);
		word.getCaret().setNotifyEnabled(true);
	}

	public boolean isLocked() {
		return locked;
	}

	protected boolean locked;

	/**
	 * Single touch means exactly one pointer and MV info not busy.
	 */
	private boolean isSingleTouch(MotionEvent event) {
		return !mouseState.getMVInfo().isBusy()
				&& event.getPointerCount() == 1;
	}

	/**
	 * Anchor and caret points both start at the touch position; saveMouseState then records the
	 * dot and mark and sets the caret point again from the event.
	 */
	public void onTouchDown(View view, MotionEvent e) {
		mouseState.setAnchorPoint(new com.android.a.a.ac((int) e.getX(), (int) e.getY()));
		mouseState.setCaretPoint(new com.android.a.a.ac((int) e.getX(), (int) e.getY()));
		mouseMoved = false;
		word.setNeedCheck(true);
		saveMouseState(e);
		MVInfo mv = mouseState.getMVInfo();
		if(mv==null){
			return;
		}
		EditorControl caret = word.getCaret();
		Document2 doc = word.getDocument();
		caret.setTouchPoint(e.getX(), e.getY());
		int viewType = mv.getType();

		// Regions 5, 6 and 37 stop right after the caret touch point is set, before any caret
		// placement or gesture selection.
		if (viewType == 5 || viewType == 6 || viewType == 37) {
			return;
		}

		long index = mouseState.getMVInfo().getMouseOffset(false);

		// A negative mouse offset means no document position was hit, so nothing is placed or
		// selected.
		if (index < 0) {
			return;
		}

		// Unless locked or in region 50, the caret style becomes 2 and the page highlight is
		// cleared; caret placement happens only for a single touch.
		if (!isLocked() && viewType != 50) {
			word.getCaret().setCaretStyle((byte) 2);
			word.getHighlighter().clearPage();
			boolean singleTouch = isSingleTouch(e);
			if (singleTouch) {

				mv.setMoved(false);

				long origin = mouseState.getMVInfo().hitTestOffset(mouseState.getAnchorPoint(), false);

				// In regions 4 and 2 the hit offset is snapped to the start offset of its view.
				if (viewType == 4 || viewType == 2) {
					origin = TextLayoutUtil.getViewStartOffset(word,
							origin, mouseState.getMVInfo().getBias());
				}

				int tmpm = ContentTypeUtil.getContentType(origin);
				int tmpj = ContentTypeUtil.getContentType(word.getCaret().getDot());
				// If the hit lands in content type 1 or 2 while the dot lies outside both, origin
				// falls back to the MV info's current offset.
				if ((tmpm == 1 || tmpm == 2)
						&& (tmpj != 1
								&& tmpj != 2)) {
					origin = mouseState.getMVInfo().getCurrentOffset(false);
				}
				long[] section = new long[] { origin, origin, origin };
				if (section[0] != section[1]) {
					word.getCaret().setAdjusting(true);
					word.getCaret().setDot(section[0], false);
					word.getCaret().setAdjusting(false);
					word.getCaret().moveDot(section[1], true);
					if (mouseState.isSelectTextMode()) {
						word.setSelectTextStatus(ContentTypeUtil
								.getSelectTextStatus(word));
					}
				} else {
					// backward is true except in regions 4 and 2, and is forced false when the
					// caret is already collapsed at origin with the same bias or the region is 41;
					// bias is the MV bias in every branch.
					boolean backward = viewType != 4
							&& viewType != 2;
					ContentTypeUtil.getContentType(origin);
					boolean bias;
					if (caret.getDot() == caret.getMark()
							&& caret.getDot() == origin
							&& caret.getDotBias() == mouseState.getMVInfo().getBias()) {

						bias = mouseState.getMVInfo().getBias();
						backward = false;

					} else if (mv.getType() == 41) {
						bias = mouseState.getMVInfo().getBias();
						backward = false;
					} else {
						bias = mouseState.getMVInfo().getBias();
					}
					caret.placeCaret(origin, bias, backward, false, false);
				}
				if (viewType != 41
						&& viewType != 10) {

					word.fireRulerEvent();
				}

			}

			// Mode is reset to 0 on every unlocked touch outside region 50, including
			// multi-pointer ones.
			word.getMouseManager().getMouseInfo().setMode((byte) 0);
		}

		// Three pointers in regions 0, 14, 71 or 1 select the paragraph, unless the component type
		// is 7 or the hit character is a form feed; in regions 2, 47 and 4 three pointers run the
		// ctrl A action and set mode 3, and more than three select the paragraph.
		if (viewType != 2 && viewType != 47 && viewType != 4) {
			if ((viewType == 0 || viewType == 14 || viewType == 71 || viewType == 1)
					&& e.getPointerCount() == 3
					&& word.getComponentType() != 7
					&& doc.getChar(index) != '\f') {
				ContentTypeUtil.selectParagraph(word, mv.getParagraphOffset(false), mv
						.getBias());
			}
		} else {
			if (e.getPointerCount() == 3) {
				KeyStroke ks = KeyStroke.getKeyStroke("ctrl A");
				word.getKeyManager().getAction(ks, word)
						.actionPerformed(null);
				word.getMouseManager().getMouseInfo()
						.setMode((byte) 3);
			}
			if (e.getPointerCount() > 3) {
				long offset = mouseState.getMVInfo().getParagraphOffset(false);
				ContentTypeUtil.selectParagraph(word, offset, mv.getBias());
			}
		}

		// Two pointers in the listed regions select the word around the hit offset, from
		// getWordStart to getWordEnd.
		if ((mv.getType() == 45 || mv.getType() == 0
				|| mv.getType() == 71 || mv.getType() == 14
				|| mv.getType() == 7 || mv.getType() == 8
				|| mv.getType() == 68 || mv.getType() == 69
				|| mv.getType() == 48)
				&& e.getPointerCount() == 2) {

			long index11 = index;

			long start = ContentTypeUtil.getWordStart(word, index11);
			long end = ContentTypeUtil.getWordEnd(word, index11);
			// In component types 12 and 7 a one-character word that is an object offset is left
			// unselected, and the method returns before setting the mouse point.
			if ((word.getComponentType() == 12 || word
					.getComponentType() == 7)
					&& start + 1 == end
					&& ContentTypeUtil.isObjectOffset(word, start, false)) {
				return;
			}
			word.getCaret().setSelectionStart(start);
			word.getCaret().setSelectionEnd(end);
			// While the active table edits a cell (pivot 36 TRUE with a cell editor), a focused
			// cell editor pushes its selection to the formula bar; a focused formula bar instead
			// copies its selection into the editor shifted by the cell start, e.g. start 10 and
			// formula 2..5 select 12..15.
			if (MainApp.getInstance().getActiveTable() != null
					&& MainApp.getInstance().getActiveTable()
					.getPivotValue(36, (Object) null) == Boolean.TRUE
					&& ((CellEditor) MainApp.getInstance().getActiveTable()
							.getPivotValue(13, (Object) null)).getEditor() != null) {
				if (((CellEditor) MainApp
								.getInstance().getActiveTable()
								.getPivotValue(13, (Object) null)).getEditor().hasFocus()) {
					MainApp.getInstance().getMainControl().formulaBar
							.formulaSelect((int) word.getSelectionStart(),
									(int) word.getSelectionEnd());

				} else if (MainApp.getInstance().getMainControl().formulaBar
						.isFormulaFocusOwner()) {
					long oldStart = ((CellEditor) MainApp.getInstance()
							.getActiveTable()
							.getPivotValue(13, (Object) null))
							.getStartOffset();
					int selStart = (int) MainApp.getInstance()
							.getMainControl().formulaBar
							.getFormulaSelectionStart();
					int selEnd = (int) MainApp.getInstance()
							.getMainControl().formulaBar
							.getFormulaSelectionEnd();
					((CellEditor) MainApp.getInstance().getActiveTable()
							.getPivotValue(13, (Object) null)).getEditor()
							.select(selStart + oldStart, oldStart + selEnd);
				}
			}
		}
		// Reached only when no earlier return fired; the anchor point becomes the word's mouse
		// point.
		word.setMousePoint(mouseState.getAnchorPoint());
	}

	protected boolean wordSelectPending;

	protected boolean suspended;

	protected boolean pendingSelection;

	protected long[] selectionRange;

	protected boolean hoverPending;

	protected GestureTracker gestureTracker = new GestureTracker();

	protected boolean[] reentryFlag = new boolean[1];

	protected boolean[] busyFlag = new boolean[1];

	protected byte mode = -1;

	public boolean isSuspended() {
		return suspended;
	}

	public void onWheelScroll(boolean isUp) {
	}

	protected boolean shouldSkipSelect(STWord word, MotionEvent event) {
		return false;

	}

	/**
	 * Regions 2 and 4 select whole views from the event offset to the current offset; other
	 * regions go through updateSelection, and onWordChanged runs after either.
	 */
	public void onMouseDrag(MotionEvent event) {

		if (isMoveBlocked()) {
			return;
		}

		if (shouldSkipSelect(word, event)) {
			return;
		}
		int viewType = mouseState.getMVInfo().getType();

		if (viewType == 2
				|| viewType == 4) {

			long eventOffset = mouseState.getMVInfo()
					.getEventOffset();

			// An event offset of -1 falls back to the view start of the paragraph offset.
			if (eventOffset == -1) {
				long offset = mouseState.getMVInfo().getParagraphOffset(true);
				eventOffset = TextLayoutUtil.getViewStartOffset(word,
						offset, mouseState.getMVInfo().getBias());
			}

			long mvEventOffset = mouseState.getMVInfo().getCurrentOffset(true);
			// Allocated on first drag and reused; it holds the event offset and the current
			// offset.
			if (selectionRange == null) {
				selectionRange = new long[2];
			}
			selectionRange[0] = eventOffset;
			selectionRange[1] = mvEventOffset;

			// Forward drags anchor at the event offset; backward ones anchor at its view end and
			// snap the dot to a view start, e.g. event 100 and current 40 give anchor viewEnd(100)
			// and dot viewStart(40).
			if (mvEventOffset > eventOffset) {
				word.getCaret().setBackward(false);
				word.getCaret().setAnchor(eventOffset);
				mouseState.getMVInfo().setSelecting(true);
			} else if (mvEventOffset <= eventOffset) {

				long start = TextLayoutUtil.getViewEndOffset(word,
						eventOffset, false);
				word.getCaret().setBackward(true);
				word.getCaret().setAnchor(start);

				mvEventOffset = TextLayoutUtil.getViewStartOffset(
						word, mvEventOffset, mouseState.getMVInfo().getBias());
			}

			word
					.getCaret()
					.moveDot(mvEventOffset,
							mouseState.getMVInfo().getBias());
		} else {

			updateSelection(word, event);
		}
		onWordChanged(word);
	}

	/**
	 * Marks dragging, refreshes select-text status in select-text mode and passes the event point
	 * to the view state; with hoverPending it calls onLongPress, which does nothing here.
	 */
	public void onTouchMove(MotionEvent event) {
		setDragging(true);
		if (mouseState.isSelectTextMode()) {
			word
					.setSelectTextStatus(ContentTypeUtil
							.getSelectTextStatus(word));
		}
		word.getViewState().setMouseTypeInfo(
				new com.android.a.a.ac(event));
		if (hoverPending) {
			onLongPress(event);
		}
	}

	private void onLongPress(MotionEvent event) {

	}

	/**
	 * Acts only when the word reports a double click and the mouse manager has a popup menu; the
	 * event reaches the popup menu's onMotion then, and the method returns false on every path.
	 */
	protected boolean handleDoubleClick(MotionEvent e, int onfirst2) {
		// choice: the touch handler is the popup menu, the one TouchHandler the mouse manager keeps
		TouchHandler mouse = word.getMouseManager().getPopupMenu();
		if (word.isDoubleClick() && mouse != null) {
			MVInfo vInfo = mouseState.getMVInfo();
			long offset = mouseState.getMVInfo().getMouseOffset(false);
			int mode = ContentTypeUtil.getContentType(offset);
			long caret = word.getCaret().getDot();
			int tmp = ContentTypeUtil.getContentType(caret);
			// Same content-type rule as on touch down: a hit in type 1 or 2 with the dot elsewhere
			// is re-resolved with viewToModel at the anchor point.
			if ((mode == 1 || mode == 2)
					&& (tmp != 1
							&& tmp != 2)) {
				com.android.a.a.ac off2 = word.getMouseManager().getMouseInfo()
						.getAnchorPoint();
				offset = word.viewToModel(caret, off2.x, off2.y);
			}
			// A word is selected only if handleClick does not consume the click and the region is
			// neither 11 nor 50; FT states 22, 23, 27, 28 and 65 then also deselect everything in
			// the mediator.
			if (!ContentTypeUtil.handleClick(word, offset, new com.android.a.a.ac(e), -1, false,
					vInfo.getBias())
					&& mouseState.getMVInfo().getType() != 11
					&& mouseState.getMVInfo().getType() != 50) {
				word.getCaret().selectWord(offset, mouseState.getMVInfo().getBias());
				if (word.getFTState() != null) {
					int state = word.getFTState().getState();
					if (state == 22
							|| state == 23
							|| state == 27
							|| state == 28
							|| state == 65) {
						word.getMediator().deSelectAll();
					}
				}
				word.fireRulerEvent();
			}
			mouse.onMotion(e);
		}
		return false;
	}

	protected boolean handleDoubleTap(MotionEvent e) {
		return handleDoubleClick(e, 0);
	}

	/**
	 * Needs the word's wheel-scroll flag, exactly two pointers and a view type that supports wheel
	 * scroll; wheelScrolling then picks onWheelScroll(true) when false and onWheelScroll(false)
	 * when true.
	 */
	protected void handleWheelScroll(MotionEvent e) {
		if (word.isNeedWheelScroll() && e.getPointerCount() == 2) {

			if (!ContentTypeUtil
					.supportsWheelScroll(word.getViewType())) {
				return;
			}
			if (!wheelScrolling) {
				onWheelScroll(true);
			} else {
				onWheelScroll(false);
			}
		}
	}

	/**
	 * Stores dot and mark in the word info before the touch moves the caret, then updates the view
	 * state's last offset from the event point.
	 */
	protected void saveMouseState(MotionEvent event) {
		word.getWordInfo().setSavedDot(word.getCaret().getDot());
		word.getWordInfo().setSavedMark(word.getCaret().getMark());
		mouseState.setCaretPoint(new com.android.a.a.ac(event));

		word.getViewState().getMVInfo().updateLastOffset(mouseState.getCaretPoint(), false);

	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	protected boolean isMoveBlocked() {
		return false;
	}

	protected boolean shouldSkipTouch(MotionEvent e) {
		return false;
	}

	protected boolean isSelectionLocked() {
		return false;
	}
}
