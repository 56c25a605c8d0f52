package emo.ss.embed;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;
import com.android.a.a.ae;
import com.android.a.a.e.w;

import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.book.model.BaseTableView;
import emo.ss.formula.token.CellRef;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.book.model.SheetChangeListener;
import emo.book.model.Workbook;
import emo.doc.model.DocumentEvent;
import emo.api.text.view.WordPane;
import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.draw.split.SplitLine;
import emo.g.rotate.ObjectPopup;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.main.ScaleCacheSS;
import emo.main.ThreadWorker;
import emo.main.YozoApplication;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextDocumentListener;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.shape.control.ShapeMediator;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.beans.arrays.ArrayHolder;
import emo.ss.beans.arrays.FormulaTracer;
import emo.ss.beans.arrays.TraceCell;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.explain.CellGrid;
import emo.ss.explain.DataValidator;
import emo.ss.d.sorted.AutoFilter;
import emo.ss.filter2.SelectionGesture;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.book.model.Sheet;
import emo.sheet.WorkBook;

import java.util.ArrayList;
import java.util.Vector;

public class SheetView extends AbsoluteLayout implements android.view.View.OnTouchListener, TextDocumentListener, View.OnFocusChangeListener, View.OnKeyListener, Disposable, PivotModel, w, Runnable, SelectionListener, EventHandler, IndexListener, FunctionHandler, SheetChangeListener, View.OnHoverListener {

    private static SparseIntArray pointerIconIds;
    private boolean ctrlDown;
    public Drawable background;
    public Drawable leftDrawable;
    public Drawable leftHandle;
    private ScaleCacheSS scaleCache;
    private int cellAnchorIndex;
    private int bufferState;
    private Scroller scroller2;
    private CellRef scrollController2;
    private int lastScrollX;
    private int lastScrollY;
    private String currentSelectRange;
    private int containerType;

    private BaseTableView activeSheet;
    private Workbook workbook;
    private int activeSheetIndex;
    private CellSelector cellCursor;
    private CellRange activeCell;
    private ThreadWorker worker;
    private boolean dragging;
    private boolean enabled = false;
    private boolean hyperlinkStatus;
    private SelectionGesture listView;
    private int mouseInt = -1;
    private int hoverTarget = -1;
    private int dashSheetID = -1;
    protected boolean mInvalidated;
    private boolean enterKeyEvent = false;
    private int statusFlags;
    private FormulaTracer auditingListener;
    private CellRange[] chartDataArea;
    private SelectionBox cellEditorState;
    private GestureDetector gestureDetector;
    private SelectionManager selectRange;
    private SheetTabBar tabBar;
    private SplitBar vSplitDivider;
    private SheetDrawView borderDrawer;
    protected CellGrid sheetModel2;

    private int[] anchorOffsets;
    private SheetTouchHandler scrollController;
    private BaseTableView layoutHelper;
    private ObjectLayout sheetModel;
    private ShapeMediator mediator;
    private boolean disposed;
    private Handler uiHandler;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        int buttonState = motionEvent.getAction();

        // While mouseInt is 10 every touch is refused. The ACTION_UP that ends that gesture puts
        // it back to -1 and is refused too, so the next gesture starts clean.
        if (mouseInt == 10) {
            if (buttonState == MotionEvent.ACTION_UP) {
                mouseInt = -1;
            }
            return false;
        }

        // disposed is tested first so a disposed view never touches activeSheet. A set 0x1000 bit
        // in statusFlags also refuses all touches.
        if (disposed || activeSheet.isTouchLocked() || (statusFlags & 0x1000) != 0) {
            return false;
        }

        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        // x is mirrored against the view width, e.g. width 1080 and x 100 give 980. The hit test
        // and scrollController use the mirrored x, while routeTouchEvent and the detector get the
        // raw event.
        if (isRowRangeSelected()) {
            x = getWidth() - x;
        }
        boolean inCell = isOverCellArea(x, y);
        // ACTION_UP and ACTION_MOVE always go on. Any other action, ACTION_DOWN included, goes on
        // only over the cell area.
        if (buttonState == MotionEvent.ACTION_UP ||
                buttonState == MotionEvent.ACTION_MOVE ||
                inCell) {

            if (buttonState == MotionEvent.ACTION_DOWN) {
                this.mInvalidated = true;
                if (scrollController.isFlinging()) {
                    scrollController.stopScroll();
                }
                statusFlags &= ~4;
                ObjectPopup.getInstance().dismiss();
                scrollController.hideCopyPasteDialog();
                if (inCell) {
                    dragging = true;
                }
            } else if (buttonState == MotionEvent.ACTION_MOVE) {
                // a second pointer ends gesture detection for this touch
                this.mInvalidated = mInvalidated && motionEvent.getPointerCount() != 2;
                // A refused move returns before routing, scrolling and gesture detection.
                if (!dispatchSheetTouch(motionEvent)) {
                    return false;
                }
            }

            // This snapshot is compared on ACTION_UP so an unchanged selection sends no
            // notification.
            if (buttonState == MotionEvent.ACTION_DOWN) {
                activeCell = cellCursor.getActiveRange();
            }

            boolean handled = routeTouchEvent(motionEvent);
            // Routing may leave mouseInt at 10. In that case the event is reported unhandled and
            // nothing below runs.
            if (mouseInt == 10) {
                return false;
            }

            if (!handled) {
                if (buttonState == MotionEvent.ACTION_DOWN) {
                    mouseInt = MotionEvent.ACTION_DOWN;
                    if (mediator != null && mediator.isEditing()) {
                        mediator.stopEditingView();
                    }
                }
                scrollController.handleTouch(motionEvent, x, y);
            }

            // The detector sees the event only while mInvalidated holds and routing left it
            // unhandled, because the || stops before calling it when handled is already true.
            if (mInvalidated)
                handled = handled || gestureDetector.onTouchEvent(motionEvent);

            // On release all per-gesture state goes back to its idle value before any
            // notification.
            if (buttonState == MotionEvent.ACTION_UP) {
                mouseInt = -1;
                hoverTarget = -1;
                dragging = false;
                mInvalidated = false;
                boolean selectDone = showDialogAtSelection();
                if (!selectDone) {
                    CellRange current = cellCursor.getActiveRange();
                    // activeCell is null when no ACTION_DOWN was seen for this gesture. The
                    // selection then counts as changed.
                    if (activeCell != null && current.equals(activeCell)) {
                        return handled;
                    }
                    // The full sheet is tested first so it wins over full column and full row. -1
                    // means an ordinary range.
                    int type = -1;
                    if (cellCursor.isFullSheet()) {
                        type = 13;
                    } else if (cellCursor.isFullColumn()) {
                        type = 12;
                    } else if (cellCursor.isFullRow()) {
                        type = 11;
                    }
                    EditableObject[] selectedObjects = null;
                    if (MainApp.getInstance().getAppType() == 2 ||
                            MainApp.getInstance().getAppType() == 1) {
                        selectedObjects = MainApp.getInstance().getActiveMediator().getSelectedObjects();
                    }
                    // Only the first selected object decides the chart case. An empty array would
                    // throw here.
                    if (selectedObjects != null && selectedObjects[0] != null
                            && selectedObjects[0].getDataObject() instanceof ChartObject) {
                        YozoApplication.getInstance().performActionFromApplication(439, new Object[]{2, -1, null});
                    } else {
                        YozoApplication.getInstance().performActionFromApplication(439, new Object[]{3, type, null});
                    }
                }
            }
            return handled;

        }
        return false;

    }

    public int getSplitSize(int num) {
        int t;
        if (num < 2) {
            t = 3;
        } else {
            t = 12;
        }

        // A negative entry counts as not yet computed. getPaneEdge is called for it, then the slot
        // is read back. num below 2 uses slot 3, otherwise slot 12.
        if (anchorOffsets[t] < 0) {
            getPaneEdge(num, true);
        }
        return anchorOffsets[t];
    }

    public void refreshLayout() {
        activate(true);
    }

    @Override
    public void postInvalidate() {
        // The mediator component is redrawn together with the sheet.
        super.postInvalidate();
        getMediatorComponent().postInvalidate();
    }

    public int getRowSize2(int num) {
        RegionSettings model = (RegionSettings) sheetModel.getChild(num);
        // A missing child reads as 0. The same holds in getColumnSize and getRegionSpan.
        return model == null ? 0 : model.getStartCol();
    }

    public boolean refreshSelection() {
        return stopEditing(true);
    }

    public int getSplitBoundary(int i) {
        int t;
        if ((i & 1) == 0) {
            t = 21;
        } else {
            t = 30;
        }
        // Same lazy rule: even i uses slot 21, odd i uses slot 30, and computeRowPixel is relied
        // on to fill it.
        if (anchorOffsets[t] < 0) {
            computeRowPixel(i, true);
        }
        return anchorOffsets[t];
    }

    protected boolean isLocked() {
        // && binds tighter than ||: locked when input is active, or in edit mode with
        // containerType not 0 or an active tab.
        return MainApp.getInstance().getMainControl().getSsMainControl().isInputActive()
                || isEditMode() && (containerType != 0 || tabBar.isTabActive());
    }

    // asks the worker thread to run the refresh handled by RefreshCallback
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp app = MainApp.getInstance();
            if (app != null && !app.willDispose()) {
                // worker is read once into a local, so a later change to the field cannot null it
                // between the check and the send.
                ThreadWorker threadWorker = worker;
                if (threadWorker != null) {
                    // Code 12345 with TRUE asks RefreshCallback for a full refresh on the worker
                    // thread.
                    threadWorker.getHandler().obtainMessage(12345, Boolean.TRUE).sendToTarget();
                }
            }
        }
    };

    @Override
    public void run() {
        // Skipped during conversion. Checks run only for the active table with no floating
        // objects.
        if (MainControl.forEIOConvert)
            return;
        MainApp app = MainApp.getInstance();
        if (app.getActiveTable() == this && activeSheet != null && !((AutoShapeManager) activeSheet.getShapeManager()).hasFloatingObjects()) {
            DataValidator.checkActiveCell(this);
            notifyErrorCheck(getActiveRow(), getActiveColumn());
        }
    }

    class RefreshCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Returning false lets the Handler fall through to its own handleMessage for other
            // codes.
            if (message.what != 12345) {
                return false;
            }
            // Pending scroll is turned into whole columns and rows and zeroed under the same lock,
            // so each pending delta is applied once. updateLayout runs outside the lock.
            synchronized (SheetView.this) {
                layoutDirty = true;
                scrollStepX = scrollController.toScrollColumns(pendingScrollX);
                scrollStepY = scrollController.toScrollRows(pendingScrollY);
                scrollController.scrollBy(scrollStepX, scrollStepY);
                pendingScrollX = 0;
                pendingScrollY = 0;
            }
            // A message without obj counts as a partial refresh.
            boolean fullRefresh = message.obj != null ? ((Boolean) message.obj).booleanValue() : false;
            updateLayout(fullRefresh);
            synchronized (SheetView.this) {
                scrollStepX = 0;
                scrollStepY = 0;
                resetScrollState();
            }
            layoutDirty = true;
            postInvalidate();
            return true;
        }
    }

    private class MessageHandler extends Handler {
        MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showHyperlinkMenu(((Integer) msg.obj).intValue(), msg.arg1, msg.arg2);
                    break;
                case 2:
                    int range = ((Integer) msg.obj).intValue();
                    scrollToCell(range, msg.arg1, msg.arg2);
                    break;
                default:
                    // Any other code throws on the handler's thread, so only 1 and 2 may be
                    // posted.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    public int getColumnSize(int num) {
        RegionSettings model = (RegionSettings) sheetModel.getChild(num);
        return model == null ? 0 : model.getKind();
    }

    public void requestSheetFocus() {
        statusFlags |= 8;
        // The whole test comes down to showDialogAtSelection() being true with focus target 1. The
        // book index check does not change the outcome, but showDialogAtSelection may be called
        // twice.
        if ((showDialogAtSelection()
                && MainApp.getInstance().getMainControl().getSsMainControl().getActiveBookIndex() == activeSheetIndex &&
                MainApp.getInstance().getMainControl().getSsMainControl().getFocusTarget() == 1)
                || (showDialogAtSelection() && MainApp.getInstance().getMainControl().getSsMainControl().getFocusTarget() == 1)) {
            MainApp.getInstance().getMainControl().getSsMainControl().getInputView().requestFocus();
        } else {
            requestFocus();
        }
    }

    public void setActiveRegionViewID(int val) {
        sheetModel.setState(val);
    }

    public void setActiveSheet(int val) {
        // Only containerType 0 has a tab bar to update. The sheet id is mapped to a tab index.
        if (containerType == 0) {
            tabBar.setActiveSheet(workbook.getSheetIndex(val));
        }
    }

    public void setChartDataArea(CellRange[] selection) {
        for (ObjectLayout model : ((Sheet) activeSheet).getViewLayouts()) {
            if (model != null) {
                if (selection != null && selection.length >= 1) {
                    // Each layout gets its own array of clones, and null entries stay null. A null
                    // or empty selection clears the refs.
                    CellRange[] refs = new CellRange[selection.length];
                    for (int i = 0; i < selection.length; i++) {
                        if (selection[i] != null)
                            refs[i] = (CellRange) selection[i].clone();
                    }
                    model.setColRefs(refs);
                } else {
                    model.setColRefs((CellRange[]) null);
                }
            }
        }
        CellRange[] rectRefs = sheetModel.getColRefs();
        // While a range is being picked the chart ranges are left as they were, but the selection
        // is still refreshed.
        if (!getSsMainControl().isRangePicking()) {
            if (rectRefs != null)
                refreshView2();
            chartDataArea = rectRefs;
            selectRange.setChartRanges(rectRefs);
        }
        selectRange.refresh();
        stopScroll();
    }

    public void setCurrentSelectRange(String selection) {
        currentSelectRange = selection;
    }

    public void setDashSheetID(int val) {
        dashSheetID = val;
    }

    public void setEnterKeyEvent(boolean val) {
        enterKeyEvent = val;
    }

    public void setFormulaTrace(TraceCell[] selection) {
        ((Sheet) activeSheet).setBeans(selection);
    }

    public void setGainFocus(boolean val) {
        boolean bookProtect = false;
        if (((AutoShapeManager) activeSheet.getShapeManager()).hasFloatingObjects())
            return;
        // In sign view a request to gain focus is turned into a loss.
        if (MainApp.getInstance().isSignView() && val) {
            bookProtect = false;
        } else
            bookProtect = val;

        val = bookProtect;

        if (val) {
            updateSelectionState();
        }
        activate(val);
        // Focus is requested whenever the view lacks it, whatever val was.
        if (!isFocused()) {
            if (getSsMainControl().getInputMode() != 0) {
                getSsMainControl().syncSelection(getSelectVector(), activeSheet);
            }
            if (MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            }
            requestFocus();
        }

    }

    public void setHyperlinkStatus(boolean val) {
        hyperlinkStatus = val;
    }

    public void setInputFlag(int option) {
        // Same rule as setStatusFlags: a negative option masks bits off, a non-negative one ORs
        // bits in.
        int t = cellAnchorIndex;
        if (option < 0) {
            cellAnchorIndex = option & t;
        } else
            cellAnchorIndex |= option;
    }

    public void setListView(SelectionGesture listen) {
        // Only the first listener is kept, and later calls are ignored.
        if (this.listView == null) {
            listView = listen;
        }
    }

    public void setMouseIcon(int model) {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                // 1000 is PointerIcon.TYPE_ARROW. A model missing from pointerIconIds looks up id
                // 0. Failures are printed and ignored, and below API 24 nothing happens.
                PointerIcon icon = model == 0 ? PointerIcon.getSystemIcon(getContext(), 1000) : createPointerIcon(pointerIconIds.get(model));
                this.setPointerIcon(icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMouseInt(int val) {
        mouseInt = val;
    }

    public void setOffsetX(int option) {
        sheetModel.setAnchorRow(option);
    }

    public void setOffsetY(int option) {
        sheetModel.setLeft(option);
    }

    public void setOtherTableFlag(boolean val) {
        selectRange.setOtherTable(val);
    }

    public void setRangeFlag(boolean val) {
        if (val == false) {
            selectRange.setRangeVisible(false);
            selectRange.setSelectionVisible(true);


        } else {
            selectRange.setSelectionVisible(false);
        }
        selectRange.updateView();

        getSsMainControl().setRangeMode(val, val);

    }

    public void setScrollCurrX(int val) {
        lastScrollX = val;
    }

    public void setScrollCurrY(int val) {
        lastScrollY = val;
    }

    public void setSelectRange(CellRange val) {
        applySelectRange(val, true);
    }


    public void setSelectSheets(final int[] indices) {
        tabBar.setSelectSheets(indices);
        workbook.setSelectSheetsIndex(indices, activeSheetIndex, 0);
        // An empty array also enters this copy loop, since only a length of exactly 1 skips it.
        if (indices.length != 1 && !getSsMainControl().isInputActive()) {
            int[] sheets = tabBar.getSheetsModel().getSheetIndices();
            Vector<CellRange> ranges = getSelectVector();
            int row = getActiveRow();
            int col = getActiveColumn();
            for (int j = sheets.length - 1; j >= 0; j--) {
                BaseTableView sg = workbook.getSheet(sheets[j]);
                assert sg != null;
                if (sg.isChartSheet()) {
                    Object chartObject = sg.getAttributes().getValue(202, 1);
                    if (chartObject instanceof ChartObject) {
                        final VChart chart = ((ChartObject) chartObject).getChart();
                        if (chart != null) {
                            chart.setSelectedItem(-1);
                            chart.getChartMediator().deSelectAll();
                        }
                    }
                }
                if (MainApp.getInstance().getMainControl().formulaBar != null) {
                    MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(1);
                }
                // Each sheet gets its own clone of the Vector. Vector.clone is shallow, so the
                // CellRange objects are still shared.
                sg.setSelection((Vector<CellRange>) ranges.clone(), activeSheetIndex, false);
                sg.setActiveCell(activeSheetIndex, row, col);
            }

        }
        // Shape selection and editing are dropped only when more than one sheet is selected.
        if (indices.length > 1) {
            if (mediator != null) {
                mediator.resetSelection();
            }
            requestGainFocus();
            cancelMediatorEdit();
        }
    }

    public void setSelectVector(Vector<CellRange> val) {
        ShapeMediator mediator = this.mediator;
        if (mediator != null && mediator.getView().isSelected()) {
            mediator.resetSelection();
            setGainFocus(false);
        }
        int length = val.size();
        // The last range becomes the active one. An empty vector passes -1.
        cellCursor.setSelection(val, length - 1, true);
    }

    public void setShapeZoom(float t) {
        ArrayList<ViewController> o = mediator.getViews();
        float availableSize = activeSheet.getScaleX();
        float columns = activeSheet.getScaleY();
        // The factor is scaled by the smaller sheet scale, e.g. 1.5 with scales 2 and 1.2 gives
        // 1.8.
        t = t * Math.min(availableSize, columns);
        int lens = o.size();
        for (int i = 0; i < lens; i++) {
            SheetDrawView z = (SheetDrawView) o.get(i);
            z.setViewScale(t);
            z.stopChartEdit();
        }
    }

    public void setShowCircleCell(boolean val) {
        activeSheet.setShowCircleCell(val);
    }

    public void setStatusFlags(int option) {
        // A negative option is an AND mask that clears bits, and a non-negative one ORs bits in.
        // E.g. ~4 (-5) clears bit 4 and 8 sets bit 8. Bit 31 therefore can only be kept or
        // cleared, never set.
        int t = statusFlags;
        if (option < 0) {
            statusFlags = option & t;
        } else
            statusFlags |= option;
    }

    public void setTabFirstSheet(int val) {
        ((WorkBook) workbook).getBookViewModel(activeSheetIndex).setFirstSheet(val);
    }

    public void setTabeIndex(int num) {
    }

    public void setTableScroller(Scroller val) {
        scroller2 = val;
    }

    public void setTableSheetID(int val) {
        tabBar.setActiveSheet(workbook.getSheetIndex(val));
    }

    public void setValidateAddress(ArrayHolder holder) {
        ((Sheet) activeSheet).setValidateAddress(holder);
    }

    public void setValidationCell(int[][] res) {
        // The tracer is created and registered with the workbook once, on first use.
        if (auditingListener == null) {
            auditingListener = new FormulaTracer(this);
            workbook.addAuditingListener(auditingListener);
        }
        // Nothing changes when there were no validation cells and none are given.
        if (((Sheet) activeSheet).getValidationCells() != null || res != null) {
            auditingListener.setCells(res);
            clearPendingScroll();
        }
    }

    public void setVisibleSheet(int val) {
        if (containerType == 0) {
            tabBar.setVisibleSheet(workbook.getSheetIndex(val));
        }
    }

    public void setZoom(final float zoom) {
        // Zooming runs on the worker thread, not the caller's.
        this.worker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                setZoomInner(zoom);
            }
        });
    }

    protected void setZoomNoUndo(float r) {

        float t = activeSheet.getViewZoom(activeSheetIndex);

        if (t != r) {
            setShapeZoom(r);
        }
        int indices[] = getSelectSheetsID();
        if (indices.length > 1) {
            // The workbook reset flag is switched off while the other sheets are zoomed, then
            // restored to its earlier value.
            boolean flag = workbook.getResetFlag();
            workbook.resetFlag(false);
            for (int j = indices.length - 1; j >= 0; j--) {
                BaseTableView sg = workbook.getSheet(indices[j]);
                // Zooms are compared at percent precision, e.g. 1.254 and 1.259 both give 125 and
                // are left alone.
                if ((int) (sg.getZoom() * 100) != (int) (r * 100)) {
                    sg.setZoom(r, activeSheetIndex, 0);
                }
            }
            workbook.resetFlag(flag);
        } else {
            // An unchanged single-sheet zoom only relays out the panes.
            if (t == r) {
                relayoutPanes(true, 1, 1);
                return;
            } else {
                activeSheet.setZoom(r, activeSheetIndex, 0);
            }
        }
        relayoutPanes(true, 1, 1);
    }

    public int getRegionSpan(int num) {
        RegionSettings model = (RegionSettings) sheetModel.getChild(num);
        return model == null ? 0 : model.getSpan();
    }

    public boolean showRegionView() {
        // Created only when absent and the sheet has cell data. true means a region view was
        // created by this call.
        if (sheetModel2 == null && activeSheet != null && !activeSheet.isBlank() && activeSheet.getCellData() != null) {
            sheetModel2 = new CellGrid(this);
            sheetModel2.setFilter(new AutoFilter());
            ae r = sheetModel2.computeBounds(false);
            showRegion(getActiveRegionViewID(), r.a, r.b, r.c, r.d, (byte) 1);
            return true;
        }
        return false;
    }

    public int getLeadingSize(int leadBuilding) {
        return computeRowPixel(leadBuilding, true);
    }

    public void resetRegionView() {
        // The old grid is disabled before it is dropped, so only the new one stays active.
        if (sheetModel2 != null) {
            sheetModel2.setEnabled(false);
        }
        sheetModel2 = null;
        showRegionView();
    }

    public int getColumnStartOffset(int i) {
        int t = getPaneEdge(i, true);
        return t;
    }

    @Override
    public void updateStructure(DocumentEvent obj) {
    }

    public void clearValidationLayers() {
        // Nothing was ever traced when no tracer exists.
        if (auditingListener == null) {
            return;
        }
        int[] sheets = workbook.getSelectSheetsIndex(activeSheetIndex);
        for (int i = 0, len = sheets.length; i < len; i++) {
            BaseTableView table = workbook.getSheetFromIndex(sheets[i]);
            if (table != null) {
                Sheet sgc = (Sheet) table;
                TraceCell[] rbs = sgc.getFormulaTrace();
                // Non-empty traces in every selected sheet are replaced by an empty array, not
                // null.
                if (rbs == null || rbs.length == 0) {
                    continue;
                }
                TraceCell[] tbs = new TraceCell[0];
                sgc.setBeans(tbs);
            }
        }
    }

    // region: 0 top-left, 1 right of the vertical split, 2 below the horizontal split, 3 bottom-right
    public ae getRegionBounds(int region) {
        ae bounds = new ae();
        int originX = sheetModel.getOriginX();
        int originY = sheetModel.getOriginY();
        int width = getPaneExtent(0, region);
        int height = getPaneExtent(1, region);
        int splitX = getSplitX();
        int splitY = getSplitY();
        int splitMode = sheetModel.getSplitMode();
        // The split line's thickness is added past a vertical split in modes 2 and 3, and past a
        // horizontal split in modes 1 and 3. E.g. mode 3 with splitX 200 starts region 1 at 200
        // plus SplitLine.thickness.
        if (splitMode == 3 || splitMode == 2) {
            splitX += SplitLine.thickness;
        }
        if (splitMode == 3 || splitMode == 1) {
            splitY += SplitLine.thickness;
        }
        switch (region) {
            case 0:
                bounds.a = originX;
                bounds.b = originY;
                break;
            case 1:
                // A zero split puts the pane at the sheet origin.
                bounds.a = splitX != 0 ? splitX : originX;
                bounds.b = originY;
                break;
            case 2:
                bounds.a = originX;
                bounds.b = splitY != 0 ? splitY : originY;
                break;
            case 3:
                bounds.a = splitX != 0 ? splitX : originX;
                bounds.b = splitY != 0 ? splitY : originY;
                break;
            default:
                // An unknown region returns a fresh ae without size or position set.
                return bounds;
        }
        bounds.c = width;
        bounds.d = height;
        return bounds;
    }

    public void repaintParentWords() {
        // Only containerType 1 is hosted inside an STWord.
        if (containerType != 1) {
            return;
        }
        ViewParent word = getParent();
        while (word != null && !(word instanceof STWord)) {
            word = word.getParent();
        }
        if (word == null) {
            return;
        }
        ViewParent pane = word.getParent();
        while (pane != null && !(pane instanceof WordPane)) {
            pane = pane.getParent();
        }
        if (pane == null) {
            return;
        }
        WordPane wordPane = (WordPane) pane;
        STWord topWord = wordPane.getTopWord();
        STWord bottomWord = wordPane.getBottomWord();
        // The neighbouring top and bottom words are repainted, and the hosting word is
        // invalidated.
        if (word != topWord && topWord != null) {
            topWord.repaint();
        }
        if (word != bottomWord && bottomWord != null) {
            bottomWord.repaint();
        }
        ((View) word).invalidate();
    }
}
