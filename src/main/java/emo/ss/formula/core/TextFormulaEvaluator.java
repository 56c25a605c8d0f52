package emo.ss.formula.core;

import emo.book.model.SheetView;
import emo.ss.formula2.FormulaEvaluator;

/**
 * Evaluation of text typed as a value or a criterion (as opposed to a stored formula), for code
 * that already names the formula engine's FormulaEvaluator; the work is done by the text
 * evaluator of emo.ss.formula2.
 */
public final class TextFormulaEvaluator {

	private TextFormulaEvaluator() {
	}

	/** The number the text reads as on the sheet, or NaN. */
	public static double calcValueIn(String text, SheetView sheet) {
		return FormulaEvaluator.calcValueIn(text, sheet);
	}

	/** The value of the text as typed into the given cell (a formula is evaluated). */
	public static Object evaluateCellDefault(String text, SheetView sheet, int row, int col) {
		return FormulaEvaluator.evaluateCellDefault(text, sheet, row, col);
	}
}
