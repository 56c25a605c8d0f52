/*
 * Writes the magnitude of a double as decimal text and compares numbers as equal within 15
 * significant digits. getDigitInfo packs the significant-digit count and the leading exponent into
 * one int, which appendDigits and the scientific style read back. The append methods work on the
 * exact value of the double through BigDecimal and add to a caller's StringBuffer; format is the
 * one that adds a minus sign itself.
 */
package emo.commonkit.format;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * 数字格式化的数值部分：按小数位数、千位分组、百分比与科学计数写出数字，以及按 15 位
 * 有效数字取舍的计算。写出的总是绝对值，负号由调用处写。
 */
public class NumberFormatter2 {

	/** 表格计算保留的有效数字位数 */
	private static final int PRECISION = 15;

	private NumberFormatter2() {
	}

	/**
	 * 数值的有效数字位数（高 16 位，至多 15 位）与最高位的十进制指数（低 16 位）。
	 * 例如 123.45 为 5 位、指数 2；0 为 1 位、指数 0。
	 */
	public static int getDigitInfo(double value) {
		if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
			return (1 << 16);
		}
		BigDecimal d = new BigDecimal(Math.abs(value)).round(new MathContext(PRECISION, RoundingMode.HALF_UP))
				.stripTrailingZeros();
		int digits = d.precision();
		// After trailing zeros are stripped, precision minus scale minus one is the power of ten
		// of the leading digit: 1200 becomes 1.2E+3 with precision 2 and scale -2, giving 3, and
		// 0.00123 gives 3 - 5 - 1 = -3.
		int exponent = digits - d.scale() - 1;
		// The exponent is masked to 16 bits so a negative one does not spill into the digit count;
		// exponentOf restores its sign with a short cast.
		return (digits << 16) | (exponent & 0xFFFF);
	}

	/** 最高位的十进制指数 */
	public static int exponentOf(double value) {
		return (short) getDigitInfo(value);
	}

	/** 按 decimals 位小数四舍五入 */
	public static double round(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// The exact binary value is rounded, so 2.675, held as 2.67499..., rounds to 2.67 at two
		// decimals.
		return new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * a - b；差小于两数中较大者的 15 位有效数字所能表示的量时为 0。
	 */
	public static double subtract(double a, double b) {
		double diff = a - b;
		double scale = Math.max(Math.abs(a), Math.abs(b));
		// 0.1 + 0.2 minus 0.3 leaves about 5.6e-17, which is below 0.3 × 1e-15, so it counts as 0.
		if (scale != 0 && Math.abs(diff) < scale * 1e-15) {
			return 0.0;
		}
		return diff;
	}

	/**
	 * 按常规格式写出：先取 15 位有效数字（packed 为 getDigitInfo 的结果），其余同 appendNumber。
	 */
	public static void appendDigits(StringBuffer buffer, double value, int style, int packed, int decimals,
			int groupSize, int minIntDigits, boolean halfUp) {
		int digits = packed >> 16;
		double v = value;
		BigDecimal rounded = null;
		if (v != 0 && !Double.isNaN(v) && !Double.isInfinite(v)) {
			// The digit count comes from packed, not from value, and the BigDecimal is passed on
			// so the decimal result is written rather than the nearest double.
			rounded = new BigDecimal(Math.abs(v)).round(new MathContext(Math.max(1, digits), RoundingMode.HALF_UP));
			v = rounded.doubleValue();
		}
		appendNumber(buffer, v, rounded, style, decimals, groupSize, minIntDigits, halfUp);
	}

	/**
	 * 写出 |value|：style 0 为普通数字，1 为百分比（乘以 100，后接 %），2 为科学计数
	 * （尾数后接 E+nn / E-nn）；decimals 为小数位数（不足补 0，负数按 0）；groupSize 大于 0 时
	 * 整数部分每 groupSize 位加逗号；整数部分至少 minIntDigits 位（不大于 0 时至少 1 位）；
	 * halfUp 为 true 时四舍五入，否则四舍六入五成双。
	 */
	public static void appendNumber(StringBuffer buffer, double value, int style, int decimals, int groupSize,
			int minIntDigits, boolean halfUp) {
		appendNumber(buffer, value, null, style, decimals, groupSize, minIntDigits, halfUp);
	}

	/** 同上；rounded 不为 null 时写出的是它（value 取舍后的十进制值），而不是 value 的二进制值 */
	private static void appendNumber(StringBuffer buffer, double value, BigDecimal rounded, int style, int decimals,
			int groupSize, int minIntDigits, boolean halfUp) {
		double v = Math.abs(value);
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			buffer.append(Double.isNaN(v) ? "NaN" : "\u221e");
			return;
		}
		if (decimals < 0) {
			decimals = 0;
		}
		RoundingMode mode = halfUp ? RoundingMode.HALF_UP : RoundingMode.HALF_EVEN;
		int exponent = 0;
		BigDecimal d = rounded != null ? rounded : new BigDecimal(v);
		if (style == 1) {
			d = d.movePointRight(2);
		} else if (style == 2 && v != 0) {
			exponent = (short) getDigitInfo(v);
			d = d.movePointLeft(exponent);
			d = d.setScale(decimals, mode);
			// 进位到 10 时指数加一，如 9.99 保留一位为 1.0E+1
			if (d.compareTo(BigDecimal.TEN) >= 0) {
				d = d.movePointLeft(1).setScale(decimals, mode);
				exponent++;
			}
		}
		d = d.setScale(decimals, mode);
		String text = d.toPlainString();
		int dot = text.indexOf('.');
		String intPart = dot < 0 ? text : text.substring(0, dot);
		String fracPart = dot < 0 ? "" : text.substring(dot + 1);
		int minDigits = minIntDigits <= 0 ? 1 : minIntDigits;
		StringBuilder ip = new StringBuilder(intPart);
		while (ip.length() < minDigits) {
			ip.insert(0, '0');
		}
		if (groupSize > 0) {
			// Commas go in from the right, and an insert at i leaves the characters left of i in
			// place: 1234567 with groupSize 3 gets a comma at 4 and then at 1, giving 1,234,567.
			// The zeros from minIntDigits are added first, so they are grouped too.
			for (int i = ip.length() - groupSize; i > 0; i -= groupSize) {
				ip.insert(i, ',');
			}
		}
		buffer.append(ip);
		if (fracPart.length() > 0) {
			buffer.append('.').append(fracPart);
		}
		if (style == 1) {
			buffer.append('%');
		}
		if (style == 2) {
			buffer.append('E').append(exponent < 0 ? '-' : '+');
			int e = Math.abs(exponent);
			if (e < 10) {
				// Exponents below 10 are padded to two digits, so 9.99 with one decimal ends as
				// 1.0E+01.
				buffer.append('0');
			}
			buffer.append(e);
		}
	}

	/**
	 * 以普通形式（不用科学计数）写出 |value|：取 15 位有效数字，去掉小数末尾的 0，如 0.5、120、1.25。
	 */
	public static void appendPlain(StringBuffer buffer, double value) {
		double v = Math.abs(value);
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			buffer.append(Double.isNaN(v) ? "NaN" : "\u221e");
			return;
		}
		if (v == 0) {
			buffer.append('0');
			return;
		}
		// toPlainString keeps the text out of exponent form, so 1e20 is written as 1 followed by
		// twenty zeros.
		BigDecimal d = new BigDecimal(v).round(new MathContext(PRECISION, RoundingMode.HALF_UP)).stripTrailingZeros();
		buffer.append(d.toPlainString());
	}

	/**
	 * The number the text spells (leading and trailing blanks ignored), or NaN when it is not a
	 * number.
	 */
	public static double parseNumber(String text) {
		if (text == null) {
			return Double.NaN;
		}
		try {
			// Java's double syntax is used, so "1e3" gives 1000 and "Infinity" is accepted.
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
	/**
	 * value 的普通写法（带负号）：取 15 位有效数字，去掉小数末尾的 0，如 -0.5、120、1.25。
	 */
	public static String format(double value) {
		return format(value, PRECISION);
	}

	/**
	 * value 的普通写法（带负号），只取 digits 位有效数字（不大于 0 或大于 15 时按 15），去掉小数末尾的 0。
	 */
	public static String format(double value, int digits) {
		// These cases go through appendPlain, which writes NaN, ∞ or 0 with no sign, so negative
		// infinity also shows ∞.
		if (Double.isNaN(value) || Double.isInfinite(value) || value == 0) {
			StringBuffer buffer = new StringBuffer();
			appendPlain(buffer, value);
			return buffer.toString();
		}
		int n = digits <= 0 || digits > PRECISION ? PRECISION : digits;
		// With digits 3, 1234.5 rounds to 1.23E+3 and prints as 1230.
		BigDecimal d = new BigDecimal(Math.abs(value)).round(new MathContext(n, RoundingMode.HALF_UP)).stripTrailingZeros();
		return (value < 0 ? "-" : "") + d.toPlainString();
	}

	/**
	 * 按 15 位有效数字比较：差在 subtract 的精度之内时为 0，a 较小为 -1，较大为 1。
	 */
	public static int compare(double a, double b) {
		double diff = subtract(a, b);
		// Because subtract's tolerance is used, 0.1 + 0.2 and 0.3 compare as equal.
		return diff == 0 ? 0 : (diff < 0 ? -1 : 1);
	}

	/** 是可用的数值（不是 NaN，也不是无穷大） */
	public static boolean isValidNumber(double value) {
		return !Double.isNaN(value) && !Double.isInfinite(value);
	}
}
