/*
 * Turns touch, mouse and keyboard input on an embedded spreadsheet view into cell selection,
 * scrolling, zooming, editing and the floating cut/copy/paste, hyperlink and comment menus. A
 * GestureDetector feeds taps, double taps, scrolls and flings into the listener methods.
 * handleTouch receives the raw events, records the pressed cell and pane, and schedules two
 * delayed messages that MessageHandler later routes to handleLongPress and handleTouchAction. The
 * gesture callbacks look up cells relative to regionId, which only handleTouch sets on
 * ACTION_DOWN. The pressed cell, the previous cell and the range found under the finger live in
 * fields shared by all of these paths, and menu buttons report back through onClick, which acts on
 * the sheet and then closes the menu.
 */
package emo.ss.embed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Scroller;
import android.widget.Toast;

import com.android.a.a.ae;
import com.syrotro.bean.SSCommentData;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import com.syrotro.ui.popwindow.ss.SSCommentEditDialog;
import com.syrotro.ui.popwindow.ss.SSCommentPopupWindow;
import emo.chart.attr.ChartObject;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.link.FileLink;
import emo.commonkit.link.LinkHandler;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.settings.AppSettings;
import emo.autosave.DocumentSaver;
import app.shape.edit.CellChange;
import emo.g.rotate.ObjectPopup;
import emo.image.ZoomRatio;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.AutoStatusHolder;
import emo.book.model.CellEditor;
import emo.book.model.Sheet;
import emo.book.model.SheetController;
import app.table.action.TextEditor;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.STWord;
import emo.ss.beans.header.ColumnHeader;
import emo.ss.beans.header.RowHeaderBean;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.c.keys.KeyHandler;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.layout.InputStateController;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.SheetRangeHelper2;
import emo.ss.model.event.ViewListener;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.paste.CellClipboard;
import app.wp.control.RecordUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Serves one SheetView as gesture listener, as click listener for the menu buttons it creates, and
 * as disposable holder of view references; it changes that view's selection, offsets and zoom
 * directly.
 */
public class SheetTouchHandler
    extends GestureDetector.SimpleOnGestureListener
    implements View.OnClickListener, Disposable {
    private SheetView sheetView;
    private CellSelector selectBorder;

    /**
     * Set to 2 by a press on a row or column header. It is set to 1 only when that press lands
     * inside a selection that spans every column (or every row) and more than one row (or column).
     */
    private int touchState = 0;
    /**
     * Cell under the current or last touch, in sheet coordinates. A value of -1 is clamped to 0,
     * while -2 or a value past the sheet limits makes the touch handling stop early.
     */
    private int row;
    private int column;
    /**
     * Cell that was held before the latest press; it is restored whenever a commit or stop-editing
     * step refuses the new position.
     */
    private int prevRow;
    private int prevColumn;
    /**
     * Set when a double tap lands outside every selected range, and cleared when the touch ends.
     */
    private boolean dialogPending;
    /**
     * Raised once a drag moves the view, right after the pending press message has been cancelled.
     */
    private boolean scrolling;
    private boolean selecting;

    /**
     * Selected range that contains the pressed cell, or null. Ranges that cover every row or every
     * column are never stored here, so a whole-row or whole-column selection behaves like a tap
     * outside the selection.
     */
    private CellRange selectedRange;

    private CopyPasteDialog copyPasteDialog;
    private View editButton;
    private View cutButton;
    private View copyButton;
    private View pasteButton;
    private View fillButton;
    private View clearButton;
    private View commentButton;
    private View formatBrushButton;
    private View formatBrushCopyButton;
    /**
     * Runs the delayed press message (what 1) and the delayed menu message (what 2) on the thread
     * the handler was created on.
     */
    private MessageHandler messageHandler;
    private Scroller scroller;
    /**
     * Distance between the two fingers at the start of a two-finger gesture. The value -1 means
     * that no pinch is in progress, and it is set back to -1 on ACTION_UP.
     */
    private double pinchStartDistance = -1.0D;
    private double pinchDistance;

    private RowHeaderBean rowHeader;
    private ColumnHeader columnHeader;

    private View hyperlinkOpenButton;
    private View hyperlinkEditButton;
    private View hyperlinkDeleteButton;
    private SSCommentPopupWindow commentPopup = null;
    private SSCommentEditDialog commentEditDialog = null;

    /**
     * Set by Shift or Ctrl taps that change the selection with focus turned off. At the touch end,
     * handleTouchEnd then calls finishSelection and clears the flag.
     */
    private boolean focusSuspended;

    /**
     * Bounds of the first selected range. They are refreshed on every raw touch event, so that
     * header hit testing compares against the current selection.
     */
    private int startRow;
    private int endRow;
    private int startColumn;
    private int endColumn;
    /**
     * Coordinates of the pointer that went down. They tell a tap from a drag (with 5 pixels of
     * slack) and let handleTouchEnd compare the cell under the press with the cell under the
     * release.
     */
    private float downX;
    private float downY;
    /**
     * Freeze or split pane under the press; the row and column lookups made by the touch callbacks
     * are relative to it.
     */
    private int regionId;
    /**
     * Number of pointers seen on the last event; more than one suppresses the press work, double
     * taps and scrolling.
     */
    private int pointerCount;
    /**
     * Header hit class from the last header press; the codes are listed at the header tests in
     * handleTouch.
     */
    private int hitType;

    /**
     * Cell under the pointer on the latest raw event. It is compared with the cell being edited,
     * so that an up on that cell leaves the editor alone.
     */
    private int cursorColumn;
    private int cursorRow;

    /**
     * Modifier state from the last key event. Mouse taps read it to extend the selection or add to
     * it instead of replacing it, and double taps are ignored while either modifier is held.
     */
    private boolean shiftPressed;
    private boolean ctrlPressed;

    /**
     * Captures the view's selection border and headers, and creates a decelerating Scroller that
     * the view is given, so fling positions started in onFling can be read while the view draws.
     */
    public SheetTouchHandler(SheetView paramSheetView)
    {
        this.sheetView = paramSheetView;
        this.selectBorder = paramSheetView.getSelectBorder();
        this.messageHandler = new MessageHandler();
        this.rowHeader = paramSheetView.getRowHeader();
        this.columnHeader=paramSheetView.getColumnHeader();
        if (this.scroller == null) {
            this.scroller = new Scroller(
                    paramSheetView.getContext(), new DecelerateInterpolator());
            paramSheetView.setTableScroller(this.scroller);
        }
        return;
    }

    /**
     * Hands a link to the application's action dispatcher under code 651; the hyperlink edit
     * button calls it only after the link kind has been checked.
     */
    private void performHyperlinkAction(FileLink paramFileLink)
    {
        YozoApplication.getInstance().performActionFromApplication(
                651, paramFileLink);
    }

    /**
     * Starts or ends the format painter. While an object's text is being edited, the brush is
     * applied to that text with the given mode. Otherwise the mode is stored in both
     * EditUndoHelper and the active mediator. Mode 0 then drops any copied format, and any other
     * mode copies the formats of the active sheet's selected ranges, passing 0 as the last copy
     * argument (the copy button passes 1). The method does nothing further when there is no active
     * sheet.
     */
    public static void applyFormatPainter(SheetView paramSheetView,
                                          int paramInt)
    {
        Sheet localSheet = paramSheetView.getActiveSheet();
        CellChange localCellChange = MainApp.getInstance().getActiveMediator();
        if (localCellChange.getView().isEditing()) {
            SolidObjectEditor localSolidObjectEditor = localCellChange.getView().getEditObject().getContent();
            if ((localSolidObjectEditor instanceof TextEditor)) {
                STWord localSTWord = ((TextEditor)localSolidObjectEditor).getEWord();
                localSTWord.getActionManager().barFormatBrush(
                        localSTWord, paramInt);
            }
        }
        else
        {
            EditUndoHelper.setFormatPainterMode2((byte)paramInt);

            MainApp.getInstance().getActiveMediator().setFormatPainterMode(paramInt);

            if (paramInt == 0)
            {
                AutoShapeDefaults.clearCopy();
                return;
            }

            if (localSheet == null) {
                return;
            }

            Vector<CellRange> localVector = localSheet.getSelectedRanges();

            AutoShapeDefaults.copy(paramSheetView
                    .getModel(), localSheet, localVector, 0);
        }
    }

    /**
     * Handles a mouse tap inside the selection with no modifier held. When the first selected
     * range is a single cell, or the view is in input mode 2, the cell menu opens for the tapped
     * cell. Otherwise the selection collapses to the tapped cell with focus turned off.
     */
    private void handleSingleCellTap(CellRange[] paramArrayOfCellRange, int paramInt)
    {
        CellRange localCellRange = this.selectBorder.buildRange(this.row, this.column, this.row, this.column);

        int i = this.sheetView.getInputMode();

        if (((paramArrayOfCellRange[0].getRowCount() == 1
                        ) && (paramArrayOfCellRange[0].getColumnCount() == 1)) ||
                (i == 2))
        {
            showCellMenu(paramInt, this.row, this.column, localCellRange);
            return;
        }
        this.sheetView.setGainFocus(false);
        this.selectBorder.select(localCellRange, 0);
    }

    /**
     * Chooses what a mouse tap does from the saved modifier keys. Shift alone extends the
     * selection to the tapped cell, and Ctrl alone adds that cell; both of these set
     * focusSuspended, so that handleTouchEnd finishes the selection. Shift and Ctrl together, or a
     * tap outside the selection (last argument 0), select just the tapped cell. A tap inside the
     * selection with no modifier goes to handleSingleCellTap.
     */
    private void handleSelectionTap(CellRange[] paramArrayOfCellRange, int paramInt1, int paramInt2)
    {
        if ((this.shiftPressed) && (!this.ctrlPressed)) {
            this.sheetView.setGainFocus(false);
            this.focusSuspended = true;
            this.selectBorder.extendSelectionTo(this.row, this.column, 0);
        }
        else if ((this.ctrlPressed) && (!this.shiftPressed))
        {
            this.sheetView.setGainFocus(false);
            this.focusSuspended = true;
            this.selectBorder.selectCellWithFlag(this.row, this.column, 0);
        }
        else if (((this.ctrlPressed) && (this.shiftPressed)) || (paramInt2 == 0))
        {
            startCellEditing();
        }
        else
        {
            handleSingleCellTap(paramArrayOfCellRange, paramInt1);
        }
    }

    /**
     * Converts pixel deltas into whole columns and rows, and that conversion also stores the
     * leftover pixels as the view's offsets. It then cancels the pending press message, so a drag
     * never turns into a press, and scrolls the pane that the touched region scrolls with.
     */
    private void scrollByDelta(int paramInt1, int paramInt2)
    {
        int i = computeHorizontalScroll(paramInt1);
        int j = computeVerticalScroll(paramInt2);

        cancelMessages(1);
        this.scrolling = true;

        int k = resolveSplitRegion(this.regionId);
        scrollToCell(k, i, j);
    }

    /**
     * Moves the touched pane (or the pane it scrolls with) by whole columns and rows, as counted
     * by computeHorizontalScroll and computeVerticalScroll.
     */
    public void scrollBy(int columns, int rows)
    {
        scrollToCell(resolveSplitRegion(this.regionId), columns, rows);
    }

    /**
     * Moves pane paramInt1 so that its top-left cell shifts by paramInt3 rows and paramInt2
     * columns. The row search starts at the pane's top row plus the delta and, while the target
     * row is hidden, keeps moving in the same direction, stopping at row 0 or at the last row.
     * Example: top row 10, delta 2, row 12 hidden and row 13 shown gives row 13. Column steps
     * follow the isColumnVisible test, bounded by column 0 and 16383.
     */
    private void scrollToCell(int paramInt1, int paramInt2, int paramInt3)
    {
        int i = this.sheetView.getTopRow(paramInt1);
        int j = this.sheetView.getLeftColumn(paramInt1);
        // Step over hidden rows and columns in the scroll direction.
        int k;
        if (paramInt3 != 0)
        {
            k = i + paramInt3;
            if (paramInt3 < 0)
                for (; this.sheetView.getActiveSheet().isRowHidden(k); k--) {
                    if (k <= 0) {
                        break;
                    }
                }
            else if (paramInt3 > 0)
                for (; this.sheetView.getActiveSheet().isRowHidden(k); k++) {
                    if (k >= 1048575) {
                        break;
                    }
                }
        }
        else
        {
            k = i;
        }
        int m;
        if (paramInt2 != 0)
        {
            m = j + paramInt2;
            if (paramInt2 < 0)
                for (; this.sheetView.getActiveSheet().isColumnVisible(m); m--) {
                    if (m <= 0) {
                        break;
                    }
                }
            else if (paramInt2 > 0) {
                for (; this.sheetView.getActiveSheet().isColumnVisible(m); m++) {
                    if (m > 16383) {
                        break;
                    }
                }
            }
        }
        else
        {
            m = j;
        }

        // Panes 2 and 3 cannot scroll above the first scrolling row, and panes 1 and 3 cannot
        // scroll left of the first scrolling column. This keeps the frozen cells out of the
        // scrolling pane.
        if ((paramInt1 == 2) || (paramInt1 == 3)) {
            k = Math.max(k, this.sheetView.getSheetViewModel().getFirstScrollRow());
        }
        if ((paramInt1 == 1) || (paramInt1 == 3)) {
            m = Math.max(m, this.sheetView.getSheetViewModel().getFirstScrollColumn());
        }

        this.sheetView.scrollTo(paramInt1, k, m);

        // When isHmConnect is true and isScaleFlag is false, the new top row, the left column and
        // both pixel offsets are sent as five strings through action 671, with "0" as the first
        // string. A missing application instance skips this step.
        if ((MainApp.getInstance() == null) || (!MainApp.getInstance().isHmConnect()) || (MainApp.getInstance().isScaleFlag())) return;
        int n = this.sheetView.getOffsetX();
        int i1 = this.sheetView.getOffsetY();
        String[] arrayOfString = new String[5];
        arrayOfString[0] = String.valueOf(0);
        arrayOfString[1] = String.valueOf(k);
        arrayOfString[2] = String.valueOf(m);
        arrayOfString[3] = String.valueOf(n);
        arrayOfString[4] = String.valueOf(i1);
        YozoApplication.getInstance().performActionFromApplication(671, arrayOfString);
    }

    /**
     * Runs from message 1 about 10 ms after a single-finger press, so it does the work of the
     * press itself rather than waiting for a real long press. In the edit view it saves the
     * previous cell and finds the pressed cell in the touched pane. It moves a merged range to its
     * top-left cell, clamps -1 to 0, and gives up on -2 or on values outside the sheet. Outside
     * the edit view it only activates the touched pane.
     */
    private void handleLongPress(MotionEvent paramMotionEvent, int paramInt1, int paramInt2)
    {
        this.pointerCount = paramMotionEvent.getPointerCount();
        if (this.pointerCount > 1) {
            return;
        }
        if (!MainApp.getInstance().isEditView())
        {
            this.sheetView.setActiveRegionViewID(this.regionId);
            return;
        }

        this.selecting = true;

        emo.book.model.SheetView localSheet = this.sheetView.getActiveSheet();

        int j = SheetLayoutUtil.getFreezeRegion(this.sheetView, false, paramInt1, paramInt2);

        this.prevColumn = this.column;
        this.prevRow = this.row;
        this.column = this.sheetView.getColumnAt(this.regionId, paramInt1, true);
        this.row = this.sheetView.getRowAt(this.regionId, paramInt2, true);
        // On a protected sheet whose protection options have bit 1 clear, the cell is looked up
        // again in the pane under the point. A locked cell then ends the press without activating
        // the pane.
        if (localSheet.isProtected() && (localSheet.getProtectOptions()&1) == 0)
        {
            this.column = this.sheetView.getColumnAt(j, paramInt1, true);
            this.row = this.sheetView.getRowAt(j, paramInt2, true);
            if (localSheet.getCellFormat(this.row, this.column).locked)
            {
                return;
            }
        }

        CellRange localCellRange = SheetLayoutUtil.findRangeAt(localSheet, this.row, this.column);
        if (localCellRange != null)
        {
            this.row = localCellRange.getStartRow();
            this.column = localCellRange.getStartColumn();
        }

        if (this.column == -1)
        {
            this.column = 0;
        }
        if (this.row == -1)
        {
            this.row = 0;
        }

        if ((this.column == -2) || (this.column > 16383)) {
            return;
        }
        if ((this.row == -2) || (this.row > 1048575)) {
            return;
        }

        if (this.sheetView.getMediatorComponent().isPictureClip())
            this.sheetView.getMediatorComponent().setPictureClip(false);
        // While the sheet controller is not referencing, a failed commit of the sheet tab bar's
        // edit puts the previous cell back and drops the found range. Later callbacks then act as
        // if no press had happened.
        if (!MainApp.getInstance().getMainControl().getSsMainControl().isReferencing())
        {
            if (!this.sheetView.getSheetTabBar().commitEdit())
            {
                this.selecting = false;
                this.column = this.prevColumn;
                this.row = this.prevRow;
                this.selectedRange = null;
                return;
            }
            this.sheetView.setActiveRegionViewID(this.regionId);
        }
    }

    /**
     * Runs from message 2, which fires the tap timeout plus the long-press timeout after the
     * press, unless movement or release removed it first. It opens the cell menu for selectedRange
     * only when the select flags have bit 1 set. The event is always reported as consumed.
     */
    private boolean handleTouchAction(MotionEvent paramMotionEvent, int paramInt1, int paramInt2)
    {
        int i = this.selectBorder.getSelectFlags();
        if ((i & 0x1) == 0) {
            return true;
        }
        if (this.selectedRange != null)
        {
            showCellMenu(paramInt1, this.row, this.column, this.selectedRange);
        }
        return true;
    }

    /**
     * Turns a vertical pixel delta into a number of rows to scroll from the pane's top row, and
     * stores the leftover pixels as the view's y offset. Going forward, row heights are subtracted
     * from offset plus delta until the result goes negative. Example: offset 5, delta 50, rows 20
     * high: 55-20-20 leaves 15 and the third row overshoots, so the result is 2 rows with offset
     * 15. Going back with offset 5 and delta -30: -25+20+20 gives 15, so the result is -2 rows
     * with offset 15. A delta of 0 returns 0 and leaves the offset as it is.
     */
    public int computeVerticalScroll(int paramInt)
    {
        if (paramInt == 0) {
            return 0;
        }
        int i = this.sheetView.getTopRow(resolveSplitRegion(this.regionId));

        int j = this.sheetView.getOffsetY();

        j += paramInt;
        int k;
        if (paramInt > 0)
        {
            k = i;
            do
            {
                int m = this.sheetView.getRowHeight(k);
                j -= m;
                if (j < 0)
                {
                    this.sheetView.setOffsetY(j += m);
                    return k - i;
                }
                k++;
            } while (k < 1048575);
            this.sheetView.setOffsetY(1048575);
            return k - i;
        }

        k = i;
        while (true)
        {
            if (j >= 0)
            {
                this.sheetView.setOffsetY(j);
                return k - i;
            }
            // Stepping above row 0 ends the search with the offset pinned at 0.
            if (--k < 0) {
                break;
            }
            j += this.sheetView.getRowHeight(k);
        }
        this.sheetView.setOffsetY(0);
        return k - i;
    }

    /**
     * Finishes a touch on ACTION_UP. It cancels the press message and ignores the release while
     * the copy/paste menu is showing. While a range is being picked, it restores the saved
     * selection, selects the released cell, passes that cell on through action 649 and takes focus
     * back. While the controller is referencing, a release on the same cell as the press hands the
     * touch to the controller. Chart sheets and read-only views stop at that point. Otherwise a
     * suspended selection is finished, and the view is repainted and given focus.
     */
    private void handleTouchEnd(MotionEvent paramMotionEvent, int paramInt1, int paramInt2)
    {
        cancelMessages(1);

        this.pointerCount -= paramMotionEvent.getPointerCount();

        if (!MainApp.getInstance().isEditView()) {
            return;
        }

        if (this.copyPasteDialog != null)
        {
            boolean bool = this.copyPasteDialog.isShowing();
            if (bool) return;
        }

        this.dialogPending = false;
        this.selecting = false;

        if (this.sheetView.isPickingRange())
        {
            this.sheetView.restoreSelection(this.sheetView.getActiveSheet().getSavedSelection());
            CellRange localCellRange = new CellRange(this.row, this.column, this.row, this.column);

            this.sheetView.selectCellRange(localCellRange, false);

            YozoApplication.getInstance().performActionFromApplication(649, localCellRange);
            this.sheetView.requestFocus();
        }
        else if (MainApp.getInstance().getMainControl().getSsMainControl().isReferencing())
        {
            int i = paramMotionEvent.getActionIndex();
            paramInt1 = (int)paramMotionEvent.getX(i);
            paramInt2 = (int)paramMotionEvent.getY(i);
            if ((this.sheetView.getColumnAt(this.regionId, paramInt1, true) == this.sheetView.getColumnAt(this.regionId, (int)this.downX, true)) && (this.sheetView.getRowAt(this.regionId, paramInt2, true) == this.sheetView.getRowAt(this.regionId, (int)this.downY, true)))
            {
                DocumentSaver localDocumentSaver1 = this.sheetView.getModel().getMainSave();
                boolean bool2 = localDocumentSaver1.isRecording();
                // Recording is switched off around the controller call and then set back to its
                // earlier value, so the controller's changes for this touch are made while the
                // saver is not recording.
                localDocumentSaver1.setRecording(false);
                if ((MainApp.getInstance().getMainControl().getSsMainControl().getSheet() instanceof SheetCellEditor)) {
                    MainApp.getInstance().getMainControl().getSsMainControl().getSheet().getWordModel().initActiveCompoundEdit();
                }
                ((InputStateController)MainApp.getInstance().getMainControl().getSsMainControl()).handleTouch(this.sheetView, paramMotionEvent, SheetLayoutUtil.getFreezeRegion(this.sheetView, false, (int)paramMotionEvent.getX(), (int)paramMotionEvent.getY()), this.row, this.column);

                localDocumentSaver1.setRecording(bool2);

                MainApp.getInstance().getMainControl().getSsMainControl().setRows(0);
                this.sheetView.requestFocus();
            }
            if ((MainApp.getInstance().getMainControl().getSsMainControl().getSheet() instanceof SheetCellEditor)) {
                // After any referencing touch, the cell editor's word model reports an undoable
                // edit labelled TYPING_ALT.
                MainApp.getInstance().getMainControl().getSsMainControl().getSheet().getWordModel().fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
            }
        }

        if (this.sheetView.getActiveSheet().isChartSheet()) return;
        if (this.sheetView.isReadOnly()) return;
        // Clearing this flag lets keys through again, because handleKeyDown swallows every key
        // while it is set.
        SheetLayoutUtil.exported = false;
        if (this.focusSuspended)
        {
            this.selectBorder.finishSelection();
            this.focusSuspended = false;
        }
        // When a repaint is already pending, a redraw is posted for later instead of refreshing
        // the view at once.
        if (this.sheetView.isRepaintPending())
        {
            this.sheetView.postInvalidate();
        }
        else
        {
            this.sheetView.refresh();
        }

        this.sheetView.setGainFocus(true);
        this.sheetView.setStatusFlags(-65);
        this.sheetView.setStatusFlags(-129);
    }

    /**
     * Works like computeVerticalScroll but over column widths. Going forward, widths from the
     * pane's left column are subtracted from offset plus delta until the result goes negative; the
     * column count is returned and the remainder becomes the x offset. Example: offset 0, delta
     * 150, columns 64 wide: 150-64-64 leaves 22 and the third column overshoots, so the result is
     * 2 columns with offset 22. Going back, the widths of the columns to the left are added until
     * the offset is no longer negative. Past column 0 the search stops with offset 0.
     */
    public int computeHorizontalScroll(int paramInt)
    {
        if (paramInt == 0) {
            return 0;
        }
        int i = this.sheetView.getLeftColumn(resolveSplitRegion(this.regionId));

        int j;
        int k = this.sheetView.getOffsetX();

        k += paramInt;
        if (paramInt > 0)
        {
            j = i;
            do
            {
                int m = this.sheetView.getColumnWidth(j);
                k -= m;
                if (k < 0)
                {
                    this.sheetView.setOffsetX(k += m);
                    return j - i;
                }
            } while (++j < 16383);
            this.sheetView.setOffsetX(16383);
            return j - i;
        }

        j = i;
        while (true)
        {
            if (k >= 0)
            {
                this.sheetView.setOffsetX(k);
                break;
            }
            if (--j < 0)
            {
                this.sheetView.setOffsetX(0);
                break;
            }
            k += this.sheetView.getColumnWidth(j);
        }
        return j - i;
    }

    /**
     * Maps a touched region to the region whose top row and left column drive scrolling, using
     * bits of the split/freeze type. With bit 0x8 set and SplitBar.isOdd true, the region goes
     * through toLeftPane. With bit 0x4 set and isGreaterThanOne true, the result then goes through
     * toTopPane. When neither condition holds, the region is returned unchanged.
     */
    private int resolveSplitRegion(int paramInt)
    {
        int i = this.sheetView.getSplitFreezeType();
        if (((i & 0x8) != 0) &&
                (SplitBar.isOdd(paramInt))) {
            paramInt = SplitBar.toLeftPane(paramInt);
        }
        if (((i & 0x4) != 0) &&
                (SplitBar.isGreaterThanOne(paramInt))) {
            paramInt = SplitBar.toTopPane(paramInt);
        }
        return paramInt;
    }

    /** Drops the touch selection in progress: the press is undone and the previous cell comes back. */
    public void cancelSelection()
    {
        this.selecting = false;
        this.column = this.prevColumn;
        this.row = this.prevRow;
        this.selectedRange = null;
    }

    private boolean isColumnRangeSelected()
    {
        // True when the selection runs from column 0 to 16383 and spans more than one row.
        // handleTouch checks it for a row-header press inside such a selection.
        return (this.startColumn == 0) && (this.endColumn == 16383) && (this.startRow != this.endRow);
    }

    private boolean isRowRangeSelected()
    {
        // True when the selection runs from row 0 to 1048575 and spans more than one column; it is
        // checked for a column-header press.
        return (this.startRow == 0) && (this.endRow == 1048575) && (this.startColumn != this.endColumn);
    }

    /**
     * Places the open menu beside the first selected range. The range's left and top edges start
     * in sheet pixels, are shifted by the scroll offsets into view pixels, and are then shifted by
     * the view's global rectangle. The width and height are the summed column widths and row
     * heights of the range. copyPasteDialog must already be set by one of the show methods.
     */
    private void showDialogAtSelection()
    {
        CellRange localCellRange = this.selectBorder.getRanges()[0];

        Rect localRect1 = this.sheetView.getGlobleRect();
        Rect localRect2 = new Rect();
        localRect2.left = (this.sheetView.getColumnX(localCellRange.getStartColumn()) - this.sheetView.getOffsetX() + localRect1.left);
        localRect2.top = (this.sheetView.getRowY(localCellRange.getStartRow()) - this.sheetView.getOffsetY() + localRect1.top);

        localRect2.right = (localRect2.left + this.sheetView.getColumnsWidth(localCellRange.getStartColumn(), localCellRange.getEndColumn()));
        localRect2.bottom = (localRect2.top + this.sheetView.getRowsHeight(localCellRange.getStartRow(), localCellRange.getEndRow()));
        this.copyPasteDialog.showbyRect(this.sheetView, localRect1, localRect2, this.sheetView.getZoom());
    }

    /**
     * Collapses the selection to the pressed cell with focus turned off. On phones that show the
     * soft keyboard, input is then restarted on the view, so the keyboard follows the newly
     * selected cell.
     */
    private void startCellEditing()
    {
        CellRange localCellRange = this.selectBorder.buildRange(this.row, this.column, this.row, this.column);

        this.sheetView.setGainFocus(false);
        this.selectBorder.select(localCellRange, 0);

        if ((SystemConfig.PHONE) &&
                (MainApp.getInstance().isShowSoftInput()))
        {
            InputMethodManager localInputMethodManager = (InputMethodManager)this.sheetView.getContext().getSystemService("input_method");
            localInputMethodManager.restartInput(this.sheetView);
        }
    }

    /**
     * The copy/paste menu is closed only while no object popup is showing, so an object popup's
     * own menu is left alone.
     */
    public void hideCopyPasteDialog()
    {
        if (!ObjectPopup.getInstance().isShowing())
        {
            CopyPasteDialog.closeCopyPasteInstance();
        }
    }

    /**
     * Steps the zoom by 0.08 in the direction of the pinch sign, after dividing the view zoom by
     * ZoomRatio.ratio. A result above 4.0 or below 0.3 leaves the zoom unchanged. Values near 0.5,
     * 1, 2 and 3, and values above 3.95, snap to those levels. Example: 0.94 becomes 1.02 and
     * snaps to 1.0, 3.90 becomes 3.98 and snaps to 4.0, and 3.94 becomes 4.02 and is rejected.
     */
    public void adjustZoom(double paramDouble)
    {
        float f1 = this.sheetView.getZoom();
        float f2 = f1 / ZoomRatio.ratio;
        f2 += (paramDouble > 0.0D ? 0.08F : -0.08F);
        if ((f2 > 4.0F) || (f2 < 0.3F)) return;
        double d = f2;
        if ((d > 0.45D) && (d < 0.55D))
            f2 = 0.5F;
        else if ((d > 0.95D) && (f2 < 1.05F))
            f2 = 1.0F;
        else if ((f2 > 1.95F) && (f2 < 2.05F))
            f2 = 2.0F;
        else if ((d > 2.95D) && (d < 3.05D))
            f2 = 3.0F;
        else if (f2 > 3.95F) {
            f2 = 4.0F;
        }

        this.sheetView.setZoom(f2);
    }

    /** A pinch has ended: the sheet is laid out and drawn again at the zoom it ended on. */
    public void endZoom()
    {
        this.sheetView.refreshLayout();
    }

    /**
     * Removes pending messages of the given kind: 1 for the press, 2 for the delayed menu.
     */
    public void cancelMessages(int paramInt) {
        this.messageHandler.removeMessages(paramInt);
    }

    /**
     * Public entry to scrollByDelta, with the same pixel-to-cell conversion and the same
     * cancelling of the press message.
     */
    public void scrollView(int paramInt1, int paramInt2) {
        scrollByDelta(paramInt1, paramInt2);
    }

    /**
     * Replaces any open menu with a hyperlink menu. Open is always offered, while edit and delete
     * are added only outside the read-only view. Each button reports to onClick, and the menu is
     * placed beside the first selected range.
     */
    public void showHyperlinkMenu(int paramInt1, int paramInt2, int paramInt3)
    {
        CopyPasteDialog.closeCopyPasteInstance();

        this.copyPasteDialog = CopyPasteDialog.getCreateInstance(MainTool.getContext());
        this.copyPasteDialog.setHyperLinkDialog(true);
        Resources localResources = this.sheetView.getResources();

        this.hyperlinkOpenButton = this.copyPasteDialog.addButton(localResources
                .getString(R.string.yozo_ui_text_hyperlink_open), -1, 1);

        this.hyperlinkOpenButton.setOnClickListener(this);
        if (!MainApp.getInstance().isReadOnlyView())
        {
            this.hyperlinkEditButton = this.copyPasteDialog.addButton(localResources
                    .getString(R.string.yozo_ui_text_hyperlink_edit), -1, 2);

            this.hyperlinkEditButton.setOnClickListener(this);

            this.hyperlinkDeleteButton = this.copyPasteDialog.addButton(localResources
                    .getString(R.string.yozo_ui_text_hyperlink_delete), -1, 3);

            this.hyperlinkDeleteButton.setOnClickListener(this);
        }

        showDialogAtSelection();
    }

    /**
     * Replaces any open menu with the cell menu. Edit appears unless the view is read-only. Cut,
     * copy and the format brush appear when the application allows copying, and paste appears only
     * when the clipboard has content. Brush-copy appears while either format-painter mode is
     * nonzero, and fill appears unless app type 1 or 2 has the chart embed table active. Clear and
     * comments always appear. The menu is positioned only when no range selection is in progress,
     * and onClick matches each button by comparing the clicked view with these fields.
     */
    public void showCellMenu(int paramInt1, int row, int column, CellRange cellRange)
    {
        CopyPasteDialog.closeCopyPasteInstance();
        CellChange mediatorActive = MainApp.getInstance().getActiveMediator();

        this.copyPasteDialog = CopyPasteDialog.getCreateInstance(MainTool.getContext());
        Resources localResources = this.sheetView.getResources();

        boolean bool = this.sheetView.isReadOnly();
        if (!bool)
        {
            this.editButton = this.copyPasteDialog.addButton(localResources.getString(R.string.a0000_edit), -1, 1);

            this.editButton.setOnClickListener(this);
        }

        if (YozoApplication.getInstance().canAddCopyAndCut()) {
            // Without an edit button, cut is added with 1 instead of 2 as its last addButton
            // argument.
            this.cutButton = this.copyPasteDialog.addButton(localResources.getString(R.string.a0000_cut), -1, !bool ? 2 : 1);

            this.cutButton.setOnClickListener(this);

            this.copyButton = this.copyPasteDialog.addButton(localResources
                    .getString(R.string.a0000_copy), -1, 2);

            this.copyButton.setOnClickListener(this);
        }

        if (CellClipboard.hasClipboardContent(this.sheetView.getContext()))
        {
            this.pasteButton = this.copyPasteDialog.addButton(localResources.getString(R.string.a0000_paste), -1, 2);

            this.pasteButton.setOnClickListener(this);
        }

        mediatorActive = MainApp.getInstance().getActiveMediator();

        if (YozoApplication.getInstance().canAddCopyAndCut()) {
            this.formatBrushButton = this.copyPasteDialog.addButton(localResources
                    .getString(R.string.brush), -1, 3);

            this.formatBrushButton.setOnClickListener(this);
        }

        if (((mediatorActive != null) && (mediatorActive.getFormatPainterMode() != 0)) ||
                (EditUndoHelper.getFormatPainterMode() != 0))
        {
            this.formatBrushCopyButton = this.copyPasteDialog.addButton(localResources
                    .getString(R.string.brush_copy), -1, 3);

            this.formatBrushCopyButton.setOnClickListener(this);
        }
        if (((MainApp.getInstance().getAppType() != 2) && (MainApp.getInstance().getAppType() != 1)) || (MainApp.getInstance().getActiveTable() == null) || (MainApp.getInstance().getActiveTable().getId() != R.id.a0000_pg_chart_embedtable_table))
        {
            this.fillButton = this.copyPasteDialog.addButton(localResources.getString(R.string.a0000_fill), -1, 2);
            this.fillButton.setOnClickListener(this);
        }

        this.clearButton = this.copyPasteDialog.addButton(localResources.getString(R.string.a0000_clear), -1, 3);

        this.clearButton.setOnClickListener(this);

        this.commentButton = this.copyPasteDialog.addButton(localResources.getString(R.string.comments), -1, 3);
        this.commentButton.setOnClickListener(this);

        if (!MainApp.getInstance().getMainControl().isInSelectRange())
        {
            showDialogAtSelection();
        }
    }

    /**
     * Handles each raw event before gesture detection, and every event refreshes the selection
     * bounds and the cell under the pointer. On ACTION_DOWN with two pointers it only starts a
     * pinch. With one pointer it schedules the press message and the menu message, then classifies
     * any header hit. Later events drop the menu message once the pointer moves or the action
     * stops being a move. An ACTION_UP on a valid cell passes to handleTouchEnd, unless it lands
     * on the cell being edited.
     */
    protected void handleTouch(MotionEvent ev, int x, int y)
    {
        int i = ev.getAction();
        this.pointerCount = ev.getPointerCount();

        CellRange selection = this.selectBorder.getRanges()[0];
        startRow = selection.getStartRow();
        startColumn = selection.getStartColumn();
        endRow = selection.getEndRow();
        endColumn = selection.getEndColumn();

        cursorRow = this.sheetView.getRowAt(this.regionId, y, true);
        cursorColumn = this.sheetView.getColumnAt(this.regionId, x, true);

        if (i == 0)
        {
            int j = ev.getActionIndex();
            downX = ev.getX(j);
            downY = ev.getY(j);

            regionId = SheetLayoutUtil.getFreezeRegion(
                    this.sheetView, false, x, y);

            if (pointerCount > 1) {
                pinchDistance = pinchStartDistance = Math.sqrt(Math.pow(ev.getX(1) - ev.getX(0), 2.0D) + Math.pow(ev.getY(1) - ev.getY(0), 2.0D));
                return;
            }
            // Message times are absolute on the uptime clock that MotionEvent down times use, so
            // both delays count from the press and not from when this code runs. The press work
            // starts after 10 ms, and the menu waits for the tap timeout plus the long-press
            // timeout.
            sendDelayedMessage(1, ev, x, y,
                    ev.getDownTime() + 10L);

            sendDelayedMessage(2, ev, x, y,
                    ev.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);

            // Hit types: 3/6 select a row/column, 4/7 inside a full row/column selection, 5/8 move a row/column.
            if(rowHeader.containsPoint(x, y)){
                // The row header first picks the row under the point. Its touch state 2 marks a
                // header drag (hit 5), which the header then handles itself. Otherwise the hit is
                // 4 inside a selection spanning all columns and 3 elsewhere.
                rowHeader.selectRowAt(x, y);
                int _hitType;
                if (rowHeader.getTouchState() == 2) {
                    _hitType = 5;
                }else if(startColumn == 0 && endColumn == 16383){
                    if((cursorRow >= startRow) && cursorRow <= endRow)
                        _hitType = 4;
                    else
                        _hitType = 3;
                }else{
                    _hitType = 3;
                }

                hitType = _hitType;

                if (_hitType == 5) {
                    rowHeader.onTouchEvent(ev, x, y);
                    touchState = 2;
                } else if (!isColumnRangeSelected() || hitType != 4) {
                    touchState = 2;
                } else {
                    touchState = 1;
                }
            }else if(columnHeader.contains(x, y)){
                // The column header branch mirrors the row header: mode 2 is a drag (hit 8), a
                // press inside a selection spanning all rows gives 7, and any other press gives 6.
                this.columnHeader.onPress(x, y);
                int _hitType;
                if(columnHeader.getMode() == 2){
                    _hitType = 8;
                }else if(startRow == 0 && endRow == 1048575){
                    if (cursorColumn >= startColumn && cursorColumn <= endColumn)
                    {
                        _hitType = 7;
                    } else {
                        _hitType = 6;
                    }
                }else{
                    _hitType = 6;
                }

                hitType = _hitType;

                if (_hitType == 8) {
                    this.columnHeader.onTouch(ev, x, y);
                    touchState = 2;
                } else if (!isRowRangeSelected() || hitType != 7) {
                    touchState = 2;
                } else {
                    touchState = 1;
                }
            }
            // Unless the press started a header drag, a press made while the controller is not
            // editing the formula bar, dragging or referencing turns off the enter-key flag. Off
            // phones, that press also stops cell editing.
            if (hitType != 2 && hitType != 5 && hitType != 8) {
                SheetController controller = MainApp.getInstance().getMainControl().getSsMainControl();

                if ((!controller.isFormulaBarEditing()) &&
                        (!controller.isDragging()) &&
                        (!controller.isReferencing())) {
                    this.sheetView.setEnterKeyEvent(false);
                    if (!SystemConfig.PHONE) {
                        this.sheetView.stopEditing();
                    }
                }
            }
        }
        else
        {
            // Any action other than a move, or a move more than 5 pixels from the press, cancels
            // the delayed menu so that a drag never opens it.
            if ((i != 2) || (Math.abs(downX - ev.getX()) > 5) ||
                    (Math.abs(downY - y) > 5)) {
                cancelMessages(2);
            }

            if ((this.column == -2) || (this.column > 16383)) return;
            if ((this.row == -2) || (this.row > 1048575)) return;
            if (i != 1) return;
            // Pinch tracking ends when the finger lifts.
            pinchStartDistance = -1.0D;
            pinchDistance = -1.0D;
            if ((this.sheetView.getEditingColumn() == cursorColumn) &&
                    (this.sheetView.getEditingRow() == cursorRow)) return;
            handleTouchEnd(ev, x, y);
        }
    }

    /**
     * Shows or hides the comment window and first sends action 668. With paramBoolean true and a
     * window open, the window is dismissed, the current comment id goes back to -1 and the
     * selected regions are redrawn. In every other case a list with one entry per row of the
     * sheet's cell matrix is built. When the given cell has an extended attribute index other than
     * -1, the soft keyboard is hidden and the window is created, or its list is refreshed, at that
     * index.
     */
    public void showComment(SSCommentData paramSSCommentData, boolean paramBoolean)
    {
        YozoApplication.getInstance().performActionFromApplication(668, null);

        if ((paramBoolean) && (this.commentPopup != null))
        {
            this.commentPopup.dismiss();
            this.commentPopup = null;
            MainApp.getInstance().mCommentId = -1;
            this.sheetView.getActiveSheet().refreshRegions(this.sheetView.getActiveSheet().getSelectedRanges(), true);
        }
        else
        {
            int i = SheetRangeHelper2.getExtAttrAt(this.sheetView.getActiveSheet(), paramSSCommentData.row, paramSSCommentData.column);

            int[][] arrayOfInt = SheetRangeHelper2.getCellMatrix(this.sheetView.getActiveSheet());
            List<SSCommentData> localArrayList = new ArrayList<>();
            for (int j = 0; j < arrayOfInt.length; j++)
            {
                int k = arrayOfInt[j][0];
                int m = arrayOfInt[j][1];
                int i1 = arrayOfInt[j][2];
                // Each matrix row is read as three ints, and the first of them becomes the last
                // SSCommentData constructor argument. The parameter variable is reassigned here,
                // and its original object is not read after this loop.
                paramSSCommentData = new SSCommentData(null, m, i1, k);
                localArrayList.add(paramSSCommentData);
            }

            if (i != -1)
            {
                this.sheetView.hideSoftInput();
                if (this.commentPopup == null)
                {
                    this.commentPopup = new SSCommentPopupWindow(this.sheetView.getContext(), this.sheetView, localArrayList);
                    this.commentPopup.showCommentWindow(this.sheetView, i);
                }
                else
                {
                    this.commentPopup.updateList(this.sheetView, localArrayList, i);
                }
            }
        }
    }

    /**
     * Replaces any pending message of the same kind, so that at most one press message and one
     * menu message wait at a time. The point travels in arg1 and arg2, and the event travels in
     * obj. The time is absolute uptime, and the result is whether the handler accepted the
     * message.
     */
    public boolean sendDelayedMessage(int paramInt1, Object paramObject, int paramInt2, int paramInt3, long paramLong)
    {
        this.messageHandler.removeMessages(paramInt1);
        Message localMessage = Message.obtain();
        localMessage.what = paramInt1;
        localMessage.obj = paramObject;
        localMessage.arg1 = paramInt2;
        localMessage.arg2 = paramInt3;

        return this.messageHandler.sendMessageAtTime(localMessage, paramLong);
    }

    /**
     * Handles key presses while the sheet has focus and always consumes them. The modifier state
     * is saved for later taps. Ctrl presses over a hyperlink or chart are swallowed first, as are
     * key ups over a hyperlink once the shape manager is ready. Alt with the down key opens the
     * list dropdown for the active cell or, on the autofilter header row, that column's filter. A
     * digit, *, # or letter pressed without Alt or Ctrl opens the editor on the active cell and
     * forwards the key to it.
     */
    protected boolean handleKeyDown(KeyEvent paramKeyEvent)
    {
        int i = paramKeyEvent.getMetaState();
        boolean bool = paramKeyEvent.isCtrlPressed();
        boolean altPressed = paramKeyEvent.isAltPressed();
        this.ctrlPressed = bool;
        this.shiftPressed = paramKeyEvent.isShiftPressed();
        int j = paramKeyEvent.getAction();
        SheetDrawView localMediatorComponent = this.sheetView.getMediatorComponent();
        boolean ready = ((AutoShapeManager)this.sheetView.getActiveSheet().getAutoShapeManager()).isReady();
        boolean hasHyperlink = localMediatorComponent.getMouseEvent().getHyperLinkObject() != null;
        boolean hasChart = localMediatorComponent.getMouseEvent().getChartObject() != null;
        if ((j == 0) && (bool) && (hasHyperlink || hasChart)) return true;
        if ((j == 1) && (hasHyperlink) && (ready))
        {
            return true;
        }

        if (SheetLayoutUtil.exported) return true;
        if ((altPressed) && (paramKeyEvent.getKeyCode() == 20))
        {
            if ((this.sheetView.getListView() != null) && (this.sheetView.getListView().onDoubleTap(this.sheetView.getActiveSheet(), this.sheetView.getActiveRow(), this.sheetView.getActiveColumn()))) {
                return true;
            }
            if (this.sheetView.getFilterPanel() != null)
            {
                AutoStatusHolder localAutoStatusHolder = ((emo.ss1.SheetView)this.sheetView.getActiveSheet()).getAutoFilter();
                int m = this.sheetView.getActiveColumn();
                int n = this.sheetView.getActiveRow();
                // The filter opens only when the active cell lies on the autofilter row between
                // its first and last columns. On a protected sheet it also needs protection option
                // bit 0x800 to be set.
                if ((n == localAutoStatusHolder.getRow()) && (m >= localAutoStatusHolder.getStartCol()) && (m <= localAutoStatusHolder.getEndCol()))
                {
                    ViewListener localViewListener = this.sheetView.getFilterPanel().getFirstCell();
                    if (localViewListener != null)
                    {
                        boolean bool1 = this.sheetView.getActiveSheet().isProtected();
                        int i3 = this.sheetView.getActiveSheet().getProtectOptions();
                        if ((!bool1) || ((0x800 & i3) != 0))
                        {
                            localViewListener
                                    .onItemChanged(this.sheetView.getFilterPanel(), n, m);
                            this.sheetView.getFilterPanel().setCellActive(true, m - localAutoStatusHolder
                                    .getStartCol());
                        }
                    }
                }
            }
        }
        CellEditor localCellEditor = this.sheetView.getCellEditor();
        int k = paramKeyEvent.getKeyCode();
        // Once a cell editor is active, or for any key up, handling ends here.
        if ((localCellEditor != null) || (j == 1)) {
            return true;
        }
        // Key codes 7 to 18 are the digit, star and pound keys, and 29 to 54 are the letters A to
        // Z. Phones use beginCellEdit, while other devices use editCell on the active cell.
        if ((((k >= 7) && (k < 19)) || ((k >= 29) && (k <= 54))) && (!altPressed) && (!bool))
        {
            if (SystemConfig.PHONE) {
                this.sheetView.beginCellEdit(this.sheetView
                        .getActiveRow(), this.sheetView.getActiveColumn(), true, false, false);
            }
            else {
                this.sheetView.editCell(this.sheetView
                        .getActiveRow(), this.sheetView.getActiveColumn(), false);
            }

            CellEditor localCellEditor1 = MainApp.getInstance().getMainControl().getSsMainControl().getCurrentCellEditor();
            if ((localCellEditor1 != null)
                    && ((localCellEditor1 instanceof SheetCellEditor)))
            {
                STWord localSTWord = ((SheetCellEditor)MainApp.getInstance()
                        .getMainControl().getSsMainControl().getSheet()).getWord();

                String str = localSTWord.getText();
                long l = ((SheetCellEditor)this.sheetView
                        .getCellEditor()).getEditStartOffset();

                // The existing text is selected from the edit start offset to the offset plus the
                // text length minus one, so the forwarded key acts on that selection.
                localSTWord.select(l, l + str
                        .length() - 1);
                localSTWord.onKeyDown(paramKeyEvent.getKeyCode(), paramKeyEvent);
            }
            MainApp.getInstance().getMainControl().getSsMainControl().setLocked(false);

            this.sheetView.invalidate();
        }
        else if (((k == 67) || (k == 112)) && (i == 0))
        {
            // Delete (67) or Forward Delete (112) with no meta keys reaches here. A selected
            // drawing object that is not being edited is deleted. With no shape selected, the
            // active cell's text is cleared through a cell editor.
            if ((this.sheetView.getMediator().getView() != null) && (this.sheetView.getMediator()
                    .getView().isSelected()))
            {
                if (this.sheetView.getMediator().getView().isEditing()) {
                    return true;
                }
                EditableObject[] localObject1 = this.sheetView.getMediator().getSelectedObjects();
                if ((localObject1 == null) || (localObject1.length <= 0)) {
                    return true;
                }

                this.sheetView.getMediator().delete(localObject1[0]);
            }
            else
            {
                // With no editor open, one is opened on the active cell first, so that the
                // clearing below has text to act on.
                if (MainApp.getInstance().getMainControl().getSsMainControl().getSheet() == null)
                {
                    int i1 = this.sheetView.getActiveRow();
                    int i2 = this.sheetView.getActiveColumn();
                    if (SystemConfig.PHONE) {
                        this.sheetView.beginCellEdit(i1, i2, true, false, false);
                    }
                    else {
                        this.sheetView.editCell(i1, i2, false);
                    }
                }
                if ((MainApp.getInstance().getMainControl().getSsMainControl().getSheet() instanceof SheetCellEditor))
                {
                    STWord localSTWord1 = ((SheetCellEditor)MainApp.getInstance().getMainControl().getSsMainControl().getSheet()).getWord();

                    String str1 = localSTWord1.getText();
                    long l1 = ((SheetCellEditor)this.sheetView
                            .getCellEditor()).getEditStartOffset();

                    localSTWord1.select(l1, l1 + str1
                            .length() - 1);
                    // The text is selected from the edit start offset and cleared, and the
                    // editor's width is then updated to the emptied content.
                    localSTWord1.getActionManager().editClearContent(localSTWord1);

                    ((SheetCellEditor)MainApp.getInstance().getMainControl().getSsMainControl().getSheet()).updateWidth();
                }
            }
        }
        return true;
    }

    // Limits a horizontal scroll delta to the columns that remain in the current pane.
    public int clampScrollX(int paramInt)
    {
        // Going forward, a delta that stays inside the pane's left column is returned as it is.
        // Otherwise the distance to that column's right edge grows by each following column until
        // it covers the delta; if the columns up to 16382 run out first, only that reachable
        // distance is returned. Example: width 64, offset 10, delta 40 stays inside; a delta of
        // 100 starts from 54 and is returned once the next column is added. Going back, the offset
        // plus the widths leftward, down to the first scrolling column, must cover the delta, or
        // the delta is cut to minus that total.
        int i = this.sheetView.getLeftColumn(resolveSplitRegion(this.regionId));

        int j = this.sheetView.getOffsetX();
        int k = this.sheetView.getSheetViewModel().getFirstScrollColumn();

        if (paramInt > 0)
        {
            int m = this.sheetView.getColumnWidth(i);
            if (j + paramInt < m) return paramInt;
            int n = m - j;
            while (i < 16382)
            {
                if ((n += this.sheetView.getColumnWidth(++i)) >= paramInt) return paramInt;
            }
            return n;
        }

        if (paramInt < 0)
        {
            int n = -paramInt;
            if (n <= j) return paramInt;
            while (i > k)
            {
                if ((j += this.sheetView.getColumnWidth(i - 1)) >= n)
                {
                    return paramInt;
                }
                i--;
            }
            paramInt = -j;
        }
        return paramInt;
    }

    /**
     * True while the Scroller still has fling motion left.
     */
    public boolean isFlinging() {
        if (this.scroller != null) {
            return !this.scroller.isFinished();
        }
        return false;
    }

    /**
     * Routes a key event. On a chart sheet that has a chart, every key except Tab goes to the
     * chart. Back with chart objects selected and no active range selection clears the chart
     * selection instead, while Shift, a modifier and up or down only hide the chart tip before
     * normal handling. Other keys continue only on key down: Back with a shape selected and no
     * active range leaves the shape, Enter submits a formula bar edit, and keys in shape mode are
     * swallowed. Up and down are swallowed while a sheet tab is being edited, and every remaining
     * key goes to KeyHandler.dispatchKeyDown.
     */
    protected boolean handleKeyEvent(KeyEvent paramKeyEvent)
    {
        int i = paramKeyEvent.getKeyCode();
        boolean bool = RecordUtil.isModifierPressed(paramKeyEvent);
        boolean bool1 = paramKeyEvent.isShiftPressed();
        int j = paramKeyEvent.getAction();

        if ((this.sheetView.getActiveSheet().isChartSheet()) &&
                (this.sheetView.getSheetChart() != null) && (i != 61))
        {
            if ((!bool1) || (!bool) || ((i != 20) && (i != 19)))
            {
                if ((this.sheetView.getSheetChart().getChartMediator().getSelectedObjects() != null) && (i == 4) && (!this.sheetView.getSelectRange().isActive()))
                {
                    this.sheetView.getSheetChart().getChartCanvas().processEscAction();
                    return true;
                }
                this.sheetView.getSheetChart().dispatchKeyEvent(paramKeyEvent);

                return true;
            }
            this.sheetView.getSheetChart().hideTip();
        }

        if ((i != 20) && (i != 19))
        {
            if (j != 0) {
                return true;
            }
            if ((!MainApp.getInstance().getMainControl().getSsMainControl().isFormulaBarEditing()) &&
                    (this.sheetView.getMediator().getView() != null) && (this.sheetView.getMediator().getView().isSelected()) &&
                    (i != 20) && (i != 19) &&
                    ((!MainApp.getInstance().getMainControl().getSsMainControl().isFormulaBarEditing()) || ((i != 66) && (i != 4))))
            {
                if ((i == 4) && (!this.sheetView.getSelectRange().isActive()))
                {
                    this.sheetView.getMediator().getView().processEscAction();
                    return true;
                }
            }
            else
            {
                // A key is swallowed whenever isNotInShapeMode reports false.
                if (!KeyHandler.isNotInShapeMode(paramKeyEvent)) return true;

                if ((MainApp.getInstance().getMainControl().getSsMainControl().isFormulaBarEditing()) && (i == 66)) {
                    MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive()
                            .submitFormulaBar(true);
                }
            }
        }
        else if ((this.sheetView.getSheetTabBar() != null) && (this.sheetView.getSheetTabBar().isEditing()))
        {
            return true;
        }

        return KeyHandler.dispatchKeyDown(paramKeyEvent, this.sheetView);
    }

    // Limits a vertical scroll delta to the rows that remain in the current pane.
    public int clampScrollY(int paramInt) {
        // Bounds a vertical delta the same way clampScrollX bounds a horizontal one, using row
        // heights from the pane's top row. Forward, it stops at row 1048574 and returns only the
        // reachable pixels. Backward, it stops at the first scrolling row. Example: offset 5 and
        // delta -30 with the first scrolling row directly above the top row: 5 plus that row's 20
        // gives 25, which falls short of 30, so -25 is returned.
        int i = this.sheetView.getTopRow(resolveSplitRegion(this.regionId));

        int j = this.sheetView.getOffsetY();
        int k = this.sheetView.getSheetViewModel().getFirstScrollRow();

        if (paramInt > 0)
        {
            int m = this.sheetView.getRowHeight(i);
            if (j + paramInt < m) return paramInt;
            int n = m - j;
            while (i < 1048574)
            {
                if ((n += this.sheetView.getRowHeight(++i)) >= paramInt) return paramInt;
            }
            return n;
        }

        if (paramInt < 0)
        {
            int n = -paramInt;
            if (n <= j) return paramInt;

            while (i > k)
            {
                if ((j += this.sheetView.getRowHeight(i - 1)) >= n)
                {
                    return paramInt;
                }
                i--;
            }
            paramInt = -j;
        }
        return paramInt;
    }

    /**
     * Stops a fling where it is; onDown calls this so that a new touch halts the motion.
     */
    public void stopScroll() {
        if (this.scroller != null)
        {
            this.scroller.forceFinished(true);
        }
    }

    public void onPause() {
    }

    /**
     * Closes the comment window if one is open and forgets it, so the next showComment call
     * creates a new window.
     */
    public void dismissCommentPopup() {
        if (this.commentPopup != null) {
            this.commentPopup.dismiss();
            this.commentPopup = null;
        }
    }

    /**
     * Opens a new comment editor dialog on each call, passing -1, -1 and true.
     */
    public void showCommentEditor() {
        this.commentEditDialog = new SSCommentEditDialog(this.sheetView.getContext(), this.sheetView, -1, -1, true);

        this.commentEditDialog.show();
    }

    /**
     * Decides from the top-left cell of the first selected range. When getPageCopies is nonzero
     * and that cell has an extended attribute, the comment window for mSSCommentRect is toggled,
     * and nothing happens if mSSCommentRect is null. Otherwise the comment editor opens.
     */
    public void toggleComment()
    {
        CellRange localCellRange = this.sheetView.getSelectBorder().getRanges()[0];
        if ((AppSettings.getPageCopies() != 0) &&
            (SheetRangeHelper2.hasExtAttrAt(this.sheetView.getActiveSheet(), localCellRange.getStartRow(), localCellRange.getStartColumn())))
        {
            if (MainApp.getInstance().mSSCommentRect != null)
            {
                showComment(MainApp.getInstance().mSSCommentRect, true);
            }
        }
        else {
            showCommentEditor();
        }
    }

    /**
     * Acts on the menu button that was clicked, matched by identity against the button fields that
     * the show methods filled. Every click, including a view that matches no button, ends by
     * closing the menu unless an object popup is showing.
     */
    @Override
    public void onClick(View paramView)
    {
        if (paramView == this.editButton)
        {
            // Edit opens the editor on the active cell and then moves the caret to the edit start
            // offset plus the text length minus one, which is the end of the existing text. Any
            // open comment window is then closed.
            this.sheetView.editCell(this.sheetView.getActiveRow(), this.sheetView
                    .getActiveColumn(), true);

            if ((MainApp.getInstance().getMainControl().getSsMainControl().getSheet() instanceof SheetCellEditor))
            {
                STWord localSTWord = ((SheetCellEditor)MainApp.getInstance().getMainControl().getSsMainControl().getSheet()).getWord();

                String str = localSTWord.getText();
                long l = ((SheetCellEditor)this.sheetView
                        .getCellEditor()).getEditStartOffset();

                l += str.length() - 1;

                localSTWord.getCaret().moveTo(l);
            }
            dismissCommentPopup();
        } else if (paramView == this.cutButton){
            AutoShapeDefaults.cut(this.sheetView);
        }
        else if (paramView == this.copyButton) {
            AutoShapeDefaults.copy(this.sheetView.getModel(), this.sheetView
                    .getActiveSheet(), this.sheetView.getActiveSheet()
                    .getSelectedRanges(), 1);
        }
        else if (paramView == this.pasteButton) {
            AutoShapeDefaults.paste(this.sheetView);
            this.sheetView.requestRedraw(true); // choice: the twin paste step SheetMediator.paste runs AutoShapeDefaults.paste(embedView) then embedView.requestRedraw(true)
        }
        else if (paramView == this.fillButton) {
            // Fill turns on the selection border's handle mode and redraws the selection.
            this.sheetView.getSelectBorder().setHandleMode(true);

            this.sheetView.refreshSelection();
        }
        else if (paramView == this.clearButton) {
            // Clear removes the values in the model's current range, then redraws the selection.
            this.sheetView.getModel().clearRangeValue();

            this.sheetView.refreshSelection();
        }
        else if (paramView == this.hyperlinkOpenButton)
        {
            // Open acts on the active cell's link only, and does nothing when that cell has no
            // link.
            FileLink localFileLink = this.sheetView
                    .getActiveSheet().getHyperlink(this.sheetView
                            .getActiveRow(), this.sheetView
                            .getActiveColumn());

            if (localFileLink != null) {
                LinkHandler.handleLink(this.sheetView.getContext(), localFileLink);
            }
        } else if (paramView == this.hyperlinkEditButton)
        {
            FileLink localFileLink = this.sheetView
                    .getActiveSheet().getHyperlink(this.sheetView
                            .getActiveRow(), this.sheetView
                            .getActiveColumn());

            int i;
            if (localFileLink != null) {
                i = localFileLink.getLinkType();
                String str;

                if (i <= 1) {
                    if (localFileLink.getLinkType() == 0) {
                        str = localFileLink.getPath();
                        str = str.toLowerCase();
                        if ((!str.startsWith("http:")) && (!str.startsWith("https:")) && (!str.startsWith("ftp:")) && (!str.startsWith("www.")) && (!str.startsWith("javascript:")))
                        {
                            Toast.makeText(this.sheetView.getContext(), R.string.yozo_ui_text_hyperlink_edit_not_support, 0).show();
                        }
                        else
                        {
                            performHyperlinkAction(localFileLink);
                        }
                    } else {
                        performHyperlinkAction(localFileLink);
                    }
                }
                else {
                    Toast.makeText(this.sheetView.getContext(), R.string.yozo_ui_text_hyperlink_edit_not_support, 0).show();
                }
            }
        }
        else if (paramView == this.hyperlinkDeleteButton)
        {
            FileLink localFileLink = this.sheetView
                    .getActiveSheet().getHyperlink(this.sheetView
                            .getActiveRow(), this.sheetView
                            .getActiveColumn());

            if (localFileLink != null) {
                // Delete clears the hyperlinks in the current range, then sends action 439 with
                // the values 3, -1 and null.
                this.sheetView.getModel().clearRangeHyperlink();
                YozoApplication.getInstance().performActionFromApplication(439, new Object[] { Integer.valueOf(3), Integer.valueOf(-1), null });
            }
        } else {
            if (paramView == this.commentButton) {
                toggleComment();
            }
            else if (paramView == this.formatBrushButton) {
                // The brush button starts the format painter in mode 1, which copies the formats
                // of the selected ranges.
                applyFormatPainter(this.sheetView, 1);
            }
            else if (paramView == this.formatBrushCopyButton) {
                AutoShapeDefaults.pasteFormat(this.sheetView.getModel());
            }
        }
        hideCopyPasteDialog();
    }

    /**
     * Starts editing the double-tapped cell. Outside the edit view it only sends actions 441 and
     * 678. A held modifier or a second pointer, which starts a pinch, ends the gesture. The cell
     * is found as in handleLongPress, but a hyperlink cell ends handling. When stopping the
     * current edit or committing the tab edit fails, the previous cell comes back. While the
     * controller is referencing, the touch goes to the controller instead, the same way
     * handleTouchEnd passes it.
     */
    @Override
    public boolean onDoubleTap(MotionEvent paramMotionEvent) {
        if (!MainApp.getInstance().isEditView()) {
            if ((MainApp.getInstance().isReadOnlyViewMode()) && (MainApp.getInstance().isReadfileEnd())) {
                YozoApplication.getInstance().performActionFromApplication(441, Boolean.valueOf(false));
            }
            YozoApplication.getInstance().performActionFromApplication(678, Boolean.valueOf(true));
            return true;
        }
        dismissCommentPopup();
        if (this.shiftPressed || this.ctrlPressed) {
            return true;
        }
        cancelMessages(1);

        this.pointerCount = paramMotionEvent.getPointerCount();

        if (this.pointerCount > 1) {
            this.pinchDistance = (this.pinchStartDistance = Math.sqrt(Math.pow(paramMotionEvent.getX(1) - paramMotionEvent.getX(0), 2.0D) + Math.pow(paramMotionEvent.getY(1) - paramMotionEvent.getY(0), 2.0D)));
            return true;
        }

        int i = (int)paramMotionEvent.getX();
        int i2 = (int)paramMotionEvent.getY();

        emo.book.model.SheetView localSheet = this.sheetView.getActiveSheet();

        this.prevColumn = this.column;
        this.prevRow = this.row;
        this.column = this.sheetView.getColumnAt(this.regionId, i, true);
        this.row = this.sheetView.getRowAt(this.regionId, i2, true);
        int k = localSheet.getProtectOptions();
        // On a protected sheet whose options have bit 0x1 clear, the double tap stays on the
        // active cell when bit 0x2 is clear or the tapped cell is locked.
        if ((localSheet.isProtected()) && ((k & 0x1) == 0)
                && (((k & 0x2) == 0) || (localSheet.getCellFormat(this.row, this.column).locked)))
        {
            this.column = this.sheetView.getActiveColumn();
            this.row = this.sheetView.getActiveRow();
        }

        CellRange localCellRange = SheetLayoutUtil.findRangeAt(localSheet, this.row, this.column);
        if (localCellRange != null)
        {
            this.row = localCellRange.getStartRow();
            this.column = localCellRange.getStartColumn();
        }

        if (this.column == -1)
        {
            this.column = 0;
        }

        if (this.row == -1)
        {
            this.row = 0;
        }
        if (this.column == -2) return true;
        if (this.column > 16383) return true;
        if (this.row == -2) return true;
        if (this.row > 1048575) return true;

        if (this.sheetView.getActiveSheet().getHyperlink(this.row, this.column) != null) {
            return true;
        }

        if (this.sheetView.getMediatorComponent().isPictureClip())
        {
            this.sheetView.getMediatorComponent().setPictureClip(false);
        }

        if (!MainApp.getInstance().getMainControl().getSsMainControl().isReferencing())
        {
            if ((!this.sheetView.stopEditing()) || (!this.sheetView.getSheetTabBar().commitEdit()))
            {
                this.column = this.prevColumn;
                this.row = this.prevRow;
                this.selectedRange = null;
                return true;
            }

            // This is read before setActiveRegionViewID changes it, so a double tap in another
            // pane always selects the cell again.
            boolean regionChanged = this.sheetView.getActiveRegionViewID() != this.regionId;
            this.sheetView.refresh();
            this.sheetView.setActiveRegionViewID(this.regionId);

            boolean bool = MainApp.getInstance().getMainControl().getSsMainControl().isExtending();
            // While the controller is extending the selection, status flag 1 is set for the range
            // scan, and -2 is applied after it.
            if (bool) {
                this.sheetView.setStatusFlags(1);
            }
            CellRange cellRanges[] = this.selectBorder.getRanges();
            this.selectedRange = null;
            for (int i5 = 0; i5 < cellRanges.length; i5++) {
                if (cellRanges[i5].contains(this.row, this.column)) {
                    // A containing range that covers every row or every column ends the search
                    // with no range kept.
                    if ((cellRanges[i5].getRowCount() >= 1048576) || (cellRanges[i5].getColumnCount() >= 16384)) break;
                    this.selectedRange = cellRanges[i5];
                    break;
                }
            }

            if (bool) {
                this.sheetView.setStatusFlags(-2);
            }

            this.selectBorder.setHandleMode(false);

            // A double tap outside the selection only marks dialogPending, and it does not start
            // editing.
            if (this.selectedRange == null)
            {
                this.dialogPending = true;
                return true;
            }
            // When AutoShapeDefaults state is 0, the cell is selected unless it is already the
            // only selection in the same pane, and editing starts unless a range selection is in
            // progress. The double tap is then replayed inside the cell's text view, with its
            // position moved into that view's coordinates. The caret is placed at the end of the
            // text.
            if (AutoShapeDefaults.getState() == 0)
            {
                localCellRange = this.selectBorder.buildRange(this.row, this.column, this.row, this.column);

                if ((cellRanges == null) || (cellRanges.length != 1) || (localCellRange == null) ||
                        (!cellRanges[0].equals(localCellRange)) || (regionChanged)) {
                    this.sheetView.setGainFocus(false);
                    this.selectBorder.select(localCellRange, 0);
                } else {
                    this.sheetView.setGainFocus(true);
                }

                if (!MainApp.getInstance().getMainControl().isInSelectRange())
                {
                    this.sheetView.editCell(this.row, this.column, true, false);
                }

                View localView = MainApp.getInstance().getMainControl().getSsMainControl().getView();
                if ((localView instanceof STWord)) {
                    MotionEvent localMotionEvent = MotionEvent.obtain(paramMotionEvent);

                    float f1 = paramMotionEvent.getX() - localView.getLeft();
                    float f2 = paramMotionEvent.getY() - localView.getTop();
                    localMotionEvent.setLocation(f1, f2);
                    ((STWord)localView).getMouseManager().handleDoubleTap(localView, localMotionEvent);

                    String str = ((STWord)localView).getText();
                    long l = ((SheetCellEditor)this.sheetView
                            .getCellEditor()).getEditStartOffset();

                    l += str.length() - 1;

                    ((STWord)localView).getCaret().moveTo(l);
                }
            }
        } else {
            // Recording is suspended around the controller call and then set back to its earlier
            // value, as in the referencing branch of handleTouchEnd.
            DocumentSaver localDocumentSaver = this.sheetView.getModel().getMainSave();
            boolean bool1 = localDocumentSaver.isRecording();
            localDocumentSaver.setRecording(false);
            if ((MainApp.getInstance().getMainControl().getSsMainControl().getSheet() instanceof SheetCellEditor)) {
                MainApp.getInstance().getMainControl().getSsMainControl().getSheet().getWordModel().initActiveCompoundEdit();
            }
            ((InputStateController)MainApp.getInstance().getMainControl().getSsMainControl()).handleTouch(this.sheetView, paramMotionEvent, SheetLayoutUtil.getFreezeRegion(this.sheetView, false, (int)paramMotionEvent.getX(), (int)paramMotionEvent.getY()), this.row, this.column);
            localDocumentSaver.setRecording(bool1);
            MainApp.getInstance().getMainControl().getSsMainControl().setRows(0);
            this.sheetView.requestFocus();
        }

        return true;
    }

    /**
     * A new touch stops any fling in progress before the gesture is classified.
     */
    @Override
    public boolean onDown(MotionEvent paramMotionEvent) {
        stopScroll();
        return true;
    }

    /**
     * Starts a fling from the origin, after the view's scroll positions are reset to 0. The
     * velocities are negated, so the scroll position moves against the finger. Both axes are
     * bounded by plus and minus twice the view's larger side; a 1080 by 1920 view gives ±3840. The
     * invalidate lets the view read the Scroller's position as it draws.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.sheetView.setScrollCurrX(0);
        this.sheetView.setScrollCurrY(0);
        int i = Math.max(this.sheetView.getWidth(), this.sheetView.getHeight()) * 2;
        this.scroller.fling(0, 0, -Math.round(velocityX), -Math.round(velocityY), -i, i, -i, i);

        this.sheetView.invalidate();
        return true;
    }

    /**
     * Scrolls the view while one finger drags. GestureDetector distances are the previous position
     * minus the current one, so dragging the finger left gives positive x. On phones the soft
     * keyboard is hidden unless the controller is editing the formula bar, dragging or
     * referencing. When the press found a selected range, the pending press message is cancelled
     * and scrolling is marked. The rounded distances go to the view's own scrollByDelta.
     */
    @Override
    public synchronized boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
    {
        if (this.pointerCount > 1) return true;

        if ((MainApp.getInstance().isReadOnlyViewMode()) && (MainApp.getInstance().isReadfileEnd())) {
            YozoApplication.getInstance().performActionFromApplication(441, Boolean.valueOf(true));
        }
        SheetController ssMainControl = MainApp.getInstance().getMainControl().getSsMainControl();
        if ((!ssMainControl.isFormulaBarEditing()) &&
                (!ssMainControl.isDragging()) &&
                (!ssMainControl.isReferencing()))
        {
            if (SystemConfig.PHONE)
            {
                this.sheetView.hideSoftInput();
            }
        }
        if (this.selectedRange != null)
        {
            cancelMessages(1);
            this.scrolling = true;
        }

        this.sheetView.touchTarget = null;

        int i = Math.round(paramFloat1);
        int j = Math.round(paramFloat2);

        this.sheetView.scrollByDelta(i, j);

        this.sheetView.invalidate();

        return true;
    }

    @Override
    public void onShowPress(MotionEvent paramMotionEvent) {
    }

    /**
     * In app type 2, when the view sits in an EmbedTableOverlay and the presentation's first
     * selected object holds a chart, action 439 is sent with the values 2, -1 and null. Otherwise
     * action 440 is sent, and action 441 with false follows in read-only view mode once the file
     * has been read. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent)
    {
        if ((MainApp.getInstance().getAppType() == 2) &&
                (this.sheetView.getParent() instanceof EmbedTableOverlay)
                && (MainApp.getInstance().getPresentationView().getMediator().getSelectedObjects() != null)
                && (MainApp.getInstance().getPresentationView().getMediator().getSelectedObjects()[0] != null)
                && (MainApp.getInstance().getPresentationView().getMediator().getSelectedObjects()[0].getContent() instanceof ChartObject)) {
            YozoApplication.getInstance()
                    .performActionFromApplication(
                            439,
                            new Object[]{
                                    Integer.valueOf(2),
                                    Integer.valueOf(-1),
                                    null
                            });
        } else {
            YozoApplication.getInstance().performActionFromApplication(440, null);

            if ((MainApp.getInstance().isReadOnlyViewMode()) && (MainApp.getInstance().isReadfileEnd())) {
                YozoApplication.getInstance().performActionFromApplication(441, Boolean.valueOf(false));
            }
        }

        return false;
    }

    /**
     * Decides what a single tap does, after finding the tapped cell in the pressed pane. A tap on
     * the comment icon toggles the comment window. When AutoShapeDefaults state is 0 and the view
     * is neither referencing nor picking a range, a tap outside the selection selects the tapped
     * cell. A tap inside an editable selection may open the cell or hyperlink menu. Finally, a
     * tapped cell with a hyperlink gets the hyperlink menu.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent paramMotionEvent)
    {
        int i = (int)paramMotionEvent.getX();
        int j = (int)paramMotionEvent.getY();

        this.row = this.sheetView.getRowAt(this.regionId, j, true);
        this.column = this.sheetView.getColumnAt(this.regionId, i, true);
        this.selectBorder.setHandleMode(false);
        this.sheetView.getSelectRange();
        this.sheetView.getActiveSheet().getSelectedRanges();

        // A tap on the comment icon next to the commented cell toggles the comment window.
        if (MainApp.getInstance().mSSCommentRect != null) {

            com.android.a.a.ae localRect2 = this.sheetView.getCellBounds(MainApp.getInstance().mSSCommentRect.row, MainApp.getInstance().mSSCommentRect.column);

            int m = this.sheetView.getColumnsWidth(
                    MainApp.getInstance().mSSCommentRect.selectCell[0].getStartColumn(),
                    MainApp.getInstance().mSSCommentRect.selectCell[0].getEndColumn()
            );
            int width = localRect2.a + m;
            float zoomRatio = this.sheetView.getZoom();
            float w = this.sheetView.getActiveSheet().getIconUnitWidth() * zoomRatio;
            float h = this.sheetView.getActiveSheet().getIconUnitHeight() * zoomRatio;
            // The icon area starts at the comment cell's bounds, shifted right by the width of the
            // comment's first selected range, and is 20 icon units wide and high at the current
            // zoom. The tap point is shifted by the scroll offsets so that both sit in the same
            // coordinates.
            Rect localRect = new Rect(width, localRect2.b, (int) (width + w * 20.0F), (int) (localRect2.b + h * 20.0F));
            if (localRect.contains(this.sheetView.getOffsetX() + i, j + this.sheetView.getOffsetY()))
            {
                showComment(MainApp.getInstance().mSSCommentRect, true);
                return true;
            }
        }

        if (AutoShapeDefaults.getState() == 0)
        {
            if (!MainApp.getInstance().getMainControl().getSsMainControl().isReferencing() && !this.sheetView.isPickingRange())
            {
                // When the current edit cannot be stopped, the tap is dropped and the previous
                // cell comes back.
                if (!this.sheetView.stopEditing())
                {
                    this.selecting = false;
                    this.column = this.prevColumn;
                    this.row = this.prevRow;
                    this.selectedRange = null;
                    return true;
                }
                CellRange[] arrayOfCellRange = this.selectBorder.getRanges();

                this.selectedRange = null;
                for (int k = 0; k < arrayOfCellRange.length; k++) {
                    if (arrayOfCellRange[k].contains(this.row, this.column)) {
                        if ((arrayOfCellRange[k].getRowCount() >= 1048576) || (arrayOfCellRange[k].getColumnCount() >= 16384)) break;
                        this.selectedRange = arrayOfCellRange[k]; break;
                    }
                }

                if (this.selectedRange == null){
                    // Source 8194 is InputDevice.SOURCE_MOUSE. On desktop builds that are not
                    // mini-pad, mouse taps go through the modifier handling in handleSelectionTap,
                    // with 0 for a tap outside the selection.
                    if ((paramMotionEvent.getSource() == 8194) &&
                            (SystemConfig.DESK) &&
                            (!SystemConfig.MINI_PAD)) {
                        handleSelectionTap(arrayOfCellRange, i, 0);
                    }
                    else {
                        CellRange localCellRange = this.selectBorder.buildRange(this.row, this.column, this.row, this.column);

                        this.sheetView.setGainFocus(false);
                        this.selectBorder.select(localCellRange, 0);

                        if ((SystemConfig.PHONE) &&
                                (MainApp.getInstance().isShowSoftInput()))
                        {
                            InputMethodManager localInputMethodManager = (InputMethodManager)this.sheetView.getContext().getSystemService("input_method");

                            localInputMethodManager.restartInput(this.sheetView);
                        }
                    }
                }
                else if (!this.sheetView.isReadOnly())
                {
                    // With neither of the two low select-flag bits set, a tap inside the selection
                    // only gives focus back to the view.
                    if ((this.selectBorder.getSelectFlags() & 0x3) == 0) {
                        this.sheetView.setGainFocus(true);
                    }
                    else if ((paramMotionEvent.getSource() == 8194) &&
                            (SystemConfig.DESK) &&
                            (!SystemConfig.MINI_PAD)) {
                        handleSelectionTap(arrayOfCellRange, i, 1);
                    }
                    else
                    {
                        CellRange localCellRange = this.selectBorder.buildRange(this.row, this.column, this.row, this.column);

                        int m = this.sheetView.getInputMode();

                        // Inside a one-cell selection the tap opens the cell menu. In any other
                        // input mode than 2, the selection collapses to the tapped cell. In input
                        // mode 2 the active cell's hyperlink menu opens, or its cell menu when it
                        // has no link.
                        if ((arrayOfCellRange[0].getRowCount() == 1) &&
                                (arrayOfCellRange[0].getColumnCount() == 1))
                        {
                            showCellMenu(i, this.row, this.column, localCellRange);
                        }
                        else if (m != 2)
                        {
                            this.sheetView.setGainFocus(false);
                            this.selectBorder.select(localCellRange, 0);
                        }
                        else if ((this.sheetView.getActiveSheet().getHyperlink(this.sheetView.getActiveRow(), this.sheetView.getActiveColumn()) != null) && (!this.sheetView.isPickingRange()))
                        {
                            showHyperlinkMenu(i, this.sheetView.getActiveRow(), this.sheetView.getActiveColumn());
                        }
                        else
                        {
                            showCellMenu(i, this.sheetView.getActiveRow(), this.sheetView.getActiveColumn(), localCellRange);
                        }
                    }
                }
            }
            // The found range is dropped after every tap handled in this state, so the next
            // gesture has to find it again.
            this.selectedRange = null;
        }

        try
        {
            // A hyperlink on the tapped cell shows the hyperlink menu. Because showHyperlinkMenu
            // closes any open menu first, this replaces a cell menu opened above. Exceptions from
            // this step are printed and the tap is still consumed.
            if ((this.sheetView.getActiveSheet().getHyperlink(this.row, this.column) != null) && (!this.sheetView.isPickingRange()))
            {
                showHyperlinkMenu(i, this.row, this.column);
            }
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }

        return true;
    }

    /**
     * Routes delayed messages: what 1 runs the press work and what 2 runs the menu check, both
     * with the event in obj and the point in arg1 and arg2. Any other code throws.
     */
    private class MessageHandler extends Handler {
        MessageHandler() {
        }

        @Override
        public void handleMessage(Message paramMessage) {
            switch (paramMessage.what) {
                case 1:
                    SheetTouchHandler.this.handleLongPress((MotionEvent) paramMessage.obj, paramMessage.arg1, paramMessage.arg2);

                    break;
                case 2:
                    SheetTouchHandler.this.handleTouchAction((MotionEvent) paramMessage.obj, paramMessage.arg1, paramMessage.arg2);

                    break;
                default:
                    throw new RuntimeException("Unknown message " + paramMessage);
            }
        }
    }

    /**
     * Drops the view, selection border, menu, handler, found range and most button references. The
     * edit, fill, comment and brush button fields keep their views.
     */
    @Override
    public void dispose()
    {
        this.sheetView = null;
        this.selectBorder = null;
        this.copyPasteDialog = null;
        this.cutButton = null;
        this.copyButton = null;
        this.pasteButton = null;
        this.clearButton = null;
        this.messageHandler = null;

        this.selectedRange = null;

        this.hyperlinkOpenButton = null;
        this.hyperlinkEditButton = null;
        this.hyperlinkDeleteButton = null;
    }

    /**
     * Read from ViewConfiguration when the class loads. The menu message waits for TAP_TIMEOUT
     * plus LONG_PRESS_TIMEOUT after the down time.
     */
    public static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
}
