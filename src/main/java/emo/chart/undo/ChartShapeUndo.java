/*
 * Records a change to a chart's object list so that undo and redo swap an object id into or out of
 * the chart's ChartObjectList and its object into or out of pool 49 of the chart's sheet. Modes 0
 * and 2 remove the id on undo and insert it on redo, and mode 0 also moves the pool-49 object;
 * mode 1 works the other way round, and its constructor already takes the object out unless
 * subMode is 2. Each call also swaps the chart's selection between the one seen at construction
 * and the one saved at the last undo. clear drops the chart and disposes any object held outside
 * the sheet.
 */
package emo.chart.undo;

import android.view.View;
import android.view.ViewGroup;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.book.model.PivotModel;
import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.chart.view.ChartObjectList;
import emo.doors.undo.PasteResult;
import emo.graphics.ObjectEditView;
import emo.main.MainApp;

public class ChartShapeUndo extends PasteResult {

    /**
     * Selection seen at the last undo, applied again on redo.
     */
    private int savedSelectItem;
    private int savedDataIndex;
    /**
     * endIndex is both the id removed from or inserted into the list and the pool-49 slot;
     * startIndex is only passed to insertObjectId.
     */
    int startIndex;
    int endIndex;
    private VChart chart;
    int mode;
    int subMode;
    /**
     * Holds the pool-49 object only while it is out of the sheet; this edit disposes it in clear.
     */
    private Object savedObject;
    private int initSelectItem;
    private int initDataIndex;

    public ChartShapeUndo(int mode, int subMode, VChart chart, int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.chart = chart;
        this.mode = mode;
        this.subMode = subMode;
        if (mode == 1 && subMode != 2) {
            savedObject = chart.isheet.getCell(49, endIndex);
            chart.isheet.setCell(49, endIndex, null);
        }
        // Captured after the mode-1 removal, so undo returns to the selection current when this
        // edit was created.
        initSelectItem = chart.getSelectItem();
        initDataIndex = chart.getDataIndex();
    }

    private void applyState(boolean isUndo) {
        // Save the old state before switching
        if (isUndo) {
            savedSelectItem = chart.getSelectItem();
            savedDataIndex = chart.getDataIndex();
            // Apply the stored initial selection
            chart.setSelectedItem(initSelectItem, true);
            chart.setDataIndex(initDataIndex);
            chart.getChartArea().setDI(initDataIndex);
        } else {
            // Apply the stored saved selection
            chart.setSelectedItem(savedSelectItem, true);
            chart.setDataIndex(savedDataIndex);
            chart.getChartArea().setDI(savedDataIndex);
        }

        ChartObjectList csm = chart.getChartShapeModel();
        // Mode 2 moves only the list id and never touches pool 49.
        if (mode == 0 || mode == 2) {
            if (isUndo) {
                csm.removeObjectId(endIndex);
                if (mode == 0) {
                    savedObject = chart.isheet.getCell(49, endIndex);
                    chart.isheet.setCell(49, endIndex, null);
                }
            } else {
                if (mode == 0) {
                    chart.isheet.setCell(49, endIndex, savedObject);
                    savedObject = null;
                }
                csm.insertObjectId(startIndex, endIndex);
                // Reselecting the chart's solid object is best effort: any exception is swallowed
                // so the redo still returns true.
                try {
                    PivotModel sheet = MainApp.getInstance().getActiveTable();
                    if (sheet != null) {
                        ((EditableObject) chart.getApplicatinChart().getSolidObject()).setSelected((ViewController) sheet.getPivotValue(22, null), true);
                        sheet.getPivotValue(44, Boolean.FALSE);
                        ((View) sheet).invalidate();
                        ((EditorController) sheet.getPivotValue(21, null)).getView().getComponent().requestFocus();
                    }
                } catch (Exception e) {
                }
            }
        } else if (mode == 1) {
            if (isUndo) {
                if (subMode != 2) {
                    chart.isheet.setCell(49, endIndex, savedObject);
                    savedObject = null;
                }
                csm.insertObjectId(startIndex, endIndex);
            } else {
                EditableObject bo = (EditableObject) chart.isheet.getCell(49, endIndex);
                // A chart being edited is taken out of editing before its object leaves the list
                // and the pool.
                if (bo.getType() == 3 && bo.getContent() instanceof ChartObject) {
                    ChartObject p = (ChartObject) bo.getContent();
                    if (p != null && p.isEditing() && p.getChart().getParentComponent() != null) {
                        p.stopEdit((ViewGroup) p.getChart().getParentComponent());
                    }
                }
                csm.removeObjectId(endIndex);
                if (subMode != 2) {
                    savedObject = chart.isheet.getCell(49, endIndex);
                    chart.isheet.setCell(49, endIndex, null);
                }
            }
        }

        // Finish pending editing in the active table's editor
        PivotModel sheet = MainApp.getInstance().getActiveTable();
        // After any change, an editor that is editing with no selected objects is stopped, line
        // editing is turned off and the view is marked changed.
        if (sheet != null) {
            EditorController view = (EditorController) sheet.getPivotValue(21, null);
            if (view != null) {
                boolean isEditing = view.getView().isEditing();
                if (view.getSelectedObjects() == null && isEditing) {
                    view.stopAll();
                }
                view.getView().setLineEdit(false);
                ((ObjectEditView) view.getView()).setChanged(true);
            }
        }
    }

    @Override
    public void clear() {
        chart = null;
        if (savedObject instanceof EditableObject) {
            EditableObject bo = (EditableObject) savedObject;
            bo.clear(bo.getSheetRef(), 49, bo.getSheetRef().getSheetIndex());
            bo.dispose();
        }
        savedObject = null;
    }

    @Override
    public boolean redo() {
        // Runs only after the base redo succeeds.
        boolean flag = super.redo();
        if (flag == false)
            return false;
        applyState(false);
        return true;
    }

    @Override
    public boolean undo() {
        boolean flag = super.undo();
        // Runs only after the base undo succeeds.
        if (flag == false)
            return false;
        applyState(true);
        return true;
    }
}
