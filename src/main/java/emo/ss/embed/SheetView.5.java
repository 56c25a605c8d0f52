package emo.ss.embed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.android.a.a.ac;
import com.android.a.a.e.w;
import com.android.a.a.j;

import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.ControlObject;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.book.model.Sheet;
import emo.book.model.SheetChangeListener;
import emo.book.model.Workbook;
import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.commonkit.CellTextUtil;
import emo.commonkit.font.FontGraphics;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.commonkit.Units;
import emo.ui.sizes.SheetSizes;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.ThreadWorker;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.header.ColumnHeader;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.explain.CellGrid;
import emo.ss.explain.DataValidator;
import emo.ss.filter2.FilterDoor;
import emo.ss.filter2.SelectionGesture;
import emo.ss.model.event.SelectRangeListener;
import emo.ss.model.sheetconfig.BookViewModel;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.celleditor.SheetCellEditor;
import emo.sheet.WorkBook;
import emo.sheet.WorkSheet;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.TextStyle;
import emo.system.ViewSettings;
import java.util.Vector;

/**
 * A layout that draws the active sheet offscreen into bufferBitmap, copies the result to
 * backBitmap, and holds the cell editor and the sheet's chart view as child views.
 */
public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener,
        View.OnHoverListener,
        View.OnKeyListener,
        View.OnTouchListener,
        w,
        Disposable,
        EventHandler,
        PivotModel,
        SheetChangeListener,
        IndexListener,
        FunctionHandler,
        TextDocumentListener,
        SelectionListener,
        Runnable
{
    private static final int MSG_SHOW_HYPERLINK_MENU = 1;
    private static final int MSG_SCROLL_TO_CELL = 2;
    private static final int UPDATE_DRAW_IMAGE = 12345;

    /**
     * Static, so shared by every SheetView in the process.
     */
    private static SparseIntArray indexCache;
    private Bitmap backBitmap;
    private Bitmap bufferBitmap;
    private Canvas backCanvas;
    private Canvas bufferCanvas;
    private FontGraphics fontGraphics;
    private int contentWidth;
    private int contentHeight;
    private int contentOffsetX;
    private int contentOffsetY;

    protected CellGrid sheetModel2;
    private boolean hasFrozenLeft;
    private boolean hasFrozenTop;
    private boolean hasBottomPane;
    private boolean bottomEdgeVisible;

    private SheetDrawView borderDrawer;
    private CellAttribute scrollController2;
    private Sheet layoutHelper;
    private VChart chartView;

    /**
     * -1 means no active cell. stopCellEditing resets both fields to -1.
     */
    private int activeRow = -1;
    private int activeColumn = -1;

    private int mouseInt = -1;
    private ScaleCacheSS scaleCache;
    protected Rect globalRect;

    // State the buffer bitmap was last drawn with.
    private int bufferStateA0;
    private int bufferStateA1;
    private int bufferStateA2;
    private int bufferStateA3;
    private int bufferStateA4;
    private int bufferStateA5;
    private int bufferStateA6;
    private int bufferStateA7;
    // Copy of the first group taken when the buffer is copied to the back bitmap.
    private int backStateA0;
    private int backStateA1;
    private int backStateA2;
    private int backStateA3;
    private int backStateA4;
    private int backStateA5;
    private int backStateA6;
    private int backStateA7;
    private int bufferStateB0;
    private int bufferStateB1;
    private int bufferStateB2;
    private int bufferStateB3;
    private int bufferStateB4;
    private int bufferStateB5;
    private int bufferStateB6;
    private int bufferStateB7;
    private int backStateB0;
    private int backStateB1;
    private int backStateB2;
    private int backStateB3;
    private int backStateB4;
    private int backStateB5;
    private int backStateB6;
    private int backStateB7;
    private int bufferStateC0;
    private int bufferStateC1;
    private int bufferStateC2;
    private int bufferStateC3;
    private int bufferStateC4;
    private int bufferStateC5;
    private int bufferStateC6;
    private int bufferStateC7;
    private int backStateC0;
    private int backStateC1;
    private int backStateC2;
    private int backStateC3;
    private int backStateC4;
    private int backStateC5;
    private int backStateC6;
    private int backStateC7;
    private boolean bitmapsRebuilt;
    private boolean bitmapsPainted;

    private Paint mGridPaint = new Paint();
    private Rect frozenLeftRect = new Rect();
    private Rect frozenTopLeftRect = new Rect();
    private Rect bottomLeftBounds = new Rect();
    private Rect bottomEdgeRect = new Rect();
    private Rect mTempRect5 = new Rect();
    private Rect leftPaneClip = new Rect();
    private Rect bottomLeftRect = new Rect();
    private Rect bottomRightRect = new Rect();

    private ac mRangeA = new ac();
    private ac columnLayout = new ac();
    private j boundsLayout = new j();
    private com.android.a.a.ae mRangeBounds = new com.android.a.a.ae();
    public Drawable leftDrawable;
    public Drawable background;
    private Workbook workbook;
    private int activeSheetIndex;
    private Sheet activeSheet;
    private int containerType;
    private ObjectLayout sheetModel;
    private SelectionBox cellEditorState;
    private ColumnHeader colHeader;
    private CellSelector cellCursor;
    private SelectionManager selectRange;
    private SheetTouchHandler scrollController;
    private DrawingState chartHost;
    private SheetTabBar tabBar;
    private FloatView chartLayer;
    private SplitBar hSplitDivider;
    private SplitBar vSplitDivider;
    private SelectionGesture listView;

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // No redraw is requested while the app is disposing.
            MainApp app = MainApp.getInstance();
            if (app != null && !app.willDispose()) {
                // worker is read once into a local, so the null check and the send use the same
                // instance.
                ThreadWorker listener = worker;
                if (listener != null) {
                    listener.getHandler().obtainMessage(UPDATE_DRAW_IMAGE, Boolean.TRUE).sendToTarget();
                }
            }
        }
    };

    private class MessageHandler extends Handler {
        MessageHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            int objId;
            int row;
            int col;
            switch (message.what) {
                case MSG_SHOW_HYPERLINK_MENU:
                    // obj must be an Integer, and a null obj fails on unboxing. arg1 carries the
                    // row and arg2 the column.
                    objId = (Integer) message.obj;
                    row = message.arg1;
                    col = message.arg2;
                    showHyperlinkMenu(objId, row, col);
                    break;
                case MSG_SCROLL_TO_CELL:
                    objId = (Integer) message.obj;
                    row = message.arg1;
                    col = message.arg2;
                    scrollToCell(objId, row, col);
                    break;
                default:
                    // Any other code is thrown rather than ignored.
                    throw new RuntimeException("Unknown message " + message);
            }
        }
    }

    class RefreshCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Returning false lets any other code fall through to the Handler's own handleMessage.
            if (message.what != SheetView.UPDATE_DRAW_IMAGE) {
                return false;
            }

            // Pending scroll is consumed and zeroed under the view's lock, so deltas added after
            // this point are kept for the next pass.
            synchronized (SheetView.this) {
                dataChanged = true;
                pendingColumn2 = scrollController.adjustScrollX(pendingScrollX);
                pendingRow2 = scrollController.adjustScrollY(pendingScrollY);
                scrollController.scrollBy(pendingColumn2, pendingRow2);
                pendingScrollX = 0;
                pendingScrollY = 0;
            }

            // obj is optional, and a null obj redraws with false. refreshTask always sends TRUE.
            boolean isDayNight = false;
            if (message.obj != null) {
                isDayNight = ((Boolean) message.obj).booleanValue();
            }
            // The redraw runs outside the lock. Its result is copied to the back bitmap only
            // afterwards, under the lock.
            SheetView.this.redrawAsync(isDayNight);

            synchronized (SheetView.this) {
                pendingColumn2 = 0;
                pendingRow2 = 0;
                resetScrollState();
            }
            dataChanged = true;
            // postInvalidate can be called from a non-UI thread, unlike invalidate.
            postInvalidate();
            return true;
        }
    }

    private void updateSelectionState() {
        // Does nothing unless this view is the active table and a workbook is set.
        if (MainApp.getInstance().getActiveTable() != this || workbook == null) {
            return;
        }

        int row = getActiveRow();
        int col = getActiveColumn();
        Object value = activeSheet.getCellValue(row, col);
        TextStyle attr = activeSheet.getCellAttribute(row, col, 2097152);

        if (chartLayer != null) {
            Vector<CellRange> ranges = getSelectVector();
            int rangeCount = ranges.size();
            // On a protected sheet n is 1 and the loop breaks on its first pass. The conflict,
            // merge and chart checks then never run, and flagR stays false.
            boolean rowhead = activeSheet.isProtected();
            int n = rowhead ? 1 : 0;
            boolean isMergeCell = false;
            AutoShapeManager autoShapeManager = (AutoShapeManager) activeSheet.getShapeManager();
            Vector<EditableObject> charts = autoShapeManager.getChartObjects();
            // flagR is static and shared. It is cleared here and set when any selected range
            // contains a chart's anchor cell.
            ViewSettings.flagR = false;

            for (int i = 0; i < rangeCount; i++) {
                CellRange r = ranges.get(i);
                int r1 = r.getStartRow();
                int c1 = r.getStartColumn();
                int r2 = r.getEndRow();
                int c2 = r.getEndColumn();

                if (activeSheet.isProtected()) {
                    break;
                }

                if (SheetRangeHelper.hasConflictingEntries(activeSheet, r1, c1, r2, c2)) {
                    // n becomes 2 when any one range has conflicting entries.
                    n = 2;
                }

                if (rangeCount == 1 && CellTextUtil.getSelectionType(r1, c1, r2, c2) == 3) {
                    isMergeCell = true;
                }

                if (charts != null) {
                    for (int j = 0; j < charts.size(); j++) {
                        if (r.contains(charts.get(j).getAnchorRow(), charts.get(j).getAnchorColumn())) {
                            ViewSettings.flagR = true;
                            break;
                        }
                    }
                }
            }

            int n1;
            // n1 is 2 only for a single range of selection type 3 on a sheet with an auto or
            // advanced filter. Otherwise it is 1 for a locked active cell and 0 if not.
            if (!isMergeCell || activeSheet.getAutoFilter() == null && activeSheet.getAdvancedFilter() == null) {
                n1 = isLockedCell(row, col) ? 1 : 0;
            } else {
                n1 = 2;
            }

            EditableObject eo = activeSheet.getObjectAt(row, col);
            // 0 when no object is at the active cell, 2 for type 1 with sub type 0, and 1 for any
            // other object.
            int objectKind = eo == null ? 0 : eo.getObjectType() == 1 && eo.getSubType() == 0 ? 2 : 1;
            chartLayer.updateState(workbook, value, attr, objectKind, n, n1);
            showPasteHint(false);
        }
    }

    private void updateSelectionBorders() {
        if (!getSsMainControl().isFormulaMode()) {
            // In formula mode the formula bar draws the reference borders, and the method returns
            // before any range is added.
            selectRange.clearRanges();
        } else {
            MainApp.getInstance().getMainControl().formulaBar.disPlayFormulaBorder();
            return;
        }

        notifyErrorCheck(cellCursor.getSelectRow(), cellCursor.getSelectColumn());
        CellRange[] ranges = sheetModel.getRowRefs();
        if (ranges != null && ranges.length > 0) {
            for (int i = 0; i < ranges.length; i++) {
                selectRange.addRange(ranges[i].getStartRow(),
                        ranges[i].getStartColumn(),
                        ranges[i].getEndRow(),
                        ranges[i].getEndColumn(), false);
            }
        }

        if (!getSsMainControl().isFormulaMode()) {
            selectRange.addReferences(sheetModel.getColRefs());
        }
    }

    private void updateSheetChart() {
        if (chartView != null) {
            // The old view's input is disposed before the view is removed.
            chartView.getChartCanvas().disposeInputEword();
            removeView(chartView);
        }

        // Cleared before the chart-sheet check, so a non-chart sheet, or one without a chart
        // model, ends with no chart view.
        chartView = null;
        if (!activeSheet.isChartSheet()) {
            return;
        }

        ChartObject chartModel = (ChartObject) workbook.getIApplicationChart(activeSheet.getSheetIndex());
        if (chartModel == null) {
            return;
        }

        BookViewModel[] viewSettings = ((WorkBook) workbook).getBookViewModel();
        // More than one BookViewModel selects the split chart view.
        if (viewSettings != null && viewSettings.length > 1) {
            chartView = chartModel.createSplitChartView(workbook.getDoorsSheet(activeSheet.getSheetIndex()));
        } else {
            chartView = chartModel.createChartView(workbook.getDoorsSheet(activeSheet.getSheetIndex()));
        }

        chartView.setIsSheetChart(true);
        addView(chartView);
        chartHost.refresh();
        refreshLayout();
    }

    private void commitEditorRegion() {
        if (sheetModel2 != null) {
            // Bounds are read before sheetModel2 is hidden and cleared, because the repaint needs
            // the area it covered.
            com.android.a.a.ae r2 = sheetModel2.getBounds(false);
            sheetModel2.setVisible(false);
            sheetModel2 = null;
            int regionId = getActiveRegionViewID();
            repaintRegion(regionId, r2.a, r2.b, r2.c, r2.d, (byte) 1);
        }
    }

    private void applyCellEdit() {
        if (mouseInt == 10) {
            if (sheetModel2 != null) {
                sheetModel2.update(activeSheet.getActiveSelection());
            }
        }
        if (mouseInt == 14) {
            if (listView == null) {
                return;
            }

            FilterDoor filterModel = listView.getFilter();
            if (filterModel == null) {
                return;
            }
            CellGrid sheetModel = filterModel.getCellGrid();
            if (sheetModel == null) {
                return;
            }

            sheetModel.update(filterModel.getSelection());
        }
    }

    private void attachEditor() {
        if (sheetModel2 != null) {
            sheetModel2.attach(this);
        }
    }

    private void detachEditor() {
        if (sheetModel2 != null) {
            sheetModel2.detach(this);
        }
    }

    private void processEditorState() {
        DataValidator.check(this, workbook, activeSheet, ((WorkSheet) activeSheet).frozenFlag, false);
    }

    private void stopCellEditing() {
        ControlObject cellEditor = this.getCellEditor();
        // Returns early only when both hold: getRowCount differs from activeSheetIndex, and there
        // is no editor directly in this view. Otherwise the tail below runs even when there is no
        // editor.
        if (getSsMainControl().getRowCount() != this.activeSheetIndex && (cellEditor == null || cellEditor.getView().getParent() != this)) {
            return;
        } else {
            if (cellEditor != null) {
                View editorView = cellEditor.getView();
                boolean isCellEditor = cellEditor instanceof SheetCellEditor;
                if (isCellEditor) {
                    boolean flag = !(cellEditor.getValue() instanceof ComposeElement);
                    SheetCellEditor cellEditor1 = (SheetCellEditor) cellEditor;
                    cellEditor1.getComposer().clear(flag);
                    cellEditor1.reset();
                    ((STWord) editorView).removeViewChangeListener(this);
                }

                ViewParent parent;
                if (editorView != null) {
                    // Find the sheet view that holds the editor.
                    for (parent = editorView.getParent(); parent != null && !(parent instanceof SheetView); parent = parent.getParent()) {
                        ;
                    }
                    cellEditor.removeListener(this);
                    if (parent != null) {
                        ((SheetView) parent).removeView(editorView);
                    }
                } else {
                    parent = null;
                }

                if (editorView != null) {
                    this.repaintArea(editorView.getLeft(), editorView.getTop(), editorView.getRight() + 1, editorView.getBottom() + 1);
                }

                if (isCellEditor) {
                    this.addCellListener((SelectRangeListener) MainApp.getInstance().getMainControl().formulaBar);
                    MainApp.getInstance().getMainControl().formulaBar.editingStopped();
                    getSsMainControl().setBold(false);
                }

                getSsMainControl().setListener((ControlObject) null);
                // Focus is taken back only if the editor had been inside a SheetView.
                if (parent != null) {
                    this.requestFocus();
                }

                // -1 marks no active cell, as at construction.
                this.activeColumn = -1;
                this.activeRow = -1;
            }

            this.borderDrawer.setDrawBorder(true);
            getSsMainControl().setTitle("");
            if (getSsMainControl().isFormulaMode()) {
                getSsMainControl().setFlags(false, false);
            }

            getSsMainControl().setStyleFlag(this.activeSheet, false);
            getSsMainControl().setColumns(-1);
            MainApp.getInstance().getMainControl().formulaBar.removeFormulaMessage(true);
        }
    }

    private boolean extendSelectionToCell() {
        CellRange range = cellCursor.getLastRange();
        int regionId = getActiveRegionViewID();
        int topRow = getCellFlags(regionId);
        int bottomRow = getSplitSize(regionId);
        int leftCol = getRowSize2(regionId);
        int rightCol = getSplitBoundary(regionId);
        int row1 = range.getStartRow();
        int row2 = range.getEndRow();
        int col1 = range.getStartColumn();
        int col2 = range.getEndColumn();

        // Nothing scrolls if the last range already lies inside rows topRow..bottomRow and columns
        // leftCol..rightCol.
        if (topRow <= row1 && bottomRow >= row2 && leftCol <= col1 && rightCol >= col2) {
            return false;
        }

        // A range at least as tall as the visible span moves topRow to row1 + bottomRow - topRow -
        // 1, and only when topRow < row1. For example, rows 10..30 with range 40..70 give 40 + 30
        // - 10 - 1 = 59. A shorter range goes to row1 if it starts at or above topRow, and to row2
        // otherwise.
        if (row2 - row1 >= bottomRow - topRow) {
            if (topRow < row1) {
                topRow = row1 + bottomRow - topRow - 1;
            }
        } else if (topRow >= row1) {
            topRow = row1;
        } else {
            topRow = row2;
        }

        // Columns follow the same rule, except that the spanning case also applies when leftCol
        // equals col1.
        if (col2 - col1 >= rightCol - leftCol) {
            if (leftCol <= col1) {
                leftCol = col1 + rightCol - leftCol - 1;
            }
        } else if (leftCol >= col1) {
            leftCol = col1;
        } else {
            leftCol = col2;
        }

        return selectCell(-1, topRow, leftCol);
    }

    private void clearPendingScroll() {
    }

    // Copies the drawn buffer to the back bitmap and keeps the state it was drawn with.
    private void resetScrollState() {
        // backCanvas and bufferBitmap must already exist, so rebuildBitmaps has to have run first.
        backCanvas.drawBitmap(bufferBitmap, 0.0F, 0.0F, mGridPaint);

        backStateA0 = bufferStateA0;
        backStateA1 = bufferStateA1;
        backStateA2 = bufferStateA2;
        backStateA3 = bufferStateA3;
        backStateA4 = bufferStateA4;
        backStateA5 = bufferStateA5;
        backStateA6 = bufferStateA6;
        backStateA7 = bufferStateA7;

        backStateB0 = bufferStateB0;
        backStateB1 = bufferStateB1;
        backStateB2 = bufferStateB2;
        backStateB3 = bufferStateB3;
        backStateB4 = bufferStateB4;
        backStateB5 = bufferStateB5;
        backStateB6 = bufferStateB6;
        backStateB7 = bufferStateB7;

        backStateC0 = bufferStateC0;
        backStateC1 = bufferStateC1;
        backStateC2 = bufferStateC2;
        backStateC3 = bufferStateC3;
        backStateC4 = bufferStateC4;
        backStateC5 = bufferStateC5;
        backStateC6 = bufferStateC6;
        backStateC7 = bufferStateC7;
    }

    // Both bitmaps are square, one and a half times the larger screen side (at least 1024).
    private void rebuildBitmaps() {
        DisplayMetrics display = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(display);
        // Worked sizes: a 1080x2340 display gives 2340 + 1170 = 3510, and an 800x480 display gives
        // 1024 + 512 = 1536. In RGB_565 (2 bytes a pixel, no alpha) a 3510 square takes about 24.6
        // MB, and two are held.
        int maxSide = Math.max(Math.max(display.widthPixels, display.heightPixels), 1024);
        int size = maxSide + maxSide / 2;
        // Bitmaps only grow. They are replaced when smaller than size and kept when larger. Both
        // are recycled and recreated together, so backBitmap is expected to be non-null whenever
        // bufferBitmap is.
        if (bufferBitmap != null && (bufferBitmap.getWidth() < size || bufferBitmap.getHeight() < size)) {
            bufferBitmap.recycle();
            bufferBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            backBitmap.recycle();
            backBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        }

        if (bufferBitmap == null) {
            bufferBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            backBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        }

        // Existing canvases are rebound rather than replaced, so the same Canvas objects stay in
        // use across reallocations. fontGraphics is created only on the first call, with
        // bufferCanvas.
        if (bufferCanvas == null) {
            bufferCanvas = new Canvas(bufferBitmap);
            backCanvas = new Canvas(backBitmap);
        } else {
            bufferCanvas.setBitmap(bufferBitmap);
            backCanvas.setBitmap(backBitmap);
        }

        if (fontGraphics == null) {
            fontGraphics = FontGraphics.createGraphics(getContext(), bufferCanvas, new Paint());
        }

        updateFrozenRegions();
        // Centres the content in the square: size 1536 with contentWidth 1000 gives an offset of
        // 268. The offset is negative when the content is larger than the bitmap.
        contentOffsetX = (size - contentWidth) / 2;
        contentOffsetY = (size - contentHeight) / 2;
        // The four rects below tile the size x size square, split at (regionRight, regionBottom).
        // Without a frozen top or a bottom pane the split lies at size, which leaves the right or
        // bottom rects empty.
        int regionRight = hasFrozenTop ? frozenTopLeftRect.width() : size;
        int regionBottom = hasBottomPane ? frozenTopLeftRect.height() : size;

        mTempRect5.left = 0;
        mTempRect5.top = 0;
        mTempRect5.right = regionRight;
        mTempRect5.bottom = regionBottom;

        leftPaneClip.left = regionRight;
        leftPaneClip.top = 0;
        leftPaneClip.right = size;
        leftPaneClip.bottom = regionBottom;

        bottomLeftRect.left = 0;
        bottomLeftRect.top = regionBottom;
        bottomLeftRect.right = regionRight;
        bottomLeftRect.bottom = size;

        bottomRightRect.left = regionRight;
        bottomRightRect.top = regionBottom;
        bottomRightRect.right = size;
        bottomRightRect.bottom = size;

        // Only the B and C state groups are zeroed here. The A groups keep their values across a
        // rebuild.
        bufferStateB0 = bufferStateB1 = bufferStateB2 = bufferStateB3 = bufferStateB4 = bufferStateB5 = bufferStateB6 = bufferStateB7 = 0;
        backStateB0 = backStateB1 = backStateB2 = backStateB3 = backStateB4 = backStateB5 = backStateB6 = backStateB7 = 0;
        bufferStateC0 = bufferStateC1 = bufferStateC2 = bufferStateC3 = bufferStateC4 = bufferStateC5 = bufferStateC6 = bufferStateC7 = 0;
        backStateC0 = backStateC1 = backStateC2 = backStateC3 = backStateC4 = backStateC5 = backStateC6 = backStateC7 = 0;
        bitmapsPainted = false;
        bitmapsRebuilt = true;
    }

    private void updateFrozenRegions() {
        contentWidth = sheetModel.getViewWidth();
        contentHeight = sheetModel.getViewHeight();
        RegionSettings[] regions = sheetModel.getCells();

        hasFrozenLeft = regions[0] != null;
        if (hasFrozenLeft) {
            com.android.a.a.ae bounds = getGridBounds(0);
            frozenTopLeftRect.left = bounds.a;
            frozenTopLeftRect.top = bounds.b;
            frozenTopLeftRect.right = frozenTopLeftRect.left + bounds.c;
            frozenTopLeftRect.bottom = frozenTopLeftRect.top + bounds.d;
        } else {
            frozenTopLeftRect.setEmpty();
        }

        hasFrozenTop = regions[1] != null;
        if (hasFrozenTop) {
            com.android.a.a.ae bounds = getGridBounds(1);
            frozenLeftRect.left = bounds.a;
            frozenLeftRect.top = bounds.b;
            frozenLeftRect.right = frozenLeftRect.left + bounds.c;
            frozenLeftRect.bottom = frozenLeftRect.top + bounds.d;
        } else {
            frozenLeftRect.setEmpty();
        }

        hasBottomPane = regions[2] != null;
        if (hasBottomPane) {
            com.android.a.a.ae bounds = getGridBounds(2);
            bottomLeftBounds.left = bounds.a;
            bottomLeftBounds.top = bounds.b;
            bottomLeftBounds.right = bottomLeftBounds.left + bounds.c;
            bottomLeftBounds.bottom = bottomLeftBounds.top + bounds.d;
        } else {
            bottomLeftBounds.setEmpty();
        }

        bottomEdgeVisible = regions[3] != null;
        if (bottomEdgeVisible) {
            com.android.a.a.ae bounds = getGridBounds(3);
            bottomEdgeRect.left = bounds.a;
            bottomEdgeRect.top = bounds.b;
            bottomEdgeRect.right = bottomEdgeRect.left + bounds.c;
            bottomEdgeRect.bottom = bottomEdgeRect.top + bounds.d;
        } else {
            bottomEdgeRect.setEmpty();
        }
    }

    public static float unscale(float value) {
        // Float division: a scale of 2 turns 300 into 150, and a zero scale yields infinity or NaN
        // rather than throwing.
        return value / Units.scale;
    }

    // Returns 24 for a horizontal and 6 for a vertical move that was taken, combined, or 0.
    private int computeScrollDelta(int regionId, int deltaX, int deltaY, boolean useAnimation) {
        // globalRect is computed once, on the first call, and reused afterwards.
        if (this.globalRect == null) {
            getGlobalVisibleRect(this.globalRect = new Rect(getLeft(), getTop(), getRight(), getBottom()));
        }

        if (deltaX == 0 && deltaY == 0) {
            return 0;
        }
        if (!isShown()) {
            return 0;
        }
        // Example: deltaX 5 with deltaY 0 gives 24, and both non-zero give 24 | 6 = 30.
        int returnVal = (deltaX != 0 ? 24 : 0) | (deltaY != 0 ? 6 : 0);
        int oldViewX = getViewX();
        int oldViewY = getViewY();
        int oldViewWidth = getViewWidth();
        int oldViewHeight = getViewHeight();
        int[] range = clipRect(0, 0, this.globalRect.width(), this.globalRect.height(), oldViewX, oldViewY, oldViewWidth, oldViewHeight);
        // A null result means the view and the visible area do not meet, so nothing is reported as
        // moved.
        if (range == null) {
            return 0;
        }
        if (showDialogAtSelection()) {
            final int left = range[0];
            final int top = range[1];
            final int right = range[2];
            final int bottom = range[3];
            // The visible-area update is posted with final copies of the clip and runs later on
            // the UI thread. The scroll calculation continues in the meantime.
            post(new Runnable() {
                @Override
                public void run() {
                    updateVisibleArea(left, top, right, bottom);
                }
            });
        } else if (this.containerType != 0) {
            borderDrawer.drawPending();
            this.clearPendingScroll();
            return returnVal;
        }
        if (this.borderDrawer.drawPending()) {
            this.clearPendingScroll();
            return returnVal;
        }

        int oldClipWidth = range[2];
        int oldClipHeight = range[3];
        int newX = this.getColumnSize(regionId);
        int newY = this.getRowSpan(regionId);
        int clipWidth = this.computeRowPixel(regionId, false) - newX;
        int clipHeight = this.getPaneEdge(regionId, false) - newY;
        // Region 0 keeps the current origin. Region 1 moves X to the split, 2 moves Y, and 3 moves
        // both. The SheetSizes.fontSize offset applies when either low bit of getSplitFreezeType
        // is set.
        if (regionId == 0) {
            newX = oldViewX;
            newY = oldViewY;
        } else if (regionId != 1) {
            if (regionId == 2) {
                int offset = (this.getSplitFreezeType() & 3) != 0 ? SheetSizes.fontSize : 0;
                newY = this.getSplitY() + offset;
                newX = oldViewX;
            } else if (regionId == 3) {
                int offset;
                if ((this.getSplitFreezeType() & 3) != 0) {
                    offset = SheetSizes.fontSize;
                } else {
                    offset = 0;
                }
                newX = this.getSplitX() + offset;
                newY = offset + this.getSplitY();
            }
        } else {
            newX = ((this.getSplitFreezeType() & 3) != 0 ? SheetSizes.fontSize : 0) + this.getSplitX();
            newY = oldViewY;
        }

        // A non-positive split origin falls back to the old view origin.
        int[] clipped = clipRect(newX <= 0 ? oldViewX : newX, newY <= 0 ? oldViewY : newY, clipWidth, clipHeight, range[0], range[1], range[2], range[3]);
        if (clipped == null) {
            this.clearPendingScroll();
            return returnVal;
        }
        // An axis that does not move keeps its old extent, so computeScrollBounds sees only the
        // moving axis change.
        if (deltaX == 0) {
            clipped[2] = oldViewX + oldClipWidth;
        }
        if (deltaY == 0) {
            clipped[3] = oldViewY + oldClipHeight;
        }
        if (!this.computeScrollBounds(regionId, deltaX, deltaY, this.mRangeA, this.columnLayout, this.boundsLayout, this.mRangeBounds, clipped[2], clipped[3])) {
            this.clearPendingScroll();
            // A failed bounds computation still reports a single-axis move of at least half the
            // clipped extent, using integer halving. For example, clipped[3] of 801 halves to 400,
            // so a deltaY of -400 counts.
            if (deltaX == 0 && Math.abs(deltaY) >= clipped[3] / 2 || deltaY == 0 && Math.abs(deltaX) >= clipped[2] / 2) {
                return returnVal;
            }
            return 0;
        }
        return returnVal;
    }

}
