package emo.ss.embed;

import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.android.a.a.e.w;
import com.syrotro.office.IYozoApplication;

import emo.wp.sheet.Book;
import emo.book.model.CellAttribute;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.book.model.Sheet;
import emo.book.model.SheetChangeListener;
import emo.book.model.SheetController;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.chart.view.ChartController;
import emo.chart.view.ChartObjectList;
import emo.commonkit.CharCodes;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.settings.AppSettings;
import emo.doors.undo.UndoManager;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import app.shape.edit.SelectionAttrs;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.model.UndoEditManager;
import emo.ss.beans.arrays.FormulaTracer;
import emo.ss.beans.audit.ValidateAddress;
import emo.ss.beans.header.ColumnHeader;
import emo.ss.beans.header.RowHeaderBean;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.explain.DataValidator;
import emo.ss.data.validation.SheetGrid;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.render.SheetPainter;
import emo.ss.shape.control.ShapeControl;
import emo.ss.shape.control.ShapeMediator;
import emo.ss.autoshape.SheetDrawView;
import emo.sheet.WorkBook;
import emo.sheet.WorkSheet;
import emo.system.ViewSettings;
import emo.ui.sizes.SheetSizes;
import java.util.Vector;

public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener, View.OnHoverListener, View.OnKeyListener, 
        View.OnTouchListener, com.android.a.a.e.w, Disposable, EventHandler, PivotModel, SheetChangeListener, IndexListener,
        FunctionHandler, TextDocumentListener, SelectionListener, Runnable {

    private static SparseIntArray indexCache;

    private float baseZoom;

    private int viewMode;
    private SheetPainter cellRenderer;
    private float[] cachedSizes;
    private UndoEditManager document;
    private int statusFlags;
    private CellAttribute scrollController2;
    private Sheet referenceSheet;
    private SelectionBox selectionBox;
    private CellSelector selectBorder;
    private RowHeaderBean rowHeader2;
    private ColumnHeader colHeader;
    private SelectionManager selectRange;
    private Book workbook;
    private int activeSheetIndex;
    private Sheet activeSheet;
    private int containerType;
    private SheetDrawView borderDrawer;
    protected SheetGrid gridRenderer2;
    private SplitBar vSplitDivider;
    private SheetTabBar tabBar;
    private SheetTouchHandler touchHandler;
    private ObjectLayout sheetModel;
    private ShapeMediator mediator;
    private int[] columnCache;

    private ScaleCacheSS scaleCache;

    private FormulaTracer auditingListener;

    private VChart chartView;

    private int cachedColumn;
    private int cachedRow;



    /**
     * This returns the internal array itself, so changes by callers reach this view.
     */
    public int[] getTrueColumns() {
        return columnCache;
    }

    class RefreshCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Only message 12345 is handled here; returning false lets the handler's own
            // handleMessage see other messages.
            if(msg.what != 12345){
                return false;
            }
            // The pending pixel position is read, turned into a cell and reset under the view's
            // lock, so another thread cannot change x and y halfway through.
            synchronized (SheetView.this) {
                dataChanged = true;
                mPendingColumn = touchHandler.toColumn(x);
                pendingRow = touchHandler.toRow(y);
                touchHandler.moveTo(mPendingColumn, pendingRow);
                x = 0;
                y = 0;
            }
            boolean isScreen = false;
            // obj, when present, must be a Boolean; with no obj the update is not treated as a
            // screen update.
            if (msg.obj != null) {
                isScreen =  (boolean) msg.obj;
            }
            // The scroll update runs outside the lock; the pending cell is cleared only after it
            // finishes.
            updateAfterScroll(isScreen);
            synchronized (SheetView.this) {
                mPendingColumn = 0;
                pendingRow = 0;
                clearPendingState();
            }
            dataChanged = true;
            postInvalidate();
            return true;
        }
    }

    private class MessageHandler extends Handler {
        MessageHandler() {}

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            // Only 1 and 2 are known. Any other what throws, and obj must be an Integer for both.
            if (what != 1) {
                if (what != 2) {
                    throw new RuntimeException("Unknown message " + message);
                }
                processSecondaryMessage(((Integer) message.obj).intValue(), message.arg1, message.arg2);
            } else {
                processPrimaryMessage(((Integer) message.obj).intValue(), message.arg1, message.arg2);
            }
        }
    }

    public boolean getRangeName() {

        // This returns false when shapes are selected, when the book has no names, or when any
        // selected range has no name. In that last case it returns before the formula bar is
        // touched.
        if (!((ShapeControl) activeSheet.getMediator()).hasSelectedObjects() && workbook.getNamedVector() != null) {
            Vector<String> nameList = new Vector<>();
            Vector<CellRange> vSelects = getSelectVector();
            Vector<CellRange> vNamedRange = activeSheet.getNamedRanges();
            int namdRangesSize = vNamedRange == null ? 0 : vNamedRange.size();
            NamedRangeManager manager = NamedRangeManager.getInstance(workbook);
            for (int k = 0; k < vSelects.size(); k++) {
                CellRange range = vSelects.get(k);
                String rangeName = null;
                if (manager != null) {
                    rangeName = manager.getName(activeSheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
                }
                if (rangeName == null) {
                    // A selection equal to a named range is named by its top-left cell
                    boolean isNamed = false;
                    for (int n = 0; n < namdRangesSize; n++) {
                        CellRange namedRange = vNamedRange.get(n);

                        int nRow = namedRange.getStartRow();
                        int nCol = namedRange.getStartColumn();
                        int nEndR = namedRange.getEndRow();
                        int nEndC = namedRange.getEndColumn();
                        if (nRow == range.getStartRow() && nCol == range.getStartColumn() && nEndR == range.getEndRow() && nEndC == range.getEndColumn()) {
                            isNamed = true;
                            break;
                        }
                    }
                    if (isNamed) {
                        if (manager != null) {
                            rangeName = manager.getName(activeSheet, range.getStartRow(), range.getStartColumn(), range.getStartRow(), range.getStartColumn());
                        }
                    }
                }
                // One unnamed range in a multi-range selection drops the whole name display, so
                // nameList ends up with one name for every selected range.
                if (rangeName == null) {
                    return false;
                }
                else {
                    nameList.add(rangeName);
                }
            }

            int size = nameList.size();
            // While editing, the name is shown with the sheet prefix. With several names, they are
            // sorted with CharCodes.sort and only the first is shown.
            if (getSsMainControl().isEditing()) {
                if (size == 1) {
                    MainApp.getInstance().getMainControl().formulaBar.setAddress(selectRange.getSheetPrefix().concat(nameList.get(0)));
                } else if (size > 0) {
                    String[] temp2 = new String[size];
                    System.arraycopy(nameList.toArray(), 0, temp2, 0, size);
                    CharCodes.sort(temp2);
                    MainApp.getInstance().getMainControl().formulaBar.setAddress(selectRange.getSheetPrefix().concat(temp2[0]));
                } else {
                    // An empty selection leaves the address as it is but still reports success.
                    return true;
                }
            } else {
                if (size == 1) {
                    MainApp.getInstance().getMainControl().formulaBar.setAddress(nameList.get(0));
                } else if (size > 0) {
                    String[] temp2 = new String[size];
                    System.arraycopy(nameList.toArray(), 0, temp2, 0, size);
                    CharCodes.sort(temp2);
                    MainApp.getInstance().getMainControl().formulaBar.setAddress(temp2[0]);
                } else {
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    public RowHeaderBean getRowHeader() {
        return rowHeader2;
    }

    public int getRowHeaderWidth() {
        // The row header takes no width in full screen, when hidden, or before it exists.
        if(MainApp.getInstance().isFullScreen()) return 0;
        if (this.sheetModel.isRowHeaderVisible()) {
            return rowHeader2 != null ? rowHeader2.getWidth(baseZoom) : 0;
        }
        else {
            return 0;
        }
    }

    public IYozoApplication.AppScrollInterface getScrollInterface() {
        return mScrollInterface;
    }

    public CellSelector getSelectBorder() {
        return selectBorder;
    }

    public SelectionManager getSelectRange() {
        // The selection manager is created on first use, so this never returns null.
        if (selectRange == null) {
            selectRange = new SelectionManager(this);
        }
        return selectRange;
    }

    public int[] getSelectSheetsID() {
        return tabBar.getSheetsModel().getSelectedIds();
    }

    public Vector<CellRange> getSelectVector() {
        return activeSheet.getSelection(activeSheetIndex);
    }

    public VChart getSheetChart() {
        return chartView;
    }

    public SheetTabBar getSheetTabBar() {
        return tabBar;
    }

    public int getSheetViewEndX() {
        int leftSplitW = 0;
        if (sheetModel.getPanes()[1] != null) {
            // Bits 0x3 of the freeze type add the divider width. The right end is the split or
            // view X plus the extent of pane 1 on axis 0.
            if ((getSplitFreezeType() & 3) != 0) {
                leftSplitW = SheetSizes.dividerWidth;
            }

            // 是拆分状态
            if (getSplitX() != 0) {
                leftSplitW += getSplitX();
            }
            else {
                leftSplitW += getViewX();
            }

            // With a split of 200, a divider D and an extent of 300, this returns 200 + D + 300.
            return leftSplitW + getCellExtent(0, 1);
        }
        else {
            // With no pane 1, leftSplitW is still 0, so only viewX plus pane 0's extent counts.
            return leftSplitW + getViewX() + getCellExtent(0, 0);
        }
    }

    public int getSheetViewEndY() {

        int topSplitH = 0;
        if (sheetModel.getPanes()[2] != null) {

            // The vertical version works the same, using pane 2 and the extent on axis 1.
            if ((getSplitFreezeType() & 3) != 0) {
                topSplitH = SheetSizes.dividerWidth;
            }
            if (getSplitY() != 0)
                topSplitH += getSplitY();
            else
                topSplitH += getViewY();


            return topSplitH + getCellExtent(1, 2);
        }
        return topSplitH + getViewY() + getCellExtent(1, 0);
    }

    public ObjectLayout getSheetViewModel() {
        return sheetModel;
    }

    public boolean getShowCircleCell(){
        return activeSheet.isShowCircleCell();
    }
    public Object[] getSolidAndVChart() {
        // Index 0 is the selected editable object and index 1 is its chart. In dialog mode only a
        // chart being edited is returned, with a null object.
        if (showDialogAtSelection()) {
            if (getSsMainControl().getEditingObject() instanceof VChart) {
                return new Object[]{null, getSsMainControl().getEditingObject()};
            }
            else {
                return null;
            }
        }

        EditableObject[] selected = mediator.getSelectedObjects();
        if (selected != null && selected.length == 1) {
            // Only a single selected object of type 3 that holds a ChartObject yields a result.
            if (selected[0].getType() == 3 && selected[0].getDataObject() instanceof ChartObject) {
                ChartObject chartObj = (ChartObject) selected[0].getDataObject();
                return new Object[]{selected[0], chartObj.getChart()};
            }
        }
        return null;
    }

    public int getSplitFreezeType() {
        return sheetModel.getFreezeType();
    }

    public int getSplitOffsetX() {
        return sheetModel.getSplitOffsetX();
    }

    public int getSplitOffsetY() {
        return sheetModel.getSplitOffsetY();
    }

    public int getSplitX() {
        // The split X is cached in cachedRow and returned as is while cachedRow is zero or more,
        // so it stays stale until cachedRow is set back to a negative value.
        if (cachedRow >= 0) {
            return cachedRow;
        }
        int splitX = sheetModel.getSplitColumn();
        // When a freeze bit (0x0c) is set, the split column is turned into pixels: viewX plus the
        // widths of columns from pane 0's start column up to the split column. With viewX 40,
        // start column 2, split column 5 and widths of 64, that is 40 + 3 * 64 = 232.
        if ((sheetModel.getFreezeType() & 0x0c) != 0) {
            int columnID = ((RegionSettings) sheetModel.getPane(0)).getStartColumn();
            // A split column at or before the first visible column means no visible split, so 0 is
            // cached.
            if (splitX <= columnID) {
                return cachedRow = 0;
            }

            int xx = sheetModel.getViewX();
            for (int k = columnID; k < splitX; k++) {
                xx += getColumnWidth(k);
            }

            splitX = xx;
        }

        return cachedRow = splitX;
    }

    public int getSplitY() {
        // The split Y is cached in cachedColumn, the same way as getSplitX uses cachedRow.
        if (cachedColumn >= 0) {
            return cachedColumn;
        }
        int splitY = sheetModel.getSplitRow();
        // Frozen rows are turned into pixels the same way: viewY plus the heights of rows from
        // pane 0's start row up to the split row.
        if ((sheetModel.getFreezeType() & 0x0c) != 0) {
            int rowID = ((RegionSettings) sheetModel.getPane(0)).getStartRow();
            if (splitY <= rowID) {
                return cachedColumn = 0;
            }

            int yy = sheetModel.getViewY();
            for (int k = rowID; k < splitY; k++) {
                yy += getRowHeight(k);
            }

            splitY = yy;

        }
        return cachedColumn = splitY;
    }

    public SheetController getSsMainControl() {
        return MainApp.getInstance().getMainControl().getSsMainControl();
    }

    public int getStatusFlags() {
        return this.statusFlags;
    }


    public int getTabFirstSheet() {
        return ((WorkBook) workbook).getBookViewModel(activeSheetIndex).getFirstTab();
    }

    public int getTableType() {
        return containerType;
    }

    public UndoManager getTextUndoManger() {
        return document;
    }

    public SheetPainter getUI() {
        return cellRenderer;
    }

    public SplitBar getVSplitDivider() {
        return vSplitDivider;
    }

    public ValidateAddress getValidateAddress() {
        return ((WorkSheet) activeSheet).getValidateAddress();
    }

    public int getViewHeight() {
        return sheetModel.getViewHeight();
    }

    public int getViewWidth() {
        return sheetModel.getViewWidth();
    }

    public int getViewX() {
        return sheetModel.getViewX();
    }

    public int getViewY() {
        return sheetModel.getViewY();
    }

    public float getZoom() {
        return baseZoom;
    }

    public int getColumnWidth(int column) {
        // 列号范围 0..16383
        if (column >= 0 && column <= 16383) {

            // cachedSizes must hold at least 16384 entries, one per valid column.
            float prefer = cachedSizes[column];
            // A negative cached size means no width was set for this column. Sizes are rounded
            // half up, so 12.5 gives 13.
            if (prefer >= 0) {
                return (int) (prefer + .5f);
            }
            // 没有指定宽度，返回默认的宽度
            return (int) (getCachedColumnWidth(column) + .5f);

        } else {
            // Columns outside 0..16383 report a width of 0.
            return 0;
        }
    }

    public  Object getCellValue(int row, int column) {
        return activeSheet.getCellObject(row, column);
    }

    public void updateFocusState() {
        // There are three cases when no shape is selected: a chart sheet, an edit in progress on
        // another sheet or view, and plain cell selection.
        if (!((ShapeControl) activeSheet.getMediator()).hasSelectedObjects()) {
            if (activeSheet.isChartSheet()) {
                if (getSsMainControl().isEditing()) {
                    borderDrawer.setDrawBorder(false);
                } else {
                    borderDrawer.setDrawBorder(true);
                }
                selectBorder.setMode(4);
                rowHeader2.setActive(false);
                colHeader.setActive(false);
                selectionBox.setActive(false);
                refreshScrollState(false);
                getSsMainControl().setInputText("");

                EditorController chartController = getChartMediator();
                boolean flag;

                if (chartController != null && chartController instanceof ChartController) {
                    ((ChartObjectList) chartController.getModel()).refresh();
                    EditableObject[] editbles = chartController.getSelectedObjects();
                    if (!chartController.getView().isEditing() && editbles == null) {
                        flag = true;
                    } else {
                        chartController.synchronizeState(editbles);
                        flag = false;
                    }
                    // 这里处理关于选中的情况
                    if (editbles != null && editbles.length == 1 && editbles[0].getType() == 3
                            && editbles[0].getDataObject() instanceof ChartObject) {
                        ChartObject chartObj = (ChartObject) editbles[0].getDataObject();
                        int selectedIndex = chartObj.getChart().getSelectItem();
                        // A selected chart item (index 0 or more, or -2) or a chart in edit keeps
                        // the chart object from being marked as selected.
                        if(selectedIndex >=0 || selectedIndex == -2 || chartObj.isEditing()){
                            chartController.setObjectSelected(false);
                        }else {
                            chartController.setObjectSelected(true);
                        }
                    }
                    if (editbles == null && chartView != null) {
                        EditableObject[] e = chartView.getChartMediator().getSelectedObjects();
                        if (e != null) {
                            chartView.getChartMediator().synchronizeState(e);
                            flag = false;
                        }
                    }

                    // 是否可编辑
                    if(!AppSettings.isReadOnlyDoc())
                        chartController.deSelectAll();
                } else if (activeSheet.isChartSheet()) {
                    flag = (chartView == null || chartView.getSelectItem() >= 0);
                } else {
                    flag = true;
                }

                // flag is true only when nothing in the chart is selected or being edited. The
                // auto-shape state is then refreshed as editing.
                if (flag) {
                    SelectionAttrs attrs = new SelectionAttrs(mediator);
                    attrs.setEditing(true);
                    MainApp.getInstance().getMainControl().getAutoShapeManager()
                            .update(new int[]{32}, attrs);
                }
                // The global protection state follows the active sheet: 1 if protected, else 0.
                ViewSettings.protectedState = (activeSheet.isProtected()) ? 1 : 0;
            } else if (getSsMainControl().isEditing()
                    && (getSsMainControl().getEditingSheetIndex() != activeSheet.getIndex()
                    || getSsMainControl().getEditingViewId() != getActiveSheetViewID())) {
                // The edit belongs to another sheet or view, so headers and the selection box are
                // turned off here and the range selection is not reset.
                selectBorder.setMode(-6);
                rowHeader2.setActive(false);
                colHeader.setActive(false);
                selectionBox.setActive(false);
                refreshScrollState(false);
                if (!showDialogAtSelection()) {
                    refreshSelection();
                }
            } else {
                if (getSsMainControl().isEditing()) {
                    borderDrawer.setDrawBorder(false);
                } else {
                    borderDrawer.setDrawBorder(true);
                }
                // Mode -5 is set before mode 1, and this order is kept on every normal refresh.
                selectBorder.setMode(-5);
                selectBorder.setMode(1);
                rowHeader2.setActive(true);
                colHeader.setActive(true);
                selectionBox.setActive(true);
                refreshScrollState(false);
                CellRange[] addresses = sheetModel.getSelectedRanges();
                // While a cell is being edited, the range selection is not replaced by the model's
                // ranges.
                if (!getSsMainControl().isEditing()) {
                    selectRange.setRanges(addresses);
                }
                // In reference mode, the current selection is added as a formula reference on the
                // active sheet.
                if (getSsMainControl().getReferenceMode() != 0) {
                    getSsMainControl().addReferences(getSelectVector(), activeSheet);
                }
                this.requestFocus();
                if (!showDialogAtSelection()) {
                    refreshSelection();
                }
            }

            if (MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(2);
            }
            mediator.setObjectSelected(false);
        } else {
            EditableObject[] selectedObjs = mediator.getSelectedObjects();
            if (getSsMainControl().isEditing()) {
                this.borderDrawer.setDrawBorder(false);
                clearRangeSelection();
                this.requestFocus();
            } else {
                this.borderDrawer.setDrawBorder(true);
                // A single chart (type 3) that is not in object-select mode puts the border drawer
                // into chart edit.
                if (selectedObjs != null && selectedObjs.length == 1) {
                    if (selectedObjs[0].getType() == 3) {
                        if (!mediator.isObjectSelect()) {
                            borderDrawer.setChartEdit(true);
                        }
                    }
                }
                mediator.synchronizeState(selectedObjs);
                // Focus goes to the border drawer when shapes are selected and no edit is running;
                // during an edit it stays on this view.
                this.borderDrawer.requestFocus();
            }
            selectBorder.setMode(-6);
            rowHeader2.setActive(false);
            colHeader.setActive(false);
            selectionBox.setActive(false);
            refreshScrollState(false);
            CellRange[] addresses = sheetModel.getSelectedRanges();
            if (!getSsMainControl().isEditing()) {
                selectRange.setRanges(addresses);
            }
            selectRange.update();
            if(selectedObjs != null && selectedObjs.length == 1 && selectedObjs[0].getType() == 3 && selectedObjs[0].getDataObject() instanceof ChartObject){
                ChartObject chartObj = (ChartObject) selectedObjs[0].getDataObject();
                int selectedIndex = chartObj.getChart().getSelectItem();
                if(selectedIndex>=0 || selectedIndex == -2 || chartObj.isEditing()){
                    mediator.setObjectSelected(false);
                }else {
                    mediator.setObjectSelected(true);
                }
            }
        }

        if (selectionBox != null) {
            // The selection box always ends up showing the border's selected area, whatever branch
            // ran.
            selectionBox.setArea(this.selectBorder.getSelectedArea());
        }
    }

    public void closeView(boolean cancel) {
        DataValidator.refreshValidation(this, false);
        AutoShapeDefaults.clear();
        // A cancelled close still refreshes validation and clears the auto-shape defaults, but
        // does not dispose the view.
        if (!cancel) {
            dispose();
        }
    }

    public int getFrozenCount(int type) {
        if (type == 1) {
            return activeSheet.getVerticalFrozenCount();
        } else if (type == 0) {
            return activeSheet.getHorizontalFrozenCount();
        }
        // Types other than 0 (horizontal) and 1 (vertical) give -1.
        return -1;
    }

    public void updateAuditing(int direction, int level) {
        // The tracer is created and registered with the workbook only once; later calls reuse it.
        if (auditingListener == null) {
            auditingListener = new FormulaTracer(this);
            workbook.addAuditingListener(auditingListener);
        }
        auditingListener.trace(direction, level);
    }

}
