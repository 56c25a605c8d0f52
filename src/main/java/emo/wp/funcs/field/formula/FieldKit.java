/*
 * Supports the formula functions with static lookups and conversions. A case-insensitive name is
 * mapped to a FunID constant, and that ID is mapped to minimum and maximum parameter counts or
 * tested against the FunID range. getDouble turns a parameter token into the number that
 * FieldFunction's handlers compute with. The bookmark helpers find a named bookmark in the active
 * word view's document and read the text it spans. The parameter-count bounds live in one static
 * array that every call shares.
 */
package emo.wp.funcs.field.formula;

import emo.simpletext.control.STWord;
import emo.doc.model.Document2;
import emo.simpletext.control.ContentTypeUtil;
import emo.ss.formula.token.Token;
import emo.ss.formula.token.NumberToken;
import emo.ss.formula.token.ObjectToken;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.formula.token.LongConstantToken;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;

public class FieldKit {
	
	/**
	 * Parallel to FUNCTION_ID_ARRAY: the name at index i maps to the ID at the same index, so the
	 * two arrays must be edited together.
	 */
	private static String[] FUNCTION_NAME_ARRAY = {"ABS", "AND", "AVERAGE", "COUNT", "DEFINED", "FALSE", "IF", 
												   "INT", "MAX", "MIN", "MOD", "NOT", "OR", "PRODUCT", 
												   "ROUND", "SIGN", "SUM", "TRUE"};
	
	private static int[] FUNCTION_ID_ARRAY = {FunID.ABS, FunID.AND, FunID.AVERAGE, FunID.COUNT, FunID.DEFINED,
											  FunID.FALSE, FunID.IF, FunID.INT, FunID.MAX, FunID.MIN, FunID.MOD,
											  FunID.NOT, FunID.OR, FunID.PRODUCT, FunID.ROUND, FunID.SIGN, FunID.SUM,
											  FunID.TRUE};
	
	// 参数个数的最小值与最大值，所有调用共用
	private static int[] paramCount = new int[2];
	
	/**
	 * Returns null when there is no active word view; otherwise it takes the document's handler 0
	 * as the BookmarkHandler and looks the name up there.
	 */
	static Bookmark getBookMark(String name) {
		
		STWord app = ContentTypeUtil.getActiveWord();
		if (app != null) {
			// The active word view (ContentTypeUtil.getActiveWord) stands for the active app.
			Document2 doc = app.getDocument();
			BookmarkHandler handler = (BookmarkHandler)doc.getHandler(0);
			return handler.getBookmark(name);
		}
		return null;
	}

	static String getBookMarkText(Bookmark bookmark) {
		
		String text = null;
		STWord app = ContentTypeUtil.getActiveWord();
		if (app != null) {
			Document2 doc = app.getDocument();
			// The text is read from start with a length of end minus start; no active view or a
			// null text gives the empty string.
			long start = bookmark.getStart(doc);
			text = doc.getTextString(start, bookmark.getEnd(doc) - start);
		}
		return text == null ? "" : text;
	}
	
	static double getDouble(Token token) {
		
		// Codes 0 and 1 carry the number directly. Code 109 carries a string payload evaluated in
		// number mode, with NaN replaced by 0, so such a token never reads as non-numeric. Codes
		// 6, 5 and 118 give fixed 1, 0 and 0. Any other code gives NaN.
		switch (token.getCode()) {
		case 0:
			return (double)((LongConstantToken)token).longValue;
		case 1:
			return ((NumberToken)token).value;
		case 109:
			double value = FormulaEvaluator.calcNumberMode((String)((ObjectToken)token).payload, null, 1);
			return !Double.isNaN(value) ? value : 0;
		case 6:
			return 1;
		case 5:
			return 0;
		case 118:
			return 0;
		default:
			return Double.NaN;
		}
	}
	
	static int[] getFunctionParamInfo(int functionID) {
		
		// Writes both bounds into the shared paramCount and returns that same array, so a caller
		// must read it before the next call overwrites it; the aggregates accept 2 to 255
		// parameters, and unknown IDs get 1 to 1.
		switch (functionID) {
		case FunID.ABS:
			paramCount[0] = 1;
			paramCount[1] = 1;
			break;
		case FunID.AND:
			paramCount[0] = 2;
			paramCount[1] = 2;
			break;
		case FunID.AVERAGE:
			paramCount[0] = 2;
			paramCount[1] = 255;
			break;
		case FunID.COUNT:
			paramCount[0] = 2;
			paramCount[1] = 255;
			break;
		// DEFINED leaves the previous call's bounds in place; FALSE and TRUE take no parameter.
		case FunID.DEFINED:
			break;
		case FunID.FALSE:
			paramCount[0] = 0;
			paramCount[1] = 0;
			break;
		case FunID.IF:
			paramCount[0] = 3;
			paramCount[1] = 3;
			break;
		case FunID.INT:
			paramCount[0] = 1;
			paramCount[1] = 1;
			break;
		case FunID.MAX:
			paramCount[0] = 2;
			paramCount[1] = 255;
			break;
		case FunID.MIN:
			paramCount[0] = 2;
			paramCount[1] = 255;
			break;
		case FunID.MOD:
			paramCount[0] = 2;
			paramCount[1] = 2;
			break;
		case FunID.NOT:
			paramCount[0] = 1;
			paramCount[1] = 1;
			break;
		case FunID.OR:
			paramCount[0] = 2;
			paramCount[1] = 2;
			break;
		case FunID.PRODUCT:
			paramCount[0] = 2;
			paramCount[1] = 255;
			break;
		case FunID.ROUND:
			paramCount[0] = 2;
			paramCount[1] = 2;
			break;
		case FunID.SIGN:
			paramCount[0] = 1;
			paramCount[1] = 1;
			break;
		case FunID.SUM:
			paramCount[0] = 2;
			paramCount[1] = 255;
			break;
		case FunID.TRUE:
			paramCount[0] = 0;
			paramCount[1] = 0;
			break;
		default:
			paramCount[0] = 1;
			paramCount[1] = 1;
			break;
		}
		return paramCount;
	}
	
	static int getFunctionType(String name) {
		
		// Scans the names from the end and returns -1 for a name not in the table; for example
		// "sum" gives FunID.SUM.
		for (int i = FUNCTION_NAME_ARRAY.length - 1; i >= 0; i--) {
			if (name.equalsIgnoreCase(FUNCTION_NAME_ARRAY[i])) {
				return FUNCTION_ID_ARRAY[i];
			}
		}
		return -1;
	}
	
	static boolean isFunction(short functionID) {
		return functionID >= FunID.START_FUN && functionID <= FunID.END_FUN;
	}
}
