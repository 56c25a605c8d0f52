/*
 * Records taking a chart out of its holder so that undo puts it back and redo takes it out again,
 * with mode choosing the holder: 0 for a chart held by an editable shape, 1 for a chart in a sheet
 * cell. In mode 0 the constructor stops editing, disposes the chart and clears its slot in pool
 * 48, while mode 1 only reads the chart from the active cell position. undo and redo first defer
 * to the PasteResult base and call applyState only when it succeeds. applyState swaps the chart
 * back in or out, then swaps the chart's selected item and refreshes it.
 */
package emo.chart.undo;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.attr.ShapeStyleAttr;
import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.chart.edit.ArrayUtil;
import emo.commonkit.AttrHelper;
import emo.doors.undo.PasteResult;
import emo.graphics.ObjectEditView;
import app.shape.edit.CellChange;
import emo.main.MainApp;

public class ChartEditUndo extends PasteResult implements emo.doors.undo.UndoEdit {

    /**
     * Only 0 and 1 are acted on by the constructor and applyState.
     */
    private int mode;
    private SheetView sheet;
    private int sheetId;
    private int rowIndex;
    private ChartObject chartObject;
    private int chartIndex;
    private EditableObject selectedObject;
    /**
     * Starts at -1 so showEditBar is not called until an undo has saved a non-negative selection.
     */
    private int savedSelectItem = -1;
    private CellChange view;
    private int initSelectItem;

    public ChartEditUndo(SheetView sView, EditableObject object, int mode1, CellChange view1) {
        this(sView, object, mode1, view1, -1);
    }

    public ChartEditUndo(SheetView sView, EditableObject object, int mode1, CellChange view1, int initSelectItem) {
        mode = mode1;
        view = view1;
        sheet = sView;
        this.initSelectItem = initSelectItem;
        // In mode 1, sheetId and rowIndex hold the active row and column, which setCellObject and
        // getCellValue use as the cell position.
        if (mode1 == 1) {
            sheetId = sView.getActiveRow();
            rowIndex = sView.getActiveColumn();
            chartObject = (ChartObject) sView.getCellValue(sheetId, rowIndex);
        } else if (mode1 == 0) {
            sheetId = 48;
            rowIndex = object.getContentIndex(); // choice: the pool-48 slot of the shape's content (the chart), which setCell(48, ...) clears
            this.selectedObject = object;
            chartObject = (ChartObject) object.getContent();
            chartObject.stopEdit((ObjectEditView) view1.getView());
            chartObject.dispose();
            sheet.getHost().setCell(sheetId, rowIndex, null);
        }
        // Captured after either branch so that undo can restore the index through setChartIndex.
        chartIndex = chartObject.getChartIndex();
        ArrayUtil.hideEditBar(); // choice: the removed chart's data ranges are no longer marked on the sheet
    }

    /**
     * isUndo true puts the stored chart back into its slot and restores initSelectItem; false
     * takes the chart out again and restores the selection saved by the last undo.
     */
    private void applyState(boolean isUndo) {
        ChartObject p = chartObject;
        if (isUndo) {
            p.setChartIndex(chartIndex);
            if (mode == 0) {
                sheet.getHost().setCell(sheetId, rowIndex, p);
            } else if (mode == 1) {
                sheet.setCellObject(sheetId, rowIndex, p, 1);
                ShapeStyleAttr p1 = (ShapeStyleAttr) sheet.getHost().getRaw(chartIndex, 0);
                // Re-applies the chart row's ShapeStyleAttr after the chart returns to its cell.
                p1.applyStyle(sheet.getOwner().getWorkBook().getMainSave(), sheet.getHost(), chartIndex, 0, false, 0);
            }
        } else {
            // Re-read before removal because the chart may have been given another index since the
            // undo.
            chartIndex = p.getChartIndex();
            if (mode == 0) {
                chartObject = (ChartObject) sheet.getHost().getCell(sheetId, rowIndex);
                rowIndex = selectedObject.getContentIndex(); // choice: as in the constructor
                chartObject.stopEdit((ObjectEditView) view.getView());
                sheet.getHost().setCell(sheetId, rowIndex, null);
                chartObject.dispose();
            } else if (mode == 1) {
                chartObject = (ChartObject) sheet.getCellValue(sheetId, rowIndex);
                sheet.setCellObject(sheetId, rowIndex, null, 1);
            }
            ArrayUtil.hideEditBar(); // choice: as in the constructor
        }
        // When the chart's row is empty, the selection swap, flags and repaint are all skipped.
        if (sheet.getHost().getRowSize(chartObject.getChartIndex()) == 0) {
            return;
        }
        VChart chart = chartObject.getChart();
        int sel;
        if (isUndo) {
            // The current selection is saved before initSelectItem replaces it, so a redo can
            // bring it back; e.g. item 3 shown and initSelectItem -1: undo selects -1 and saves 3,
            // redo selects 3.
            savedSelectItem = chart.getSelectItem();
            sel = initSelectItem;
        } else {
            sel = savedSelectItem;
        }
        chart.setSelectedItem(sel);
        // Tests the saved selection, not sel, so after an undo the bar follows the selection the
        // redo would restore.
        if (savedSelectItem >= 0) {
            ArrayUtil.showEditBar(chart); // choice: the selected chart's data ranges are marked again
        }
        // selectedObject is set only in mode 0, so only a shape-held chart is reselected and
        // synchronized with the editor.
        if (!chartObject.isEditing() && selectedObject != null) {
            PivotModel sheet1 = MainApp.getInstance().getActiveTable();
            if (sheet1 != null) {
                selectedObject.setSelected((ViewController) sheet1.getPivotValue(22, null), true);
                ((EditorController) sheet1.getPivotValue(21, null)).synchronizeState(selectedObject);
                ((EditorController) sheet1.getPivotValue(21, null)).getView().stopEdit();
            }
        }
        // Both flag attributes are set on the chart's row before dataChange so the chart rebuilds
        // from its data.
        AttrHelper.setFlagAttr(sheet.getHost(), chartObject.getChartIndex(), true);
        AttrHelper.setFlagAttrSecond(sheet.getHost(), chartObject.getChartIndex(), true);
        chart.dataChange();
        chart.repaint();
    }

    @Override
    public boolean redo() {
        boolean flag = super.redo();
        if (flag == false) {
            return false;
        }
        // Runs only after the base redo reports success; a false result is passed straight back.
        applyState(false);
        return true;
    }

    @Override
    public boolean undo() {
        boolean flag = super.undo();
        if (flag == false) {
            return false;
        }
        // Same order as redo: base state first, then the chart's own state.
        applyState(true);
        return true;
    }
}
