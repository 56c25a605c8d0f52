package emo.ss.embed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.android.a.a.e.w;
import com.syrotro.office.base.R;

import emo.book.model.CellAttribute;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.book.model.Sheet;
import emo.book.model.SheetChangeListener;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.graphics.core.RenderHelper;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.ThreadWorker;
import emo.simpletext.control.TextDocumentListener;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionEvent;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.explain.DataValidator;
import emo.ss.data.validation.ValidationPanel;
import emo.ss.filter2.SelectionGesture;
import emo.ss.host.bridge.AndroidSheetDataBridge;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.model.CellContentUtil;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.event.SelectRangeListener;
import emo.ss.formula.FormulaUtil;
import emo.sheet.data.Formula;
import emo.ss1.sparse.CellIterator;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener, View.OnHoverListener,
        View.OnKeyListener, View.OnTouchListener, com.android.a.a.e.w, Disposable, EventHandler, PivotModel,
        SheetChangeListener, IndexListener, FunctionHandler, TextDocumentListener, SelectionListener, Runnable {
    static final int MESSAGE_HYPERLINK = 1;
    static final int MESSAGE_SCROLL = 2;
    static final int MESSAGE_UPDATE = 12345;
    private RenderHelper renderHelper;
    private Handler dialogHandler;
    private float scaleFactor;
    private int statusFlags;
    private int[] columnCache;
    private int cachedRow;
    private int cachedColumn;
    private AutoShapeManager autoShapeManager;
    private CellAttribute currentCell;
    private Sheet referenceSheet;
    private int[] formulaSelectSheets;
    private int activeSheetIndex2;
    private boolean ignoreInput;
    protected ValidationPanel validationPanel;
    private ScaleCacheSS scaleCache;
    private int pendingScrollY;
    /**
     * This task can run on any thread. It posts MESSAGE_UPDATE with TRUE to the worker and does
     * nothing while the app is missing or being disposed.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp instance = MainApp.getInstance();
            if (instance == null)
                return;
            if (instance.willDispose())
                return;
            // The field is read once into a local, so the null check and the use see the same
            // worker.
            ThreadWorker worker = SheetView.this.worker;
            if (worker != null)
                worker.getHandler().obtainMessage(MESSAGE_UPDATE, Boolean.TRUE).sendToTarget();
        }
    };
    protected boolean suspended = false;
    private Lock mLock = new ReentrantLock();
    private int[] anchorOffsets;
    private Workbook workbook;
    private int activeSheetIndex;
    private Sheet activeSheet;
    private int containerType;
    private ObjectLayout sheetModel;
    private float[] cachedSizes;
    private SelectionBox cellEditorState;
    private CellSelector cellCursor;
    private SelectionManager selectRange;
    private SheetTouchHandler scrollController;
    private SheetTabBar tabBar;
    private FloatView chartLayer;
    private SplitBar hSplitDivider;
    private SplitBar vSplitDivider;
    private SelectionGesture listView;

    /**
     * The pending scroll is clamped, applied and zeroed under the view's monitor. The redraw
     * itself runs outside the lock, and the deltas are cleared again under the lock afterwards.
     */
    class RefreshCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what != MESSAGE_UPDATE) {
                return false;
            } else {
                synchronized (SheetView.this) {
                    dataChanged = true;
                    scrollDeltaX = scrollController.clampScrollX(pendingScrollX);
                    scrollDeltaY = scrollController.clampScrollY(pendingScrollY);
                    scrollController.scrollBy(scrollDeltaX, scrollDeltaY);
                    pendingScrollX = 0;
                    pendingScrollY = 0;
                }
                boolean flag = false;
                // A message without obj redraws with flag false.
                if (message.obj != null)
                    flag = ((Boolean) message.obj).booleanValue();
                redrawAsync(flag);
                synchronized (SheetView.this) {
                    scrollDeltaX = 0;
                    scrollDeltaY = 0;
                    resetScrollState();
                }
                dataChanged = true;
                postInvalidate();
                return true;
            }
        }
    }

    /**
     * MESSAGE_HYPERLINK and MESSAGE_SCROLL must carry an Integer in obj; any other what throws.
     */
    private class MessageHandler extends Handler {
        MessageHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case MESSAGE_HYPERLINK:
                showHyperlinkMenu(((Integer) message.obj).intValue(), message.arg1, message.arg2);
                break;
            case MESSAGE_SCROLL:
                scrollToCell(((Integer) message.obj).intValue(), message.arg1, message.arg2);
                break;
            default:
                throw new RuntimeException("Unknown message " + message);
            }
        }
    }

    @Override
    public void onSelectionChanged(SelectionEvent event) {
        if (this.activeSheet.isLocked()) {
            MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            return;
        }
        // A protected sheet ignores selection changes unless protection option bit 2 is set.
        if (this.activeSheet.isProtected() && (this.activeSheet.getProtectionOptions() & 2) == 0) {
            return;
        }
        if (((AndroidSheetDataBridge) this.activeSheet.getDataBridge()).isBusy()) {
            return;
        }
        // -17, -5 and -9 are the two's complements ~16, ~4 and ~8, matching the bits tested just
        // before.
        if (!hasInputFlag(8) && hasInputFlag(16)) {
            setInputFlag(-17);
        }
        if (!hasInputFlag(4)) {
            this.cellCursor.resetAnchor();
        }
        setInputFlag(-5);
        setInputFlag(-9);

        int mode = event.getMode();
        // [0..3]: previous selection rectangle (x, y, width, height), [4..7]: new one
        int[] coords = event.getRangeCoords();
        int activeRow = this.cellCursor.getSelectRow();
        int activeColumn = this.cellCursor.getSelectColumn();
        int lastRow = this.activeSheet.getLastRow();
        int lastColumn = this.activeSheet.getLastColumn();
        int[] selectedSheets = this.tabBar.getSheetsModel().getSelectedIndices();
        Vector ranges = event.getRanges();
        // Mode bits handled below: 2 updates ranges, 1 updates the active cell, 4 re-stores the
        // selection, and 8 refreshes dependent views. With bit 8 set and bit 2 clear, the method
        // returns before the partial repaint.
        int rangeChanged = mode & 2;

        if (rangeChanged != 0) {
            if (this.cellEditorState != null && !getSsMainControl().isViewOnly()) {
                this.cellEditorState.setAllSelected(this.cellCursor.isAllSelected());
            }

            this.activeSheet.setActiveCell(this.activeSheetIndex, activeRow, activeColumn);
            CellRange[] cellRanges = this.cellCursor.getRanges();
            if (cellRanges.length <= 0) {
                return;
            }

            this.activeSheet.setSelection(ranges, this.activeSheetIndex, false);

            if (selectedSheets.length != 1 && !getSsMainControl().isViewOnly()) {
                for (int index = selectedSheets.length - 1; index >= 0; index--) {
                    Sheet sheet = this.workbook.getSheet(selectedSheets[index]);
                    if (sheet != this.activeSheet) {
                        sheet.setActiveCell(this.activeSheetIndex, activeRow, activeColumn);
                        // Each other selected sheet gets its own deep copy, because the ranges are
                        // grown in place to cover that sheet's merges. Growing the shared vector
                        // would change the active sheet's selection too.
                        Vector sheetRanges = (Vector) CellTextUtil.deepCopy(ranges);
                        Vector<CellRange> mergedRanges = sheet.getMergedRanges();
                        // grow each range so that it covers the merged areas it touches on this sheet
                        if (mergedRanges != null) {
                            for (CellRange range : (Vector<CellRange>) sheetRanges) {
                                for (CellRange merged : mergedRanges) {
                                    if (merged.intersects(range)) {
                                        CellRange union = merged.union(range);
                                        range.set(union.getStartRow(), union.getStartColumn(), union.getEndRow(),
                                                union.getEndColumn());
                                    }
                                }
                            }
                        }
                        sheet.setSelection(sheetRanges, this.activeSheetIndex, false);
                    }
                }
            }

            if ((hasMode(256) || (mode & 8) == 0) && MainApp.getInstance().getMainControl().formulaBar != null
                    && !getSsMainControl().isViewOnly()) {
                CellRange lastRange = cellRanges[cellRanges.length - 1];
                int rowCount = lastRange.getRowCount();
                int columnCount = lastRange.getColumnCount();
                if (rowCount == 1 && columnCount == 1 || FormulaUtil.isMergedRange(this.activeSheet, lastRange)) {
                    MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(1);
                    MainApp.getInstance().getMainControl().formulaBar.getExtend();
                } else {
                    // 1: every row of the sheet is selected, 2: every column of the sheet is selected
                    int fullFlags = (columnCount == 16384 ? 2 : 0) | (rowCount == 1048576 ? 1 : 0);
                    String rowSuffix = String.valueOf('R');
                    String address;
                    switch (fullFlags) {
                    case 0:
                    case 3: {
                        StringBuilder sb = new StringBuilder();
                        sb.append(rowCount);
                        sb.append(rowSuffix);
                        sb.append(" x ");
                        sb.append(columnCount);
                        sb.append("C");
                        address = sb.toString();
                        break;
                    }
                    case 1: {
                        StringBuilder sb = new StringBuilder();
                        sb.append(columnCount);
                        sb.append("C");
                        address = sb.toString();
                        break;
                    }
                    case 2: {
                        StringBuilder sb = new StringBuilder();
                        sb.append(rowCount);
                        sb.append(rowSuffix);
                        address = sb.toString();
                        break;
                    }
                    default:
                        address = "";
                    }
                    MainApp.getInstance().getMainControl().formulaBar.setAddress(address);
                }
            }

            // By Java precedence this reads (active table and edit mode not 0) or a pending
            // action.
            if (MainApp.getInstance().getActiveTable() == this && getSsMainControl().getEditMode() != 0
                    || getSsMainControl().getPendingAction() != -1) {
                getSsMainControl().applySelection(ranges, this.activeSheet);
            }

            if (MainApp.getInstance().getMainControl().getSsMainControl().isReferenceMode()) {
                updateHorizontalSplit();
                updateVerticalSplit();
            } else {
                DataValidator.onRangeSelected(this);
            }
        }

        if ((mode & 1) != 0) {
            this.activeSheet.setActiveCell(this.activeSheetIndex, activeRow, activeColumn);
            notifyErrorCheck(activeRow, activeColumn);

            if (selectedSheets.length != 1 && !getSsMainControl().isViewOnly()) {
                for (int index = selectedSheets.length - 1; index >= 0; index--) {
                    Sheet sheet = this.workbook.getSheet(selectedSheets[index]);
                    if (sheet != this.activeSheet) {
                        sheet.setActiveCell(this.activeSheetIndex, activeRow, activeColumn);
                    }
                }
            }

            this.updateSelectionState();
            if (!getSsMainControl().isViewOnly() && MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            }

            DataValidator.onActiveCellChanged(this);
            SelectionGesture listView = this.listView;
            if (listView != null) {
                listView.update(coords);
            }
        }

        if ((mode & 4) != 0) {
            this.activeSheet.setSelection(ranges, this.activeSheetIndex, false);
            if (MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            }
        }

        if ((8 & mode) != 0) {
            if (!isEditing()) {
                updateSelectionState();
            }

            if (MainApp.getInstance().getMainControl().formulaBar != null && !getSsMainControl().isViewOnly()
                    && !hasMode(256)) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            }

            SelectionGesture listView = this.listView;
            if (listView != null) {
                listView.update(coords);
            }

            FormulaUtil.refreshSelection(this.activeSheet);
            this.chartLayer.notifyChange("CELL_SELECTION", this.cellCursor.getRanges());

            int newX = coords[4];
            int newY = coords[5];
            int newWidth = coords[6];
            int newHeight = coords[7];
            int oldX = coords[0];
            int oldY = coords[1];
            int oldWidth = coords[2];
            int oldHeight = coords[3];
            // A change of x counts only when the new x is not -1; any change of y, width or height
            // marks the sheet with state 128.
            if (newX != oldX && newX != -1 || newY != oldY || newWidth != oldWidth || newHeight != oldHeight) {
                this.activeSheet.addState(128);
            }

            if (rangeChanged == 0) {
                return;
            }
        }

        syncSelection();
        // A full repaint replaces the partial one when status bit 1 is set, or when formulas are
        // shown and the active or last cell holds a formula.
        if (!getSsMainControl().isReferenceMode() && coords != null && coords.length > 0) {
            if ((this.statusFlags & 1) != 0) {
                repaintAll();
                return;
            }

            if (this.activeSheet.isShowFormulas()
                    && (this.activeSheet.getCellValue(activeRow, activeColumn) instanceof Formula
                    || this.activeSheet.getCellValue(lastRow, lastColumn) instanceof Formula)) {
                repaintAll();
                return;
            }

            // repaint only the area between the old and the new selection, with a 15 pixel margin
            int newLeft = coords[4];
            int newX = newLeft - (newLeft < getSplitX() ? getSplitOffsetX() : getOffsetX());
            if (newX != -1) {
                int regionId = getActiveRegionViewID();
                int newTop = coords[5];
                int newY = newTop - (newTop < getSplitY() ? getSplitOffsetY() : getOffsetY());
                int newWidth = coords[6];
                int newHeight = coords[7];
                int oldLeft = coords[0];
                int oldX = oldLeft - (oldLeft < getSplitX() ? getSplitOffsetX() : getOffsetX());
                int width;
                int height;
                if (oldX != -1) {
                    int oldTop = coords[1];
                    int oldY = oldTop - (oldTop < getSplitY() ? getSplitOffsetY() : getOffsetY());
                    int oldWidth = coords[2];
                    int oldHeight = coords[3];
                    if (CellTextUtil.rectsIntersect(oldY, oldX, oldHeight, oldWidth, newY, newX, newHeight,
                            newWidth)) {
                        if (oldX == newX && oldWidth == newWidth) {
                            if (oldY != newY) {
                                // The two rectangles share a bottom edge, so only the band between
                                // their tops is repainted. For example, old y=100 h=40 and new
                                // y=80 h=60 give top 80 and diff 20, which repaints y=65 with
                                // height 50.
                                if (oldY + oldHeight == newY + newHeight) {
                                    int top = newY >= oldY ? oldY : newY;
                                    int diff = Math.abs(newHeight - oldHeight);
                                    newX -= 15;
                                    newY = top - 15;
                                    width = newWidth + 30;
                                    height = diff + 30;
                                } else {
                                    int[] union = CellTextUtil.unionRect(oldX, oldY, oldWidth, oldHeight, newX, newY,
                                            newWidth, newHeight);
                                    newX = union[0] - 15;
                                    newY = union[1] - 15;
                                    width = union[2] + 30;
                                    height = union[3] + 30;
                                }
                            } else {
                                // The two rectangles share a top edge, so only the band between
                                // their bottoms is repainted. For example, old y=100 h=40 and new
                                // h=60 give bottom 140, which repaints y=125 with height 50.
                                int bottom = newHeight > oldHeight ? oldY + oldHeight : newY + newHeight;
                                int diff = Math.abs(newHeight - oldHeight);
                                if (diff != 0) {
                                    // When the old rectangle starts at y=0, a 30-pixel strip along
                                    // the top edge is also repainted.
                                    if (oldY == 0) {
                                        formatCellText(regionId, newX - 15, 0, newWidth + 30, 30, (byte) 0);
                                    }
                                    newX -= 15;
                                    newY = bottom - 15;
                                    width = newWidth + 30;
                                    height = diff + 30;
                                } else {
                                    newY -= 15;
                                    width = newWidth + 30;
                                    height = newHeight + 30;
                                    newX -= 15;
                                }
                            }
                        } else if (oldY == newY && oldHeight == newHeight) {
                            if (oldX == newX) {
                                if (oldX == 0) {
                                    formatCellText(regionId, 0, newY - 15, 31, newHeight + 30, (byte) 0);
                                }
                                // The two rectangles share their left edge and height, so only the
                                // strip between their right edges is repainted.
                                int right = newWidth > oldWidth ? oldX + oldWidth : newX + newWidth;
                                int diff = Math.abs(newWidth - oldWidth);
                                newX = right - 15;
                                newY -= 15;
                                width = diff + 30;
                                height = newHeight + 30;
                            } else if (oldX + oldWidth != newX + newWidth) {
                                int[] union = CellTextUtil.unionRect(oldX, oldY, oldWidth, oldHeight, newX, newY,
                                        newWidth, newHeight);
                                newX = union[0] - 15;
                                newY = union[1] - 15;
                                width = union[2] + 30;
                                height = union[3] + 30;
                            } else {
                                int left = newX < oldX ? newX : oldX;
                                int diff = Math.abs(newWidth - oldWidth);
                                newX = left - 15;
                                newY -= 15;
                                width = diff + 30;
                                height = newHeight + 30;
                            }
                        } else if (!CellTextUtil.isInside(oldX, oldY, oldWidth, oldHeight, newX, newY, newWidth,
                                newHeight)) {
                            if (CellTextUtil.isInside(newX, newY, newWidth, newHeight, oldX, oldY, oldWidth,
                                    oldHeight)) {
                                newX = oldX - 15;
                                newY = oldY - 15;
                                width = oldWidth + 30;
                                height = oldHeight + 30;
                            } else {
                                int[] union = CellTextUtil.unionRect(oldX, oldY, oldWidth, oldHeight, newX, newY,
                                        newWidth, newHeight);
                                newX = union[0] - 15;
                                newY = union[1] - 15;
                                width = union[2] + 30;
                                height = union[3] + 30;
                            }
                        } else {
                            newX -= 15;
                            width = newWidth + 30;
                            height = newHeight + 30;
                            newY -= 15;
                        }
                    } else if (oldX == newX && oldWidth == newWidth) {
                        oldWidth += 30;
                        oldHeight += 30;
                        formatCellText(regionId, oldX - 15, oldY - 15, oldWidth, oldHeight, (byte) 3);
                        newX -= 15;
                        newY -= 15;
                        width = newWidth + 30;
                        height = newHeight + 30;
                    } else {
                        oldHeight += 30;
                        formatCellText(regionId, oldX - 15, oldY - 15, oldWidth + 30, oldHeight, (byte) 3);
                        newX -= 15;
                        newY -= 15;
                        width = newWidth + 30;
                        height = newHeight + 30;
                    }
                } else {
                    newX -= 15;
                    newY -= 15;
                    width = newWidth + 30;
                    height = newHeight + 30;
                }
                formatCellText(regionId, newX, newY, width, height, (byte) 3);
            } else {
                int oldLeft = coords[0];
                int oldX = oldLeft - (oldLeft < getSplitX() ? getSplitOffsetX() : getOffsetX());
                if (oldX != -1) {
                    int regionId = getActiveRegionViewID();
                    int oldTop = coords[1];
                    int oldY = oldTop - (oldTop < getSplitY() ? getSplitOffsetY() : getOffsetY());
                    int oldWidth = coords[2];
                    int oldHeight = coords[3];
                    if (this.cellCursor.isAllSelected()) {
                        this.getCorner().refresh();
                    }
                    formatCellText(regionId, oldX - 15, oldY - 15, oldWidth + 30, oldHeight + 30, (byte) 3);
                }
            }
        }
    }

    public void setRangeListener(SelectRangeListener listener) {
        this.selectRange.addRangeListener(listener);
    }

    @Override
    public void onIndexChanged(Object source, int mode) {
        if (source == null)
            return;

        if (this == source) {
            boolean selected;
            if (this.containerType == 0) {
                setSelectSheets(tabBar.getOldSelect());
                int sheetIndex = this.workbook.getSheetIndex(this.activeSheetIndex2);
                tabBar.setVisibleSheet(sheetIndex);
                selected = tabBar.selectSheet(sheetIndex, false, true, false);
                this.activeSheet = this.workbook.getSheet(this.activeSheetIndex2);
                tabBar.refresh();
            } else {
                selected = true;
            }

            if (selected && mode == 0) {
                activate();
            } else if (mode == 1) {
                deactivate();
            }
        } else if (this.containerType == 0) {
            setSelectSheets(tabBar.getOldSelect());
            int sheetIndex = this.workbook.getSheetIndex(this.activeSheetIndex2);
            tabBar.setVisibleSheet(sheetIndex);
            tabBar.selectSheet(sheetIndex, false, false, false);
            this.activeSheet = this.workbook.getSheet(this.activeSheetIndex2);
            tabBar.refresh();
        }

        this.formulaSelectSheets = null;
        this.getSelectRange().clear();
    }

    /**
     * The lock is held for the whole runnable. Because it is reentrant, a nested runLocked on the
     * same thread does not block.
     */
    public void runLocked(final Runnable runnable) {
        this.mLock.lock();
        try {
            runnable.run();
        } finally {
            mLock.unlock();
        }
    }

    protected void insertFunction(final String name) {
        if (name != null && name.length() != 0) {
            if (isEditing() || this.selectCellAt(this.getActiveRow(), this.getActiveColumn(), true)) {
                String text = "=" + name + "()";
                // 41 is ')', so the caret lands between the parentheses. For example, "=SUM()" has
                // length 6 and ')' at 5, giving caret 5. The text always contains ')', so the -1
                // branch is never taken.
                final int lastIndexOf = text.lastIndexOf(41);
                final int caret = (lastIndexOf == -1) ? text.length() : lastIndexOf;
                ((SheetCellEditor) this.getCellEditor()).setText(text);
                ((SheetCellEditor) this.getCellEditor()).setCaretPosition(caret);
            }
        }
    }

    /**
     * The flag is OR-ed in, so a later false never clears a pending true before the redraw
     * consumes it.
     */
    public void requestRedraw(final boolean ignoreInput) {
        this.ignoreInput |= ignoreInput;
        this.postInvalidate();
    }

    /**
     * lastIndex 16383 covers 16384 entries, one per column, so cachedSizes must hold at least that
     * many. The column cache is allocated on first need. A negative columns value clears the sizes
     * only.
     */
    public void resetCaches(final boolean reloadLayout, final int columns, final int anchors) {
        final int lastIndex = 16383;
        if (reloadLayout) {
            this.sheetModel = (ObjectLayout) this.activeSheet.getLayout(this.activeSheetIndex);

            this.scaleFactor = this.sheetModel.getZoom()
                               * Math.min(this.activeSheet.getScaleX(), this.activeSheet.getScaleY());
        }
        if (columns != 0) {
            final float[] sizes = this.cachedSizes;
            for (int j = lastIndex; j >= 0; --j)
                sizes[j] = -1.0f;
            if (columns > 0 && this.activeSheet.needsColumnCache(false, -1)) {
                int[] columnCache = this.columnCache;
                if (columnCache == null) {
                    columnCache = (this.columnCache = new int[lastIndex + 1]);
                }
                for (int k = lastIndex; k >= 0; --k)
                    columnCache[k] = -1;
            }
        }
        // anchors > 0 resets every third slot from 33 down to 0, 12 slots in all, so anchorOffsets
        // needs at least 34 entries. anchors < 0 resets only slots 3, 12, 21 and 30. Both reset
        // the cached row and column.
        if (anchors > 0) {
            for (int l = 33; l >= 0; l -= 3)
                this.anchorOffsets[l] = -1;
            this.cachedColumn = -1;
            this.cachedRow = -1;
        } else if (anchors < 0) {
            this.cachedColumn = -1;
            this.cachedRow = -1;
            this.anchorOffsets[21] = (this.anchorOffsets[30] = (this.anchorOffsets[3] = (this.anchorOffsets[12] = -1)));
        }
    }

    /**
     * When merge is false, the selection is unmerged and nothing else runs. When merge is true,
     * the selection is merged, after a confirmation if the first range holds more than one
     * non-empty cell.
     */
    public void confirmAndApply(final boolean apply, final boolean merge) {
        boolean needConfirm = true;
        if (!merge) {
            this.unmergeSelection(true);
            return;
        }
        final Vector selectVector = this.getSelectVector();
        final int size = selectVector.size();
        final CellRange[] array = new CellRange[size];
        for (int j = 0; j < size; ++j) {
            array[j] = (CellRange) selectVector.get(j);
        }
        // array[0] needs at least one selected range; an empty selection vector throws here.
        final int startRow = array[0].getStartRow();
        final int endRow = array[0].getEndRow();
        final int startColumn = array[0].getStartColumn();
        final int endColumn = array[0].getEndColumn();
        CellIterator<CellAttribute> iterator = this.activeSheet.getCellIterator(startRow, startColumn, endRow,
                endColumn, true);
        // a confirmation is needed once a second non-empty cell is found
        boolean foundValue = false;
        // Only the first selected range is scanned. A confirmation is needed when a second cell
        // with a value or content is found. If the workbook is recovering, the scan goes on
        // instead, runs out of cells and skips the dialog.
        while (true) {
            if (!iterator.hasNext()) {
                needConfirm = false;
                break;
            }
            int row = iterator.getRow();
            int column = iterator.getColumn();
            if (this.activeSheet.getCellValue(row, column) == null
                    && !CellContentUtil.hasContent(this.activeSheet, row, column)) {
                continue;
            }
            if (!foundValue) {
                foundValue = true;
                continue;
            }
            if (!this.workbook.isRecovering()) {
                break;
            }
        }
        if (needConfirm) {
            // throwing from this handler ends the nested Looper.loop() below once the dialog is answered
            this.dialogHandler = new Handler() {
                @Override
                public void handleMessage(final Message message) {
                    super.handleMessage(message);
                    throw new RuntimeException();
                }
            };
            new AlertDialog.Builder(this.getContext()).setMessage(R.string.a0000_w20336)
                    .setPositiveButton(R.string.a0000_key_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            SheetView.this.mergeSelection(size, array, selectVector, apply);
                            final Message obtainMessage = SheetView.this.dialogHandler.obtainMessage();
                            SheetView.this.dialogHandler.sendMessage(obtainMessage);
                        }
                    })
                    .setNegativeButton(R.string.a0000_key_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            final Message obtainMessage = SheetView.this.dialogHandler.obtainMessage();
                            SheetView.this.dialogHandler.sendMessage(obtainMessage);
                        }
                    })
                    .create()
                    .show();

            // Looper.loop() blocks here and keeps dispatching main-thread messages until
            // dialogHandler throws after either button. The caught exception is that throw, so
            // confirmAndApply returns only after the dialog is answered.
            try {
                Looper.getMainLooper();
                Looper.loop();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        } else {
            this.mergeSelection(size, array, selectVector, apply);
        }
    }

    public void applyRange(final int[] array, final int[] array2) {
        // Applying the offsets is not kept as an edit: the modified flag is cleared right after.
        this.applyScrollOffsets(array, array2);
        this.getSsMainControl().setModified(false);
    }

    public void setSelectedRanges(final CellRange[] ranges, final boolean flag) {
        // A null or empty array clears the model's selection and adds nothing to selectRange.
        if (ranges == null || ranges.length <= 0) {
            this.sheetModel.setSelectedRanges((CellRange[]) null);
            return;
        }
        // Ranges are added to selectRange without clearing earlier ones, and the model receives
        // the same array afterwards.
        for (int i = 0; i < ranges.length; ++i) {
            this.selectRange.addRange(ranges[i].getStartRow(), ranges[i].getStartColumn(), ranges[i].getEndRow(),
                               ranges[i].getEndColumn(), flag);
        }
        this.sheetModel.setSelectedRanges(ranges);
    }

}
