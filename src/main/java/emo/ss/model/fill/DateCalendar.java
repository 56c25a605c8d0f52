/*
 * Fills a run of cells with dates by advancing a serial day number by plain days, by workdays
 * (weekday values 0 and 6 skipped), by months or by years. recalc splits the step into a whole
 * part and a fraction, and for month and year modes it decodes the start value into yearField,
 * monthField and dayField. Each advance call adds the whole step plus any carried fraction, then
 * dispatches to advanceDays or valueAt. fromDayNumber and toDayNumber convert between serial
 * numbers and year/month/day, shifted by 1462 when clipboardMode is set. Out-of-range results are
 * replaced through clampToRange.
 */
package emo.ss.model.fill;

import emo.commonkit.CellCache;
import emo.commonkit.ConstantPool;

public class DateCalendar extends SequenceFill {
	/**
	 * Cumulative days before each month in a non-leap year; toDayNumber adds the leap day itself.
	 */
	private static short[] DAYS_BEFORE_MONTH = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

	/**
	 * fromDayNumber overwrites entry 1 for whichever year it last decoded, so valueAt and DateCell
	 * work out February's length on their own.
	 */
	protected static byte[] DAYS_IN_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * Stops the fill and swaps the current cell for a value that keeps its attributes: isMin true
	 * gives the upper bound and false gives 0, so a caller passing false for a negative result
	 * gets 0.
	 */
	private void clampToRange(boolean isMin) {
		filled = false;
		currentCell = CellCache.getCellWithAttr(ConstantPool.internLong(!isMin ? 0L : clipboardMode ? 2957003L : 2958465L),
				currentCell.getAttrIndex());
	}

	/**
	 * Decodes a serial number into {year, month, day}. For example, 61 becomes 59 after
	 * subtracting 2, passes 31 days of January and 28 of February, and ends as 1900-03-01.
	 */
	public static int[] fromDayNumber(int dayNumber) {

		int year, month, day;

		// 0 is 1899-12-30 and 1 is 1899-12-31; any negative number gives year 0, December 31.
		if (dayNumber < 2) {
			year = dayNumber < 0 ? 0 : 1899;
			month = 12;
			day = dayNumber == 0 ? 30 : 31;
		} else if (dayNumber <= 2958465) {
			if (dayNumber <= 36525) {
				year = 1900;
				dayNumber -= 2;

			} else {
				// From 36526 (2000-01-01) on, each 146097-day block adds 400 years. Each later
				// 36524-day block adds 100 years, and the pre-decrement absorbs the extra leap day
				// of the block's first century.
				year = 2000;
				dayNumber -= 36526;
				if (dayNumber >= 146097) {
					year += (dayNumber / 146097) * 400;
					dayNumber %= 146097;
				}
				if (dayNumber > 36524) {
					year += ((--dayNumber) / 36524) * 100;
					dayNumber %= 36524;
				}
			}

			// In a non-leap century year such as 1900, there is no leap day in the first four-year
			// block. Adding one day past day 1460 keeps the 1461-day blocks aligned.
			if (dayNumber > 0) {
				boolean isLeap = year % 400 == 0;
				if (dayNumber >= 1460 && isLeap == false)
					++dayNumber;

				if (dayNumber >= 1461) {
					year += ((dayNumber) / 1461) * 4;
					dayNumber %= 1461;
					isLeap = true;
				}

				// In a leap first year, day 365 is still December 31, so only larger numbers move
				// on, after the leap day is dropped.
				if (dayNumber >= 365 && (dayNumber > 365 || isLeap == false)) {
					dayNumber = dayNumber + ((isLeap) ? -1 : 0);
					year += dayNumber / 365;
					dayNumber %= 365;
					isLeap = false;
				}
				DAYS_IN_MONTH[1] = (byte) ((isLeap) ? 29 : 28);
				month = 1;

				for (int days; dayNumber >= (days = DAYS_IN_MONTH[month - 1]); ++month)
					dayNumber -= days;
			} else {
				month = 1;
			}
			day = dayNumber + 1;
		} else {
			// Numbers past the upper bound decode to year Integer.MAX_VALUE, December 31.
			year = Integer.MAX_VALUE;
			month = 12;
			day = 31;
		}

		return new int[] { year, month, day };
	}

	/**
	 * Maps a day number to 0..6 and lifts negative remainders; without clipboardMode, day 0 gives
	 * 6 and day 2 gives 1.
	 */
	protected static int weekdayOf(long dayNumber) {
		int index = clipboardMode ? 1468 : 6;
		int d = (int) ((dayNumber + index) % 7);
		if (d < 0)
			d += 7;
		return d;
	}

	/**
	 * Returns -1 for NaN, infinities and values that saturate the long cast.
	 */
	private int weekdayOfValue(double value) {
		long day = (long) value;
		if (Double.isInfinite(value) || Double.isNaN(value) || day == Long.MAX_VALUE
				|| day == Long.MIN_VALUE) {
			return -1;
		}
		return weekdayOf(day);
	}

	/**
	 * Inverse of fromDayNumber. 1900-03-01 gives day + 1 = 2, then 2 + 59 = 61.
	 */
	public static int toDayNumber(int year, int month, int day) {
		if (clipboardMode)
			day -= 1462;
		int dayNumber;
		if (year < 2000) {
			year -= 1900;
			if (year >= 0) {
				dayNumber = day + (year * 365 + 1);
				if (year > 4)
					dayNumber += (year - 1) / 4;
				// Shifting to 100 lets the leap test below reject 1900 (100 % 400 != 0) while 1904
				// (104) still counts as leap.
				year += 100;
			} else {
				// Before 1900, only December 1899 maps onto 0 and 1; other earlier dates give
				// negative numbers with no leap days.
				if (year == -1 && month == 12)
					return day - 30;
				else
					return year * 365 + DAYS_BEFORE_MONTH[month - 1] + day + 1;
			}
		} else {
			year -= 2000;
			int leapBase = year + 3;
			// Counts the leap years in 2000..year-1 (each term rounded up, as fromDayNumber counts
			// them). For example, year 2004 gives 7/4 - 103/100 + 403/400 = 1 leap day (2000).
			dayNumber = day + (year * 365 + 36525 + (leapBase / 4 - (year + 99) / 100 + (year + 399) / 400));
		}

		if (month > 2 && (year & 3) == 0 && (year % 100 != 0 || year % 400 == 0))
			++dayNumber;

		return dayNumber + DAYS_BEFORE_MONTH[month - 1];
	}

	/**
	 * Turns a workday count into calendar days, with every 5 workdays becoming 7. From weekday 4
	 * with addend 7, the base is 9 days; 4 + 2 = 6 crosses a weekend, so 2 more give 11 and the
	 * result lands on weekday 1.
	 */
	private boolean advanceDays(int addend) {
		int toward;
		if (addend >= 0) {
			toward = addend / 5;

			if (toward != 0)
				toward *= 7;
			toward += addend % 5;
		} else {
			toward = (-addend) / 5;

			if (toward != 0)
				toward *= 7;
			toward += (-addend) % 5;
			toward = -toward;
		}

		final double value = useDouble ? doubleValue : longValue;
		int skipon = useDouble ? weekdayOfValue(value) : weekdayOf(longValue), plusOn = 0;

		// A start on 0 or 6 is first moved, through plusOn, to the adjacent working day: 1 when
		// going back, 5 when going forward.
		if (skipon == 0) {
			if (toward < 0) {
				plusOn = 1;
				skipon = 1;
			} else {
				plusOn = -2;
				skipon = 5;
			}
		} else if (skipon == 6) {
			if (toward < 0) {
				plusOn = 2;
				skipon = 1;
			} else {
				plusOn = -1;
				skipon = 5;
			}
		}

		// Java's % keeps the sign, so a negative addend lowers skipon, and reaching 0 or below
		// means a weekend was crossed backwards.
		skipon += addend % 5;
		if (toward < 0) {
			if (skipon <= 0)
				toward -= 2;
		} else if (skipon >= 6) {
			toward += 2;
		}

		double newValue = value + (toward + plusOn);

		// Once doubles are in use, or the value leaves the long range, results stay in
		// doubleValue.
		if (useDouble || (newValue > 9223372036854775807.0 || newValue < -9223372036854775807.0)) {
			useDouble = true;
			doubleValue = newValue;
		} else {
			longValue = (long) newValue;
		}
		return inRange(newValue);
	}

	/**
	 * Fails for negative values or values above the clipboardMode-dependent bound; isAccurate
	 * first syncs longValue from doubleValue.
	 */
	private boolean checkRange(boolean isAccurate) {
		if (isAccurate && useDouble)
			longValue = (long) doubleValue;
		return longValue < 0 || ((longValue > ((clipboardMode) ? 2957003 : 2958465))) ? false : true;
	}

	/**
	 * advance passes months only in -11..11, so one wrap is enough. The day is clamped to the
	 * month's length, but this.dayField is left alone: January 31 plus one month gives February 28
	 * or 29, and the next step gives March 31.
	 */
	private boolean valueAt(int years, int months) {

		int month = months + monthField;
		if (month > 12) {
			month -= 12;
			++years;
		} else if (month < 1) {
			--years;
			month += 12;
		}

		int year = years + yearField;

		yearField = year;
		monthField = month;
		int dayField;
		if (month == 2) {
			dayField = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0) ? 29 : 28;
		} else {
			dayField = DAYS_IN_MONTH[month - 1];
		}

		dayField = this.dayField < dayField ? this.dayField : dayField;
		int dayNumber = toDayNumber(year, month, dayField);
		if (dayNumber < 0 || year > 9999)
			clampToRange(dayNumber < 0 ? false : true);

		double value;
		if (useDouble) {
			value = doubleValue = dayNumber + fractionPart;
		} else {
			value = longValue = dayNumber;
		}

		return inRange(value);
	}

	private int dayField;
	private int monthField;
	private int yearField;
	protected int mode;
	private int wholePart;
	private double accumulator;
	private double step;
	private double fractionPart;

	@Override
	protected int getFillMode() {
		return (byRow ? 162 : 130) + ((mode & 3) << 2); // choice: workbookHolder read as byRow (SequenceFill gives 160/128 on byRow)
	}

	@Override
	protected boolean initValue(int step, int mode) {
		if (super.initValue(step, mode)) {
			recalc();
			return true;
		}
		return false;
	}

	/**
	 * 仅当模式为 0 且未排除 double 时按 double 值计算。
	 */
	@Override
	protected void resetType() {
		useDouble = mode == 0 && !excludeDouble;
	}

	/**
	 * For month-based modes, prepares the step. A long step outside the int range becomes
	 * Integer.MAX_VALUE, and a stepValue of 2.5 splits into wholePart 2 and step 0.5.
	 */
	protected void recalc() {

		filled = true;
		if (mode > 0) {

			unwrap(workBook.getParent());
			filled = checkRange(true);

			// An out-of-range start turns the cell into the error value and leaves filled false,
			// so advance does nothing more.
			if (!filled) {
				this.currentCell = CellCache.getCellWithAttr(getErrorValue(), currentCell.getAttrIndex());
				return;
			}

			long longltep = this.longStep;
			int step = longltep > Integer.MAX_VALUE || longltep < Integer.MIN_VALUE ? Integer.MAX_VALUE : (int) longltep;

			if (excludeDouble) {
				wholePart = step;
			} else {
				wholePart = (int) Math.floor(this.stepValue);
				this.step = stepValue - wholePart;
				accumulator = 0;
			}

			step = Math.abs(step);

			// Day modes clamp only past 1000000000 days. Month steps clamp past 120000, year steps
			// past 10000, and the step's sign picks the bound.
			if (mode <= 1) {
				if (step > 1000000000)
					clampToRange(true);
				return;
			}

			if (step > 120000 || (step > 10000 && mode == 3))
				clampToRange(longltep > 0);

			int dayNumber = (int) this.longValue;

			if (useDouble) {
				dayNumber = (int) (longValue = (long) doubleValue);
				fractionPart = doubleValue - dayNumber;
			}

			// Adds back the 1462 that toDayNumber removes in clipboardMode.
			int[] dateNumbers = fromDayNumber(clipboardMode ? dayNumber + 1462 : dayNumber);

			yearField = dateNumbers[0];
			monthField = dateNumbers[1];
			dayField = dateNumbers[2];
		}
	}

	@Override
	protected boolean advance() {
		if (!filled)
			return true;

		if (mode == 0)
			return super.advance();

		// The fraction carries between calls: with step 0.5, the whole increments run 2, 3, 2, 3.
		// In mode 2, a value of 14 becomes 1 year and 2 months.
		int value = wholePart;
		if (!excludeDouble) {
			accumulator += step;
			int origin = (int) Math.floor((float) accumulator);
			accumulator -= origin;
			value += origin;
		}

		if (mode == 1)
			return advanceDays(value);

		if (mode == 2)
			return valueAt(value / 12, value % 12);

		return valueAt(value, 0);
	}
}
