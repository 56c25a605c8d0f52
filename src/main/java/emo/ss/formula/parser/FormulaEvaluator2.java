package emo.ss.formula.parser;

import emo.book.model.SheetView;
import emo.ss.formula2.FunctionSyntax;

/**
 * Reads numbers typed as text in formula arguments and criteria ("12", "1.5E3", "50%").
 */
public final class FormulaEvaluator2 {

	private FormulaEvaluator2() {
	}

	/** The number the text stands for, or NaN when it is not one. */
	public static double parseNumber(String text, SheetView sheet) {
		if (text == null) {
			return Double.NaN;
		}
		String s = text.trim();
		if (s.isEmpty()) {
			return Double.NaN;
		}
		if (s.endsWith("%")) {
			double d = FunctionSyntax.parseNumber(s.substring(0, s.length() - 1).trim());
			return Double.isNaN(d) ? Double.NaN : d / 100.0;
		}
		return FunctionSyntax.parseNumber(s);
	}
}
