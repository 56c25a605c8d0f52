package emo.ss.model.named;

import emo.book.model.Sheet;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.ss.model.ModelRun;
import emo.ss.model.ValidationRule;

import java.util.Vector;

/**
 * Base of the helpers that work on the sheet's validation runs (blocks of cells sharing one rule,
 * see SheetView.getValidations): finds the rule that covers a cell, and shifts a rule's formula
 * from the run's first cell to the cell being checked.
 */
public class RangeBase {

    /** The first cell of the run found by getRule; relative rule operands shift from it. */
    protected static int baseRow;
    protected static int baseCol;

    /**
     * The rule of the validation run that holds (row, col), or null when no run covers the cell.
     * With listOnly set only a list rule (type 3) is returned. The run's first cell becomes the
     * base cell, as DataValidator.findInvalidCells sets it for each run it checks.
     */
    public static ValidationRule getRule(Sheet sheet, int row, int col, boolean listOnly) {
        if (!(sheet instanceof SheetView)) {
            return null;
        }
        Vector runs = ((SheetView) sheet).getValidations();
        if (runs == null) {
            return null;
        }
        for (int i = runs.size() - 1; i >= 0; i--) {
            ModelRun run = (ModelRun) runs.get(i);
            // a run's left/right edges are its rows (slots 1 and 3), as RangeCopier.findRange reads them
            if (run.contains(row, col)) {
                baseRow = run.getLeft();
                baseCol = run.getTop();
                ValidationRule rule = run.getValidation();
                if (rule != null && listOnly && rule.getType() != 3) {
                    return null;
                }
                return rule;
            }
        }
        return null;
    }

    /**
     * The rule formula written for (baseRow, baseCol), moved by rowOffset rows and colOffset
     * columns, so a relative reference follows the checked cell.
     */
    public static Object evaluateRelative(Sheet sheet, ValueWrapper formula, int baseRow, int baseCol,
                                          int rowOffset, int colOffset) {
        if (formula == null || (rowOffset == 0 && colOffset == 0)) {
            return formula;
        }
        return RangeCopier.copyCell((SheetView) sheet, formula, baseRow, baseCol, rowOffset, colOffset);
    }
}
