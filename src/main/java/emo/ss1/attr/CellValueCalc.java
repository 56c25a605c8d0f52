package emo.ss1.attr;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.doors.object.FormulaCommonError;
import emo.ss.formula.token.Grid;
import emo.ss.formula.token.RangeRef;
import emo.ss.formula.token.Token;
import emo.sheet.data.LongValue;
import emo.sheet.data.NumberValue;

public class CellValueCalc {
	  public static FormulaCommonError ERROR_REF = FormulaCommonError.getError(13);
  public static FormulaCommonError ERROR_VALUE = FormulaCommonError.getError(14);
  public static FormulaCommonError ERROR_NUM = FormulaCommonError.getError(7);
  public static final FormulaCommonError ERROR_CALC = FormulaCommonError.getError(9);
 
	/** The value of a blank cell read by a formula (an empty cell of a range). */
	public static final Object VALUE_BLANK = new BlankValue("blank");
	/** The value of a reference whose sheets could not be resolved: no cell to read. */
	public static final Object NO_VALUE = new BlankValue("none");
	/** The value of an argument left out of a function call. */
	public static final Object EMPTY_VALUE = new BlankValue("empty");
	/** #N/A. */
	public static final FormulaCommonError VALUE_NA = FormulaCommonError.getError(9);

	/** The markers above: each shows as empty text. */
	private static final class BlankValue {
		private final String kind;

		BlankValue(String kind) {
			this.kind = kind;
		}

		@Override
		public String toString() {
			return "";
		}
	}

	/** True for the blank, missing and left-out markers. */
	public static boolean isEmptyResult(Object v) {
		return v == VALUE_BLANK || v == NO_VALUE || v == EMPTY_VALUE;
	}

	/**
	 * The returned object is the one stored in vw, which is a clone for LongValue and NumberValue.
	 */
	public static Object setCellValueCopy(ValueWrapper vw, Object value) {
		if (value instanceof LongValue) {
			value = ((LongValue)value).clone();
		} else if (value instanceof NumberValue) {
			value = ((NumberValue)value).clone(); // 不改变当前单元的值
		}
		vw.setValue(value);
		return value;
	}

	/** The number in a cell of sheet (a formula gives its result); NaN when it holds no number. */
	public static double getValue(emo.book.model.Sheet sheet, int row, int col) {
		Object value = sheet.getCellValue(row, col);
		if (value instanceof ValueWrapper) {
			value = ((ValueWrapper) value).getValue();
		}
		return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
	}

	/**
	 * 获得单元中的数字
	 */
	public static double getNumericValue(SheetView book, int row, int col) {
		// The result is NaN unless the cell, after unwrapping a ValueWrapper, holds a Number.
		double d = Double.NaN;
		Object value = book.getCellValue(row, col);
		if (value instanceof ValueWrapper) {
			value = ((ValueWrapper) value).getValue();
		}
		if (value instanceof Number) {
			d = ((Number) value).doubleValue();
		}
		return d;
	}
	
	/**
	 * For example, applyFlag(1, true, 4) gives 5, and applyFlag(5, false, 4) gives 1.
	 */
	public static int withFlag(int v, boolean b, int flag) {
		if (b) {
			return v | flag;
		} else {
			return v & (~flag);
		}
	}

	/**
	 * This is true if any bit of flag is set, not only when all of them are.
	 */
	public static boolean hasFlagBit(int v, int flag) {
		return (v & flag) != 0;
	}
	
	public static int getValueType(Object  v) {
		if (v == null)
			return 0;
		if (v instanceof Number)
			return 1;
		if (v instanceof Boolean)
			return 2;
		if (v instanceof String)
			return 3;
		// isValueEqual relies on these codes; values of other types get -1 and never compare
		// equal.
		return -1;
	}

      public static boolean isErrorValue(Object v) {
        return (v instanceof FormulaCommonError) && ((FormulaCommonError)v).getErrorType() == 14;
      }
	public static boolean isErrorCode(short s) {
		switch (s) {
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			return true;
		}
		return false;
	}

	      public static boolean isValueEqual(Object v1, Object v) {
	        int type1 = getValueType(v1);
	        int type2 = getValueType(v);
	        if (type1 == type2) {
	          if (type1 == 0)
	            return true;
	          if (type1 == 1)
	            return ((Number)v1).doubleValue() == ((Number)v).doubleValue();
	          if (type1 == 2)
	            return !(((Boolean)v1).booleanValue() ^ ((Boolean)v).booleanValue());
	          if (type1 == 3)
	            return ((String)v1).equals(v);
	        }
	        return false;
	      }
	
	public static int getColumnCount(Token ref) {
		switch (ref.getCode()) {
		case 4:
		case 18:
			RangeRef rr = ((RangeRef) ref);
			// Bounds are inclusive: startCol 2 and endCol 4 give 3.
			return rr.endCol - rr.startCol + 1;
		case 16:
			Grid grid = (Grid) ref;
			// The mask keeps 16 bits unsigned, so a stored short of -1 reads as 65535.
			return grid.cols & 0xFFFF;
		}
		// Any other token counts as a single cell.
		return 1;
	}
	public static int getRowCount(Token ref) {
		switch (ref.getCode()) {
		case 4:
		case 18: {
			RangeRef rr = ((RangeRef) ref);
			return rr.endRow - rr.startRow + 1;
		}
		case 16:
			Grid grid = (Grid) ref;
			return grid.rows;
		}
		return 1;
	}

	public static int toFunctionCode(int code) {
		switch (code) {
		case 7:
			return 3;
		case 8:
			return 2;
		case 9:
			return 7;
		case 10:
			return 1;
		case 11:
			return 5;
		case 12:
			return 6;
		case 13:
			return 4;
		}
		// Unlisted codes map to 0.
		return 0;
	}

	public static boolean isTextType(short code) {
		if (code == 3 || code == 4 || code == 17 || code == 18)
			return true;
		return false;
	}

	/**
	 * Whether a token code names cells of a sheet: 3 CellRef, 4 RangeRef, 17 LevelRef (a cell on
	 * other sheets) and 18 DepthRef (a range on other sheets), the tokens RangeCellIterator reads.
	 */
	public static boolean isAreaCode(short code) {
		return code == 3 || code == 4 || code == 17 || code == 18;
	}

	/**
	 * The value answered while a formula's real value is not yet calculated: error 14, which the
	 * readers under status 1024 test for (isErrorValue's code) and pass on as setError((short)14).
	 */
	public static final Object placeholder = FormulaCommonError.getError(14);

	/** Whether a token code is a cell or range reference (see isAreaCode). */
	public static boolean isReferenceType(int code) {
		return isAreaCode((short) code);
	}

	/** The value of a position beyond an array: #N/A (a choice: no file names the error used). */
	public static final FormulaCommonError FunctionCodes = VALUE_NA;

	/** The shared error answered for an external cell with no cached value: #REF! (a choice). */
	public static final FormulaCommonError commonError = ERROR_REF;

	/**
	 * The calculated value of formula as a cell value: numbers are copied (as setCellValueCopy
	 * does) so that no result holder is shared; the formula itself is left unchanged.
	 */
	public static Object toValue(ValueWrapper formula, Object value) {
		if (value instanceof LongValue) {
			return ((LongValue) value).clone();
		} else if (value instanceof NumberValue) {
			return ((NumberValue) value).clone();
		}
		return value;
	}
}
