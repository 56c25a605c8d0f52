package emo.ss.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding as the sheet functions ROUND, TRUNC and ROUNDUP do it: to a number of decimal digits
 * (negative digits round left of the point), worked on the decimal form of the number so that
 * 2.675 rounds to 2.68 as it is written.
 */
final class ArrayCombin {

	private ArrayCombin() {
	}

	/** Rounds half away from zero. */
	static double round(double value, double digits) {
		return scale(value, digits, RoundingMode.HALF_UP);
	}

	/** Cuts the digits off, toward zero. */
	static double truncate(double value, double digits) {
		return scale(value, digits, RoundingMode.DOWN);
	}

	/** Rounds away from zero. */
	static double roundUp(double value, double digits) {
		return scale(value, digits, RoundingMode.UP);
	}

	private static double scale(double value, double digits, RoundingMode mode) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// The digit count is truncated toward zero, so 1.9 digits means 1.
		int d = (int) digits;
		if (d > 308) {
			return value;
		}
		if (d < -308) {
			return 0.0;
		}
		return new BigDecimal(Double.toString(value)).setScale(d, mode).doubleValue();
	}
}
