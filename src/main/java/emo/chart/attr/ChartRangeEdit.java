/*
 * Records and applies an undoable change to the cell ranges a chart draws its data from, and
 * extends PasteResult so undo and redo run through it. One constructor repoints a single reference
 * of the selected series, chosen by num; the other rebuilds every series from a data range, split
 * by rows or by columns. Both constructors first copy the affected chart rows into a scratch
 * sheet, then edit the live sheet and refresh the chart. applyChange swaps the saved rows with the
 * live ones, so each undo or redo leaves the previous state saved for the next call, which relies
 * on undo and redo alternating.
 */
package emo.chart.attr;

import emo.attr.ClipItemAttr;
import emo.attr.LinkAttr;
import emo.chart.control.VChart;
import emo.chart.edit.ArrayUtil;
import emo.commonkit.AttrHelper;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.main.MainApp;
import emo.ss.embed.SheetView;

public class ChartRangeEdit extends PasteResult {

    /**
     * Row index in model of the saved copy of the 589824 row; replaced on each applyChange.
     */
    private int labelIndex;
    /**
     * Row index in model of the saved copy of the 720896 row; replaced on each applyChange.
     */
    private int valueIndex;
    /**
     * Scratch sheet from the owner's sheet pool that holds the saved rows between undo and redo.
     */
    private DoorsRecord model;
    private DoorsRecord sheet;
    /**
     * Row index in model of the saved whole chart row; read only when selectedItem is 0.
     */
    private int previousIndex;
    private VChart chart;
    private EditableObject controller;
    /**
     * Non-zero selects the two-row swap in applyChange, and zero selects the whole-row swap; the
     * range-array constructor always sets it to 0.
     */
    private int selectedItem;
    /**
     * Packed index whose upper 16 bits hold the series position plus one; restored on the chart in
     * applyChange.
     */
    private int dataIndex;
    /**
     * Chart row in sheet; reassigned when the whole-row swap copies the saved row back.
     */
    private int chartIndex;

    /**
     * Repoints one reference of the series at dataIndex to range. Only num 0 to 3 selects a key;
     * any other num, or a key that is not found, leaves the sheet and chart untouched, although
     * both rows are still saved.
     */
    public ChartRangeEdit(EditableObject controller, VChart chart, CellRange range, int num) {
        this.chart = chart;
        this.controller = controller;
        sheet = chart.isheet;
        chartIndex = chart.chartIndex;
        // Both rows are copied into model before any edit so that applyChange can restore them.
        int index = AttrHelper.findAttrIndex(this.sheet, chartIndex, 589824);//获取整个Chart区精灵
        model = sheet.getOwner().getSheetPool().createSheet(14);
        labelIndex = CellRangeUtils.copyRow(sheet, index, model, -1, 1);//复制整个Chart区精灵
        valueIndex = CellRangeUtils.copyRow(sheet, AttrHelper.findAttrIndex(sheet, chartIndex, 720896), model, -1, 268435456);//复制Chart信息oChart精灵
        selectedItem = chart.getSelectItem();
        this.dataIndex = chart.getDataIndex();
        // Example: a dataIndex of 196608 (0x30000) gives 3 - 1 = 2, the series at position 2.
        int dIndex = (dataIndex >> 16) - 1;
        int attrIndex = -1;
        LinkAttr linkAttr = ChartEditUtil.getLabelAt(sheet, chartIndex, dIndex);
        Object[] attrs;
        if (num == 0) {
            attrIndex = CellRangeUtils.lookupRef(linkAttr.getOthers(), 16238);
        } else if (num == 1) {
            attrIndex = CellRangeUtils.lookupRef(linkAttr.getOthers(), 16236);//key为16236为分类
        } else if (num == 2) {
            attrIndex = CellRangeUtils.lookupRef(linkAttr.getOthers(), 16237);//key为16237
        } else if (num == 3) {
            attrIndex = CellRangeUtils.lookupRef(linkAttr.getOthers(), 16239);//key为16239为气泡
        }
        // lookupRef reports a missing key as either -1 or Integer.MAX_VALUE.
        if (attrIndex != -1 && attrIndex != java.lang.Integer.MAX_VALUE) {
            attrs = sheet.getRow(index);
            ClipItemAttr clipItemAttr = (ClipItemAttr) attrs[attrIndex];
            // The range is stored across four arrays: sizes holds the start row, positions the
            // start column, margins the end column and offsets the end row.
            clipItemAttr.getSizes()[0] = range.getStartRow();
            clipItemAttr.getPositions()[0] = range.getStartColumn();
            clipItemAttr.getMargins()[0] = range.getEndColumn();
            clipItemAttr.getOffsets()[0] = range.getEndRow();
            sheet.setCell(index, attrIndex, clipItemAttr);
            // For num 2 the same range is also written to the 16237 reference of every other
            // series, so all series share it.
            if (num == 2) {
                int[] addIndexs = ChartEditUtil.getLabelIndexes(sheet, chartIndex);//originName
                for (int i = 0; i < addIndexs.length; i++) {
                    if (addIndexs[i] == dIndex) {
                        continue;
                    }
                    LinkAttr realNamLinkAttr = ChartEditUtil.getLabelAt(sheet, chartIndex, addIndexs[i]);
                    int realIndex = CellRangeUtils.lookupRef(realNamLinkAttr.getOthers(), 16237);
                    // A series without this reference ends the constructor here, before the flags
                    // are set and the chart refreshes, with the series before it already changed.
                    if (realIndex == -1 || realIndex == java.lang.Integer.MAX_VALUE) {
                        return;
                    }
                    clipItemAttr = (ClipItemAttr) sheet.getRow(index)[realIndex];
                    clipItemAttr.getSizes()[0] = range.getStartRow();
                    clipItemAttr.getPositions()[0] = range.getStartColumn();
                    clipItemAttr.getMargins()[0] = range.getEndColumn();
                    clipItemAttr.getOffsets()[0] = range.getEndRow();
                    sheet.setCell(index, realIndex, clipItemAttr);
                }
            }
            // The chart is marked dirty, then it is forced through a fresh layout and data pass
            // before repainting.
            AttrHelper.setFlagAttrSecond(this.chart.isheet, this.chart.chartIndex, true);
            AttrHelper.setFlagAttr(this.chart.isheet, this.chart.chartIndex, true);
            ChartDataUtil.refreshAll(false); // choice: the floating views refreshed are the live charts (this one recalculates below)
            this.chart.setNeedLayout(true);
            this.chart.setNeedRefreshData(true);
            this.chart.recalc();
            this.chart.setRecalc(false);
            this.chart.repaint();
        }
    }

    /**
     * Replaces all series with ones built from range[0], naming them from range[1] and giving each
     * the whole range[2] as category, both optional. A null range[0] still refreshes the chart but
     * changes no series.
     */
    public ChartRangeEdit(EditableObject controller, VChart chart, CellRange[] range) {
        this.chart = chart;
        this.controller = controller;
        sheet = chart.isheet;
        chartIndex = chart.chartIndex;
        model = sheet.getOwner().getSheetPool().createSheet(14);
        // Saves the whole chart row; together with selectedItem 0 this routes undo and redo to the
        // whole-row swap.
        previousIndex = CellRangeUtils.copyRow(sheet, chartIndex, model, -1, 33554432);
        selectedItem = 0;
        // Bit 8 of this attribute chooses series by row (set) or by column (clear).
        boolean tmp = AttrHelper.testBit(AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, -197), 8);
        String bookName = sheet.getOwner().getDocName();
        int tableIndex = sheet.getSheetIndex();
        int type = chart.getChartType();
        if (range[0] != null) {
            ChartEditUtil.applyChartAttr(sheet, chartIndex, 196608, -1, -1, 16210, false);
            Object[] labels;
            if (tmp) {
                int startRow = range[0].getStartRow();
                int endRow = range[0].getEndRow();
                int startCol = range[0].getStartColumn();
                int endCol = range[0].getEndColumn();
                labels = null;
                // One series per row: the values span range[0]'s columns on row i, and the name
                // spans range[1]'s columns on the same row.
                for (int i = startRow; i <= endRow; i++) {
                    ClipItemAttr categoryRefAttr = null;
                    if (range.length > 2 && range[2] != null)//被选中的序列的分类引用attr
                    {
                        categoryRefAttr = new ClipItemAttr(bookName, tableIndex, range[2].getStartRow(), range[2].getStartColumn(), range[2].getEndRow(), range[2].getEndColumn(), false);
                    }
                    ClipItemAttr nameRef = null;
                    if (range.length > 1 && range[1] != null)//被选中的序列的name引用attr
                    {
                        nameRef = new ClipItemAttr(bookName, tableIndex, i, range[1].getStartColumn(), i, range[1].getEndColumn(), false);
                    }
                    ClipItemAttr valueRef = new ClipItemAttr(bookName, tableIndex, i, startCol, i, endCol, false);
                    ClipItemAttr bubbleRef = null;
                    // For type 8 each series takes the next row as its bubble reference and the
                    // loop skips that row: rows 2 to 5 give series (2,3) and (4,5), while rows 2
                    // to 4 give a last series on row 4 with no bubble reference.
                    if (type == 8) {
                        if (i < endRow) {
                            // Arguments evaluate left to right, so ++i makes both the start and
                            // the end row the incremented row.
                            bubbleRef = new ClipItemAttr(bookName, tableIndex, ++i, startCol, i, endCol, false);
                        }
                    }
                    labels = ArrayUtil.appendSeries(labels, sheet, chartIndex, nameRef, categoryRefAttr, valueRef, bubbleRef);
                }
            } else {
                int startRow = range[0].getStartRow();
                int endRow = range[0].getEndRow();
                int startCol = range[0].getStartColumn();
                int endCol = range[0].getEndColumn();
                labels = null;
                // Mirrors the row case with rows and columns exchanged: one series per column.
                for (int i = startCol; i <= endCol; i++) {
                    ClipItemAttr categoryRefAttr = null;
                    if (range.length > 2 && range[2] != null)//被选中的序列的分类引用attr
                    {
                        categoryRefAttr = new ClipItemAttr(bookName, tableIndex, range[2].getStartRow(), range[2].getStartColumn(), range[2].getEndRow(), range[2].getEndColumn(), false);
                    }
                    ClipItemAttr nameRef = null;
                    if (range.length > 1 && range[1] != null)//被选中的序列的name引用attr
                    {
                        nameRef = new ClipItemAttr(bookName, tableIndex, range[1].getStartRow(), i, range[1].getEndRow(), i, false);
                    }
                    ClipItemAttr valueRef = new ClipItemAttr(bookName, tableIndex, startRow, i, endRow, i, false);
                    ClipItemAttr bubbleRef = null;
                    if (type == 8) {
                        if (i < endCol) {
                            bubbleRef = new ClipItemAttr(bookName, tableIndex, startRow, ++i, endRow, i, false);
                        }
                    }
                    labels = ArrayUtil.appendSeries(labels, sheet, chartIndex, nameRef, categoryRefAttr, valueRef, bubbleRef);
                }
            }
            int oldCount = AttrHelper.countRows(sheet, chartIndex);
            if (labels != null) {
                int newCount = labels.length;
                if (newCount != 0) {
                    int[] oldIndex = ChartEditUtil.getSeriesIndexes(sheet, chartIndex, true);// 获取所有sliiesLite的索引; choice: all series indexes
                    int number = AttrHelper.findAttrIndex(sheet, chartIndex, 720896);//获取oChart精灵索引;
                    Object[] obj = sheet.getRow(number);
                    // With no more new series than old, the new ones take over the first old
                    // series' ids in place, and each remaining old series is deleted along with
                    // its values.
                    if (newCount <= oldCount) {
                        for (int i = 0; i < newCount; i++) {
                            // Each new series takes the old series' id as its value and is written
                            // over that id's entry in the 720896 row.
                            int index = AttrHelper.binarySearchIndex(obj, 720896, oldIndex[i]);
                            ((LinkAttr) labels[i]).setValue(oldIndex[i]);
                            sheet.setCell(number, index, labels[i]);
                        }
                        for (int i = newCount; i < oldCount; i++)// 删除目录以及values
                        {
                            ChartEditUtil.executeChartAction(sheet, chartIndex, 655360, oldIndex[i]);//删除oCharAt
                            ChartEditUtil.executeChartAction(sheet, chartIndex, 720896, oldIndex[i]);//删除Chart值引用
                            int[] valueIndex = ChartEditUtil.getBarIndexesOfSeries(sheet, chartIndex, oldIndex[i]);// 获取所有的value，从第一个开始
                            if (valueIndex != null) {
                                for (int j = 0; j < valueIndex.length; j++) {
                                    ChartEditUtil.executeChartAction(sheet, chartIndex, 327680, valueIndex[j]);//删除Chart值
                                }
                            }
                        }
                        if (ChartEditUtil.getSeriesByAxisGroup(sheet, chartIndex, false, false, false) == null)// 没有诫命亿则不显示图例和标题
                        {
                            ChartEditUtil.executeChartAction(sheet, chartIndex, 131072, 2);
                            ChartEditUtil.executeChartAction(sheet, chartIndex, 786432, 3);
                            ChartEditUtil.executeChartAction(sheet, chartIndex, 131072, 3);
                            ChartEditUtil.executeChartAction(sheet, chartIndex, 786432, 4);
                        }
                    } else {
                        // With more new series than old, every old entry is overwritten in place
                        // and the extra ones are added as new series.
                        for (int i = 0; i < oldCount; i++) {
                            int index = AttrHelper.binarySearchIndex(obj, 720896, oldIndex[i]);
                            ((LinkAttr) labels[i]).setValue(oldIndex[i]);
                            sheet.setCell(number, index, labels[i]);
                        }
                        for (int i = oldCount; i < newCount; i++) {
                            ChartEditUtil.updateSeriesAttr(sheet, chartIndex, (LinkAttr) labels[i], false);
                        }
                    }
                }
            }
        }
        AttrHelper.setFlagAttrSecond(this.chart.isheet, this.chart.chartIndex, true);
        AttrHelper.setFlagAttr(this.chart.isheet, this.chart.chartIndex, true);
        ChartDataUtil.refreshAll(false); // choice: the floating views refreshed are the live charts (this one recalculates below)
        // Selection returns to item 0 after the rebuild.
        this.chart.setSelectedItem(0);
        this.chart.setNeedLayout(true);
        this.chart.setNeedRefreshData(true);
        this.chart.recalc();
        this.chart.setRecalc(false);
        this.chart.repaint();
        this.chart.setChangeStyleThumbnail(true);
        // The host is notified: app type 2 with an active table fires action 619, and app type 1
        // with an EWord calls postInvalidate on it.
        if (MainApp.getInstance().getAppType() == 2 && MainApp.getInstance().getActiveTable() != null) {
            MainApp.getInstance().actionEvent(619, true);
        } else if (MainApp.getInstance().getAppType() == 1 && MainApp.getInstance().getEWord() != null) {
            MainApp.getInstance().getEWord().postInvalidate();
        }
    }

    /**
     * Swaps the live chart data with the copy in model, so the same call serves undo and redo:
     * each call saves the current state into model and restores the state saved before.
     */
    private void applyChange() {
        if (selectedItem != 0) {
            // Indexes are looked up again on every call rather than cached.
            final int index = AttrHelper.findAttrIndex(sheet, chart.chartIndex, 589824);
            final int valueIndex2 = AttrHelper.findAttrIndex(sheet, chart.chartIndex, 720896);
            // The live row is moved out to model before the saved row is moved into its slot; the
            // new model index becomes the saved copy for the next call.
            int labelIndex2 = CellRangeUtils.moveRow(sheet, index, model, -1, model.getIndex(), sheet.getIndex());
            final int temp = CellRangeUtils.moveRow(model, this.labelIndex, sheet, index, model.getIndex(), sheet.getIndex());
            this.labelIndex = labelIndex2;
            int valueIndex1 = CellRangeUtils.moveRow(sheet, valueIndex2, model, -1, model.getIndex(), sheet.getIndex());
            final int temp1 = CellRangeUtils.moveRow(model, this.valueIndex, sheet, valueIndex2, model.getIndex(), sheet.getIndex());
            this.valueIndex = valueIndex1;
            // The chart's 196608 attributes 16208 and 16210 are pointed at the two rows just
            // restored.
            AttrHelper.setAttrF(sheet, chart.chartIndex, 196608, 16208, temp1);
            AttrHelper.setAttrF(sheet, chart.chartIndex, 196608, 16210, temp);
        } else {
            // Whole-row swap: copy the live chart row to model, clear it, then copy the saved row
            // back into the chart's slot.
            final int attrIndex = CellRangeUtils.copyRow(sheet, chart.chartIndex, model, -1, 167772160);
            CellRangeUtils.clearCell(sheet, chart.chartIndex, 0, sheet.getIndex());
            this.chartIndex = CellRangeUtils.copyRow(model, previousIndex, sheet, chart.chartIndex, 33554432);
            // The restored row may land at another index, so both the application chart and the
            // view receive the new chartIndex.
            this.chart.getApplicatinChart().setChartIndex(chartIndex);
            this.chart.setChartIndex(sheet, chartIndex);
            previousIndex = attrIndex;
        }
        AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
        AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
        ChartDataUtil.refreshAll(false); // choice: the floating views refreshed are the live charts
        chart.setNeedLayout(true);
        chart.setNeedRefreshData(true);
        // With a non-negative selection and an active table whose pivot value 36 is FALSE, all
        // selections are cleared and the stored controller is reactivated so the editor state
        // matches the chart.
        if (selectedItem >= 0) {
            final SheetView sheetView2 = MainApp.getInstance()
                    .getActiveTable();
            if ((sheetView2 != null)
                    && (sheetView2.getPivotValue(36, null) == Boolean.FALSE)) {
                chart.getChartMediator().deSelectAll();
                ((EditorController) sheetView2.getPivotValue(21, null)).deSelectAll();
                if (controller != null) {
                    controller.activate(
                            (ViewController) sheetView2.getPivotValue(22, null), true);
                }
                ((EditorController) sheetView2.getPivotValue(21, null))
                        .synchronizeState(controller);
            }
        }
        // The data index and selection captured at construction are restored before recalculating.
        chart.setDataIndex(dataIndex);
        chart.setSelectedItem(selectedItem);
        chart.recalc();
        chart.setRecalc(false);
        // Unlike the constructors, app type 2 fires action 619 even without an active table,
        // invalidating the slide view first in that case.
        if (MainApp.getInstance().getAppType() == 2) {
        	if(MainApp.getInstance().getActiveTable() == null){
                MainApp.getInstance().getPptSlideView().invalidate();    		
        	}
            MainApp.getInstance().actionEvent(619, true);
        } else if (MainApp.getInstance().getAppType() == 1 && MainApp.getInstance().getEWord() != null) {
            MainApp.getInstance().getEWord().postInvalidate();
        }
    }

    @Override
    public boolean redo() {
        // applyChange runs only when the base class accepts the redo; otherwise nothing is
        // swapped.
        if (!super.redo()) {
            return false;
        }
        applyChange();
        return true;
    }

    @Override
    public boolean undo() {
        // As with redo, the swap is skipped when the base undo fails.
        if (!super.undo()) {
            return false;
        }
        applyChange();
        return true;
    }
}
