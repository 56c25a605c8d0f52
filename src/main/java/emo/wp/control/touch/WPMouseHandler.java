/*
 * Shared touch handling for word-processor text views built on SelectionMouseController:
 * touch-down places the caret, or a dot/mark pair, at the hit offset; drag extends the selection;
 * release resets the caret's magic position, fires status events and lets ControlUtil finish the
 * gesture. Every method reads and writes the mouse-state object taken from the word's mouse
 * manager in the constructor, so none may be called after release() nulls the word and that state.
 * The subclasses run their own checks and then delegate to onTouchDown and onRelease here.
 */
package emo.wp.control.touch;

import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.ac;
import com.android.a.a.ae;

import app.table.action.EditorControl;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.MVInfo;
import emo.simpletext.control.SelectionMouseController;
import emo.simpletext.control.STWord;
import emo.table.view.TableViewFactory;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.ProtectionUtil;
import emo.wp.layout.ViewUtil;
import emo.wp.model.WpTextUtils;

public abstract class WPMouseHandler extends SelectionMouseController {

    public WPMouseHandler(STWord word) {
        this.word = word;
        // mouseState is the mouse manager's own info object, so hit data written by the manager is
        // what these methods read through getMVInfo().
        mouseState = word.getMouseManager().getMouseInfo();;
    }

    /**
     * Returns false only while the touch is on a handle; the event argument plays no part in the
     * result.
     */
    private boolean isNotBlocked(MotionEvent e) {

        if ((mouseState.getMVInfo().isOnHandle()) == true)
            return false;

        return true;
    }



    @Override
    public void onRelease(View source, MotionEvent e) {

     	MVInfo mv = mouseState.getMVInfo();
    	EditorControl caret = word.getCaret();
        // The stored hit offset is cleared to -1 at the start of every release.
        mv.setHitOffset(-1L);

     	// With a selection present, the caret's magic position is set to the dot's view
     	// coordinates so it matches where the drag ended.
     	if (word.getSelectionArray() != null) {
            com.android.a.a.ae rect = word.modelToView(caret.getDot(), caret.getDotBias());
            if (rect != null) {
                caret.getMagicPosition().setLocation(rect.a, rect.b);
            }
        }
     	word.fireStatusEvent();
        // The base handleDoubleTap returns false, so the rest of the release runs unless a
        // subclass overrides it.
        if (handleDoubleTap(e))
            return;

        // Only when ControlUtil.handleRelease does not handle the release are the input attributes
        // refreshed, and then only if a selection exists.
        if (!ControlUtil.handleRelease(word, mv.getMouseOffset(false), word.getMousePoint(), -1, mv.getBias())) {
            if (word.isSelect()) {
                word.getInputAttrManager().updateCurrentAttrs();
            }
        }
    }

    /**
     * Recomputes the selection from the current mouse point; the whole step is skipped while
     * suspended.
     */
    @Override
    protected void updateSelection(STWord word, MotionEvent e) {
        EditorControl control = word.getCaret();
        if (!isSuspended()) {
            long selectionStart = word.getSelectionStart();
            long selectionEnd = word.getSelectionEnd();
            com.android.a.a.ac p = word.getMousePoint();

            // Painting and notification stay off for the whole recompute and come back on at the
            // end, so the intermediate dot and mark changes neither repaint nor notify.
            control.setPaintEnabled(false);
            control.setNotifyEnabled(false);

            // The gesture's start offset is the anchor. Inside a table it is replaced by the table
            // view's current offset, and -1 falls back to the caret mark.
            long pos = mouseState.getMVInfo()
                    .getStartOffset();

            if (TableUtils.hasTableAt(word.getDocument(), pos)) {
                pos = TableViewFactory.getCurrentOffset();
            }

            if (pos == -1) {
                pos = control.getMark();
            }

            // Index 0 of the FTControlUtil bias array is seeded with the dot bias before the array
            // is passed to viewToModelAt.
            boolean[] bias = FTControlUtil.getBias();
            bias[0] = control.getDotBias();
            long mousePos = word.getUI().viewToModelAt(pos, p.x, p.y, bias, word.isSelect());
            long currentQueryPosition = mousePos;
            boolean selectHighlight;
            // Highlight selection is tried only when FTControlUtil reports that offsets need
            // modifying and the gesture type is neither 5 nor 6. With bias[0] set, the check uses
            // the offset one before the query position, e.g. 41 for a query of 42.
            if (FTControlUtil.needModifyOffsets(word, pos, bias[0] ? currentQueryPosition - 1 : currentQueryPosition) && mouseState.getMVInfo().getType() != 5 && mouseState.getMVInfo().getType() != 6) {
                // The offsets go in as start, end, end; range[0] and range[1] from
                // adjustProtectedRange bound the highlight.
                long[] offsets = new long[]{pos, currentQueryPosition, currentQueryPosition};
                long[] range = ProtectionUtil
                        .adjustProtectedRange(word, offsets);
                // Only the first such move switches cell selecting on and records dragging in the
                // FT state, with the current mark as the start offset; later moves skip this
                // block.
                if (mouseState.isCellSelecting() == false) {
                    long end = control.getMark();
                    mouseState.setCellSelecting(true);
                    word.getFTState().setDragging(true);
                    word.getFTState().setStartOffset(end);

                }


                selectHighlight = FTControlUtil.selectHighlight(range[0], range[1],
                        bias[0], word);
            } else {
                selectHighlight = false;
            }
            // Plain text selection from the offset under the cursor is used when no highlight was
            // selected.
            if (!selectHighlight) {
                long position = mouseState.getMVInfo().getOffsetAtCursor(true);
                currentQueryPosition = position;
                // Once cell selecting has begun, a cursor back in the mark's cell collapses the
                // caret to the mark, with the move wrapped in setAdjusting(true/false).
                if (mouseState.isCellSelecting() && FTControlUtil.isInSameCell(control.getMark(), false,
                        currentQueryPosition, mouseState.getMVInfo().getBias(), word)) {
                    control.setAdjusting(true);
                    control.moveTo(control.getMark());
                    control.setAdjusting(false);
                }
                // An offset equal to the mark leaves the caret collapsed; any other offset extends
                // from the mark.
                if (currentQueryPosition != control.getMark()) {
                    AttrApplier.extendSelection(word, control.getMark(), currentQueryPosition, mouseState.getMVInfo().getBias());
                }
            }
            ControlUtil.updateAfterSelection(word);
            control.setPaintEnabled(true);
            control.setNotifyEnabled(true);
        }
    }

    @Override
    protected boolean handleDoubleTap(MotionEvent e) {
        return false;
    }


    /**
     * Calls editBreak on the undo manager when the word has one; otherwise it does nothing.
     */
    @Override
    public void onCommitEdit(View source, MotionEvent e) {
        if (word.getUndoManager() != null) {
            word.getUndoManager().editBreak();
        }
    }

    /**
     * Drags are blocked while the touch is on a handle; onMouseDrag checks this first and then
     * changes nothing.
     */
    @Override
    protected boolean isMoveBlocked() {
        if (mouseState.getMVInfo().isOnHandle()) {
            if (word.getSelectionArray() != null) {
                word.getMediator().getView().isPictureClip();
            }

            return true;
        }

        return false;
    }

    @Override
    protected void saveMouseState(MotionEvent e) {
        // The caret's dot and mark and the mouse point are recorded before onTouchDown changes the
        // caret.
        word.getWordInfo().setLastDot(word.getCaret().getDot());
        word.getWordInfo().setLastMark(word.getCaret().getMark());
        mouseState.setPoint(word.getMousePoint());
        word.getViewState().getMVInfo().updateLastOffset(word.getMousePoint(), false);
    }

    @Override
    public void onTouchDown(View source, MotionEvent e) {
        // This runs before every early return, so the state is saved for each touch, even those
        // that change nothing else.
        saveMouseState(e);
        MVInfo mvInfo = mouseState.getMVInfo();
        if (mvInfo == null)
            return;

        EditorControl caret = word.getCaret();
        caret.setTouchPoint(e.getX(), e.getY());

        int clipType = mvInfo.getType();
        // Touches of types 5, 6 and 37, or with a negative mouse offset, stop here with the caret
        // unchanged apart from its touch point.
        if (clipType == 5 || clipType == 6 || clipType == 37) {
            return;
        }

        if (mouseState.getMVInfo().getMouseOffset(false) < 0) {
            return;
        }


        // A locked handler or type 50 skips caret placement but still reaches the final
        // setMousePoint.
        if (!isLocked() && clipType != 50) {

            // Caret mode 2 is set, highlights are cleared and FT selecting is ended before the new
            // position is chosen.
            word.getCaret().setMode((byte) 2);
            word.getHighlighter().clearHighlights();
            word.getFTState().setSelecting(false);
            if (isNotBlocked(e) == true) {
                mvInfo.setMoved(false);

                long mousePos;
                // For types 2 and 4 the hit offset is snapped with ViewUtil.snapToStart; other
                // types use the raw hit offset.
                if (clipType != 4 && clipType != 2) {
                    mousePos = mouseState.getMVInfo().hitTestOffset(word.getMousePoint(), false);
                } else {
                    mousePos = ViewUtil.snapToStart(word, mouseState.getMVInfo().hitTestOffset(word.getMousePoint(), false), mouseState.getMVInfo().getBias());
                }
                int offsetType = ControlUtil.getAreaType(mousePos);
                int class_type_mousePos = ControlUtil.getAreaType(word.getCaret().getDot());

                boolean caretFlag;
                // If the hit is in area type 1 or 2 while the caret is in neither, the offset at
                // the cursor replaces the hit and caretFlag is cleared.
                if ((offsetType == 1 || offsetType == 2) && (class_type_mousePos != 1) && (class_type_mousePos != 2)) {
                    caretFlag = false;
                    mousePos = mouseState.getMVInfo().getOffsetAtCursor(false);
                } else {
                    caretFlag = true;
                }

                // resetDotMark receives all three entries equal to the hit; a result whose [0] and
                // [1] differ means a range must be selected instead of a caret.
                long[] mp = {mousePos, mousePos, mousePos};
                long[] newMp = FTControlUtil.resetDotMark(word, mp);
                if (newMp[0] != newMp[1]) {
                    // The dot is placed at newMp[0] under adjusting, then moveDot to newMp[1]
                    // makes the selection between them.
                    word.getCaret().setAdjusting(true);
                    word.getCaret().setDot(newMp[0], false);
                    word.getCaret().setAdjusting(false);
                    word.getCaret().moveDot(newMp[1], true);
                    if (mouseState.isSelecting() == true) {
                        word.setSelectTextStatus(ControlUtil.getSelectTextStatus(word));
                    }
                } else {
                    // In the single-offset case caretFlag is false for types 2 and 4 and true
                    // otherwise, replacing the value chosen by the area check.
                    caretFlag = !((clipType == 4 || clipType == 2));

                    // The edit area is changed before the caret moves whenever the hit's area type
                    // differs from the caret's.
                    if (ControlUtil.getAreaType(mousePos) != class_type_mousePos) {
                        ControlUtil.changeEditArea(word, mousePos, mousePos, false);
                    }

                    boolean aim;

                    // A tap exactly on a collapsed caret with the same bias copies the preferred
                    // x/y from MVInfo and clears caretFlag; both branches take the bias from
                    // MVInfo.
                    if ((caret.getDot() == caret.getMark()) && (caret.getDot() == mousePos)
                            && (caret.getDotBias() == mouseState.getMVInfo().getBias()) ) {

                        word.getCaret().setPreferredX(word.getMouseManager().getMouseInfo().getMVInfo().getPreferredX());
                        word.getCaret().setPreferredY(word.getMouseManager().getMouseInfo().getMVInfo().getPreferredY());

                        caretFlag = false;
                        aim =  mouseState.getMVInfo().getBias();

                    } else {
                        aim = mouseState.getMVInfo().getBias();
                    }

                    caret.moveCaretTo(mousePos,
                            aim,
                            caretFlag, false, false);

                }

                // Ruler events fire for every type except 41 and 10.
                if (clipType != 41 && clipType != 10) {
                    word.fireRulerEvent();
                }
            }
            // Mouse mode returns to 0 for every unlocked touch of a type other than 50, including
            // touches on a handle.
            mouseState.setMode((byte) 0);

        }

        word.setMousePoint(word.getMousePoint());
    }




    @Override
    public boolean isLocked() {
        return locked;
    }


    @Override
    public void onTouchMove(MotionEvent e) {
        // Select-text status is refreshed only while selecting; the mouse-type info is updated on
        // every move.
        if (mouseState.isSelecting()) {
            word.setSelectTextStatus(ControlUtil.getSelectTextStatus(word));
        }

        word.getViewState().setMouseTypeInfo(word.getMousePoint());
    }

    @Override
    public void onMouseDrag(MotionEvent e) {
        if (isMoveBlocked()){
            return;
        }

        int type = mouseState.getMVInfo().getType();
        // Types 2 and 4 snap the anchor and dot to boundaries and set mark and dot before the
        // common updateSelection.
        if (type == 2 || type == 4) {
            long anchor = mouseState.getMVInfo().getAnchorOffset();
            // An anchor of -1 means none is stored, so the current offset snapped to a start is
            // used.
            if (anchor == -1) {
                anchor = mouseState.getMVInfo().getCurrentOffset(true);
                anchor = ViewUtil.snapToStart(word, anchor, mouseState.getMVInfo().getBias());
            }

            long dot = mouseState.getMVInfo().getOffsetAtCursor(true);

            // A drag whose dot lies in another area mask than the anchor returns here, and
            // updateSelection is not run either.
            if (WpTextUtils.getAreaMask(anchor) != WpTextUtils
                    .getAreaMask(dot)) {
                return;
            }

            // The range array is created once and reused on later drags.
            if (selectionRange == null) {
                selectionRange = new long[2];
            }

            selectionRange[0] = anchor;
            selectionRange[1] = dot;

            // selectRow4Embed may rewrite the range in place; when it returns true, its start
            // becomes the mark and its end the dot.
            if (FTControlUtil.selectRow4Embed(word, selectionRange)) {
                word.getCaret().setMark(selectionRange[0]);
                dot = selectionRange[1];
            }
            else if (dot > anchor) {

                // Forward drag: the mark goes to the anchor with false bias, the dot is pushed to
                // the next boundary end, and the drag is recorded as forward.
                word.getCaret().setMarkBias(false);
                word.getCaret().setMark(anchor);
                dot = ViewUtil.nextBoundaryEnd(word, dot, mouseState.getMVInfo().getBias());
                mouseState.getMVInfo().setDragForward(true);

            } else if (dot <= anchor) {
                // Backward drag, with the dot at or before the anchor: the anchor is pushed to its
                // boundary end and becomes the mark with true bias, and the dot snaps to a start.
                anchor = ViewUtil.nextBoundaryEnd(word, anchor, false);
                word.getCaret().setMarkBias(true);
                word.getCaret().setMark(anchor);
                dot = ViewUtil.snapToStart(word, dot, mouseState.getMVInfo().getBias());
            }


            // Text-box components move the dot inside their frame; others use plain moveDot.
            if (ControlUtil.isTextBoxComponent(word.getComponentType())) {
                word.getCaret().moveDotInFrame(dot, mouseState.getMVInfo().getBias());
            } else {
                word.getCaret().moveDot(dot, mouseState.getMVInfo().getBias());
            }

            // Scrolls toward the touch point after the dot moves.
            AttrApplier.scrollTo(word, (int) e.getX(), (int) e.getY());
        }

        // Runs for every unblocked drag, not just types 2 and 4.
        updateSelection(word, e);
    }



    /**
     * release all the resource
     */
    @Override
    public void release() {
        // The word is cleared first, then the mouse state is reset and dropped, so any later
        // handler call meets null fields.
        word = null;
        if (mouseState != null) {
            mouseState.reset();
            mouseState = null;
        }
    }



    @Override
    public boolean isSuspended() {
        return suspended;
    }
}
