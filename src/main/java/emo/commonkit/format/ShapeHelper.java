package emo.commonkit.format;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Digit helpers of the number formatters. Values are taken as shown in a cell: at most 15
 * significant digits, rounded half up.
 */
class ShapeHelper {
	/** Significant digits a cell value keeps. */
	static final int PRECISION = 15;

	private ShapeHelper() {
	}

	/**
	 * Describes the value's digits: the count of its significant digits (at most 15, trailing zeros
	 * dropped) in the high 16 bits and its decimal exponent (the power of ten of its first digit)
	 * in the low 16 bits. For example 1234.5 gives 5 digits and exponent 3, 0.05 gives 1 and -2.
	 * Zero gives 0.
	 */
	static int splitDecimal(double value) {
		if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
			return 0;
		}
		BigDecimal d = toCellDecimal(value);
		int digits = d.precision();
		int exponent = digits - d.scale() - 1;
		return (digits << 16) | (exponent & 0xFFFF);
	}

	/**
	 * Appends the magnitude of value (the caller writes any sign) in one of the forms:
	 * <ul>
	 * <li>0: fixed point with the given number of fraction digits;</li>
	 * <li>2: scientific, a mantissa with the given number of fraction digits and an exponent of at
	 * least two digits, as 1.20E+05;</li>
	 * <li>3: a whole number padded with leading zeros to minWidth digits.</li>
	 * </ul>
	 * limit, when not negative, first rounds the value to that many significant digits. grouping
	 * puts a comma between each three digits of the whole part.
	 */
	static void appendFormatted(StringBuffer buffer, double value, int mode, int digits, int limit, int minWidth,
			boolean grouping) {
		buffer.append(format(value, mode, digits, limit, minWidth, grouping));
	}

	static void appendFormatted(StringBuilder buffer, double value, int mode, int digits, int limit, int minWidth,
			boolean grouping) {
		buffer.append(format(value, mode, digits, limit, minWidth, grouping));
	}

	/**
	 * Appends the plain digits of the value's magnitude (at most 15 significant, no exponent, a
	 * point only when there is a fraction), as the number placeholders of a format read them:
	 * 1234.5 gives "1234.5", 0.05 gives "0.05". A percent format shows the value times 100.
	 */
	// choice: the flag is the format's percent sign, which scales the shown value by 100 (no other
	// step of NumberFormatter does that scaling).
	static void appendFormatted(StringBuffer buffer, double value, boolean percent) {
		if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
			buffer.append('0');
			return;
		}
		BigDecimal d = toCellDecimal(value);
		if (percent) {
			d = d.movePointRight(2).stripTrailingZeros();
		}
		buffer.append(d.toPlainString());
	}

	/**
	 * Appends the significant digits of the value's magnitude (at most 15, trailing zeros dropped)
	 * with no point, as the mantissa of a scientific form: 1234.5 gives "12345", 0.05 gives "5".
	 * Zero gives "0".
	 */
	static void appendMantissa(StringBuffer buffer, double value) {
		if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
			buffer.append('0');
			return;
		}
		buffer.append(toCellDecimal(value).unscaledValue().toString());
	}

	/** The decimal exponent of the value's first significant digit (see splitDecimal); 0 for zero. */
	static int exponentOf(double value) {
		return (short) (splitDecimal(value) & 0xFFFF);
	}

	private static BigDecimal toCellDecimal(double value) {
		BigDecimal d = new BigDecimal(Math.abs(value)).round(new MathContext(PRECISION, RoundingMode.HALF_UP));
		return d.stripTrailingZeros();
	}

	private static String format(double value, int mode, int digits, int limit, int minWidth, boolean grouping) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return Double.isNaN(value) ? "NaN" : "Infinity";
		}
		BigDecimal d = value == 0 ? BigDecimal.ZERO : toCellDecimal(value);
		if (limit >= 0 && d.signum() != 0) {
			d = d.round(new MathContext(Math.max(1, limit), RoundingMode.HALF_UP));
		}
		int fraction = Math.max(0, digits);
		String text;
		if (mode == 2) {
			int exponent = d.signum() == 0 ? 0 : d.precision() - d.scale() - 1;
			BigDecimal mantissa = d.movePointLeft(exponent).setScale(fraction, RoundingMode.HALF_UP);
			if (mantissa.compareTo(BigDecimal.TEN) >= 0) {
				// Rounding carried into a new digit, as 9.99 to one digit gives 10.0.
				exponent++;
				mantissa = d.movePointLeft(exponent).setScale(fraction, RoundingMode.HALF_UP);
			}
			String exp = String.valueOf(Math.abs(exponent));
			if (exp.length() < 2) {
				exp = "0" + exp;
			}
			return group(mantissa.toPlainString(), grouping) + "E" + (exponent < 0 ? "-" : "+") + exp;
		} else if (mode == 3) {
			text = d.setScale(0, RoundingMode.HALF_UP).toPlainString();
			StringBuilder padded = new StringBuilder();
			for (int i = text.length(); i < minWidth; i++) {
				padded.append('0');
			}
			return group(padded.append(text).toString(), grouping);
		}
		BigDecimal fixed = d.setScale(fraction, RoundingMode.HALF_UP);
		return group(fixed.toPlainString(), grouping);
	}

	private static String group(String plain, boolean grouping) {
		if (!grouping) {
			return plain;
		}
		int point = plain.indexOf('.');
		String whole = point < 0 ? plain : plain.substring(0, point);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < whole.length(); i++) {
			if (i > 0 && (whole.length() - i) % 3 == 0) {
				out.append(',');
			}
			out.append(whole.charAt(i));
		}
		if (point >= 0) {
			out.append(plain.substring(point));
		}
		return out.toString();
	}
}
