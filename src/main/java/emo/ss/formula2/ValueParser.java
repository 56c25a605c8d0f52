package emo.ss.formula2;

import emo.book.model.SheetView;

/**
 * Reads typed text as a number or as a date's serial number, for code that already names another
 * FormulaEvaluator; the work is done by this package's FormulaEvaluator.
 */
public final class ValueParser {

	private ValueParser() {
	}

	/** The text read as a number, else as a date with no sheet's settings. */
	public static double calcValue(String text) {
		return FormulaEvaluator.calcValue(text);
	}

	/** The text read as a number, else as a date with the sheet's settings. */
	public static double calcValueIn(String text, SheetView sheet) {
		return FormulaEvaluator.calcValueIn(text, sheet);
	}

	/** The text read as a date (or time) with the sheet's settings. */
	public static double calcNumberIn(String text, SheetView sheet) {
		return FormulaEvaluator.calcNumberIn(text, sheet);
	}
}
