/*
 * Base class for a formula text reader whose subclass supplies nextToken, peekToken, parseValue
 * and parseOperand; the helpers here join tokens into numeric literals such as decimals, exponent
 * forms and mixed fractions like 1 1/2. They share state: result holds the token being built,
 * stack holds earlier tokens that a helper may pop and prepend, operator holds a token whose code
 * some helpers test, and pos is the read position, which several helpers restore when an attempt
 * fails. Tokens with code 0 are parsed as digit runs, and a finished number is marked with code 1.
 */
package emo.ss.formula2;

import emo.book.model.SheetView;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.CodedText;
import emo.commonkit.format.FormatException;
import emo.ss.formula.FormulaFormatter;
import emo.style.TextStyle;

import java.util.LinkedList;

abstract class FormulaParser {
	/** 内容 */
	protected String text;
	/** 当前 */
	protected int pos;
	/** 长度 */
	protected int length;
	/** 上次 */
	protected int lastPos;
	/** 记录位置 */
	protected int markPos;
	/** Start of the token being read (text.substring(startPos, pos) is its text). */
	protected int startPos;
	/** 类型 */
	protected int kind;
	/** 状态 */
	protected int state;
	/** 操作层 */
	protected CodedText operator;
	/** 结果 */
	protected CodedText result;
	/** 预读 */
	protected CodedText lookahead;
	/** 栈 */
	protected LinkedList<CodedText> stack = new LinkedList<>();
	/** 处理错误 */
	protected TextStyle errorRange, range;
	/** 工作表 */
	protected SheetView sheet;

	/**
	 * 复制
	 */
	protected static final TextStyle copyRange(SheetView sheet, int sheetIndex, int range) {
		// Returns null when there is no sheet or no style at that place; otherwise it returns a
		// new TextStyle that carries only the frame flag, type and text.
		if (sheet == null) {
			return null;
		}
		TextStyle source = sheet.styleAt(sheetIndex, range);
		if (source == null) {
			return null;
		}
		TextStyle target = new TextStyle();
		target.hasFrame = source.hasFrame;
		target.frameType = source.frameType;
		target.frameText = source.frameText;
		return target;
	}

	/**
	 * 去空格
	 */
	static String trimSpaces(String t) {
		int start;
		// Only the space character is stripped, not tabs. For example, "  ab " gives start 2 and
		// end 3, so substring(2, 4) is "ab".
		for (start = 0; start < t.length() && t.charAt(start) == ' '; start++) {
		} // NOTHING

		// Empty or all-space input returns the empty string before the backward scan runs.
		if (start == t.length())
			return "";

		int end;
		for (end = t.length() - 1; end >= 0 && t.charAt(end) == ' '; end--) {
		} // NOTHING
		// When there is nothing to trim, the same instance is returned.
		if (start == 0 && end == t.length() - 1) {
			return t;
		} else {
			end += 1;
			return t.substring(start, end);
		}
	}

	protected void setErrorCode(int fType, String frame) {
		// Each call replaces any earlier error style, and getErrorRange hands back the latest one.
		errorRange = new TextStyle();
		errorRange.hasFrame = true;
		errorRange.frameType = fType;
		errorRange.frameText = frame;
	}

	/**
	 * @param x 当前
	 * @param y 合并
	 */
	protected void mergeToken(CodedText x, CodedText y) {
		x.text = x.text + y.text;
	}

	/**
	 * x.y.z
	 */
	protected boolean parseNumberPart(boolean startPart) {
		// Two shapes are joined, and both are marked code 1. The first is a lone separator
		// followed by digits, as in ".5". The second is digits, then the separator, then optional
		// digits: "12", "." and "5" become "12.5", and "12." stays as it is. When the separator is
		// '.', a call flagged startPart is refused.
		char decimalSeparator = CellFormatUtil.getDecimalSeparator(); // 小数点符号
		if (startPart && decimalSeparator == '.') { // 以小数点开头
			return false;
		}
		if (result.text.length() == 1 && result.text.charAt(0) == decimalSeparator) {
			int newPosition = pos;
			CodedText n = nextToken();
			if (n == null || n.code != 0) {
				pos = newPosition;
				return false;
			}
			result.text += (n.text);
			result.code = 1;
			return true;
		}
		if (result.code != 0) {
			return false;
		}
		int newPosition = pos;
		CodedText k = nextToken();
		// A two-character separator token is accepted only when its second character is e or E.
		// pos steps back one so that letter is read again next, and only the separator is kept.
		if (k != null && k.text.length() <= 2 && k.text.charAt(0) == decimalSeparator) {
			if (k.text.length() == 2) {
				char ch = k.text.charAt(1);
				if (ch != 'e' && ch != 'E') {
					pos = newPosition;
					return false;
				}
				pos--;
				k.text = k.text.substring(0, 1);
			}
			result.code = 1;
			mergeToken(result, k);
			newPosition = pos;
			CodedText c = nextToken();
			// Missing digits after the separator are not an error; pos is restored and the number
			// ends at the separator.
			if (c == null || c.code != 0) {
				pos = newPosition;
				return true;
			}
			mergeToken(result, c);
			return true;
		}
		pos = newPosition;
		return false;
	}

	protected final boolean applyPrefixOp() {
		// Only a number result pops the stack. The popped token is prepended when its code is 217
		// and dropped otherwise.
		if (result.code == 0 || result.code == 1) {
			CodedText nt = stack.removeLast();
			if (nt.code == 217) {
				result.text = nt.text + result.text;
			}
			return true;
		}
		return false;
	}

	protected final boolean parseExponentTerm() {
		// Reads exponent digits, optionally led by a code 200 or 201 token, then pops the mantissa
		// and builds mantissa + "E" + exponent; a stacked "1" with digits "3" gives "1E3".
		if (operator.code == 0 || operator.code == 1) {
			CodedText exponent = nextToken();
			if (exponent == null) {
				return false;
			}
			if (exponent.code == 200 || exponent.code == 201) {
				CodedText code = nextToken();
				if (code == null || code.code != 0) {
					return false;
				}
				exponent.text = exponent.text + code.text;
			} else if (exponent.code != 0) {
				return false;
			}
			CodedText e = stack.removeLast();
			result.text = e.text + "E" + exponent.text;
			result.code = 1;
			return true;
		}
		return false;
	}

	protected boolean parseNumericLiteral() {
		result.text = result.text.toUpperCase();
		// A bare "E" joins the number on top of the stack; an empty stack or a top that is not a
		// number rejects it.
		if (result.text.equals("E")) {
			if (stack.size() != 0) {
				CodedText nt = stack.removeLast();
				if (nt != null && (nt.code == 0 || nt.code == 1)) {
					result.text = nt.text + result.text;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		// When operator has code 216 or 217, the top stack token is popped and put in front.
		if (operator.code == 216 || operator.code == 217) {
			CodedText pre = stack.removeLast();
			result.text = pre.text + result.text;
		}
		// A trailing E needs an exponent read next, so "2E" followed by "5" becomes "2E5".
		if (result.text.endsWith("E")) {
			CodedText sign = nextToken();
			if (sign == null) {
				return false;
			}
			if (sign.code == 200 || sign.code == 201) {
				CodedText next = nextToken();
				if (next == null || next.code != 0) {
					return false;
				}
				sign.text = sign.text + next.text;
			} else if (sign.code != 0) {
				return false;
			}
			result.text = result.text + sign.text;
		}
		result.code = 1;
		return true;
	}

	/**
	 * 1 1/2
	 */
	protected final boolean parseFraction() {
		// The whole part is the stack top, and the numerator, a code 203 token and the denominator
		// are read in turn. Any mismatch restores pos and leaves the stack as it was, because the
		// pop happens only after every check has passed.
		int newPosition = pos;
		CodedText numerator = nextToken();
		if (numerator == null) {
			return false;
		}
		if (numerator.code != 0) {
			pos = newPosition;
			return false;
		}
		CodedText slash = nextToken();
		if (slash == null || slash.code != 203) {
			pos = newPosition;
			return false;
		}
		CodedText denominator = nextToken();
		if (denominator == null || denominator.code != 0) {
			pos = newPosition;
			return false;
		}
		double denominatorValue = Double.parseDouble(CellFormatUtil.toHalfWidth(denominator.text));
		// The denominator must be a whole number from 1 to 32767, and the numerator a whole number
		// from 0 to 32767.
		if (denominatorValue != (int) denominatorValue || denominatorValue > 32767 || denominatorValue <= 0.0) {
			pos = newPosition;
			return false;
		}
		double numeratorValue = Double.parseDouble(CellFormatUtil.toHalfWidth(numerator.text));
		if (numeratorValue != (int) numeratorValue || numeratorValue > 32767 || numeratorValue < 0.0) {
			pos = newPosition;
			return false;
		}
		double whole = Double.parseDouble(CellFormatUtil.toHalfWidth(stack.removeLast().text));
		// The fraction takes the sign of the whole part: "-3 1/4" gives -(3 + 0.25) = -3.25, and
		// "1 1/2" gives 1.5. The result is stored as formatted text with code 1.
		double result = Math.abs(whole) + numeratorValue / denominatorValue;
		result = (whole < 0.0) ? -result : result;
		this.result.code = 1;
		this.result.text = FormulaFormatter.formatDouble(result);
		return true;
	}

	/**
	 * 清除工作表引用
	 */
	protected void clearSheet() {
		sheet = null;
	}

	/**
	 * 下一个值-对应重写
	 */
	protected abstract CodedText nextToken();

	/**
	 * 下一个值-对应重写
	 */
	protected abstract CodedText peekToken();

	/**
	 * 解析值-对应重写
	 */
	protected abstract double parseValue(String s, SheetView sheet, int rPos, int cRow) throws FormatException;

	/**
	 * 解析操作数-对应重写
	 */
	protected abstract boolean parseOperand();

	/**
	 * Null until setErrorCode has run.
	 */
	protected TextStyle getErrorRange() {
		return errorRange;
	}

}
