/*
 * Turns number text into int, float and double values. The single-argument methods trim the text
 * and throw as the library parsers do. The methods that take a default return it on null, blank or
 * unreadable text. The length helpers first cut the text down to its leading number with
 * leadingNumber, then pass that to the default-taking parsers, so a unit suffix such as "px" is
 * ignored.
 */
package emo.commonkit.format;

/**
 * 读取文件与属性中的数字文本。单参数的方法与 Integer/Float/Double 的解析相同（先去掉首尾空白，
 * 格式不对时抛出 NumberFormatException）；带缺省值的方法在文本为空或格式不对时返回缺省值。
 */
public class NumberParser2 {

	private NumberParser2() {
	}

	/* ---------- 整数 ---------- */

	public static int parseInt(String text) {
		// Null text throws NullPointerException from trim.
		return Integer.parseInt(text.trim());
	}

	/**
	 * 文本为空或不是数字时返回 defaultValue；带小数的文本取其整数部分（如 "12.0" 得 12）。
	 */
	public static int parseInt(String text, int defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		String s = text.trim();
		if (s.length() == 0) {
			return defaultValue;
		}
		if (s.charAt(0) == '+') {
			s = s.substring(1);
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// When the text is not a plain integer, it is read as a double and truncated toward
			// zero: "12.0" gives 12, "-2.7" gives -2 and "1e3" gives 1000. A value past the int
			// range clamps, so "3000000000" gives 2147483647.
			try {
				double d = Double.parseDouble(s);
				if (Double.isNaN(d) || Double.isInfinite(d)) {
					return defaultValue;
				}
				return (int) d;
			} catch (NumberFormatException e2) {
				return defaultValue;
			}
		}
	}

	public static int a(String text, int defaultValue) {
		return parseInt(text, defaultValue);
	}

	/** 以 radix 进制解析；radix 不在 2..36 之间时按十进制。 */
	public static int parseIntRadix(String text, int radix) {
		// An out-of-range radix falls back to ten, so "ff" with radix 40 throws instead of giving
		// 255.
		if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
			radix = 10;
		}
		return Integer.parseInt(text.trim(), radix);
	}

	/**
	 * 表格的 colspan / rowspan：不是正整数时为 1。
	 */
	public static int parseSpan(String text) {
		int span = parseInt(text, 1);
		// "0", "-3" and "abc" all give 1, and "2.9" gives 2.
		return span < 1 ? 1 : span;
	}

	/**
	 * 长度文本的数值部分（"20"、"20.5"、"20px" 均可），没有数值时返回 defaultValue。
	 */
	public static int parseLengthInt(String text, int defaultValue) {
		double d = parseLengthDouble(text, defaultValue);
		// Truncates toward zero, so "20.5px" gives 20.
		return (int) d;
	}

	public static double parseLengthDouble(String text, int defaultValue) {
		String number = leadingNumber(text);
		if (number == null) {
			return defaultValue;
		}
		return parseDouble(number, defaultValue);
	}

	/**
	 * 取长度文本开头的数值，没有数值时为 0。
	 */
	public static float parseMeasure(String text) {
		String number = leadingNumber(text);
		// Unreadable text also gives 0.
		return number == null ? 0.0F : parseFloat(number, 0.0F);
	}

	/* ---------- 浮点 ---------- */

	public static float parseFloat(String text) {
		return Float.parseFloat(text.trim());
	}

	public static float parseFloat(String text, float defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		String s = text.trim();
		if (s.length() == 0) {
			return defaultValue;
		}
		try {
			float f = Float.parseFloat(s);
			// Infinity is kept, as "1e99" overflows float; only NaN falls back to the default.
			return Float.isNaN(f) ? defaultValue : f;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static float a(String text, float defaultValue) {
		return parseFloat(text, defaultValue);
	}

	public static double parseDouble(String text) {
		return Double.parseDouble(text.trim());
	}

	public static double parseDouble(String text, double defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		String s = text.trim();
		if (s.length() == 0) {
			return defaultValue;
		}
		try {
			double d = Double.parseDouble(s);
			return Double.isNaN(d) ? defaultValue : d;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/* ---------- 字符 ---------- */

	public static boolean isHexDigit(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	/**
	 * 开头的数值文本（可带正负号与小数点），没有时为 null。
	 */
	private static String leadingNumber(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		int end = 0;
		int len = s.length();
		// At most one leading sign and one point are taken, and at least one digit is required:
		// "-1.5.2em" gives "-1.5", ".5" gives ".5" and "-." gives null.
		if (end < len && (s.charAt(end) == '-' || s.charAt(end) == '+')) {
			end++;
		}
		boolean digits = false;
		boolean dot = false;
		while (end < len) {
			char c = s.charAt(end);
			if (c >= '0' && c <= '9') {
				digits = true;
			} else if (c == '.' && !dot) {
				dot = true;
			} else {
				break;
			}
			end++;
		}
		return digits ? s.substring(0, end) : null;
	}
}
