package emo.ss.model.rules;

import app.doors.CellRange;
import emo.doors.undo.Edit;
import emo.ss.model.ModelRun;
import emo.ss.model.undo.ExtendEdit;
import emo.ss1.SheetView;
import emo.ss1.ops.SheetOps;

import java.util.Vector;

/**
 * Moves the data validation runs of a sheet along with the cells when cells are inserted or
 * deleted. A run that a deleted block cuts keeps the part that is left; a run that lies wholly in
 * the deleted block is released. Each shift answers the undo edit that gives back the runs as
 * they were.
 */
public final class RuleShift {

    private final SheetView sheet;

    private RuleShift(SheetView sheet) {
        this.sheet = sheet;
    }

    public static RuleShift of(SheetView sheet) {
        return new RuleShift(sheet);
    }

    /** rowCount rows of cells were inserted at startRow in colCount columns from startCol. */
    public Edit insertShiftDown(int startRow, int startCol, int rowCount, int colCount) {
        return shift(startRow, startCol, rowCount, colCount, true, true);
    }

    /** colCount columns of cells were inserted at startCol in rowCount rows from startRow. */
    public Edit insertShiftRight(int startRow, int startCol, int rowCount, int colCount) {
        return shift(startRow, startCol, rowCount, colCount, false, true);
    }

    public Edit deleteShiftUp(int startRow, int startCol, int rowCount, int colCount) {
        return shift(startRow, startCol, rowCount, colCount, true, false);
    }

    public Edit deleteShiftLeft(int startRow, int startCol, int rowCount, int colCount) {
        return shift(startRow, startCol, rowCount, colCount, false, false);
    }

    private Edit shift(int startRow, int startCol, int rowCount, int colCount, boolean vertical, boolean insert) {
        Vector rules = sheet.conditionalRules;
        if (rules == null || rules.isEmpty()) {
            return null;
        }
        Edit edit = new ExtendEdit.ValidationEdit(sheet, rules, ExtendEdit.ValidationEdit.VALIDATION);
        for (int i = rules.size() - 1; i >= 0; i--) {
            ModelRun run = (ModelRun) rules.get(i);
            CellRange area = new CellRange(run.getLeft(), run.getTop(), run.getRight(), run.getBottom());
            CellRange moved = SheetOps.shiftRange(area, startRow, startCol, rowCount, colCount, vertical, insert);
            if (moved == null) {
                run.release(sheet.getDoors());
                rules.remove(i);
                continue;
            }
            run.setLeft(moved.getStartRow());
            run.setTop(moved.getStartColumn());
            run.setColumnCount(moved.getEndRow() - moved.getStartRow() + 1);
            run.setRowCount(moved.getEndColumn() - moved.getStartColumn() + 1);
        }
        sheet.markChanged(1L);
        return edit;
    }
}
