/*
 * Holds one date source for an additive date fill. The constructor splits the serial value into a
 * whole day number, a fraction and year/month/day, and flags month-end dates in leapFlag.
 * fillObjects studies the source run to choose a shift in days or months plus a fractional step,
 * then stores them on the driving cell before fillWithObject runs. createValue applies the shift
 * once per call, keeping progress either in the cell or in a shared int array, and turns
 * out-of-range results into a clamped bound.
 */
package emo.ss.model.fill;

import emo.commonkit.ConstantPool;

public class DateCell extends AdditiveSeries {

	private int wholeValue;
	private double fraction;
	private short year;
	private byte month, day;
	/**
	 * True when the date is its month's last day; month shifts then keep landing on month ends.
	 */
	private boolean leapFlag;
	/**
	 * Days or months added per generated value, depending on shiftUnit.
	 */
	private int shiftAmount;
	/**
	 * 0 means shiftAmount counts days; otherwise it counts months, and saved ints hold packed
	 * year, month and day.
	 */
	private byte shiftUnit;
	/**
	 * Per-slot fractional parts, used alongside the int save array.
	 */
	private double[] fractions;

	protected DateCell(double value) {
		super(value);
		wholeValue = (int) value;
		fraction = value - wholeValue;

		int dayNumber = (int) wholeValue + (FillOperation.clipboardMode ? 1462 : 0);
		int[] date = DateCalendar.fromDayNumber(dayNumber);
		int year = date[0], day = date[2];
		month = (byte) date[1];

		// 检查是否为当月最后一天
		boolean isLastDay;
		// February ends on the 29th, or on the 28th in a non-leap year such as 2100 (2100 % 400 !=
		// 0).
		if (month == 2) {
			isLastDay = day >= 28 && (day == 29 || (year & 3) != 0 || (year % 100 == 0 && year % 400 != 0));
		} else {
			isLastDay = day == DateCalendar.DAYS_IN_MONTH[month - 1];
		}

		if (isLastDay)
			leapFlag = true;

		this.year = (short) year;
		this.day = (byte) day;
	}

	/**
	 * 先按年月（年*12+月）计算步长；步长有效时，再把年、月、日打包写入 keys。
	 */
	protected int packKeys(Object[] cells, int[] flags, int start, int[] keys) {

		// Month keys (year*12+month) are used only to find a month step. On success, keys are
		// repacked so createValue can unpack year, month and day.
		int index = keys.length, result;
		while (--index >= 0) {
			DateCell checkCell = (DateCell) cells[start + flags[index]];
			keys[index] = (checkCell.year * 12) + checkCell.month;
		}
		result = computeStepInt(keys, flags);

		if (result != Integer.MIN_VALUE) {
			index = keys.length;
			while (--index >= 0) {
				DateCell checkCell = ((DateCell) cells[start + flags[index]]);
				// For example, 2024-03-15 packs as (2024<<16)+(3<<8)+15; month and day each fit in
				// 8 bits.
				keys[index] = (checkCell.year << 16) + (checkCell.month << 8) + checkCell.day;
			}
		}
		return result;
	}

	@Override
	protected Object createValue(boolean isSource, Object saveArray, int saveIndex) {
		// Once a clamped bound is cached as a Number, every later call returns it unchanged.
		if (cachedObject instanceof Number)
			return cachedObject;
		int year = this.year, month = this.month, day = this.day, wholeValue = this.wholeValue;
		double fraction = this.fraction;

		if (saveArray != null) {
			int[] list = (int[]) saveArray;
			// Reads slot saveIndex+1, and the result is written back to that same slot below.
			int valueIndex = ++saveIndex;
			wholeValue = list[valueIndex];
			if (fractions != null)
				fraction = fractions[valueIndex];
			if (shiftUnit != 0) {
				year = wholeValue >> 16;
				month = (wholeValue >> 8) & 255;
				day = (wholeValue) & 255;
			}
		}

		fraction += step;

		if (shiftAmount != 0) {
			if (shiftUnit == 0) {
				wholeValue += shiftAmount;
			} else {
				month += shiftAmount % 12;
				if (month > 12) {
					month -= 12;
					++year;
				} else if (month < 1) {
					--year;
					month += 12;
				}
				year += shiftAmount / 12;
				int dayNumber;
				if (month == 2) {
					dayNumber = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0) ? 29 : 28;
				} else {
					dayNumber = DateCalendar.DAYS_IN_MONTH[month - 1];
				}

				// leapFlag forces the last day: a flagged 2023-02-28 plus one month gives March
				// 31. Without it, January 30 plus one month gives February 28.
				dayNumber = !leapFlag && day < dayNumber ? day : dayNumber;

				wholeValue = DateCalendar.toDayNumber(year, month, dayNumber);
			}
		}

		// 保存本次结果，供下一次计算使用
		if (saveArray == null) {
			// Month mode saves the unclamped day, so a run starting on the 30th returns to 30
			// after February.
			if (shiftUnit != 0) {
				this.year = (short) year;
				this.month = (byte) month;
				this.day = (byte) day;
			} else {
				this.wholeValue = wholeValue;
			}
			this.fraction = fraction;
		} else {
			int[] list = (int[]) saveArray;
			list[saveIndex] = shiftUnit == 0 ? wholeValue : (year << 16) + (month << 8) + day;

			if (fractions != null)
				fractions[saveIndex] = fraction;
		}

		double value = fraction + wholeValue;

		// Results below 0 become 0 and those above the bound become the bound; either one is
		// cached.
		if (value < 0 || (int) value > (FillOperation.clipboardMode ? 2957003 : 2958465)) {
			cachedObject = ConstantPool.internLong(value < 0 ? 0 : FillOperation.clipboardMode ? 2957003L : 2958465L);
		} else {
			Object result = FillOperation.toCellValue(value);
			if (isSource)
				this.cachedObject = result;
			return result;
		}
		return cachedObject;
	}

	/**
	 * 判断按月、按日或按小数部分填充，并为各单元格设置步长。
	 */
	@Override
	protected void fillObjects(Object[] cells, byte[] flags, int start, int end) {

		final int[] indexs = collectIndexes(flags, start, end);
		int length = indexs.length, mode = FillOperation.mode;

		int[] dayNumbers;

		// With a single source, modes 5 and up take the step directly, times 12 in mode 8, and
		// count it in months above mode 5.
		if (length < 2) {
			if (mode >= 5) {
				shiftAmount = (int) step * (mode == 8 ? 12 : 1);
				if (mode > 5)
					shiftUnit = 1;
				step = fraction = 0;
			}
			return;
		}

		end = start + indexs[length - 1];
		dayNumbers = new int[length];
		int overwrite = 0, result = 0, nonAddress = 0;
		boolean year = false;
		double nonAdditive = 0;

		// Except in mode 5, month steps are tried only when every source is a month end or all
		// share one day of month; the loop exits early once neither holds.
		if (mode != 5) {
			year = leapFlag;
			nonAddress = day;
			for (int i = 1, limit = length; i < limit; i++) {
				DateCell checkCell = (DateCell) cells[start + indexs[i]];

				if (year)
					year = checkCell.leapFlag;
				if (nonAddress > 0 && nonAddress != checkCell.day)
					nonAddress = 0;
				if (nonAddress == 0 && !year)
					i = limit;
			}
			if (nonAddress != 0 || year) {
				result = packKeys(cells, indexs, start, dayNumbers);
				if (result == Integer.MIN_VALUE) {
					clearRange(cells, flags, start, end);
					return;
				}
				// In modes 7 and 8, a zero month step, or a mode 8 step that is not a multiple of
				// 12, falls back to a fixed run of 1 or 12 months.
				if (mode >= 7) {
					if (result == 0 || mode == 8 && result % 12 != 0) {
						setRun(cells, flags, start, end, mode==8 ? 12 : 1, year);
						return;
					}
				}
				nonAddress = 1;
				overwrite = (int) lastSum;
			}
		}

		// 不能按月填充时，按日序号计算整型步长
		if (nonAddress == 0) {
			for (int i = 0, limit = length; i < limit; i++)
				dayNumbers[i] = ((DateCell) cells[start + indexs[i]]).wholeValue;
			if (computeStepInt(dayNumbers, indexs) == Integer.MIN_VALUE) {
				clearRange(cells, flags, start, end);
				return;
			}
			if (mode >= 7) {
				setRun(cells, flags, start, end, mode==8 ? 12 : 1, year);
				return;
			}
			overwrite = (int) lastSum;
		}

		double[] decimals = null;
		boolean isDecimal = false;

		// Modes 5 and up drop fractions. Otherwise, day-based runs look for a fractional step,
		// where Double.MAX_VALUE or 0 means none.
		if (mode >= 5) {
			while (--length >= 0)
				((DateCell) cells[start + indexs[length]]).fraction = 0;
		} else {
			if (nonAddress == 0) {
				decimals = new double[length];
				for (int i = 0, limit = decimals.length; i < limit; i++)
					decimals[i] = ((DateCell) cells[start + indexs[i]]).fraction;
				nonAdditive = computeStepDouble(decimals, indexs);
				isDecimal = nonAdditive != Double.MAX_VALUE && nonAdditive != 0;
				if (isDecimal) {
					nonAdditive = lastSum;
				} else {
					nonAdditive = 0;
					decimals = null;
				}
			}
		}
		// Only a non-zero shift or fraction step makes this cell drive the fill; otherwise the
		// sources are just marked.
		if (overwrite != 0 || nonAdditive != 0) {
			step = nonAdditive;
			shiftAmount = overwrite;
			shiftUnit = (byte) nonAddress;
			leapFlag = year;
			fractions = decimals;
			fillWithObject(cells, flags, dayNumbers, start, end);
			return;
		}

		if (mode == 5)
			fraction = 0;

		markIndexes(cells, flags, indexs, start);
	}

	/**
	 * Gives every cell flagged 6 in start..end a fixed month shift, negated when the fill runs in
	 * reverse.
	 */
	protected void setRun(Object[] cells, byte[] flags, int start, int end, int days, boolean endOfMonth) {
		if(FillOperation.reversed)
			days = -days;
		for (DateCell checkCell; start <= end; start++) {

			if (flags[start] != 6)
				continue;

			checkCell = (DateCell) cells[start];
			checkCell.step = checkCell.fraction = 0;
			checkCell.shiftUnit = 1;
			checkCell.shiftAmount = days;
			checkCell.leapFlag = endOfMonth;
		}
	}
}
