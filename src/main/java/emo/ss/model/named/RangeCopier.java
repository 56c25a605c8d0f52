/*
 * Copies cell values and validation rules from one place on a sheet to another, shifting formula
 * references by a row and column offset. copyAt finds the first validation run covering a cell,
 * copies its rule through copyRangeData and records the run's anchor in the static lastRow and
 * lastCol. copyRangeData shifts only the rule's formula-valued minimum and maximum, using
 * copyCell, which calls copyCellTo.
 */
package emo.ss.model.named;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.commonkit.EditUndoHelper;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.RangeMatcher;
import emo.ss.model.ModelRun;
import emo.ss1.attr.ModelServices;

import java.util.Vector;

public class RangeCopier {
	/**
	 * Anchor of the run last found by copyAt, taken from getLeft and getTop; it changes only when
	 * copyAt finds a run and is shared by all callers.
	 */
	public static int lastRow;
	public static int lastCol;

	public static ValueWrapper copyCellTo(SheetView sheet, ValueWrapper source, int row, int col, int rowOffset,
			int colOffset, boolean moveMode, boolean adjustRefs) {
		ValueWrapper shifted = FormulaUtil.shiftFormulaTokens(source, rowOffset, colOffset, sheet, row, col, moveMode,
				adjustRefs);
		// The value is recomputed at the destination cell (row + rowOffset, col + colOffset) only
		// when the undo state is 0; otherwise the shifted tokens are returned with whatever value
		// they carried.
		if (EditUndoHelper.getUndoState() == 0) {
			ModelServices.getFormulaParser();
			shifted.setValue(
					CellFormulaEvaluator.getCellValue(shifted, sheet, row + rowOffset, col + colOffset));
		}

		return shifted;
	}

	public static RangeMatcher copyRangeData(SheetView sheet, int row, int col, ModelRun run, boolean adjust) {
		// setMinimum and setMaximum below act on the clone, not on the run's own validation
		// object.
		RangeMatcher matcher = (RangeMatcher) run.getValidation().clone();
		if (!adjust) {
			return matcher;
		} else {
			int runRow = run.getLeft();
			int runCol = run.getTop();
			// At the anchor itself both offsets are zero, so nothing is shifted. With anchor (2,
			// 3) and target (5, 4), the formulas move by 3 rows and 1 column.
			if (row != runRow || col != runCol) {
				Object minimum = matcher.getMinimum();
				// Only bounds held as ValueWrapper formulas are shifted; any other minimum or
				// maximum is kept as it is.
				if (minimum instanceof ValueWrapper) {
					matcher.setMinimum(
							copyCell(sheet, (ValueWrapper) minimum, runRow, runCol, row - runRow, col - runCol));
				}

				Object maximum = matcher.getMaximum();
				if (maximum instanceof ValueWrapper) {
					matcher.setMaximum(
							copyCell(sheet, (ValueWrapper) maximum, runRow, runCol, row - runRow, col - runCol));
				}
			}

			return matcher;
		}
	}

	public static RangeMatcher copyAt(SheetView sheet, int row, int col, boolean adjust) {
		ModelRun run = findRange(sheet, row, col);
		RangeMatcher matcher = null;
		if (run != null) {
			matcher = copyRangeData(sheet, row, col, run, adjust);
			lastRow = run.getLeft();
			lastCol = run.getTop();
		}

		return matcher;
	}

	/**
	 * Returns a clone of the first run in vector order that contains the cell, or null when the
	 * sheet has no validations or none covers it.
	 */
	protected static ModelRun findRange(SheetView sheet, int row, int col) {
		Vector runs = sheet.getValidations();
		if (runs != null) {
			int size = runs.size();
			if (size != 0) {
				for (int index = 0; index < size; ++index) {
					ModelRun run = (ModelRun) runs.elementAt(index);
					if (run != null && run.contains(row, col)) {
						return (ModelRun) run.clone();
					}
				}
			}
		}

		return null;
	}

	/**
	 * A plain copy: moveMode is false and references are adjusted.
	 */
	public static Object copyCell(SheetView sheet, ValueWrapper source, int row, int col, int rowOffset,
			int colOffset) {
		return copyCellTo(sheet, source, row, col, rowOffset, colOffset, false, true);
	}
}
