package emo.ss.embed;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.android.a.a.e.w;

import emo.book.model.CellAttribute;
import emo.book.model.ControlObject;
import emo.book.model.DocumentStore;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.book.model.Sheet;
import emo.book.model.SheetChangeEvent;
import emo.book.model.SheetChangeListener;
import emo.book.model.Workbook;
import app.table.action.EditorControl;
import emo.chart.control.VChart;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.format.CellFormatUtil;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.ThreadWorker;
import app.shape.edit.AnchorTool;
import app.shape.edit.CellChange;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextDocumentListener;
import emo.ss.beans.arrays.FormulaTracer;
import emo.ss.beans.header.ColumnHeader;
import emo.ss.beans.header.RowHeaderBean;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.outline.OutlineSupport;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.beans.tabbar.SheetSelection;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.explain.CellGrid;
import emo.ss.explain.DataValidator;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.edit.shape.MediatorComponent;
import emo.ss.edit.mediator.SheetMediator;
import emo.ss.layout.CellRefFormatter;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.pivot.view.PivotSelection;
import emo.sheet.WorkBook;
import emo.style.CellSpan;
import emo.system.SystemState;
import java.util.Vector;

public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener, View.OnHoverListener,
        View.OnKeyListener, View.OnTouchListener, com.android.a.a.e.w, Disposable, EventHandler, PivotModel, SheetChangeListener, IndexListener, FunctionHandler, TextDocumentListener, SelectionListener, Runnable {

    private static boolean sharedFlag;
    private int pendingRow;
    private CellChange cellChange;
    private Handler handler;
    private float factor;
    private CellRange range;
    private boolean stateFlag;
    private Bitmap backBitmap;
    private boolean hasFrozenLeft;
    private boolean hasFrozenTop;
    private boolean hasBottomPane;
    private boolean bottomEdgeVisible;
    private SheetMediator mediator;
    private MediatorComponent mediatorComponent;
    private CellAttribute cellAttribute;
    private Sheet editSheet;
    private int activeSheetIndex2;
    private VChart chartView;
    private int cornerOffsetX;
    private int cornerOffsetY;
    private int leftOffsetX;
    private int leftOffsetY;
    private int bottomOffsetX;
    private int bottomOffsetY;
    private int edgeOffsetX;
    private int edgeOffsetY;
    private int cornerSrcX;
    private int cornerSrcY;
    private int leftSrcX;
    private int leftSrcY;
    private int bottomSrcX;
    private int cornerScrollX;
    private int cornerScrollY;
    private int leftScrollX;
    private int leftScrollY;
    private int bottomScrollX;
    private int bottomScrollY;
    private int edgeScrollX;
    private int edgeScrollY;
    private int bottomSrcY;
    private int edgeSrcX;
    private int edgeSrcY;
    protected CellGrid cellGrid;
    protected Rect globalRect;
    private ScaleCacheSS scaleCache;
    /**
     * Pending scroll offsets. RefreshCallback and onRangeChanged read and zero them while holding
     * the SheetView lock.
     */
    private int x;
    private int y;
    private int mPendingColumn;
    // Asks the worker thread to run a full refresh, unless the application is shutting down.
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp instance = MainApp.getInstance();
            if (instance != null && !instance.willDispose()) {
                ThreadWorker worker = SheetView.this.threadWorker;
                if (worker != null) {
                    // Code 12345 is the one RefreshCallback accepts, and Boolean.TRUE becomes its
                    // resetScroll argument.
                    worker.getHandler().obtainMessage(12345, Boolean.TRUE).sendToTarget();
                }
            }
        }
    };
    private boolean toggled = false;
    private int activeRow = -1;
    private int activeColumn = -1;
    private Rect frozenLeftRect = new Rect();
    private Rect frozenTopLeftRect = new Rect();
    private Rect bottomLeftBounds = new Rect();
    private Rect bottomEdgeRect = new Rect();
    private Rect mTempRect5 = new Rect();
    private Rect leftPaneClip = new Rect();
    private Rect bottomLeftRect = new Rect();
    private Rect bottomRightRect = new Rect();
    public Drawable primaryDrawable;
    public Drawable secondaryDrawable;
    private Drawable backgroundDrawable;
    private Workbook workbook;
    private int activeSheetIndex;
    private Sheet activeSheet;
    private int containerType;
    private RowHeaderBean rowHeaderBean;
    private SelectionBox selectionBox;
    private ColumnHeader colHeader;
    private CellSelector cellCursor;
    private SelectionManager selectRange;
    private ScrollController scrollController;
    private FormulaTracer auditingListener;
    private ChartHost chartHost;
    private SheetTabBar tabBar;
    private SplitBar hSplitDivider;
    private SplitBar vSplitDivider;

    /**
     * Handles only message code 12345. Any other code returns false, so the message is left to the
     * handler itself. Pending scroll offsets are clamped, applied and zeroed under the view lock.
     * The redraw runs outside that lock, and the pending state is then cleared under it again.
     */
    class RefreshCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != 12345) {
                return false;
            }
            synchronized (SheetView.this) {
                dataChanged = true;
                mPendingColumn = scrollController.clampScrollX(x);
                pendingRow = scrollController.clampScrollY(y);
                scrollController.scrollView(mPendingColumn, pendingRow);
                x = 0;
                y = 0;
            }

            boolean resetScroll = false;
            if (msg.obj != null) {
                // A null obj means the redraw runs with resetScroll false; refreshTask always
                // sends Boolean.TRUE.
                resetScroll = (Boolean) msg.obj;
            }
            redrawAsync(resetScroll);
            synchronized (SheetView.this) {
                mPendingColumn = 0;
                pendingRow = 0;
                resetScrollState();
            }
            // Set again after the redraw, which runs outside the lock.
            dataChanged = true;
            postInvalidate();
            return true;
        }
    }

    /**
     * Code 1 and code 2 both need an Integer in obj plus arg1 and arg2. Any other code throws
     * RuntimeException.
     */
    private class MessageHandler extends Handler {

        MessageHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    showHyperlinkMenu(((Integer) message.obj).intValue(), message.arg1, message.arg2);
                    break;
                case 2:
                    scrollToCell(((Integer) message.obj).intValue(), message.arg1, message.arg2);
                    break;
                default:
                    throw new RuntimeException("Unknown message " + message);
            }
        }
    }

    @Override
    public Object doAction(int i, Object obj) {
        switch (i) {
            case 1:
                requestSheetFocus();
                return null;
            case 2:
                updateSheetTab((Sheet) obj);
                return null;
            case 3:
                exitEditMode();
                return null;
            case 4:
                onWindowFocus(((Boolean) obj).booleanValue());
                return null;
            case 5:
                clampScrollY(((Integer) obj).intValue());
                return null;
            case 7:
                // obj must be an Object[] of at least three items: row Integer, column Integer,
                // and any third value. A non-null third value turns the flag passed to
                // isCellVisible on.
                Object obj2[] = (Object[]) obj;
                boolean flag1 = false;
                boolean flag2 = (obj2[2] == null) ? flag1 : true;

                flag1 = isCellVisible(((Integer) obj2[0]).intValue(), ((Integer) obj2[1]).intValue(), flag2);

                return ((flag1) ? Boolean.TRUE : Boolean.FALSE);

            case 8:
                return ConstantPool.internInteger(getActiveColumn());
            case 9:
                return ConstantPool.internInteger(getActiveRegionViewID());
            case 10:
                return ConstantPool.internInteger(getActiveRow());
            case 11:
                return getActiveSheet();
            case 12:
                return ConstantPool.internInteger(getActiveSheetViewID());
            case 13:
                return getCellEditor();
            case 14:
                return ConstantPool.internInteger(getRowBoundary(((Integer) obj).intValue()));
            case 15:
                return ConstantPool.internInteger(getColumnBoundary(((Integer) obj).intValue()));
            case 16:
                return getChartMediator();
            case 17:
                return getEquUndoManger();
            case 18:
                getFreezeDivider().refresh();
                return null;
            case 19:
                getHSplitDivider().refresh();
                return null;
            case 20:
                return getIVChart();
            case 21:
                return getMediator();
            case 22:
                return getMediatorComponent();
            case 23:
                return getModel();
            case 24:
                return getPreSheetID();
            case 25:
                return getSelectBorder();
            case 26:
                return getSheetChart();
            case 27:
                return getSheetTabBar();
            case 29:
                return getTextUndoManger();
            case 30:
                return getGridBounds(((Integer) obj).intValue());
            case 31:
                return ConstantPool.internInteger(getRowSpan(((Integer) obj).intValue()));
            case 32:
                return ConstantPool.internInteger(getColumnSize(((Integer) obj).intValue()));
            case 33:
                return getZoom();
            case 34:
                clearUndoHistory();
                return null;
            case 35:
                initUndoRecorder((STWord) obj);
                return null;
            case 36:
                return showDialogAtSelection() ? Boolean.TRUE : Boolean.FALSE;
            case 37:
                return isRowRangeSelected() ? Boolean.TRUE : Boolean.FALSE;
            case 39:
                onActivated();
                return null;
            case 40:
                setActiveSheet((Integer) obj);
                return null;
            case 41:
                setChartDataArea((CellRange[]) obj);
                return null;
            case 42:
                Object obj1[] = (Object[]) obj;
                selectCellRange((CellRange) obj1[0], ((Boolean) obj1[1]).booleanValue());
                return null;
            case 43:
                requestGainFocus();
                return null;
            case 44:
                // The result of hasSelection is discarded; this code always returns null.
                hasSelection();
                return null;
            case 45:
                // A null obj restores the saved view state, and a Float sets that zoom.
                if (obj == null) {
                    restoreViewState();
                } else {
                    setZoom((Float) obj);
                }
                return null;
            case 46:
                return stopEditing() ? Boolean.TRUE : Boolean.FALSE;
            case 48:
                return computeFitZoom();
            case 49:
                detachUndoListener((STWord) obj);
                return null;
            case 50:
                return getBarSize(((Integer) obj).intValue());
            case 51:
                int aobj2[] = (int[]) obj;
                selectCell(aobj2[0], aobj2[1], aobj2[2]);
                return null;
            case 52:
                discardUndo();
                return null;
            case 53:
                cancelMediatorEdit();
                return null;
            case 54:
                int aobj3[] = (int[]) obj;
                // Expects int[4]; a fourth value of 0 passes true as the last argument.
                return getCellBounds(aobj3[0], aobj3[1], aobj3[2], aobj3[3] == 0);
            case 55:
                return getSelectSheetsID();
            case 56:
                return getRowHeaderWidth();
            case 57:
                return getColumnHeaderHeight();
            default:
                return null;
        }
    }

    /**
     * Outside RC mode only a to d are used. In RC mode f is passed before e.
     */
    public String formatCellText(int a, int b, int c, int d, int e, int f) {
        if (!EditUndoHelper.isRCMode()) {
            return CellTextUtil.toRangeText(a, b, c, d);
        }
        return CellRefFormatter.toRangeRef(a, b, c, d, f, e);
    }

    /**
     * Looks up a defined name that covers exactly the given selection. Only a single span is
     * matched; with no name manager, no defined names, or several spans, the result is null. A
     * local name for the active sheet is returned at once with the name prefix. A global match is
     * remembered, and a later global match replaces it.
     */
    public String getRangeName(CellSpan[] cellSpans) {
        NamedRangeManager mng = NamedRangeManager.getManager(workbook);
        Vector<DocumentStore> namedList = null;
        String rangeName = null;
        if (mng != null)
            namedList = mng.getAllRanges();
        if (namedList != null && namedList.size() > 0 && cellSpans.length == 1) {
            for (int i = 0; i < namedList.size(); i++) {
                DocumentStore store = namedList.get(i);
                if (store.containsItem(activeSheet)) {
                    String strName = store.getItemName(workbook);
                    // A null or too-short name text ends the whole search with null, even if later
                    // names would match.
                    if (strName == null || strName.length() < 2)
                        return null;
                    // Drops the first character, then the loop below removes every '$'. For
                    // example "x$A$1" becomes "A1".
                    strName = strName.substring(1, strName.length());
                    // drop the '$' markers of absolute references
                    String strRangeNameRet = "";
                    while (strName.length() > 0) {
                        int index = strName.indexOf('$');
                        if (index == -1) {
                            strRangeNameRet = strRangeNameRet.concat(strName);
                            break;
                        }
                        strRangeNameRet = strRangeNameRet.concat(strName.substring(0, index));
                        strName = strName.substring(index + 1);

                    }
                    if (strRangeNameRet.length() > 0) {
                        Vector<String> selectVector2 = new Vector<String>();
                        int index2 = 0;
                        int index;
                        // Splits the text at each occurrence of the local decimal separator.
                        // Setting i2 to the length ends the loop after the last piece. A sheet
                        // prefix before '!' is cut off only when '!' is not the first character,
                        // so "S!A1" gives "A1".
                        for (int i2 = 0; i2 < strRangeNameRet.length(); i2++) {
                            index = strRangeNameRet.indexOf(CellFormatUtil.getLocalDecimalSeparator(), index2);
                            if (index == -1) {
                                index = strRangeNameRet.length();
                                i2 = index;
                            }
                            String tempStr = strRangeNameRet.substring(index2, index);
                            int index3 = tempStr.indexOf('!');
                            if (index3 > 0) {
                                tempStr = tempStr.substring(index3 + 1);
                            }
                            selectVector2.add(tempStr);
                            index2 = index + 1;
                        }
                        // The piece count must equal the span count, which is one here; otherwise
                        // the next defined name is tried.
                        if (cellSpans.length != selectVector2.size()) {
                            continue;
                        }
                        for (int i3 = cellSpans.length - 1; i3 >= 0; i3--) {
                            CellSpan span = cellSpans[i3];
                            String selectRange = formatRange(span.startRow, span.startColumn, span.endRow, span.endColumn);
                            for (int i1 = 0; i1 < selectVector2.size(); i1++) {
                                if (selectVector2.get(i1).equals(selectRange)) {
                                    selectVector2.removeElementAt(i1);
                                    break;
                                }
                            }
                            // True only when the last remaining piece was removed by a match,
                            // leaving the list empty at the first span.
                            if (i3 == selectVector2.size() && i3 == 0) {
                                if (store.isLocalName()) {
                                    int storeIndex = store.getSheetId();
                                    if (storeIndex == activeSheet.getId())
                                        return this.selectRange.getNamePrefix().concat(store.getName());
                                } else {
                                    int activeSheetID = activeSheet.getId();
                                    int storeIndex = store.indexOfItem(workbook);
                                    if (storeIndex == activeSheetID)
                                        rangeName = store.getName();
                                }
                            }

                        }
                    }
                }
            }
            return rangeName;
        }
        return null;
    }

    @Override
    public void onEvent() {

        selectRange.setSelectionShown(false);
        ControlObject o = getSsMainControl().getEditor();

        if (o instanceof SheetCellEditor)
            ((SheetCellEditor) o).getEditBox().stopEdit(this);

        editSheet = null;

        if (getSsMainControl().isSelected()) {

            getSsMainControl().setGridVisible(false);
        }
        stopCellEditing();
        updateSelectionState();
        // When the formula tracer flags the active cell, a status message naming that cell is
        // shown and editing is disabled.
        if (auditingListener != null && auditingListener.isFlaggedAt(activeSheet, activeRow, activeColumn)) {
            String str = formatRange(activeRow, activeColumn, activeRow, activeColumn);


            getSsMainControl().setStatusMessage(activeSheet, "\u5c31\u7eea            \u5faa\u73af\u5f15\u7528" + str);

            getSsMainControl().setEditable(false);
        }

        MainApp.getInstance().getMainControl().formulaBar.cancelButtonClick();
        if (getSsMainControl().isLocked())
            getSsMainControl().setFlags(false, false);
        postInvalidate();
        MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret().setShowing(false);
        MainApp.getInstance().getMainControl().formulaBar.formulaSelect(0L, 0L);
        // The error check uses the cursor cell as it stands after editing has stopped.
        int row = cellCursor.getSelectRow();
        int col = cellCursor.getSelectColumn();
        notifyErrorCheck(row, col);
    }


    public void changeBookView(int n) {
        workbook.changeBookViewID(n + 1, n);
        this.activeSheetIndex = n;
        tabBar.selectSheet(n);
    }

    /**
     * Clears the cached globalRect before laying out the sheet again.
     */
    public void onSizeChanged(int i, int j) {

        globalRect = null;
        chartHost.layoutSheet();

        if (MainApp.getInstance().isSignView()) {
            MainApp.getInstance().getIsfKit().update(true);
        }
    }


    public void invalidateRect(int a, int b, int c, int d) {
        postInvalidate(a, b, c, d);
    }

    public void onModelChanged(int a, int b, int c, int d, int e, byte f) {
        this.postInvalidate();
    }

    /**
     * Holds the view lock so pane rectangles, offsets and the back bitmap are not replaced
     * mid-draw. Each pane is clipped to its screen rectangle and filled with the background. It is
     * then shifted so the bitmap region lines up with the scroll, and clipped to the pane size
     * before the bitmap is drawn.
     */
    public void drawOverlays(Canvas canvas) {
        synchronized (this) {
            if (hasFrozenLeft) {
                canvas.save();
                canvas.clipRect(frozenTopLeftRect);
                backgroundDrawable.draw(canvas);
                // The shift is the pane's left minus (scroll minus offset). For example, left 40,
                // scroll 100 and offset 30 give 40 - 70 = -30.
                canvas.translate(frozenTopLeftRect.left - (cornerScrollX - cornerOffsetX), frozenTopLeftRect.top - (cornerScrollY - cornerOffsetY));
                canvas.clipRect(0, 0, mTempRect5.width(), mTempRect5.height());
                drawWrappedBitmap(canvas, backBitmap, mTempRect5, cornerSrcX, cornerSrcY);
                canvas.restore();
            }
            if (hasFrozenTop) {
                canvas.save();
                canvas.clipRect(frozenLeftRect);
                backgroundDrawable.draw(canvas);
                canvas.translate(frozenLeftRect.left - (leftScrollX - leftOffsetX), frozenLeftRect.top - (leftScrollY - leftOffsetY));
                canvas.clipRect(0, 0, leftPaneClip.width(), leftPaneClip.height());
                drawWrappedBitmap(canvas, backBitmap, leftPaneClip, leftSrcX, leftSrcY);
                canvas.restore();
            }
            if (hasBottomPane) {
                canvas.save();
                canvas.clipRect(bottomLeftBounds);
                backgroundDrawable.draw(canvas);
                canvas.translate(bottomLeftBounds.left - (bottomScrollX - bottomOffsetX), bottomLeftBounds.top - (bottomScrollY - bottomOffsetY));
                canvas.clipRect(0, 0, bottomLeftRect.width(), bottomLeftRect.height());
                drawWrappedBitmap(canvas, backBitmap, bottomLeftRect, bottomSrcX, bottomSrcY);
                canvas.restore();
            }
            if (bottomEdgeVisible) {
                canvas.save();
                canvas.clipRect(bottomEdgeRect);
                backgroundDrawable.draw(canvas);
                canvas.translate(bottomEdgeRect.left - (edgeScrollX - edgeOffsetX), bottomEdgeRect.top - (edgeScrollY - edgeOffsetY));
                canvas.clipRect(0, 0, bottomRightRect.width(), bottomRightRect.height());
                drawWrappedBitmap(canvas, backBitmap, bottomRightRect, edgeSrcX, edgeSrcY);
                canvas.restore();
            }
        }
    }


    /**
     * When flag is set and the mediator's view is selected, the mediator selection is reset and
     * focus is taken before the cursor moves.
     */
    public void setSelectedRange(CellRange cellrange, boolean flag) {
        if (flag && mediator != null && mediator.getView().isSelected()) {
            mediator.resetSelection();
            requestGainFocus();
        }
        cellCursor.select(cellrange, true);
    }

    public void updateSheetTab(Sheet spreadSheet) {
        // The tab bar is updated only for container type 0.
        if (containerType == 0) {
            tabBar.updateSheet(spreadSheet);
        }
    }

    @Override
    public void onRangeChanged(SheetChangeEvent livesheetchangeevent) {
        AnchorTool.setAnchorState(false, null, null, false);
        boolean isSelected = getSsMainControl().isSelected();
        switch (livesheetchangeevent.getRow()) {
            case 0: // '\0'
                // The zoom is read before activeSheet changes, so the check further down can
                // detect a zoom difference on the new sheet.
                float zoom = activeSheet.getZoom(activeSheetIndex);
                WorkBook wb = (WorkBook) workbook;
                int i = wb.getBookViewModel(this.activeSheetIndex).getSheetIndex();
                Sheet sheet = workbook.getSheet(i);
                if (!isSelected) {
                    selectRange.reset();
                }
                SystemState.sheetViewState = activeSheet.getViewState();
                // The same sheet is still shown, so only borders, charts, layout and outline are
                // refreshed.
                if (activeSheet == sheet) {
                    updateSelectionBorders();
                    if (isSelected) {
                        selectRange.refresh();
                    }
                    updateSheetChart();
                    refreshLayout();
                    OutlineSupport.update(this);
                    release();
                } else {
                    // Cell or chart editing is stopped while activeSheet still refers to the old
                    // sheet.
                    if (!isSelected) {
                        stopEditing();
                    } else {
                        if (chartView != null && chartView.getApplicatinChart() != null)
                            chartView.getApplicatinChart().stopEdit(mediatorComponent);

                        if (mediatorComponent != null && mediatorComponent.isChartEditing())
                            mediatorComponent.stopChartEdit();
                    }
                    activeSheet = sheet;

                    SystemState.sheetViewState = sheet.getViewState();

                    resetCaches(true, 1, 1);
                    if (!isSelected) {
                        // Updated only when nothing is selected. While a selection is active, it
                        // keeps the id used by the edit-view check at the end.
                        activeSheetIndex2 = activeSheet.getId();
                    }
                    if (selectionBox != null) {
                        selectionBox.reset();
                    }
                    if (zoom != activeSheet.getZoom(activeSheetIndex)) {
                        if (colHeader != null) {
                            colHeader.reset();
                        }
                        setShapeZoom(activeSheet.getZoom(activeSheetIndex));
                    }
                    if (mediator != null) {
                        mediator.registerModel(activeSheet.getCellModel());
                    }
                    updateSelectionBorders();

                    if (isSelected) {
                        selectRange.refresh();
                    }
                    if (hSplitDivider != null) {
                        hSplitDivider.setActiveSheet(this.activeSheet);
                    }
                    if (vSplitDivider != null) {
                        vSplitDivider.setActiveSheet(this.activeSheet);
                    }
                    if (auditingListener != null) {
                        auditingListener.setViewId(activeSheet);
                    }
                    resetRegionView();
                    // The selected flag is false during the chart and layout updates. Afterwards
                    // it is set to the value isDirty returned before them.
                    boolean flag1 = getSsMainControl().isDirty();
                    getSsMainControl().setSelected(false);
                    updateSheetChart();
                    requestLayout();
                    chartHost.layoutSheet();
                    refreshLayout();
                    showPasteHint(true);
                    release();
                    getSsMainControl().setSelected(flag1);
                    DataValidator.checkActiveCell(this);
                    PivotSelection.selectCell(this, sheet.getActiveRow(activeSheetIndex), sheet.getActiveColumn(activeSheetIndex));
                    OutlineSupport.update(this);
                    // Bitmaps are rebuilt and pending offsets zeroed under the view lock. This
                    // keeps a queued refresh from applying the previous sheet's scroll.
                    synchronized (this) {
                        rebuildBitmaps();
                        redrawAsync(true);
                        resetScrollState();
                        x = 0;
                        y = 0;
                        mPendingColumn = 0;
                        pendingRow = 0;
                    }
                    stopScroll();
                }
                break;
            case 2: // '\002'
                if (!isSelected) {
                    stopEditing();
                }
                return;
            default:
                return;
            case 9:
                if (!isSelected) {
                    stopEditing();
                }
                int[] selectSheets = workbook.getSelectSheetsIndex();
                int activeSheetViewID = livesheetchangeevent.getColumn();
                // An event column of -1 means the workbook's active view id is used.
                if (activeSheetViewID == -1) {
                    activeSheetViewID = workbook.getActiveViewID();
                }
                int activeSheetViewID2 = getActiveSheetViewID();
                setSelectSheets(selectSheets);
                if (activeSheetViewID == activeSheetViewID2) {
                    // selectSheets must hold at least one index, or this throws
                    // ArrayIndexOutOfBoundsException.
                    tabBar.getSheetsModel().selectSheet(selectSheets[0]);
                } else {
                    tabBar.getSheetsModel().selectSheet(selectSheets[0]);
                }
                updateSheetChart();
                break;
        }
        // The edit view is hidden, along with its caret, when it belongs to this book view index
        // but activeSheetIndex2 no longer matches the active sheet id.
        if (showDialogAtSelection()) {
            View view = getSsMainControl().getView();
            if (view != null) {
                boolean flag2 = getSsMainControl().getEditSheetIndex() == activeSheetIndex;
                if (activeSheetIndex2 != activeSheet.getId() && flag2) {
                    view.setVisibility(INVISIBLE);
                    if (view instanceof STWord) {
                        EditorControl editorcontrol = ((STWord) view).getCaret();
                        if (editorcontrol.isShowing())
                            editorcontrol.setShowing(false);
                    }
                } else {
                    // Visibility 0 is View.VISIBLE. A view that is already hidden stays hidden
                    // unless it belongs to this book view index.
                    if ((view.getVisibility() != 0) && (!flag2))
                        return;
                    view.setVisibility(0);
                    if (!(view instanceof STWord))
                        return;
                    EditorControl editorcontrol1 = ((STWord) view).getCaret();
                    if (!editorcontrol1.isShowing())
                        editorcontrol1.setShowing(true);
                }
            }
        } else
            clearEditState();
    }
}
