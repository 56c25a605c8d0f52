/*
 * Records a format change on a chart's attribute row so that undo and redo can swap between the
 * before and after attributes. The constructor copies the row into a scratch Host (styleKey) and
 * finds the ChartObject through an editable shape, the active sheet cell or the sheet's
 * application chart. Each applyState call copies the chart's current row into the scratch host,
 * copies the stored row back over the chart with copyAttributes, and swaps the stored indexes so
 * the next call reverses it. It then reattaches the chart to its holder, rebuilds the selection
 * across the editor and chart mediator, recalculates and repaints. undo and redo call applyState
 * only after the PasteResult base succeeds.
 */
package emo.chart.undo;

import emo.api.chart.ChartContext;
import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.book.control.ShapeContentWriter;
import emo.editor.control.ActiveSelection;
import emo.editor.control.ViewController;
import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.attr.ShapeStyleAttr;
import emo.chart.attr.ChartEditUtil;
import emo.chart.attr.ChartObject;
import emo.chart.control.ApplicationUtil;
import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.Host;
import app.doors.DoorsRecord;
import app.doors.CellIndexList;
import emo.doors.undo.PasteResult;
import emo.drawing.shape.ShapeObject;
import emo.main.MainApp;

public class ChartFormatUndo extends PasteResult implements emo.doors.undo.UndoEdit {

    /**
     * Selection read from the chart during an undo and applied again on redo.
     */
    private int selectItem;
    private int dataIndex;
    private int row;
    private int col;
    /**
     * Only element 0 is read; its row is the one copied at construction.
     */
    private int[] targetIds;
    private EditableObject selectedObject;
    /**
     * When true the second flag attribute is also set, and it is passed on to repaintMTable.
     */
    private boolean fillFlag;
    /**
     * Selection and data index applied on every undo; initSelectItem may be forced to 0 by an undo
     * that finds an object selection.
     */
    private int initSelectItem;
    private int initDataIndex;
    private ChartObject chartObject;

    private DoorsRecord sheet;
    private SheetView owner;
    /**
     * Scratch host that holds the copies of the chart row taken before each swap.
     */
    private Host styleKey;
    /**
     * Single-element arrays: oldIndexes[0] is the styleKey row holding the state the next undo or
     * redo will apply.
     */
    private int[] oldIndexes;
    private int[] newIndexes;

    public ChartFormatUndo(SheetView sView, DoorsRecord host, int[] ids, int item, int chartIndex, EditableObject object, boolean style) {
        this(sView, host, ids, item, chartIndex, object, style, false, -1, -1);
    }

    public ChartFormatUndo(SheetView sView, DoorsRecord host, int[] ids, int item, int chartIndex, EditableObject object, boolean style, boolean isSheetChart, int row, int col) {
        this.row = row;
        this.col = col;
        targetIds = ids;
        fillFlag = style;
        selectedObject = object;
        initSelectItem = item;
        initDataIndex = chartIndex;
        sheet = host;
        owner = sView;
        // A fresh sheet from the host's table, so the copied rows live outside the chart's own
        // host.
        styleKey = (Host) host.getOwner().getHostTable().createSheet(14);
        oldIndexes = new int[1];
        newIndexes = new int[1];
        // Passing -1 as the target row, as copyAttrValue does when the target has no row; the
        // returned index is later read by copyAttributes as the source row.
        oldIndexes[0] = CellRangeUtils.copyRow(sheet, targetIds[0], styleKey, -1, 33554432);
        Object chart;
        // Priority of sources: the editable shape's content, then the active cell when
        // isSheetChart, else the sheet's application chart.
        if (object != null) {
            chart = object.getContent();
        } else if (isSheetChart) {
            int index = sView.getSheetIndex();
            chart = DocumentRegistry.getInstance().getActiveWorkbook().getCellValue(index, sView.getActiveRow(), sView.getActiveColumn());
            if (!(chart instanceof ChartObject)) {
                // Returns leave chartObject unset when the found value is not of the expected
                // type.
                return;
            }
        } else {
            int index = sView.getSheetIndex();
            chart = DocumentRegistry.getInstance().getActiveWorkbook().getIApplicationChart(index);
            if (!(chart instanceof ChartElement)) {
                return;
            }
        }
        chartObject = (ChartObject) chart;
    }

    public ChartFormatUndo(SheetView sView, DoorsRecord host, int[] ids, int item, int chartIndex, boolean style) {
        this(sView, host, ids, item, chartIndex, null, style, false, -1, -1);
    }

    public ChartFormatUndo(SheetView sView, DoorsRecord host, int[] ids, int item, int chartIndex, boolean style, int row, int col) {
        this(sView, host, ids, item, chartIndex, null, style, true, row, col);
    }

    /**
     * After a selection is applied, falls back to item 0 when the chart part behind that item does
     * not exist; e.g. selectedItem 9 checks sub index 1 of pool 786432 and, if getDoorsObjectAt
     * returns null, item 0 is selected. Items with no case keep their selection.
     */
    private void applySelectionRule(VChart chart, int selectedItem, int dataIndex) {
        if (selectedItem == 7) {
            if (ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 0) == null) {
                chart.setSelectedItem(0);
            }
        } else if (selectedItem == 9) {
            if (ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 1) == null) {
                chart.setSelectedItem(0);
            }
        } else if (selectedItem == 8) {
            if (ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 2) == null) {
                chart.setSelectedItem(0);
            }
        } else if (selectedItem == 15) {
            if (ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 5) == null) {
                chart.setSelectedItem(0);
            }
        } else if (selectedItem == 16) {
            if (ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 6) == null) {
                chart.setSelectedItem(0);
            }
        } else if (selectedItem == 22) {
            if (ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 3) == null) {
                chart.setSelectedItem(0);
            }
        } else if (selectedItem == 23) {
            if (ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 4) == null) {
                chart.setSelectedItem(0);
            }
        } else if (selectedItem == 24) {
            if (ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 7) == null) {
                chart.setSelectedItem(0);
            }
        } else if (selectedItem == 25) {
            if (ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 8) == null) {
                chart.setSelectedItem(0);
            }
        } else if (selectedItem == 18) {
            // high and low 16 bits of the data index are both one-based
            int index = ((dataIndex >> 16) - 1 << 16) + ((dataIndex & 0xffff) - 1);
            // Example: dataIndex 0x00020003 gives index ((2-1)<<16) + (3-1) = 0x00010001, the
            // zero-based pair used for the attribute lookup.
            int flag = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 327680, index, 31, -134);
            // When bit 6 of the item's flag is clear, the value is filled from the row-level
            // attribute at index >> 16, and when bit 6 of that is also clear, from the chart-level
            // attribute as well.
            if ((flag >> 6 & 1) == 0) {
                int k = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 655360, index >> 16, 31, -134);
                flag |= (k >> 6 & 1) == 0 ? k | AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, 31, -134) : k;
            }
            // Only the low six bits decide the fallback: if none is set after merging, item 0 is
            // selected.
            if ((flag & 0x3f) == 0) {
                chart.setSelectedItem(0);
            }
        }
        // Runs for every selectedItem, after any fallback, and only when the app type is 1.
        ShapeObject sObject = (ShapeObject) chart.getApplicatinChart().getSolidObject();
        if (sObject != null && MainApp.getInstance().getAppType() == 1) {
            sObject.attachToView(true);
        }
    }

    /**
     * Copies the ShapeStyleAttr in column 0 of one row onto another row, together with the
     * attribute rows listed in attrIds and the pool-109 cells listed in shapeAttrIds, and rewrites
     * the clone's reference table to point at the new copies. Returns without change when either
     * key is negative or either row lacks a ShapeStyleAttr at position 0.
     */
    public static void copyAttributes(Host sourceHost, int sourceAttrsKey, Host targetHost, int targetAttrsKey) {
        if (sourceAttrsKey < 0 || targetAttrsKey < 0) {
            return;
        }
        Object[] targetParts = targetHost.getRow(targetAttrsKey);
        if (targetParts == null || targetParts.length < 1 || !(targetParts[0] instanceof ShapeStyleAttr)) {
            return;
        }
        ShapeStyleAttr targetBase = (ShapeStyleAttr) targetParts[0];
        Object[] sourceParts = sourceHost.getRow(sourceAttrsKey);
        if (sourceParts == null || sourceParts.length < 1 || !(sourceParts[0] instanceof ShapeStyleAttr)) {
            return;
        }
        ShapeStyleAttr sourceBase = (ShapeStyleAttr) sourceParts[0];
        short[] sourceRefs = sourceBase.getOthers();
        // Target references are read before the clone so that existing target rows can be reused
        // or cleared rather than left behind.
        short[] targetRefs = targetBase.getOthers();
        int[] sourceAttrRefs = collectAttrIndices(sourceRefs);
        int[] targetAttrRefs = collectAttrIndices(targetRefs);
        int[] sourceShapeRefs = collectShapeIndices(sourceRefs);
        int[] targetShapeRefs = collectShapeIndices(targetRefs);
        // The clone is taken before the loops so its reference table can be rewritten with the
        // copied indexes.
        ShapeStyleAttr copiedBase = (ShapeStyleAttr) sourceBase.clone(sourceHost, sourceAttrsKey,
                targetHost, targetAttrsKey, 838860800);
        short[] refs = copiedBase.getOthers();
        int count = sourceAttrRefs.length;
        // Index i pairs sourceAttrRefs[i], targetAttrRefs[i] and attrIds[i], because
        // collectAttrIndices fills its result in attrIds order.
        for (int i = 0; i < count; i++) {
            int copied = copyAttrValue(sourceHost, sourceAttrRefs[i], targetHost, targetAttrRefs[i]);
            // An absent source gives Integer.MAX_VALUE, which is stored under that id in place of
            // the old reference.
            refs = CellRangeUtils.setIntKeep(refs, attrIds[i], copied, false);
        }
        count = sourceShapeRefs.length;
        for (int i = 0; i < count; i++) {
            int copied = copyShapeValue(sourceHost, sourceShapeRefs[i], targetHost, targetShapeRefs[i]);
            refs = CellRangeUtils.setIntKeep(refs, shapeAttrIds[i], copied, false);
        }
        copiedBase.setOthers(refs);
        // Replaces the target row's base attribute only after all references point to the copies.
        targetHost.setCell(targetAttrsKey, 0, copiedBase);
    }

    /**
     * Deselects every selected object other than selectedObject, and clears the chart item
     * selection of any chart among them. With several objects each is checked; with exactly one of
     * type 21, its children are checked instead; a single object of any other type leaves nothing
     * to do.
     */
    private void clearOtherSelections(SheetView sView, EditableObject[] selectedObjs) {
        if (selectedObjs == null) {
            return;
        }
        int length = selectedObjs.length;
        if (length > 1) {
            for (int i = 0; i < length; i++) {
                // Objects of type 21 are skipped inside a multi-selection and are not scanned for
                // children.
                if (selectedObjs[i] == null || selectedObjs[i].getType() == 21) {
                    continue;
                }
                // Comparison uses equals, so selectedObject itself stays selected.
                if (!selectedObjs[i].equals(selectedObject)) {
                    if (MainApp.getInstance().getActiveTable() != null) {
                        selectedObjs[i].setSelected((ViewController) MainApp.getInstance().getActiveTable().getPivotValue(22, (Object) null), false);
                    }
                    // Type 3 with ChartObject content marks a chart; -1 clears its item selection.
                    if (selectedObjs[i].getType() == 3
                            && selectedObjs[i].getContent() instanceof ChartObject) {
                        ((ChartObject) selectedObjs[i].getContent()).getChart().setSelectedItem(-1);
                    }
                }
            }
        } else if (length == 1) {
            if (selectedObjs[0].getType() == 21) {
                EditableObject[] groupObjs = selectedObjs[0].getChildren();
                if (groupObjs != null) {
                    int glength = groupObjs.length;
                    if (glength > 1) {
                        for (int j = 0; j < glength; j++) {
                            if (groupObjs[j] == null || groupObjs[j].getType() == 21) {
                                continue;
                            }
                            if (!groupObjs[j].equals(selectedObject)) {
                                if (MainApp.getInstance().getActiveTable() != null) {
                                    groupObjs[j].setSelected((ViewController) MainApp.getInstance().getActiveTable().getPivotValue(22, (Object) null), false);
                                }
                                if (groupObjs[j].getType() == 3
                                        && groupObjs[j].getContent() instanceof ChartObject) {
                                    ((ChartObject) groupObjs[j].getContent()).getChart().setSelectedItem(-1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * restore true is undo and false is redo; the attribute swap is the same in both, and only the
     * selection that follows differs.
     */
    private void applyState(boolean restore) {
        int index = chartObject.getChartIndex();
        // Returns before any change when the chart index lies outside the host's rows or the row
        // is null.
        if (index < 0 || index >= owner.getHost().getRowCount()) {
            return;
        }
        Object styleObj = owner.getHost().getRow(chartObject.getChartIndex());
        if (styleObj == null) {
            return;
        }
        // Reference 32703 is read before the swap and compared with the value after the swap at
        // the end of this method.
        int key = CellRangeUtils.lookupRef(((ShapeStyleAttr) chartObject.getSheetData().getRow(chartObject.getChartIndex())[0]).getOthers(),
                32703);
        newIndexes[0] = CellRangeUtils.copyRow(owner.getHost(), chartObject.getChartIndex(),
                styleKey, -1, 33554432);
        // Overwrites the chart's row with the state stored at oldIndexes[0]; e.g. on the first
        // undo that is the row copied at construction, and newIndexes[0] now holds the state being
        // replaced.
        copyAttributes(styleKey, oldIndexes[0], owner.getHost(), chartObject.getChartIndex());
        // Then oldIndexes[0] ends up with the copy just taken and newIndexes[0] with the chart
        // index; newIndexes[0] is overwritten before it is read again.
        oldIndexes[0] = chartObject.getChartIndex();
        // swap the stored rows so the next undo or redo restores the other state
        int temp = oldIndexes[0];
        oldIndexes[0] = newIndexes[0];
        newIndexes[0] = temp;
        // Reattaches the chart to the holder it came from: the shape repaints, a sheet cell gets
        // the chart back and its style re-applied, else the chart is set as the sheet's
        // application chart.
        if (selectedObject != null) {
            selectedObject.onPaint(selectedObject.getSheetRef().getOwner().getDocumentSaver(), selectedObject.getSheetRef(),
                    49, selectedObject.getIndex(), false, 0);
        } else if (row != -1 && col != -1) {
            owner.setCellObject(row, col, chartObject, 1);
            ((ShapeStyleAttr) owner.getHost().getRow(chartObject.getChartIndex())[0]).applyStyle(owner.getOwner().getWorkBook().getMainSave(), owner.getHost(), chartObject.getChartIndex(), 0, false, 0);
        } else {
            owner.getWorkbook().setIApplicationChart(owner.getSheetIndex(), chartObject);
        }
        VChart chart = chartObject.getChart();
        // While the chart is being edited the shape's selection and editor state are left alone.
        if (!chartObject.isEditing()) {
            if (selectedObject != null) {
                PivotModel table = MainApp.getInstance().getActiveTable();
                if (table != null) {
                    selectedObject.setSelected((ViewController) table.getPivotValue(22, null), true);
                    if (owner.isChartSheet() && table.getPivotValue(26, null) != null) { // choice: a chart sheet works through the chart context's mediator, as ReferenceHelper (isChartSheet -> ChartContext.getChartMediator) does
                        ((ChartContext) table.getPivotValue(26, null)).getChartMediator().synchronizeState(selectedObject);
                        ((ChartContext) table.getPivotValue(26, null)).getChartMediator().getView().stopEdit();
                    } else {
                        ((EditorController) table.getPivotValue(21, null)).synchronizeState(selectedObject);
                        ((EditorController) table.getPivotValue(21, null)).getView().stopEdit();
                    }
                }
            }
        }
        if (owner.isChartSheet()) { // choice: as above
            PivotModel table = MainApp.getInstance().getActiveTable();
            if (table != null && table.getPivotValue(26, null) != null) {
                clearOtherSelections(owner, ((ChartContext) table.getPivotValue(26, null)).getChartMediator().getSelectedObjects());
            }
        } else {
            clearOtherSelections(owner, (EditableObject[]) owner.getShapeManager().call(8, null)); // choice: the sheet's call dispatcher is its shape manager, as SSStateEdit:84 (call 8 answers its floating objects)
        }
        // The first flag is always set and the second only for a fill change, before dataChange
        // rebuilds the chart.
        AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
        if (fillFlag) {
            AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
        }
        chart.dataChange();

        // The selection is read here on undo, before initSelectItem replaces it below, so the next
        // redo can apply it.
        if (restore) {
            selectItem = chart.getSelectItem();
            dataIndex = chart.getDataIndex();
            // A -1 selection becomes 0 unless ActiveSelection.current is active.
            if (selectItem == -1) {
                MainApp.getInstance().getMainControl().getAutoShapeManager();
                if (!ActiveSelection.current.isActive()) {
                    selectItem = 0;
                }
            }
        }
        // Layout and data refresh are forced before recalc, then the recalc flag is cleared.
        chart.setNeedLayout(true);
        chart.setNeedRefreshData(true);
        chart.recalc();
        chart.setRecalc(false);
        if (chart.isSheetChart()) {
            owner.markChanged(16777216L); // choice: the sheet change flag 16777216L is set with Sheet.markChanged in the first-commit twins (PageBreakEdit, ReshapeEdit, SortHandler)
        }
        PivotModel table = MainApp.getInstance().getActiveTable();
        boolean isShiftDown = false;
        // Only Boolean.TRUE from pivot value 36 counts; while it holds, deSelectAll is skipped so
        // existing chart selections stay.
        if (table != null && table.getPivotValue(36, null) == Boolean.TRUE) {
            isShiftDown = true;
        }
        int sel;
        int di;
        if (restore) {
            // Selection is cleared only when a concrete item (>= 0) or -2 is to be applied.
            if (initSelectItem >= 0 || initSelectItem == -2) {
                if (!isShiftDown) {
                    chart.getChartMediator().deSelectAll();
                }
            }
            if (table != null) {
                // An object selection in the editor or the chart mediator is cancelled, and
                // initSelectItem is set to 0 for this and every later undo.
                if (((EditorController) table.getPivotValue(21, null)).isObjectSelect()) {
                    ((EditorController) table.getPivotValue(21, null)).setObjectSelected(false);
                    initSelectItem = 0;
                }
            }
            if (table != null && table.getPivotValue(26, null) != null) {
                if (((ChartContext) table.getPivotValue(26, null)).getChartMediator().isObjectSelect()) {
                    ((ChartContext) table.getPivotValue(26, null)).getChartMediator().setObjectSelected(false);
                    initSelectItem = 0;
                }
            }
            if (initSelectItem == -1) {
                MainApp.getInstance().getMainControl().getAutoShapeManager();
                if (!ActiveSelection.current.isActive()) {
                    initSelectItem = 0;
                }
            }
            // Data index, selected item and the chart area's index are set together so they agree.
            chart.setDataIndex(initDataIndex);
            chart.setSelectedItem(initSelectItem, true);
            chart.getChartArea().setDI(initDataIndex);
            sel = initSelectItem;
            di = initDataIndex;
        } else {
            // Mirrors the undo path with the selection saved at the last undo, except that an
            // object selection does not change selectItem.
            if (selectItem >= 0) {
                if (!isShiftDown) {
                    chart.getChartMediator().deSelectAll();
                }
            }
            if (table != null) {
                if (((EditorController) table.getPivotValue(21, null)).isObjectSelect()) {
                    ((EditorController) table.getPivotValue(21, null)).setObjectSelected(false);
                }
            }
            if (table != null && (ChartContext) table.getPivotValue(26, null) != null) {
                if (((ChartContext) table.getPivotValue(26, null)).getChartMediator().isObjectSelect()) {
                    ((ChartContext) table.getPivotValue(26, null)).getChartMediator().setObjectSelected(false);
                }
            }
            if (selectItem == -1) {
                MainApp.getInstance().getMainControl().getAutoShapeManager();
                if (!ActiveSelection.current.isActive()) {
                    selectItem = 0;
                }
            }
            chart.setDataIndex(dataIndex);
            chart.setSelectedItem(selectItem, true);
            chart.getChartArea().setDI(dataIndex);
            // Read back from the chart, so the fallback rule sees whatever setSelectedItem
            // accepted.
            sel = chart.getSelectItem();
            di = dataIndex;
        }

        // Run after both paths, with the selection and data index just applied.
        applySelectionRule(chart, sel, di);
        int key2 = CellRangeUtils.lookupRef(((ShapeStyleAttr) chart.isheet.getRow(chart.chartIndex)[0]).getOthers(), 32703);
        CellIndexList svk = (CellIndexList) chart.isheet.getCell(95, key2);
        // When the swapped row's 32703 reference has no pool-95 cell, the pool-95 cell at the key
        // read before the swap is cleared; keys of Integer.MAX_VALUE or -1 are skipped.
        if (svk == null && key != Integer.MAX_VALUE && key != -1) {
            chart.isheet.setCell(95, key, null);
        }

        chart.repaint();
        MainApp.getInstance().getMainControl().getAutoShapeManager();
        ActiveSelection.current.isActive();
        ApplicationUtil.repaintMTable(owner.getWorkbook(), fillFlag); // choice: repaintMTable takes the Workbook; the first-commit getTable() here fed that parameter, as the chart workbook does in ChartCommage:3049/4041
        // The action event is sent only when the app type is 2.
        if (MainApp.getInstance().getAppType() == 2) {
            MainApp.getInstance().actionEvent(619, true);
        }
    }

    /**
     * Reference ids copied by copyAttributes as attribute rows; their order only has to match the
     * loop that writes the copied indexes back.
     */
    private static final int[] attrIds = new int[]{
            16199,
            16200,
            16201,
            16202,
            16203,
            16204,
            16205,
            16206,
            16207,
            16210,
            16208,
    };

    /**
     * Looks up each attrIds entry in the reference table; copyAttrValue treats Integer.MAX_VALUE
     * as an absent reference.
     */
    private static int[] collectAttrIndices(short[] refs) {
        int count = attrIds.length;
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = CellRangeUtils.lookupRef(refs, attrIds[i]);
        }
        return indices;
    }

    /**
     * Three cases: source present copies into the existing target row, or a new one when the
     * target is absent; source absent but target present clears the target row; both absent do
     * nothing. Only the first case returns something other than Integer.MAX_VALUE.
     */
    private static int copyAttrValue(Host sourceHost, int sourceIndex, Host targetHost, int targetIndex) {
        int result = Integer.MAX_VALUE;
        if (sourceIndex != Integer.MAX_VALUE) {
            result = CellRangeUtils.copyRow(sourceHost, sourceIndex,
                    targetHost, targetIndex == Integer.MAX_VALUE ? -1 : targetIndex,
                    33554432);
        } else if (targetIndex != Integer.MAX_VALUE) {
            CellRangeUtils.clearRow(targetHost, targetIndex, targetHost.getSheetIndex());
        }
        return result;
    }

    /**
     * Reference ids handled by copyShapeValue as pool-109 cells rather than attribute rows.
     */
    private static final int[] shapeAttrIds = new int[]{
            32683,
            32682,
    };

    /**
     * Same lookup as collectAttrIndices, in shapeAttrIds order.
     */
    private static int[] collectShapeIndices(short[] refs) {
        int count = shapeAttrIds.length;
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = CellRangeUtils.lookupRef(refs, shapeAttrIds[i]);
        }
        return indices;
    }

    /**
     * Like copyAttrValue but for pool-109 cells; the target position passed to moveCell is always
     * -1, so an existing target cell is not reused when the source has one.
     */
    private static int copyShapeValue(Host sourceHost, int sourceIndex, Host targetHost, int targetIndex) {
        int result = Integer.MAX_VALUE;
        if (sourceIndex != Integer.MAX_VALUE) {
            result = CellRangeUtils.moveCell(sourceHost, 109, sourceIndex,
                    targetHost, 109, -1, sourceHost.getSheetIndex(), targetHost.getSheetIndex());
        } else if (targetIndex != Integer.MAX_VALUE) {
            CellRangeUtils.clearCell(targetHost, 109, targetIndex, targetHost.getSheetIndex());
        }
        return result;
    }

    @Override
    public boolean redo() {
        boolean flag = super.redo();
        if (flag == false) {
            return false;
        }
        // Runs only after the base redo succeeds.
        applyState(false);
        return true;
    }

    @Override
    public boolean undo() {
        boolean flag = super.undo();
        if (flag == false) {
            return false;
        }
        // Runs only after the base undo succeeds.
        applyState(true);
        return true;
    }
}
