/*
 * Turns keyboard input into cell navigation for a spreadsheet view. Static handlers take a key
 * code in the low byte plus modifier bits 0x100, 0x200 and 0x400, and they move the active cell,
 * grow the selection, page through the view or switch sheet tabs. Outside range-selecting mode the
 * view's CellSelector border moves the cursor; inside it the SelectionManager from getSelectRange
 * moves an anchor and the view scrolls to follow. The controller's getActiveRow2 value picks the
 * action: value 1 extends like the modifier does, value 2 calls extendBy and sets the
 * range-selection flag, and any other value does a plain move. When an STWord view is active, each
 * change is wrapped between initActiveCompoundEdit and fireUndoableEditUpdate, and three static
 * pending fields let actionPerformed replay a page move later.
 */
package emo.ss.c.keys;

import android.view.View;

import com.android.a.a.ae;

import emo.chart.control.VChart;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import emo.editor.control.EditableObject;
import emo.book.model.Sheet;
import emo.book.model.Workbook;
import emo.main.MainApp;
import emo.resource.label.CommandLabels;
import app.shape.edit.CellChange;
import emo.simpletext.control.STWord;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.embed.SheetView;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.paste.CellClipboard;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.style.TextStyle;
import emo.system.link.ClipBoard;

import java.util.Vector;

/**
 * Holds only static state and static handlers; an instance exists only to receive actionPerformed
 * callbacks, which read the shared pending fields below.
 */
public class CellNavigator implements com.android.a.a.b.b {

    /**
     * Sheet view that actionPerformed replays a page move on; actionPerformed sets it back to null
     * after every callback, so a replay needs it stored again first.
     */
    private static SheetView pendingSheet;

    /**
     * Context bitmask that actionPerformed hands to extendSelection; its 0x100 and 0x200 bits
     * decide extend versus move and columns versus rows.
     */
    private static int pendingModifiers;

    /**
     * Passed to extendSelection as the number of pages to move; actionPerformed replays only when
     * it is above zero.
     */
    private static int pendingKey;

    /**
     * Column of the active cell, recorded by handleEnterOrPaste when a forward Tab leaves the
     * selection and input flag 16 is not yet set. It is read back through getSavedColumn.
     */
    private static int savedColumn;

    /**
     * Returns the last recorded column; this is 0 until a Tab move has stored one, because the
     * static field starts at 0.
     */
    public static int getSavedColumn() {
        return savedColumn;
    }

    /**
     * Selects everything. When the mediator reports selected objects, the job goes to
     * mediator.selectAll and the cells are left alone. Otherwise the active sheet's selection
     * becomes one range over the whole grid, while the active cell keeps its row and column.
     */
    public static void selectAll(SheetView sheetView) {
        if (sheetView == null)
            return;
        CellChange mediator = sheetView.getMediator();
        if (mediator != null) {
            EditableObject[] selected = mediator.getSelectedObjects();
            // A null or empty array means no object is selected, so control falls through to the
            // cell selection below.
            if (selected != null && selected.length > 0) {
                mediator.selectAll();
                return;
            }
        }
        // The active column and row are read before the selection is replaced, so the same cursor
        // position can be passed back to refreshRegions.
        Sheet activeSheet = sheetView.getActiveSheet();
        int col = activeSheet.getActiveColumn();
        int row = activeSheet.getActiveRow();
        Vector<CellRange> ranges = new Vector<CellRange>();
        CellRange range = new CellRange();
        // Bounds 0,0 to 1048575,16383 are the last row and column indices used throughout this
        // class, which gives one range over 1,048,576 rows by 16,384 columns.
        range.set(0, 0, 1048575, 16383);
        ranges.add(range);
        activeSheet.refreshRegions(ranges, row, col, -1, true); // choice: the written (ranges, row, column, viewId, fire) selection setter
    }

    /**
     * Moves one cell for an arrow key code, or grows the selection by one cell. Chart sheets are
     * ignored. Outside range selecting, the border computes the target and activateCell places it
     * with freeze-pane handling. In range selecting, the selection manager shifts or extends the
     * range and the view scrolls by how far the anchor moved.
     */
    static void moveByKey(SheetView sv, int keyWithModifier) {
        if (sv.getActiveSheet().isChartSheet())
            return;

        int deltaRow = 0;
        int deltaCol = 0;
        // Only bit 0x100 is tested here; for example 0x100|21 extends left, while plain 21 moves
        // left.
        boolean shiftDown = (keyWithModifier & 0x100) != 0;

        // Android key codes: 19 up, 21 left, 22 right, anything else down
        switch ((byte) keyWithModifier) {
            case 19:
                deltaRow = -1;
                break;
            case 21:
                deltaCol = -1;
                break;
            case 22:
                deltaCol = 1;
                break;
            // Code 20 and any code not listed both land here, so an unknown key moves one row
            // down.
            default:
                deltaRow = 1;
                break;
        }

        int row = sv.getActiveRow();
        int col = sv.getActiveColumn();
        // The selection extends when the modifier bit is set or when the controller mode is 1;
        // mode 1 is a sticky form of holding the modifier.
        boolean extendSelection = shiftDown || MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 1;
        // When a cell is being edited with reference selection on and range selection off, and
        // checkEditable passes for this view, the arrow key is not handled here at all.
        if (MainApp.getInstance().getMainControl().getSsMainControl().isEditingCell() && !MainApp.getInstance().getMainControl().getSsMainControl().isRangeSelecting() && MainApp.getInstance().getMainControl().getSsMainControl().checkEditable(sv, 0) && MainApp.getInstance().getMainControl().getSsMainControl().isRefSelecting()) {
            return;
        } else if (!MainApp.getInstance().getMainControl().getSsMainControl().isRangeSelecting()) {
            // Without a selection there is no cursor to move, so the key is dropped.
            if (!sv.hasSelection())
                return;
            CellSelector border = sv.getSelectBorder();
            if (border == null)
                return;

            // handleArrowKey returns the new {row, column} or null. Null is checked only after the
            // paste-format step below, so that step runs even when nothing moves.
            int[] target = border.handleArrowKey(deltaRow, deltaCol, extendSelection);
            // Outside mode 2, any pending format paste is applied to the workbook before the
            // cursor is placed.
            if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() != 2)
                AutoShapeDefaults.pasteFormat(sv.getModel());
            if (target == null)
                return;

            // The move is cancelled when the old cell and the target fall inside the same
            // protected range. For example, with a range over rows 0 to 9, moving from row 3 to
            // row 4 returns early, but moving from row 9 to row 10 goes ahead.
            Vector<CellRange> protectedRanges = sv.getActiveSheet().getProtectedRanges();
            if (protectedRanges != null && protectedRanges.size() > 0) {
                for (CellRange pr : protectedRanges) {
                    if (pr.contains(row, col))
                        if (pr.contains(target[0], target[1]))
                            return;
                }
            }
            // Placement goes through activateCell so that a target beyond a frozen pane's rows or
            // columns is put into the neighbouring region.
            activateCell(sv, sv.getActiveRegionViewID(), target[0], target[1]);
        } else {
            // Range-selecting path: the selection manager owns the anchor that moves, and the
            // border is not used.
            SelectionManager mgr = sv.getSelectRange();
            if (mgr == null)
                return;
            // The anchor is read before the move, so the scroll amount below is exactly the
            // anchor's displacement.
            int anchorRow = mgr.getAnchorRow();
            int anchorCol = mgr.getAnchorColumn();
            int[] target;
            // Outside mode 2, shiftSelection moves or grows the range and is told whether jump
            // mode is on. In mode 2, extendBy grows the range in the direction opposite to
            // isReverseDirection, and the range-selection flag is then set.
            if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() != 2) {
                View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
                if (view instanceof STWord) {
                    STWord word = (STWord)view;
                    // The compound edit is opened first and the update fired after, so the
                    // selection change becomes one undoable step in the STWord view.
                    word.initActiveCompoundEdit();
                    target = mgr.shiftSelection(deltaRow, deltaCol, extendSelection, MainApp.getInstance().getMainControl().getSsMainControl().isJumpMode()); // choice: skip-blank moves are the End (jump) mode
                    word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
                } else
                    target = mgr.shiftSelection(deltaRow, deltaCol, extendSelection, MainApp.getInstance().getMainControl().getSsMainControl().isJumpMode());
            } else {
                View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
                if (view instanceof STWord) {
                    STWord word = (STWord)view;
                    word.initActiveCompoundEdit();
                    target = mgr.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), deltaRow, deltaCol);
                    MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
                    word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
                } else {
                    target = mgr.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), deltaRow, deltaCol);
                    MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
                }
            }
            // Jump mode is ended after each range-selecting move, so it affects only a single
            // keystroke.
            MainApp.getInstance().getMainControl().getSsMainControl().endJumpMode();
            // Same same-range protection check as the cursor path: the move is cancelled when the
            // old cell and the target share a protected range.
            Vector<CellRange> protectedRanges = sv.getActiveSheet().getProtectedRanges();
            if (protectedRanges != null && protectedRanges.size() > 0) {
                for (CellRange pr : protectedRanges) {
                    if (pr.contains(row, col))
                        if (pr.contains(target[0], target[1]))
                            return;
                }
            }
            // Scrolls the active region by how far the anchor moved; for example, anchor (5,2) and
            // target (6,2) scroll one row down and no columns.
            sv.scrollBy(sv.getActiveRegionViewID(), target[0] - anchorRow, target[1] - anchorCol);
            sv.refreshView();
        }
    }

    /**
     * Moves or extends by whole visible pages: steps times the region's width, or its height when
     * bit 0x200 is clear. With frozen panes, when the active region lies on the frozen side, the
     * work switches to the neighbouring scrolling region. The new first visible row or column
     * becomes the view anchor, and then the border or the selection manager applies the same
     * delta.
     */
    private static void extendSelection(SheetView sv, int context, int steps) {
        boolean hasModifier = (context & 0x100) != 0;
        boolean isHorizontal = (context & 0x200) != 0;
        // useCursor picks the border path; range selecting picks the selection manager path.
        boolean useCursor = !MainApp.getInstance().getMainControl().getSsMainControl().isRangeSelecting();

        CellSelector border = sv.getSelectBorder();
        boolean expandSelection = hasModifier || MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 1;
        int regionID = sv.getActiveRegionViewID();
        int freezeType = sv.getSplitFreezeType();
        int deltaRow = 0;
        int deltaCol = 0;

        // anchorOffset corrects the delta when a plain move crosses from the frozen region to the
        // scrolling one: it is the gap from the cursor to that region's first column or row.
        // edgeFlag marks the extending case instead, so the view anchor is set after the move
        // using the target's column (1) or row (-1).
        int anchorOffset = 0;
        int edgeFlag = 0;

        if (isHorizontal) {
            // Freeze bit 8 together with an even region id switches measurement to the region
            // given by SplitBar.plusOne.
            if ((freezeType & 8) != 0 && SplitBar.isEven(regionID)) {
                regionID = SplitBar.plusOne(regionID);
                if (expandSelection) {
                    edgeFlag = 1;
                } else {
                    // For example, a scrolling region starting at column 5 with the cursor at
                    // column 2 gives anchorOffset 3, which is added to the page delta below.
                    anchorOffset = sv.getColumnStart(regionID)
                            - (useCursor ? sv.getActiveColumn() : sv.getSelectRange().getAnchorColumn());
                }
            }
        } else {
            // Freeze bit 4 together with a region id of at most one switches measurement to the
            // region given by SplitBar.plusTwo, and the offset is measured in rows.
            if ((freezeType & 4) != 0 && SplitBar.isAtMostOne(regionID)) {
                regionID = SplitBar.plusTwo(regionID);
                if (expandSelection) {
                    edgeFlag = -1;
                } else {
                    anchorOffset = sv.getRowStart(regionID)
                            - (useCursor ? sv.getActiveRow() : sv.getSelectRange().getAnchorRow());
                }
            }
        }

        int startCol = sv.getColumnStart(regionID);
        int startRow = sv.getRowStart(regionID);
        int newCol = startCol;
        int newRow = startRow;
        boolean boundaryHit = false;

        if (isHorizontal) {
            int viewLeft = sv.getViewLeft(regionID);
            // Looks up the column found at x = left + width × steps; with steps 1 that is the
            // column at the region's right edge, so the move is about one visible width.
            newCol = sv.getColumnAt(regionID, viewLeft + (sv.getViewRight(regionID) - viewLeft) * steps, false);
            // When the page is narrower than the first column the lookup returns the start column,
            // so the move is forced to at least one column.
            if (newCol == startCol)
                newCol++;
            // Clamps to the last column index 16383. boundaryHit is false only in this clamped
            // case, and the view-anchor updates below are made only when it is true.
            if (newCol >= 16383) {
                newCol = 16383;
                boundaryHit = false;
            } else {
                boundaryHit = true;
            }
            // For example, start column 10, new column 18 and anchorOffset 0 give deltaCol 8.
            deltaCol = (newCol - startCol) + anchorOffset;
        } else {
            int viewTop = sv.getViewTop(regionID);
            // Same lookup vertically: the row found at y = top + height × steps.
            newRow = sv.getRowAt(regionID, viewTop + (sv.getViewBottom(regionID) - viewTop) * steps, false);

            // When the page is shorter than one row the row is forced forward by one, so the view
            // never stalls.
            if (newRow == startRow)
                newRow++;
            // Clamps to the last row index 1048575 and clears boundaryHit, so the view anchor is
            // left alone at the bottom of the sheet.
            if (newRow >= 1048575) {
                newRow = 1048575;
                boundaryHit = false;
            } else {
                boundaryHit = true;
            }
            // For example, start row 40, new row 65 and anchorOffset 0 give deltaRow 25.
            deltaRow = (newRow - startRow) + anchorOffset;
        }

        // Cursor path: for a plain page move the view anchor is set to the new page start before
        // the border moves; the freeze-crossing extend case resets it afterwards instead.
        if (useCursor) {
            if (!sv.hasSelection()) {
                return;
            }

            if (edgeFlag == 0 && boundaryHit)
                sv.setViewAnchor(regionID, newRow, newCol);

            int[] target;
            // Mode 2 grows the border with extendBy and sets the range-selection flag; other modes
            // move it by the page delta, extending when expandSelection is true.
            if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
                target = border.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), deltaRow, deltaCol);
                MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
            } else
                target = border.moveSelection(deltaRow, deltaCol, expandSelection);

            // When extending across a freeze, the anchor keeps the region's start row and takes
            // the target's column (edgeFlag 1), or keeps the start column and takes the target's
            // row (edgeFlag -1).
            if (edgeFlag == 1 && boundaryHit)
                sv.setViewAnchor(regionID, startRow, target[1]);
            else if (edgeFlag == -1 && boundaryHit)
                sv.setViewAnchor(regionID, target[0], startCol);
        } else {
            // At the last row or column a plain move has nowhere to go and stops; an extending
            // move still runs.
            if (!boundaryHit && !expandSelection) {
                return;
            }

            if (edgeFlag == 0 && boundaryHit)
                sv.setViewAnchor(regionID, newRow, newCol);

            int[] target;
            // Same mode split as the cursor path, but applied to the selection manager, with an
            // STWord compound edit around each call.
            if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
                View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
                if (view instanceof STWord) {
                    STWord word = (STWord)view;
                    word.initActiveCompoundEdit();
                    target = sv.getSelectRange().extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), deltaRow, deltaCol);
                    word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
                } else
                    target = sv.getSelectRange().extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), deltaRow, deltaCol);
                MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
            } else {
                View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
                if (view instanceof STWord) {
                    STWord word = (STWord)view;
                    word.initActiveCompoundEdit();
                    // applyOffset moves the range anchor by the page delta, or grows the range
                    // when expandSelection is true.
                    target = sv.getSelectRange().applyOffset(deltaRow, deltaCol, expandSelection);
                    word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
                } else
                    target = sv.getSelectRange().applyOffset(deltaRow, deltaCol, expandSelection);
            }

            if (edgeFlag == 1 && boundaryHit)
                sv.setViewAnchor(regionID, startRow, target[1]);
            else if (edgeFlag == -1 && boundaryHit)
                sv.setViewAnchor(regionID, target[0], startCol);

            // Only this path calls refreshView; the cursor path relies on the border calls above.
            sv.refreshView();
        }
    }

    /**
     * Places the active cell at (targetRow, targetCol) and picks the region for it when panes are
     * frozen. Bit 4 of the view model's flag bits covers frozen rows and bit 8 frozen columns. A
     * target outside the rows of a row-frozen region goes to region 2, and one outside the columns
     * of a column-frozen region goes to region 1; otherwise it stays in regionID.
     */
    private static void activateCell(SheetView sv, int regionID, int targetRow, int targetCol) {
        Sheet sheet = sv.getActiveSheet();
        int freeze = sheet.getViewModel(-1).getFlagBits(); // choice: the freeze bits of the active view's layout

        // 12 is 4|8, so when either freeze bit is set outside range selecting, the active region
        // is first worked out again from the target cell.
        if (!MainApp.getInstance().getMainControl().getSsMainControl().isRangeSelecting() && (freeze & 12) != 0)
            sv.setActiveRegionViewID(SheetLayoutUtil.getFreezeRegion(sv, true, targetCol, targetRow));

        if ((freeze & 4) != 0 && SplitBar.isAtMostOne(regionID)) {
            int topRow = sv.getRowStart(regionID);
            int bottomRow = sv.getRowEnd(regionID);

            // A target above the frozen region's first row is not placed at its own row; the cell
            // goes to region 2 at the sheet's freeze row.
            if (targetRow < topRow) {
                sv.setActiveCell(2, sv.getActiveSheet().getFreezeRow(), targetCol); // choice: the frozen top row read as the first unfrozen row
                return;
            }
            // A target below the frozen region's last row keeps its row but moves to region 2.
            if (targetRow > bottomRow) {
                sv.setActiveCell(2, targetRow, targetCol);
                return;
            }
        }

        if ((freeze & 8) != 0 && SplitBar.isEven(regionID)) {
            int leftCol = sv.getColumnStart(regionID);
            int rightCol = sv.getEndColumn(regionID);

            // A target left of the frozen region's first column goes to region 1 at the sheet's
            // freeze column.
            if (targetCol < leftCol) {
                sv.setActiveCell(1, targetRow, sv.getActiveSheet().getFreezeColumn()); // choice: the frozen left column read as the first unfrozen column
                return;
            }
            // A target right of the frozen region's last column keeps its column but moves to
            // region 1.
            if (targetCol > rightCol) {
                sv.setActiveCell(1, targetRow, targetCol);
                return;
            }
        }
        // No freeze case applied, so the cell stays in the region the caller passed.
        sv.setActiveCell(regionID, targetRow, targetCol);
    }

    /**
     * Forward page key. When bit 0x400 is set and 0x200 is clear, it changes to the next sheet
     * tab; with the modifier as well, it first clears the shape selection, uses
     * setNextShiftActiveSheet and resets the selection state. Every other combination moves one
     * page through extendSelection with steps 1. On a chart sheet the chart tip is hidden first.
     */
    static void switchSheetOrMove(SheetView sv, int context, long keyInfo) {
        if (sv.getActiveSheet().isChartSheet())
            sv.getSheetChart().hideTip();

        boolean hasModifier = (context & 0x100) != 0;
        boolean isHorizontal = (context & 0x200) != 0;
        boolean isTabKey = (context & 0x400) != 0;
        boolean useCursor = !MainApp.getInstance().getMainControl().getSsMainControl().isRangeSelecting();
        if (isTabKey && !isHorizontal) {
            // isSwitchBlocked cancels the tab change outright, and no page move happens in its
            // place.
            if (sv.isSwitchBlocked())
                return;
            if (hasModifier) {
                MainApp.getInstance().getMainControl().getAutoShapeManager().clearSelection();
                sv.getSheetTabBar().setNextShiftActiveSheet(useCursor);
                MainApp.getInstance().getMainControl().getSsMainControl().resetSelectionState();
            } else
                sv.getSheetTabBar().setNextActiveSheet(useCursor);
        } else {
            // Bit 0x200 in the same context decides whether extendSelection pages by columns or by
            // rows.
            extendSelection(sv, context, 1);
        }
    }

    /**
     * Walks from startCol in steps of deltaCol, subtracting each column's width from remaining
     * until the budget is spent or the walk leaves 0..16383. It returns the first column not yet
     * subtracted. For example, with widths of 100, remaining 250 and deltaCol -1 from column 10,
     * it subtracts at 10, 9 and 8 and returns 7.
     */
    private static int advanceColumns(SheetView sv, int startCol, int remaining, int deltaCol) {
        int col = startCol;
        while (remaining > 0 && ((deltaCol > 0 && col < 16384) || (deltaCol < 0 && col >= 0))) {
            remaining -= sv.getColumnWidth(col);
            col += deltaCol;
        }
        return col;
    }

    /**
     * Re-centres the region on the active cell. bounds gets the region's left and top in a and b,
     * and its width and height in c and d. The method returns early when bounds.c is true for the
     * active cell's state; otherwise it sets the view anchor so that about half a view of rows and
     * columns come before the cell.
     */
    static void scrollToActiveCell(SheetView sv) {
        ae bounds = new ae();
        int regionID = sv.getActiveRegionViewID();
        bounds.a = sv.getViewLeft(regionID);
        bounds.b = sv.getViewTop(regionID);
        bounds.c = sv.getViewRight(regionID) - bounds.a;
        bounds.d = sv.getViewBottom(regionID) - bounds.b;

        int row = sv.getActiveRow();
        int col = sv.getActiveColumn();

        if (bounds.c(sv.getCellState(row, col)))
            return;

        // The +1 steps forward past the last index the walk subtracted. For example, with height
        // 200 and rows 20 high from active row 50, the budget of 100 covers rows 50 to 46,
        // advanceRows returns 45, and the anchor row is 46.
        int targetRow = advanceRows(sv, row, bounds.d / 2, -1) + 1;
        int targetCol = advanceColumns(sv, col, bounds.c / 2, -1) + 1;
        sv.setViewAnchor(regionID, targetRow, targetCol);
    }

    /**
     * Handles Enter and Tab (code 61 in the low byte) with modifier bits 0x100 and 0x400. A plain
     * Enter can first complete a pending paste and stop there. Otherwise the active cell takes one
     * step inside the current selection, or leaves it through moveActiveCell when the border
     * cannot keep it inside. During reference selection the work moves to the reference target's
     * sheet view.
     */
    public static void handleEnterOrPaste(SheetView sv, int context) {
        SheetView originalView = sv;
        if (sv.getActiveSheet().isChartSheet())
            return;

        // Both modifiers give input flag 2 and no move. No 0x400, or Tab, gives -4 and a move.
        // 0x400 alone gives 1 and no move. A false multiRange later ends the method after the
        // controller is updated.
        int inputFlags = -4;
        boolean shiftDown = (context & 0x100) != 0;
        boolean ctrlDown = (context & 0x400) != 0;
        // 61 is the Tab key code
        boolean isTab = (byte) context == 61;

        boolean multiRange = false;

        if (ctrlDown && shiftDown) {
            multiRange = false;
            inputFlags = 2;
        } else if (!ctrlDown || isTab) {
            multiRange = true;
            inputFlags = -4;
        } else {
            multiRange = false;
            inputFlags = 1;
        }
        sv.setInputFlag(inputFlags);

        Sheet sheet = sv.getActiveSheet();
        // subID picks which sheet view the active row and column are read from, both here and
        // again after the step.
        int subID = sv.getActiveSheetViewID();

        int startRow = sheet.getActiveRow(subID);
        int startCol = sheet.getActiveColumn(subID);
        sheet.getSelectionToken();
        int deltaRow = 0;
        int deltaCol = 0;

        // Tab steps by column and Enter by row, and 0x100 reverses the step; for example, 0x100
        // with Tab gives deltaCol -1, and Enter alone gives deltaRow 1.
        if (multiRange && shiftDown && isTab) {
            deltaCol = -1;
        } else if (multiRange && !shiftDown && isTab) {
            deltaCol = 1;
        } else if (multiRange && shiftDown && !isTab) {
            deltaRow = -1;
        } else if (multiRange && !shiftDown && !isTab) {
            deltaRow = 1;
        }

        if (ClipBoard.checkClipType(0) && !isTab && !ctrlDown && !shiftDown && !sv.isOverlayVisible()) { // choice: the flag the cell editor sets around its own Enter dispatch
            // When the cell clipboard cannot paste but AutoShapeDefaults has a paste count above
            // zero, Enter finishes that paste and does nothing else.
            if (!CellClipboard.canPasteFromClipboard() && AutoShapeDefaults.getPasteCount() > 0) {
                Workbook wb = sv.getModel();
                int[] bounds = wb.getSelectID();
                boolean applyPaste = true;
                // pendingPaste is set true before the paste calls, and commitPaste runs only if it
                // is still true after them.
                AutoShapeDefaults.pendingPaste = applyPaste;
                // Format painter mode above 0 applies only the format. Otherwise the paste manager
                // is disposed and then applyPaste runs with the workbook's selection bounds.
                if (EditUndoHelper.getFormatPainterMode() > 0)
                    AutoShapeDefaults.pasteFormat(wb);
                else {
                    wb.getPasteManager().dispose();
                    AutoShapeDefaults.applyPaste(wb, sheet, bounds, sheet.getSelectionToken(), -1);
                }
                if (AutoShapeDefaults.pendingPaste)
                    AutoShapeDefaults.commitPaste();
                return;
            }
        }

        boolean isChartTarget = false;

        // During reference selection, the parent sheet view of the target view becomes sv and gets
        // the same input flag; originalView stays behind for the edit check below.
        if (MainApp.getInstance().getMainControl().getSsMainControl().isRefSelecting()) {
            View targetView = MainApp.getInstance().getMainControl().getSsMainControl().getActiveTarget().getTargetView();
            if (targetView instanceof VChart)
                ((VChart)targetView).hideTip();
            sv = (SheetView)targetView.getParent();
            isChartTarget = true;
            sv.setInputFlag(inputFlags);
        }

        // Same early exit as the arrow path: while editing with reference selection on and
        // checkEditable passing for the original view, Enter is not handled here.
        if (MainApp.getInstance().getMainControl().getSsMainControl().isEditingCell() && MainApp.getInstance().getMainControl().getSsMainControl().checkEditable(originalView, 0) && MainApp.getInstance().getMainControl().getSsMainControl().isRefSelecting()) {
            return;
        }

        // Captured now because the controller is read again after the move, to decide whether to
        // push the selection.
        boolean refSelecting = MainApp.getInstance().getMainControl().getSsMainControl().isRefSelecting();

        // Without a selection, or when a 0x400 combination cleared multiRange, the method only
        // pushes the selection to the controller (skipped during reference selection) and returns.
        if (!sv.hasSelection() || !multiRange) {
            if (!MainApp.getInstance().getMainControl().getSsMainControl().isRefSelecting()) {
                MainApp.getInstance().getMainControl().getSsMainControl().updateSelection(sv.getSelectVector(), sv.getActiveSheet());
            }
            return;
        }

        if (sheet.isRowHidden(startRow) || sheet.isColumnVisible(startCol)) {
            return;
        }

        // Tab keeps its column step. In jump mode Enter jumps toward the used-range bounds. A
        // plain Enter has its step remapped by the Enter move setting.
        if (isTab) {
        } else if (MainApp.getInstance().getMainControl().getSsMainControl().isJumpMode()) {
            // The bounds array has its row replaced by the start row, so the jump stays on the
            // current row and goes to column used[1]. For example, start (4,2) with used[1] = 9:
            // with 0x100 the border extends by span 7, otherwise it resets to (4,9).
            int[] used = SheetLayoutUtil.getUsedRangeBounds(sheet);
            used[0] = startRow;
            CellSelector border = sv.getSelectBorder();
            if (shiftDown) {
                int fill = 0;
                int span = used[1] - startCol;
                border.extendTo(fill, span);
            } else
                border.onSizeChanged(used[0], used[1]);
            sv.setActiveCell(-1, used[0], used[1]);
            return;
        } else {
            int cursorDir = sv.getDefaultMargin(true); // choice: the Enter move setting, which gives 4 (no move) only for false
            // Setting 1 turns the row step into the same-signed column step, 2 reverses it, and 3
            // turns it into the opposite column step; other values keep it. For example, Enter
            // with setting 3 turns deltaRow 1 into deltaCol -1.
            if (cursorDir == 1) {
                deltaCol = deltaRow;
                deltaRow = 0;
            } else if (cursorDir == 2)
                deltaRow = -deltaRow;
            else if (cursorDir == 3) {
                deltaCol = -deltaRow;
                deltaRow = 0;
            }
        }

        CellSelector border = sv.getSelectBorder();
        // When moveWithinSelection returns true, the border has already stepped inside the
        // selection and only the active cell is re-read. When it returns false, the cursor moves
        // on through moveActiveCell.
        if (!border.moveWithinSelection(deltaRow, deltaCol, isTab)) {
            // With the move setting at 4, Enter leaves the cursor where it is; Tab is not affected
            // by this check.
            if (sv.getDefaultMargin(false) == 4 && !isTab)
                return;

            // For a chart target, status flag 1 is set before the move and -2 after it, so both
            // calls bracket moveActiveCell.
            if (isChartTarget) {
                sv.setStatusFlags(1);
            }
            // Tab sets input flag 8. A forward Tab without flag 16 also sets 16 and stores the
            // current column in savedColumn before the move changes it.
            if (isTab) {
                sv.setInputFlag(8);
                if (shiftDown || sv.hasFlag(16)) {
                } else {
                    sv.setInputFlag(16);
                    savedColumn = sv.getActiveColumn();
                }
            }
            int[] target = sv.getSelectBorder().moveActiveCell(deltaRow, deltaCol, true, !isTab); // choice: Enter/Tab step = moveActiveCell(byKey, restoreColumn on Enter)
            if (isChartTarget)
                sv.setStatusFlags(-2);
            // Region -1 is passed here, as in the other Enter placements, instead of the region id
            // the arrow handlers use.
            sv.setActiveCell(-1, target[0], target[1]);
        } else {
            // The border already moved inside the selection, so the sheet's new active row and
            // column for subID are applied to the view.
            sv.setActiveCell(-1, sheet.getActiveRow(subID), sheet.getActiveColumn(subID));
            if (refSelecting)
                MainApp.getInstance().getMainControl().getSsMainControl().updateSelection(sv.getSelectVector(), sv.getActiveSheet());
        }
    }

    /**
     * Row version of advanceColumns: it walks by deltaRow through 0..1048575, subtracting row
     * heights from remaining, and returns the first row not subtracted.
     */
    private static int advanceRows(SheetView sv, int startRow, int remaining, int deltaRow) {
        int row = startRow;
        while (remaining > 0 && ((deltaRow > 0 && row < 1048576) || (deltaRow < 0 && row >= 0))) {
            remaining -= sv.getRowHeight(row);
            row += deltaRow;
        }
        return row;
    }

    /**
     * Collapses the selection onto the active cell: the cell is set again in its current region,
     * and the border's onSizeChanged gets the same row and column.
     */
    static void resetSelection(SheetView sv) {
        int regionID = sv.getActiveRegionViewID();
        int row = sv.getActiveRow();
        int col = sv.getActiveColumn();
        sv.setActiveCell(regionID, row, col);
        sv.getSelectBorder().onSizeChanged(row, col);
    }

    /**
     * Routes by the low byte: 19 up, 21 left, 22 right, and 20 or any other code down. Each
     * handler picks its destination with a SheetLayoutUtil search rather than a single-cell step.
     */
    static void dispatchArrowKey(SheetView sv, int keyWithModifier) {
        switch ((byte) keyWithModifier) {
            case 19:
                moveUp(sv, keyWithModifier);
                break;
            case 20:
            default:
                moveDown(sv, keyWithModifier);
                break;
            case 21:
                moveLeft(sv, keyWithModifier);
                break;
            case 22:
                moveRight(sv, keyWithModifier);
                break;
        }
    }

    /**
     * Toggles underline from the active cell's state: no style or underline 0 gives 1, otherwise
     * 0. The new style has only hasUnderline and underline assigned here. It is applied through
     * changeRangeFormat with argument 4, and recordEdit stores the result as an undoable edit
     * under the given label.
     */
    static void toggleFormatAtCell(SheetView sv) {
        int row = sv.getActiveRow();
        int col = sv.getActiveColumn();
        TextStyle current = sv.getActiveSheet().getCellStyle(row, col);
        TextStyle modified = new TextStyle();

        modified.hasUnderline = true;
        modified.underline = (current == null || current.underline == 0) ? 1 : 0;

        Workbook model = sv.getModel();
        EditUndoHelper.recordEdit(model.changeRangeFormat(modified, 4), model, "\u8bbe\u7f6e\u5355\u5143\u683c\u683c\u5f0f");
    }

    /**
     * Moves left to the column SheetLayoutUtil.findPrevContentColumn finds from the active or
     * anchor cell. With the modifier or mode 1 it extends by one column instead. Mode 2 extends to
     * the found column and sets the range-selection flag. Otherwise the border or anchor collapses
     * onto that cell. The cursor path works on the border, and the range-selecting path on the
     * selection manager.
     */
    static void moveLeft(SheetView sv, int context) {
        boolean hasModifier = (context & 0x100) != 0;
        boolean useCursor = !MainApp.getInstance().getMainControl().getSsMainControl().isRangeSelecting();

        if (useCursor) {
            if (!sv.hasSelection())
                return;
            CellSelector border = sv.getSelectBorder();
            if (border == null)
                return;

            int startCol = border.getLastStartColumn();
            // A selection that is a single column at column 0 cannot go further left, so the key
            // is dropped.
            if (startCol == border.getLastEndColumn() && startCol == 0)
                return;

            Sheet sheet = sv.getActiveSheet();
            int row = sheet.getActiveRow();
            int col = sheet.getActiveColumn();
            // The search runs before the mode check; in the extend branch just below, its result
            // is not used.
            int prev = SheetLayoutUtil.findPrevContentColumn(sheet, row, col);
            if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 1 || hasModifier) {
                // Extension moves by exactly one column, not to the searched column.
                int[] target = border.extendSelectionBy(0, -1);
                sv.setActiveCell(-1, target[0], target[1]);
                return;
            }
            if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
                // The delta is measured from the active column; for example, active column 8 with
                // prev 3 gives -5.
                border.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), 0, prev - sheet.getActiveColumn());
                MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
            } else
                border.onSizeChanged(row, prev);
            sv.setActiveCell(-1, row, prev);
            return;
        }

        SelectionManager mgr = sv.getSelectRange();
        if (mgr == null)
            return;

        int anchorCol = mgr.getAnchorColumn();
        int anchorRow = mgr.getAnchorRow();

        // A negative anchor coordinate means no anchor is set, so the active cell's coordinate is
        // used in its place.
        if (anchorCol < 0)
            anchorCol = sv.getActiveColumn();
        if (anchorRow < 0) {
            anchorRow = sv.getActiveRow();
        }
        Sheet sheet = sv.getModel().getSheet();
        int prev = SheetLayoutUtil.findPrevContentColumn(sheet, anchorRow, anchorCol);

        if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 1 || hasModifier) {
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
            if (view instanceof STWord) {
                STWord word = (STWord)view;
                word.initActiveCompoundEdit();
                int[] target = mgr.computeTarget(0, -1);
                word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
                sv.setActiveCell(sv.getActiveRegionViewID(), target[0], target[1]);
            } else {
                int[] target = mgr.computeTarget(0, -1);
                sv.setActiveCell(sv.getActiveRegionViewID(), target[0], target[1]);
            }
        } else if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
            if (view instanceof STWord) {
                STWord word = (STWord)view;
                word.initActiveCompoundEdit();
                mgr.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), 0, prev - mgr.getAnchorColumn());
                word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
            } else
                mgr.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), 0, prev - mgr.getAnchorColumn());
            MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
            sv.setActiveCell(sv.getActiveRegionViewID(), anchorRow, prev);
        } else {
            // The old range is cleared before the anchor moves, so the result is a single-cell
            // selection at the found column.
            mgr.clearRange();
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
            if (view instanceof STWord) {
                STWord word = (STWord)view;
                word.initActiveCompoundEdit();
                mgr.setAnchor(anchorRow, prev);
                word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
            } else
                mgr.setAnchor(anchorRow, prev);
            sv.setActiveCell(sv.getActiveRegionViewID(), anchorRow, prev);
        }
        sv.refreshView();
    }

    /**
     * Upward counterpart of moveLeft, using SheetLayoutUtil.findPrevContentRow. The same three
     * modes apply: extend by one row, extendBy to the found row in mode 2, or collapse onto it.
     */
    static void moveUp(SheetView sv, int context) {
        boolean hasModifier = (context & 0x100) != 0;
        boolean useCursor = !MainApp.getInstance().getMainControl().getSsMainControl().isRangeSelecting();

        if (useCursor) {
            if (!sv.hasSelection())
                return;

            CellSelector border = sv.getSelectBorder();
            if (border == null)
                return;

            int startRow = border.getLastStartRow();
            // A selection that is a single row at row 0 cannot go further up.
            if (startRow == border.getLastEndRow() && startRow == 0)
                return;

            Sheet sheet = sv.getActiveSheet();
            int row = sheet.getActiveRow();
            int col = sheet.getActiveColumn();
            int prev = SheetLayoutUtil.findPrevContentRow(sheet, row, col);

            if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 1 || hasModifier) {
                int[] target = border.extendSelectionBy(-1, 0);
                sv.setActiveCell(-1, target[0], target[1]);
                return;
            }
            if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
                // For example, active row 12 with prev 4 extends by -5... more precisely by prev
                // minus the active row, -8, and the cell then moves to (4, col).
                border.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), prev - sheet.getActiveRow(), 0);
                MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
                sv.setActiveCell(-1, prev, col);
            } else {
                // onSizeChanged runs with range selecting forced on, and the previous flag is
                // restored right after. Unlike the other branches, no setActiveCell call follows
                // here.
                boolean prevState = MainApp.getInstance().getMainControl().getSsMainControl().isRangeSelecting();
                MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelecting(true);
                border.onSizeChanged(prev, col);
                MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelecting(prevState);
            }
            return;
        }

        SelectionManager mgr = sv.getSelectRange();
        if (mgr == null)
            return;

        int anchorCol = mgr.getAnchorColumn();
        int anchorRow = mgr.getAnchorRow();

        if (anchorCol < 0)
            anchorCol = sv.getActiveColumn();
        if (anchorRow < 0)
            anchorRow = sv.getActiveRow();
        Sheet sheet = sv.getModel().getSheet();
        int prev = SheetLayoutUtil.findPrevContentRow(sheet, anchorRow, anchorCol);

        if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 1 || hasModifier) {
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
            if (!(view instanceof STWord)) {
                int[] target = mgr.computeTarget(-1, 0);
                sv.setActiveCell(sv.getActiveRegionViewID(), target[0], target[1]);
            } else {
                STWord word = (STWord)view;
                word.initActiveCompoundEdit();
                int[] target = mgr.computeTarget(-1, 0);
                sv.setActiveCell(sv.getActiveRegionViewID(), target[0], target[1]);
                word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
            }
        } else if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
            mgr.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), prev - mgr.getAnchorRow(), 0);
            MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
            sv.setActiveCell(sv.getActiveRegionViewID(), prev, anchorCol);
        } else {
            // Here the active cell is set before the range is cleared and the anchor moved, which
            // is the reverse of the order in moveLeft.
            sv.setActiveCell(sv.getActiveRegionViewID(), prev, anchorCol);
            mgr.clearRange();
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
            if (!(view instanceof STWord))
                mgr.setAnchor(prev, anchorCol);
            else {
                STWord word = (STWord)view;
                word.initActiveCompoundEdit();
                mgr.setAnchor(prev, anchorCol);
                word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
            }
        }
        sv.refreshView();
    }

    /**
     * Rightward handler. It searches with SheetLayoutUtil.findNextEmptyColumn and places cells in
     * region -2 on the cursor path. Extend, mode 2 and collapse behave as in moveLeft, with extra
     * protection and clamping checks.
     */
    static void moveRight(SheetView sv, int context) {
        boolean hasModifier = (context & 0x100) != 0;
        boolean useCursor = !MainApp.getInstance().getMainControl().getSsMainControl().isRangeSelecting();

        if (useCursor) {
            if (!sv.hasSelection())
                return;
            CellSelector border = sv.getSelectBorder();
            if (border == null)
                return;

            int startCol = border.getLastStartColumn();
            // A selection that is a single column at the last index 16383 cannot go further right.
            if (startCol == border.getLastEndColumn() && startCol == 16383)
                return;

            emo.book.model.SheetView sheet = sv.getActiveSheet();
            int row = sheet.getActiveRow();
            int col = sheet.getActiveColumn();
            int next = SheetLayoutUtil.findNextEmptyColumn(sheet, row, col);
            if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 1 || hasModifier) {
                int[] target = border.extendSelectionBy(0, 1);
                sv.setActiveCell(-2, target[0], target[1]);
                return;
            }
            if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
                border.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), 0, next - sheet.getActiveColumn());
                MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
            } else {
                // When the sheet has exactly one protected range, spanning columns 0 to 16383 and
                // starting on the active row, the collapse move is dropped.
                Vector<CellRange> protectedRanges = sv.getModel().getSheet().getProtectedRanges();
                if (protectedRanges != null && protectedRanges.size() == 1) {
                    CellRange cr = protectedRanges.get(0);
                    if (cr.getStartColumn() == 0 && cr.getEndColumn() == 16383 && row == cr.getStartRow())
                        return;
                }
                // Clamps to the last row and column indices before applying; for example, a search
                // result of 16384 becomes 16383.
                int appliedRow = row > 1048575 ? 1048575 : row;
                int appliedCol = next > 16383 ? 16383 : next;
                border.onSizeChanged(appliedRow, appliedCol);
                sv.setActiveCell(-2, appliedRow, appliedCol);
                return;
            }
            sv.setActiveCell(-2, row, next);
            return;
        }

        SelectionManager mgr = sv.getSelectRange();
        if (mgr == null)
            return;

        int anchorCol = mgr.getAnchorColumn();
        int anchorRow = mgr.getAnchorRow();

        if (anchorCol < 0)
            anchorCol = sv.getActiveColumn();
        if (anchorRow < 0)
            anchorRow = sv.getActiveRow();
        emo.book.model.SheetView sheet = sv.getModel().getSheet();
        int next = SheetLayoutUtil.findNextEmptyColumn(sheet, anchorRow, anchorCol);

        if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 1 || hasModifier) {
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
            if (!(view instanceof STWord)) {
                int[] target = mgr.computeTarget(0, 1);
                sv.setActiveCell(sv.getActiveRegionViewID(), target[0], target[1]);
            } else {
                STWord word = (STWord)view;
                word.initActiveCompoundEdit();
                int[] target = mgr.computeTarget(0, 1);
                sv.setActiveCell(sv.getActiveRegionViewID(), target[0], target[1]);
                word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
            }
        } else if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
            if (view instanceof STWord) {
                STWord word = (STWord)view;
                word.initActiveCompoundEdit();
                // In mode 2 the range grows to the last column: the delta is 16383 minus the
                // anchor column, so anchor 10 gives 16373.
                mgr.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), 0, 16383 - mgr.getAnchorColumn());
                word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
            } else
                mgr.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), 0, 16383 - mgr.getAnchorColumn());
            MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
            sv.setActiveCell(sv.getActiveRegionViewID(), anchorRow, next);
        } else {
            // Same clamping as the cursor path, applied before the range is cleared and the anchor
            // set.
            int appliedRow = anchorRow > 1048575 ? 1048575 : anchorRow;
            int appliedCol = next > 16383 ? 16383 : next;
            mgr.clearRange();
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
            if (view instanceof STWord) {
                STWord word = (STWord)view;
                word.initActiveCompoundEdit();
                mgr.setAnchor(appliedRow, appliedCol);
                word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
            } else {
                mgr.setAnchor(appliedRow, appliedCol);
            }
            sv.setActiveCell(sv.getActiveRegionViewID(), appliedRow, appliedCol);
        }
        sv.refreshView();
    }

    /**
     * Downward handler. It searches with SheetLayoutUtil.findPrevEmptyRow and otherwise mirrors
     * moveRight: extend by one row, mode 2 extendBy, or a clamped collapse.
     */
    static void moveDown(SheetView sv, int context) {
        boolean hasModifier = (context & 0x100) != 0;
        boolean useCursor = !MainApp.getInstance().getMainControl().getSsMainControl().isRangeSelecting();

        if (useCursor) {
            if (!sv.hasSelection())
                return;
            CellSelector border = sv.getSelectBorder();
            if (border == null)
                return;

            int startRow = border.getLastStartRow();
            // A selection that is a single row at the last index 1048575 cannot go further down.
            if (startRow == border.getLastEndRow() && startRow == 1048575)
                return;

            emo.book.model.SheetView sheet = sv.getActiveSheet();
            int row = sheet.getActiveRow();
            int col = sheet.getActiveColumn();
            int next = SheetLayoutUtil.findPrevEmptyRow(sheet, row, col);
            if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 1 || hasModifier) {
                int[] target = border.extendSelectionBy(1, 0);
                sv.setActiveCell(-1, target[0], target[1]);
                return;
            }
            if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
                border.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), next - sheet.getActiveRow(), 0);
                MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
            } else {
                Vector<CellRange> protectedRanges = sv.getModel().getSheet().getProtectedRanges();
                if (protectedRanges != null && protectedRanges.size() == 1) {
                    // When the only protected range covers the whole grid, 0,0 to 1048575,16383,
                    // the collapse move is dropped.
                    CellRange cr = protectedRanges.get(0);
                    if (cr.getStartRow() == 0 && cr.getStartColumn() == 0)
                        if (cr.getEndRow() == 1048575 && cr.getEndColumn() == 16383)
                            return;
                }
                // Clamps the search result to 1048575 and the column to 16383 before resizing the
                // border and placing the cell.
                int appliedRow = next > 1048575 ? 1048575 : next;
                int appliedCol = col > 16383 ? 16383 : col;
                border.onSizeChanged(appliedRow, appliedCol);
                sv.setActiveCell(-2, appliedRow, appliedCol);
                return;
            }
            sv.setActiveCell(-1, next, col);
            return;
        }

        SelectionManager mgr = sv.getSelectRange();
        if (mgr == null)
            return;
        int anchorRow = mgr.getAnchorRow();
        // An anchor already on the last row ends the range-selecting path at once.
        if (anchorRow == 1048575)
            return;
        int anchorCol = mgr.getAnchorColumn();
        emo.book.model.SheetView sheet = sv.getModel().getSheet();
        int next = SheetLayoutUtil.findPrevEmptyRow(sheet, anchorRow, anchorCol);

        if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 1 || hasModifier) {
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
            if (!(view instanceof STWord)) {
                int[] target = mgr.computeTarget(1, 0);
                sv.setActiveCell(sv.getActiveRegionViewID(), target[0], target[1]);
            } else {
                STWord word = (STWord)view;
                word.initActiveCompoundEdit();
                int[] target = mgr.computeTarget(1, 0);
                sv.setActiveCell(sv.getActiveRegionViewID(), target[0], target[1]);
                word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
            }
        } else if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
            if (view instanceof STWord) {
                STWord word = (STWord)view;
                word.initActiveCompoundEdit();
                // In mode 2 the range grows to the last row: the delta is 1048575 minus the anchor
                // row.
                mgr.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), 1048575 - mgr.getAnchorRow(), 0);
                word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
            } else
                mgr.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), 1048575 - mgr.getAnchorRow(), 0);
            MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
            sv.setActiveCell(sv.getActiveRegionViewID(), next, anchorCol);
        } else {
            int appliedRow = next > 1048575 ? 1048575 : next;
            int appliedCol = anchorCol > 16383 ? 16383 : anchorCol;
            mgr.clearRange();
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
            if (view instanceof STWord) {
                STWord word = (STWord)view;
                word.initActiveCompoundEdit();
                mgr.setAnchor(appliedRow, appliedCol);
                word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
            } else {
                mgr.setAnchor(appliedRow, appliedCol);
            }
            sv.setActiveCell(sv.getActiveRegionViewID(), appliedRow, appliedCol);
        }
        sv.refreshView();
    }

    /**
     * Backward page key. With bit 0x400 set and 0x200 clear it changes to the previous sheet tab.
     * Otherwise it finds how far one visible page back reaches by walking back from the region's
     * first row or column, subtracting sizes, and then moves, extends or scrolls by that delta.
     * Mode 2 paths that do not return finish by setting the range-selection flag.
     */
    static void handleTab(SheetView sv, int context) {
        if (sv.getActiveSheet().isChartSheet())
            sv.getSheetChart().hideTip();

        boolean hasModifier = (context & 0x100) != 0;
        boolean isHorizontal = (context & 0x200) != 0;
        boolean isTabKey = (context & 0x400) != 0;
        boolean useCursor = !MainApp.getInstance().getMainControl().getSsMainControl().isRangeSelecting();

        // On the cursor path, nothing happens without a selection, not even a tab change.
        if (useCursor && !sv.hasSelection())
            return;
        if (isTabKey && !isHorizontal) {
            if (sv.isSwitchBlocked()) {
                return;
            }
            if (hasModifier) {
                MainApp.getInstance().getMainControl().getAutoShapeManager().clearSelection();
                sv.getSheetTabBar().setPreShiftActiveSheet(useCursor);
                MainApp.getInstance().getMainControl().getSsMainControl().resetSelectionState();
            } else
                sv.getSheetTabBar().setPreviousActiveSheet(useCursor);
            return;
        } else {
            int regionID = sv.getActiveSheetViewID();
            // The view layout for the active sheet view id supplies the flag bits, view size and
            // offsets used to size the page.
            ObjectLayout layout = (ObjectLayout)sv.getActiveSheet().getViewLayout(regionID);

            int edgeCol = 0;
            int startIndex = 0;
            int remaining = 0;
            int flags = layout.getFlagBits();
            int visibleArea;
            if (isHorizontal) {
                visibleArea = layout.getViewWidth();

                // Bit 8 makes the layout's scaled width the lowest index and the view width past
                // the split the budget, starting in region 1. Bit 2 uses the active region and the
                // split width on its side. With neither, the whole view width is the budget from
                // region 0.
                if ((flags & 0x8) != 0) {
                    edgeCol = layout.getScaledWidth();
                    // For example, view width 800 with the split 300 past the view's x offset
                    // leaves a budget of 500.
                    remaining = visibleArea - (sv.getSplitX() - layout.getViewX());
                    startIndex = 1;
                } else if ((flags & 0x2) != 0) {
                    startIndex = sv.getActiveRegionViewID();
                    edgeCol = 0;
                    int splitWidth = sv.getSplitX() - layout.getViewX();
                    remaining = SplitBar.isEven(startIndex) ? splitWidth : (visibleArea - splitWidth);
                } else {
                    startIndex = 0;
                    edgeCol = 0;
                    remaining = visibleArea;
                }
            } else {
                visibleArea = layout.getViewHeight();

                // Vertical version: bit 4 uses the scaled height as the lowest index and starts in
                // region 2, and bit 1 uses the split height on the active region's side.
                if ((flags & 0x4) != 0) {
                    edgeCol = layout.getScaledHeight();
                    remaining = visibleArea - (sv.getSplitY() - layout.getViewY());
                    startIndex = 2;
                } else if ((flags & 0x1) != 0) {
                    startIndex = sv.getActiveRegionViewID();
                    edgeCol = 0;
                    int splitHeight = sv.getSplitY() - layout.getViewY();
                    remaining = SplitBar.isAtMostOne(startIndex) ? splitHeight : (visibleArea - splitHeight);
                } else {
                    startIndex = 0;
                    edgeCol = 0;
                    remaining = visibleArea;
                }
            }

            int cursor = isHorizontal ? sv.getColumnStart(startIndex) : sv.getRowStart(startIndex);
            int targetIndex = cursor;
            // The walk runs only above the edge index; a zero budget simply steps back one. For
            // example, cursor 30 with rows 20 high and budget 90 subtracts rows 29 to 25, leaving
            // -10, so it gives back to 26 and the delta is -4.
            if (cursor > edgeCol) {
                if (remaining == 0)
                    targetIndex = cursor - 1;
                else {
                    // step back one line at a time until a visible page has been covered
                    for (; remaining > 0 && targetIndex > edgeCol; ) {
                        targetIndex--;
                        remaining -= isHorizontal ? sv.getColumnWidth(targetIndex) : sv.getRowHeight(targetIndex);
                    }
                    if (remaining < 0)
                        targetIndex++;
                }
            }

            int deltaRow = isHorizontal ? 0 : targetIndex - cursor;
            int deltaCol = isHorizontal ? targetIndex - cursor : 0;

            // The modifier bit or mode 1 turns the page move into an extension.
            boolean useAnchor = hasModifier || MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 1;

            if (!useCursor) {
                // A zero horizontal delta while extending means the edge was reached. Mode 2 still
                // calls extendBy, with zero, and falls through to set the flag; otherwise
                // expandSelection runs and the method returns.
                if (isHorizontal && deltaCol == 0 && useAnchor) {
                    if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
                        View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
                        if (view instanceof STWord) {
                            STWord word = (STWord)view;
                            word.initActiveCompoundEdit();
                            sv.getSelectRange().extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), deltaRow, deltaCol);
                            word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
                        } else
                            sv.getSelectRange().extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), deltaRow, deltaCol);
                    } else {
                        View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
                        if (view instanceof STWord) {
                            STWord word = (STWord)view;
                            word.initActiveCompoundEdit();
                            sv.getSelectRange().expandSelection(useAnchor);
                            word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
                        } else {
                            sv.getSelectRange().expandSelection(useAnchor);
                        }
                        return;
                    }
                } else if (!isHorizontal && deltaRow == 0 && useAnchor) {
                    if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
                        View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
                        if (view instanceof STWord) {
                            STWord word = (STWord)view;
                            word.initActiveCompoundEdit();
                            sv.getSelectRange().extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), deltaRow, deltaCol);
                            word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
                        } else
                            sv.getSelectRange().extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), deltaRow, deltaCol);
                    } else {
                        View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
                        if (view instanceof STWord) {
                            STWord word = (STWord)view;
                            word.initActiveCompoundEdit();
                            sv.getSelectRange().shrinkSelection(useAnchor);
                            word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
                        } else {
                            sv.getSelectRange().shrinkSelection(useAnchor);
                        }
                        return;
                    }
                } else {
                    if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
                        View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
                        if (view instanceof STWord) {
                            STWord word = (STWord)view;
                            word.initActiveCompoundEdit();
                            sv.getSelectRange().extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), deltaRow, deltaCol);
                            word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
                        } else {
                            sv.getSelectRange().extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), deltaRow, deltaCol);
                        }
                        MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
                    } else {
                        // A plain move with a zero delta has nothing to apply, and the view is not
                        // scrolled.
                        if (deltaCol == 0 && deltaRow == 0)
                            return;
                        View view = MainApp.getInstance().getMainControl().getSsMainControl().getActiveView();
                        if (view instanceof STWord) {
                            STWord word = (STWord)view;
                            word.initActiveCompoundEdit();
                            sv.getSelectRange().applyOffset(deltaRow, deltaCol, useAnchor);
                            word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
                        } else {
                            sv.getSelectRange().applyOffset(deltaRow, deltaCol, useAnchor);
                        }
                    }
                    // The region that supplied the start index scrolls by the same delta, so the
                    // range stays at the same place on screen.
                    sv.scrollBy(startIndex, deltaRow, deltaCol);
                    sv.refreshView();
                    return;
                }
            } else if (isHorizontal && deltaCol == 0 && useAnchor) {
                if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
                    CellSelector border = sv.getSelectBorder();
                    border.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), deltaRow, deltaCol);
                } else {
                    if ((flags & 0x8) == 0)
                        sv.getSelectBorder().scrollColumns(useAnchor);
                    return;
                }
            } else if (!isHorizontal && deltaRow == 0 && useAnchor) {
                // Vertical edge: mode 2 scrolls rows and clears the status text; otherwise
                // scrollRows runs only when freeze bit 4 is clear.
                if (MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2() == 2) {
                    sv.getSelectBorder().scrollRows(useAnchor);
                    MainApp.getInstance().getMainControl().getSsMainControl().setStatusText("");
                } else {
                    if ((flags & 0x4) == 0)
                        sv.getSelectBorder().scrollRows(useAnchor);
                    return;
                }
            } else {
                // The view scrolls before the border moves, so the border's move is made against
                // the new page.
                sv.scrollBy(startIndex, deltaRow, deltaCol);

                int mode = MainApp.getInstance().getMainControl().getSsMainControl().getActiveRow2();

                CellSelector border = sv.getSelectBorder();
                if (mode == 2) {
                    border.extendBy(!MainApp.getInstance().getMainControl().getSsMainControl().isReverseDirection(), deltaRow, deltaCol);
                } else {
                    border.moveSelection(deltaRow, deltaCol, useAnchor);
                    return;
                }
            }
        }
        // Reached only by mode 2 branches that did not return earlier; each of them ends by
        // setting the range-selection flag.
        MainApp.getInstance().getMainControl().getSsMainControl().setRangeSelectionFlag(true);
    }

    /**
     * Only pendingSheet is cleared here; pendingModifiers and pendingKey keep their values, so
     * another replay needs only a sheet stored again.
     */
    @Override
    public void actionPerformed(com.android.a.a.b.a event) {
        // Replays the pending page move, then clears it
        if (pendingKey > 0 && pendingSheet != null)
            extendSelection(pendingSheet, pendingModifiers, pendingKey);
        pendingSheet = null;
    }

}
