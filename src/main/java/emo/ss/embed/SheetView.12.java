package emo.ss.embed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;

import com.android.a.a.e.w;
import com.syrotro.office.base.R;
import com.syrotro.utils.ToastUtil;

import emo.editor.control.ViewController;
import emo.book.model.BaseTableView;
import emo.book.model.CellAttribute;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.api.model.ViewRegistry;
import emo.book.model.Workbook;
import emo.doc.model.DocumentEvent;
import emo.commonkit.font.CanvasGraphics;
import emo.display.base.Dimensions;
import app.doors.CellRange;
import emo.ebeans.Colors;
import emo.ss.model.RangeRef;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.ThreadWorker;
import emo.main.YozoApplication;
import emo.resource.strings.undo.UndoNames;
import emo.shape.ShapeDrawView;
import app.shape.edit.CellChange;
import emo.simpletext.control.STWord;
import emo.simpletext.model.UndoEditManager;
import emo.ss.beans.audit.AuditingTracer;
import emo.ss.beans.edit.EditStateNotifier;
import emo.ss.beans.selection.CellCursor;
import emo.ss.beans.selection.SelectionRange;
import emo.ss.beans.split.SplitDivider;
import emo.ss.explain.CellGrid;
import emo.ss.model.event.CellListener;
import emo.ss.model.data.DrawRange;
import emo.ss.model.view.SheetViewModel;
import emo.ss.protect.ProtectHelper;
import emo.ss.render.cells.CellAreaPainter;
import emo.ss.render.paint.CellRenderer;
import emo.ss.shape.control.ShapeMediator;
import emo.ss.shape.control.SheetShapeView;
import java.util.Vector;

public class SheetView extends AbsoluteLayout implements View.OnTouchListener, app.doors.Disposable, IndexListener, emo.simpletext.control.TextDocumentListener, FunctionHandler, emo.ss.beans.selection.SelectionListener, EventHandler, ViewRegistry, w, PivotModel, View.OnFocusChangeListener, Runnable, View.OnHoverListener, View.OnKeyListener {

    private static SparseIntArray indexCache;
    public Drawable background;
    private CellChange activeMediator;
    private ViewController activeView;
    private BaseTableView activeSheet;// 当前活动表格
    private int activeSheetIndex;
    private Workbook workbook;// 工作簿
    private SheetViewModel sheetModel;// 表格视图模型，保存选择区域
    private EditStateNotifier cellEditorState;
    private CellCursor cellCursor;
    private SelectionRange selectRange;
    private SheetTouchHandler scrollController;
    private AuditingTracer auditingListener;
    private SheetLayout chartHost;
    private SheetEventHandler chartLayer;
    private SplitDivider vSplitDivider;
    private Scroller scroller2;
    private int lastScrollX;
    private int lastScrollY;
    private UndoEditManager document;
    private int[] anchorOffsets;
    private CellRenderer cellRenderer;
    private SheetShapeView borderDrawer;
    private int statusFlags;
    private float baseZoom;
    private ScaleCacheSS scaleCache;
    private boolean hasFrozenTop;
    private boolean hasBottomPane;
    private boolean bottomEdgeVisible;
    private boolean dragging;
    private ShapeMediator mediator;
    private long lastRedrawTime;
    private Handler uiHandler;
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp app = MainApp.getInstance();
            if (app != null && !app.willDispose()) {
                // Nothing is queued once the app is disposing. Boolean.TRUE marks this refresh as
                // forced.
                ThreadWorker worker = SheetView.this.worker;
                if (worker != null) {
                    worker.getHandler().obtainMessage(12345, Boolean.TRUE).sendToTarget();
                }
            }
        }
    };
    private CellAttribute cellAttribute;
    private ThreadWorker worker;
    protected CellGrid cellGrid;
    private int pendingScrollY;
    private int pendingScrollX;
    private boolean enabled = false;
    private int mouseInt = -1;
    private boolean hyperlinkStatus;
    protected Window hostWindow;
    private Runnable editorRefresher = new Runnable() {
        @Override
        public void run() {
            updateCellEditor();
        }
    };
    private int mPendingColumn;
    private int pendingRow;

    public boolean drawRegion(Canvas canvas, Rect r) {
        try {
            int startRow = this.getRowAt(r.top);
            int startColumn = this.getColumnAt(r.left);
            int endRow = this.getRowAt(r.bottom);
            int endColumn = this.getColumnAt(r.right);
            // Any edge outside the grid, or an empty or inverted rectangle, draws nothing.
            if (startRow < 0 || startColumn < 0 || endRow < 0 || endColumn < 0 || r.right <= r.left || r.bottom <= r.top) {
                return false;
            }
            DrawRange range = new DrawRange(this.getActiveSheet().getSheetData(), startRow, startColumn, endRow, endColumn);
            range.setShowHeaders(false);
            range.setBookName(this.getModel().getBookName());
            range.setPrinting(true);
            range.setDrawBorders(true);

            // 绘制背景和表格内容
            CanvasGraphics c2dWrapper = CanvasGraphics.create(getContext(), canvas);
            if (c2dWrapper != null) {
                // startX is the offset of r.left inside startColumn. Example: columns 0 and 1 are
                // 64 px wide, r.left is 150 and startColumn is 2, so startX is 150 - 128 = 22. The
                // translate then starts painting 22 px into that column.
                int startX = r.left - (startColumn > 0 ? this.getColumnsWidth(0, startColumn - 1) : 0);
                int startY = r.top - (startRow > 0 ? this.getRowsHeight(0, startRow - 1) : 0);
                int width = startX + r.width();
                int height = startY + r.height();

                // 1. 绘制单元格背景（使用范围裁剪）
                c2dWrapper.saveCanvas();
                c2dWrapper.translate(-startX, -startY);
                c2dWrapper.clipRect(startX, startY, width, height);
                c2dWrapper.setColor(Colors.SHEET_BACKGROUND);
                c2dWrapper.fillRect(0, 0, width, height);
                CellAreaPainter.paint(this.getModel(), c2dWrapper, 0, 0, width, height, range, true, this.getZoom(), this.getZoom(), 0);
                c2dWrapper.restoreCanvas();

                // 2. 绘制图形/形状
                c2dWrapper.saveCanvas();
                c2dWrapper.translate(-r.left, -r.top);
                c2dWrapper.clipRect(r.left, r.top, r.right, r.bottom);
                this.activeMediator = MainApp.getInstance().getActiveMediator();
                // The active mediator's view must be both a SheetShapeView and a ShapeDrawView.
                // Any other view throws, and the catch returns false.
                this.activeView = this.activeMediator.getView();
                ((SheetShapeView) this.activeView).setDrawObject(false);
                ((ShapeDrawView) this.activeView).setForPdf(true);
                ((ShapeDrawView) this.activeView).draw(canvas);

                // 绘制表格自身的装饰
                if (this.getActiveSheet().needsOverlay()) {
                    this.draw(canvas);
                }

                c2dWrapper.restoreCanvas();
                ((ShapeDrawView) this.activeView).setForPdf(false);
            }

            return ((SheetShapeView) activeView).hasObjects();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected boolean dispatchSheetTouch(MotionEvent ev) {
        // Bit 0x1000 is set together with bit 2 by applyWindowFlag key 39, so while that flag is
        // on, touches are not taken.
        if ((this.statusFlags & 0x1000) != 0 || (this.statusFlags & 4) != 0) {
            return false;
        }
        int x = (int)ev.getX();
        int y = (int)ev.getY();
        // In right-to-left layout x is mirrored before the cell-area test. Once a drag has begun,
        // touches are taken even outside the cells.
        boolean overCellArea = this.isOverCellArea(this.isRtl() ? this.getWidth() - x : x, y);
        if (overCellArea || this.dragging) {
            return true;
        }
        return false;
    }

    public int[] getScrollState(int[] r) {
        // A passed array is reused and must hold at least four entries: pending x, pending y,
        // column, row.
        if (r == null) {
            r = new int[4];
        }
        r[0] = this.pendingScrollX;
        r[1] = this.pendingScrollY;
        r[2] = this.mPendingColumn;
        r[3] = this.pendingRow;
        return r;
    }

    public int[] toggleSheetsZoom(int[] sheetIndexes, int mode) {
        int sheets = 0;
        int[] changed = new int[sheetIndexes.length];
        int index = this.workbook.getSheetIndex(this.activeSheet);
        this.workbook.getPasteManager().dispose();
        int count = 0;
        if (sheetIndexes.length >= 1) {
            // Indexes are walked from last to first, so the result lists changed sheets in reverse
            // order. Null and hidden sheets are skipped. Mode 0 leaves page layout and mode 1
            // enters it; any other mode changes nothing.
            for (int i = 0; i < sheetIndexes.length; ++i) {
                BaseTableView sheet = this.workbook.getSheet(sheetIndexes[sheetIndexes.length - i - 1]);
                if (sheet == null || sheet.isHidden()) continue;
                boolean hasView = sheet.isPageLayout(this.activeSheetIndex);
                float zoom = sheet.getZoom(this.activeSheetIndex);
                float newZoom = 1.0f;
                // 切换编辑器视图
                if (mode == 0 && hasView) {
                    sheet.setPageLayout(false, this.activeSheetIndex);
                    sheet.setModified(true);
                    newZoom = sheet.getNormalZoom(this.activeSheetIndex);
                    ++sheets;
                } else if (mode == 1 && !hasView) {
                    sheet.setPageLayout(true, this.activeSheetIndex);
                    sheet.setModified(true);
                    newZoom = sheet.getPageZoom(this.activeSheetIndex);
                    ++sheets;
                }
                if (sheets != 0) {
                    this.showCell(this.cellCursor.getRow(), this.cellCursor.getColumn());
                    changed[count++] = sheetIndexes[sheetIndexes.length - i - 1];
                    // Zooms are compared as whole percents. Example: 1.004 and 1.0 both give 100,
                    // so the zoom is left alone.
                    if ((int)(zoom * 100.0f) != (int)(100.0f * newZoom)) {
                        if (sheetIndexes[sheetIndexes.length - i - 1] == index) {
                            this.setShapeZoom(newZoom);
                        }
                        sheet.setZoom(newZoom, this.activeSheetIndex);
                        this.setShapeZoom(newZoom);
                    }
                    sheets = 0;
                }
            }
        }
        // The full buffer is returned only when every sheet changed, and this includes an empty
        // input. Otherwise it is trimmed to count.
        if (count == sheetIndexes.length) {
            return changed;
        }
        int[] result = new int[count];
        System.arraycopy(changed, 0, result, 0, count);
        return result;
    }

    public void hideKeyboardIfShown() {
        if (this.isEditing() || MainApp.getInstance().isShowSoftInput()) {
            this.stopCellEditing();
            MainApp.getInstance().hideSoftInput();
        }
    }

    public void onPause() {
        if (MainApp.getInstance().getActiveTable() != this) {
            return;
        }
        // Only the active table is deactivated. Chart dismissal also needs a workbook.
        this.deactivate();

        if (this.workbook == null) {
            return;
        }
        if (this.chartLayer != null) {
            this.chartLayer.dismiss();
        }
    }

    public boolean isUpdateLocked() {
        return this.hyperlinkStatus;
    }

    public boolean hasPendingSelection() {
        return this.hasBottomPane || this.hasFrozenTop || this.bottomEdgeVisible;
    }

    public int computeColumnPixel(int viewId, int column, boolean includeOffset) {
        int offset = 0;
        if (column < 0) {
            return 0;
        }
        // 16384 is one past the last column index 16383, so at most the right edge of the last
        // column is returned.
        if (column > 16384) {
            column = 16384;
        }
        int slot;
        if (includeOffset) {
            if (viewId == 1 || viewId == 3) {
                slot = this.getSplitX();
                if ((3 & this.sheetModel.getSplitMode()) != 0) {
                    slot += Dimensions.SPLIT_BAR_WIDTH;
                }
            } else {
                slot = this.getViewX();
            }
        } else {
            slot = this.getRegionX(viewId);
        }
        int firstColumn = this.getFirstColumn(viewId);
        // Even view ids keep their column cache in slots 24 and 25, odd ones in 33 and 34. Each
        // pair is column number, then pixel offset from the first visible column.
        int cacheIndex = (viewId & 1) == 0 ? 24 : 33;
        // 缓存的列号及其偏移量，离目标列更近时从缓存处开始累加
        int cachedColumn = this.anchorOffsets[cacheIndex];
        // Start from the cached column only when the target is at least halfway from the first
        // column to it; (column << 1) >= cached + first means exactly that. Example: first 10,
        // cached 50, target 40 gives 80 >= 60, so widths of 40..49 are subtracted from the cached
        // offset; target 20 gives 40 < 60, so widths are summed from column 10.
        if (cachedColumn >= firstColumn && (column << 1) >= cachedColumn + firstColumn) {
            offset = this.anchorOffsets[cacheIndex + 1];
        } else {
            cachedColumn = firstColumn;
        }
        if (column > cachedColumn) {
            offset += this.activeSheet.getColumnsWidth(cachedColumn, column - 1, this.baseZoom);
        } else if (column < cachedColumn) {
            offset -= this.activeSheet.getColumnsWidth(column, cachedColumn - 1, this.baseZoom);
        }
        // The cache moves only to a column past the first one, so the next lookup near here starts
        // from it.
        if (column > firstColumn && column != cachedColumn) {
            this.anchorOffsets[cacheIndex] = column;
            this.anchorOffsets[cacheIndex + 1] = offset;
        }
        return slot + offset;
    }

    public int computeRowPixel(int row, boolean includeOffset) {
        int top;
        if ((row & 1) == 0) {
            top = 21;
        } else {
            top = 30;
        }
        // Here the argument is used as a region id: its low bit picks cache block 21 or 30. A
        // non-negative first entry means the block is filled; +1 holds the pixel with offset and
        // +2 the raw pixel.
        if (this.anchorOffsets[top] >= 0) {
            return this.anchorOffsets[top + (includeOffset ? 1 : 2)];
        }
        int splitX = this.getSplitX();
        int loX = this.sheetModel.getHeaderWidth();
        int hiX = this.sheetModel.getFrozenWidth();
        int hiMax = loX + hiX;
        // The split position never goes past the end of the header plus the frozen width.
        if (splitX >= hiMax) {
            splitX = hiMax;
        }
        int pixel;
        if ((row & 1) == 0) {
            pixel = this.getRegionX(row) + (splitX != 0 ? splitX - loX : hiX);
        } else {
            int splitEnd = (this.sheetModel.getSplitMode() & 3) != 0 ? splitX + Dimensions.SPLIT_BAR_WIDTH : splitX;
            pixel = this.getRegionX(row) + loX + hiX - splitEnd;
        }
        this.anchorOffsets[top + 2] = pixel;
        // Only the low 14 bits of the result are kept as a column. When bit 30 is set, slot +1
        // keeps its previous value and only slots +0 and +2 change.
        int fi = this.findCellAt(row | 32 | 16, pixel - 1, false);
        this.anchorOffsets[top] = fi & 16383;
        if ((fi & 1073741824) == 0) {
            this.anchorOffsets[top + 1] = pixel;
        }
        return includeOffset ? this.anchorOffsets[top + 1] : pixel;
    }

    public void clampScrollX(int x) {
        this.workbook.removeBookViewModel(x);
        this.activeSheetIndex = this.workbook.getActiveViewID();
    }

    public void setUndoEnabled(final boolean enabled) {
        this.setUndoEnabled(enabled, true);
    }

    public void startAuditing(final int[] depTypes) {
        // The tracer is created and registered with the workbook only once and then reused.
        if (auditingListener == null) {
            auditingListener = new AuditingTracer(this);
            workbook.addAuditingListener(auditingListener);
        }
        auditingListener.trace(depTypes);
        refreshAuditing();
    }

    public int computeRowEndPixel(int row, int height, boolean in) {
        // The second header size is subtracted only for the inner position.
        int extra = getHeaderSize(row)[1];
        return getCellPosition(row, height, in) - (in ? extra : 0);
    }

    public CellRange getCellRange(int row, int col) {
        return activeSheet.getCellArea(row, col);
    }

    public void stopScroll() {
        this.setScrolling(false);
    }

    public void selectCellRange(CellRange r, boolean notify) {
        if (r != null) {
            selectRange.select(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn(), notify);
            sheetModel.setRanges(new CellRange[]{r});
        } else {
            // A null range clears the model ranges but leaves the current selection as it is.
            sheetModel.setRanges((CellRange[]) null);
        }
    }

    public void onSheetRemoved(int index) {
        // An index with no sheet is ignored. Otherwise the selection and that sheet's stored
        // ranges for the active view are cleared.
        BaseTableView sheet = workbook.getSheet(index);
        if (sheet == null) {
            return;
        }
        selectRange.clear();
        SheetViewModel model = (SheetViewModel)sheet.getViewModel(activeSheetIndex);
        if (model != null) {
            model.setRanges((CellRange[]) null);
        }
    }

    public void onSheetProtectChanged(BaseTableView sheet) {
        if (sheet.unprotect("")) {
            ProtectHelper.refreshProtection(sheet);
            ToastUtil.showShort(getContext(), R.string.yozo_ui_sheet_protect_canceled);
        } else {
            YozoApplication.getInstance().performActionFromApplication(667, null);
        }
    }

    public void invalidateArea(int x, int y, int w, int h) {
        // Width and height are turned into right and bottom edges.
        postInvalidate(x, y, w + x, h + y);
    }

    public void detachUndoListener(STWord doc) {
        doc.getDocument().removeUndoListener(this.document);
        // The listener is removed before the stored edits are discarded.
        if (this.document != null) {
            this.document.discardAllEdits();
        }
    }

    public void addCellListener(CellListener l) {
        selectRange.addCellListener(l);
    }

    /**
     * 当公式中有引用区域时，选中对应的单元格区域。
     */
    public void selectRangesFromText(String formula) {
        if (this.selectRange != null) {
            RangeRef[] rangeRef = this.activeSheet.parseRanges(formula);
            if (rangeRef != null && rangeRef.length > 0) {
                for (int i = 0; i < rangeRef.length; i++) {
                    this.selectRange.select(rangeRef[i].startRow, rangeRef[i].startColumn, rangeRef[i].endRow, rangeRef[i].endColumn, true);
                }
            }
        }
    }

    public void unmergeSelectedCells(boolean notifyRendering) {
        Vector<CellRange> ranges = getSelectVector();
        // A selected shape is deselected first so that focus goes back to the cells before
        // unmerging.
        if (this.mediator != null && this.mediator.getView().isSelected()) {
            this.mediator.deselect();
            resetFocus();
        }
        // Auditing marks are cleared only when the unmerge reports a change and a tracer exists.
        // The selection is set again in either case.
        if (workbook.unmergeCells(ranges, notifyRendering) && auditingListener != null) {
            int count = ranges.size();
            for (int i = 0; i < count; ++i) {
                CellRange r = ranges.get(i);
                int row1 = r.getStartRow();
                int col1 = r.getStartColumn();
                int row2 = r.getEndRow();
                int col2 = r.getEndColumn();
                auditingListener.clearPrecedents(row1, col1, row2, col2);
                auditingListener.clearDependents(row1, col1, row2, col2);
            }
        }
        this.setSelectVector(ranges);
    }

    public void performUndoRedo(boolean isUndo, boolean first) {
        if (!MainApp.getInstance().getMainControl().getSsMainControl().isEditing()) {
            // The undo or redo runs only if cell editing could be stopped; otherwise nothing
            // happens.
            if (this.stopCellEditing()) {
                this.cellCursor.undoRedo(false, isUndo, first);
                this.repaintSelection();
            } else {
                return;
            }
        } else {
            View view = (getCellEditor() == null) ? null : getCellEditor().getEditorView();
            if (view != null && view instanceof STWord) {
                STWord docview = (STWord) view;
                // The selection undo runs inside the editor's compound edit and is then reported
                // as one EDIT update.
                docview.initActiveCompoundEdit();
                this.selectRange.undoRedo(isUndo);
                docview.fireUndoableEditUpdate(UndoNames.EDIT);
            } else {
                this.selectRange.undoRedo(isUndo);
            }
        }
    }

    public void scheduleScrollToCell(int viewId, int row, int col, int columns) {
        if (row < 0 || col < 0 || row > 1048575 || col > 16383) {
            return;
        }

        if (viewId < 0) {
            viewId = this.getActiveRegionViewID();
        }
        Rect visibleRegion = this.getVisibleCells(viewId);
        if (visibleRegion == null) {
            return;
        }
        int viewStartRow = visibleRegion.top;
        int viewStartCol = visibleRegion.left;
        int viewEndRow = visibleRegion.bottom;
        int viewEndCol = visibleRegion.right;
        // A target exactly on an edge row or column of the visible region counts as not visible
        // and is scrolled to.
        if (!(row <= viewStartRow || row >= viewEndRow || col <= viewStartCol || col >= viewEndCol)) {
            return;
        }

        // Only one delayed scroll can wait at a time. Requests made while one is waiting are
        // dropped until it has run.
        if (this.enabled) {
            return;
        }
        this.enabled = true;
        final int m = viewId;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int index = sheetModel.getSplitMode();
                int t = measureColumn(index);
                if (index == 0) {
                    ensureVisible(0, row, col, columns);
                } else if ((index & 0xc) != 0) {
                    ensureVisibleFrozen(m, index, row, col);
                } else if ((index & 3) != 0) {
                    ensureVisibleSplit(m, row, col);
                }
                // If the measured value changed, the chart host is laid out again. When it grew,
                // the ensure call is repeated because the new layout can shift the target cell.
                // Frozen mode (bits 0xc) is checked before split mode (bits 3).
                int c = measureColumn(index);
                if (hasWidthChanged(t + 1, c + 1)) {
                    chartHost.relayout();
                    if (c > t) {
                        if (index == 0) {
                            ensureVisible(0, row, col);
                        } else if ((index & 0xc) != 0) {
                            ensureVisibleFrozen(m, index, row, col);
                        } else if ((index & 3) != 0) {
                            ensureVisibleSplit(m, row, col);
                        }
                    }
                    invalidate();
                }
                enabled = false;
            }
        }, 30L);
    }

    public boolean scrollByDelta(int dx, int dy) {
        // Each scroll pushes the forced refresh 200 ms further out, so it runs once scrolling has
        // stopped.
        removeCallbacks(refreshTask);
        postDelayed(refreshTask, 200L);
        boolean xChanged;
        boolean yChanged;
        synchronized (this) {
            // Deltas add up in the pending values under the same lock that RefreshCallback takes,
            // so a refresh never sees half an update. RefreshCallback sets them back to zero after
            // it applies them.
            int prevX = this.pendingScrollX;
            int prevY = this.pendingScrollY;
            this.pendingScrollX = scrollController.clampX(prevX + dx);
            this.pendingScrollY = scrollController.clampY(this.pendingScrollY + dy);
            xChanged = (this.pendingScrollX != prevX);
            yChanged = (this.pendingScrollY != prevY);
        }
        Handler handler = worker.getHandler();
        // Pending refresh messages are dropped so that many deltas lead to one refresh. A refresh
        // that comes within 50 ms of the last redraw is put off by 50 ms.
        handler.removeMessages(12345);
        if (SystemClock.uptimeMillis() - lastRedrawTime < 50L) {
            handler.sendEmptyMessageDelayed(12345, 50L);
        } else {
            handler.sendEmptyMessage(12345);
        }
        // Removing before posting keeps at most one editor refresh waiting.
        removeCallbacks(editorRefresher);
        post(editorRefresher);
        MainApp.getInstance().callBack(270, dx, dy);
        // A false result tells computeScroll that both axes are clamped, which ends the fling.
        return xChanged || yChanged;
    }

    public synchronized boolean scrollToCell(int viewId, int rows, int cols) {
        if (rows == 0 && cols == 0) {
            return false;
        }

        if (viewId < 0) {
            viewId = this.getActiveRegionViewID();
        }
        int currentRow = this.getFirstRow(viewId);
        int currentCol = this.getFirstColumn(viewId);
        int maxVisibleRow = this.getLastRow(viewId);
        int maxVisibleCol = this.getLastColumn(viewId);
        int targetRow = currentRow;
        int targetCol = currentCol;

        if (rows < 0) {
            targetRow += rows;
        } else if (rows != 0) {
            // Positive counts jump past the last visible cell. Example: last visible row 20 and
            // rows 1 gives target 20. Only the upper end is clamped here; a negative target makes
            // selectCell return false.
            targetRow = maxVisibleRow + rows - 1;
        }

        if (cols < 0) {
            targetCol += cols;
        } else if (cols != 0) {
            targetCol = maxVisibleCol + cols - 1;
        }

        return this.selectCell(viewId, targetRow > 1048575 ? 1048575 : targetRow, targetCol > 16383 ? 16383 : targetCol);
    }

    public boolean selectCell(int viewId, int row, int col) {
        if (row >= 0 && col >= 0 && row <= 1048575 && col <= 16383) {
            if (viewId < 0) {
                viewId = this.getActiveRegionViewID();
            }
            int currentRow = this.getFirstRow(viewId);
            int currentCol = this.getFirstColumn(viewId);
            int maxVisibleRow = this.getLastRow(viewId);
            int maxVisibleCol = this.getLastColumn(viewId);
            // A cell strictly inside the visible region causes no scroll. True is returned only
            // when the ensure call reported movement.
            if (row > currentRow && row < maxVisibleRow && col > currentCol && col < maxVisibleCol) {
                return false;
            }

            int index = this.sheetModel.getSplitMode();
            int t = this.measureColumn(index);
            int moved = 0;
            if (index == 0) {
                moved = this.ensureVisible(0, row, col);
            } else if ((index & 0xc) != 0) {
                moved = this.ensureVisibleFrozen(viewId, index, row, col);
            } else if ((index & 3) != 0) {
                moved = this.ensureVisibleSplit(viewId, row, col);
            }
            int c = this.measureColumn(index);
            if (this.hasWidthChanged(t + 1, c + 1)) {
                this.chartHost.relayout();
                if (c > t) {
                    if (index == 0) {
                        this.ensureVisible(0, row, col);
                    } else if ((index & 0xc) != 0) {
                        this.ensureVisibleFrozen(viewId, index, row, col);
                    } else if ((index & 3) != 0) {
                        this.ensureVisibleSplit(viewId, row, col);
                    }
                }
                this.invalidate();
            }
            if (moved != 0) {
                return true;
            }
        }
        return false;
    }

    public void applyWindowFlag(int key, Object value) {
        // The key is cut to 16 bits, so for example 65560 also matches case 24.
        switch ((short) key) {
            case 24: {
                if (value != null) {
                    this.statusFlags |= 1;
                    if (this.cellRenderer != null) {
                        this.cellRenderer.restart(0L, false, 0, 0);
                        break;
                    }
                    break;
                }
                // -2 clears only bit 0, the bit set above.
                this.statusFlags &= -2;
                this.getSelectBorder().clear();
                break;
            }
            case 39: {
                int v = 2;
                // v is 4098 only when key is exactly 39. A larger key that only cuts down to 39
                // sets bit 2 alone.
                if (key == 39) {
                    v = 4098;
                    if (value != null) {
                        this.mouseInt = -1;
                    }
                }
                this.statusFlags = value != null ? (this.statusFlags |= v) : (this.statusFlags &= ~v);
                break;
            }
            case 1: {
                return;
            }
            case 27:
                return;
            case 41:
                break;
            default: {
                // Every key not listed replaces the host window. A value that is not a Window
                // throws ClassCastException.
                this.hostWindow = (Window) value;
            }
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        this.refreshView();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (this.scroller2 == null) {
            return;
        }
        if (!this.scroller2.isFinished()) {
            this.scroller2.computeScrollOffset();
            int x = this.scroller2.getCurrX();
            int y = this.scroller2.getCurrY();
            boolean moving = true;
            // Only the distance moved since the last frame is passed on, because scrollByDelta
            // adds it to what is already pending.
            if (x != this.lastScrollX || y != this.lastScrollY) {
                moving = this.scrollByDelta(x - this.lastScrollX, y - this.lastScrollY);
                this.invalidate();
                this.lastScrollX = x;
                this.lastScrollY = y;
            }
            if (!moving) {
                this.scroller2.forceFinished(true);
                return;
            }
        }
    }

    class RefreshCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message m) {
            if (m.what != 12345) {
                return false;
            }
            // The pending scroll is moved into mPendingColumn and pendingRow and then applied.
            // getScrollState can see them while layoutRegions runs outside the lock.
            synchronized (SheetView.this) {
                SheetView.this.dataChanged = true;
                SheetView.this.mPendingColumn = SheetView.this.scrollController.clampX(SheetView.this.pendingScrollX);
                SheetView.this.pendingRow = SheetView.this.scrollController.clampY(SheetView.this.pendingScrollY);
                SheetView.this.scrollController.setScroll(SheetView.this.mPendingColumn, SheetView.this.pendingRow);
                SheetView.this.pendingScrollX = 0;
                SheetView.this.pendingScrollY = 0;
            }
            // Messages sent with sendEmptyMessage have no obj, so they count as not forced. Only
            // refreshTask sends Boolean.TRUE.
            boolean force = m.obj != null ? (Boolean) m.obj : false;
            SheetView.this.layoutRegions(force);
            synchronized (SheetView.this) {
                // These values are non-zero only while layoutRegions runs. They are cleared again
                // under the lock.
                SheetView.this.mPendingColumn = 0;
                SheetView.this.pendingRow = 0;
                SheetView.this.onScrollApplied();
            }
            SheetView.this.dataChanged = true;
            SheetView.this.postInvalidate();
            return true;
        }
    }

    private class MessageHandler extends Handler {
        MessageHandler() {}

        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 1:
                    SheetView.this.moveSelection((Integer) m.obj, m.arg1, m.arg2);
                    break;
                case 2:
                    SheetView.this.scrollToCell((Integer) m.obj, m.arg1, m.arg2);
                    break;
                // Only what values 1 and 2 are handled. For both, obj carries an Integer view id
                // and arg1 and arg2 carry the amounts.
                default:
                    throw new RuntimeException("Unknown message " + m);
            }
        }
    }
}
