package emo.ss.formula.parser;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.ss.formula2.FormulaEvaluator;

/**
 * Turns the text typed into a cell into what the cell stores, for code that pastes or rebuilds
 * cell contents; the work is done by the shared formula evaluator.
 */
public final class FormulaParser {

	private FormulaParser() {
	}

	/**
	 * The value for the text at the given cell: a formula for text that starts with '=', else
	 * the number, date or text the input reads as; on a parse error the text itself.
	 */
	public static Object parse(String text, SheetView sheet, int row, int col) {
		return FormulaEvaluator.evaluateCell(text, sheet, row, col);
	}

	/** The formula for the text at the given cell, or null when the text is no formula. */
	public static ValueWrapper parseFormulaAt(String text, SheetView sheet, int row, int col) {
		return FormulaEvaluator.parseFormulaAt(text, sheet, row, col);
	}
}
