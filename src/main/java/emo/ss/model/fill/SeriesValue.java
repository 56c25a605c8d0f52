/*
 * Fills date series that skip weekends. Each cell keeps a serial and a weekday code, where 1..5
 * are working days and 0 and -1 are the two days before code 1. fillObjects derives a step in
 * working days from the source cells and moves each source past the last one. createValue then
 * hands out serials and advances by that step through shiftDays.
 */
package emo.ss.model.fill;

import emo.commonkit.ConstantPool;

public class SeriesValue extends SeriesBase {
	protected int serial;
	protected byte weekday;

	/**
	 * A weekday of 6 is stored as -1, so shiftDays moves either weekend code forward by 1 -
	 * weekday to reach code 1.
	 */
	protected SeriesValue(int serial) {
		this.serial = serial;
		int day = DateCalendar.weekdayOf((long) serial);
		this.weekday = (byte) ( day == 6 ? -1 : day);
	}

	/**
	 * Counts working days between two serials, signed by direction. Whole weeks count 5 each. The
	 * remainder compares the codes, with a weekend counting as 1 on the later date and 0 on the
	 * earlier: code 5 to code 1 three days later gives 1 - 5 + 5 = 1.
	 */
	private int weekdayDistance(int pos1, int pos2, int w1, int w2) {
		int distance = pos2 - pos1;
		if (distance < 0)
			distance = -distance;
		else if (distance == 0)
			return 0;
		else {
			// pos2 > pos1
			int wt = w1;
			w1 = w2;
			w2 = wt;
		}

		int weeks = 0;
		if (distance >= 7) {
			weeks = distance / 7 * 5; // a whole week is 5 weekdays, as fillObjects converts a day step
			distance %= 7;
		}
		if (distance != 0) {
			if (w1 <= 0)
				w1 = 1;
			if (w2 <= 0)
				w2 = 0;
			distance = w1 - w2;
			if (distance < 0)
				distance += 5;
			weeks += distance;
		}

		return (pos2 - pos1 > 0) ? weeks : -weeks;
	}

	/**
	 * Returns the first pair's gap, lowered to any smaller later gap, or Integer.MIN_VALUE when a
	 * gap is not proportional to its position distance: positions 0,1,3 with gaps 1 and 2 pass,
	 * since 2 * 1 equals 1 * 2.
	 */
	private int seriesStep(int[] value, byte[] week,
			int[] pos) {
		int n = pos[1] - pos[0];
		int distance = weekdayDistance(value[0], value[1], week[0],
				week[1]);

		int i, m, d;
		int result = distance;
		for (i = 2; i < value.length; i++) {
			m = pos[i] - pos[i - 1];
			// scaled by the first distance
			m = m * distance;
			d = weekdayDistance(value[i - 1], value[i],
					week[i - 1], week[i]);

			if (m != n * d) {
				return Integer.MIN_VALUE;
			}
			if (result > d)
				result = d;

		}
		return result;
	}

	private void setState(int serial, int weekday, int dstep) {
		this.serial = serial;
		this.weekday = (byte) weekday;
		this.shiftDays(dstep);
	}

	/**
	 * Code 4 plus 3 days adds 3 and wraps code 7 to 2, adding two weekend days, so the serial
	 * moves 5 in all.
	 */
	private void shiftDays(int days) {
		int serial = this.serial;
		int weekday = this.weekday;
		if (days == 0) {
			if (weekday <= 0) {
				serial += (1 - weekday);
				weekday = 1;
			}
		} else if (days > 0) {
			// A weekend start first moves to Monday, which uses one step, before whole weeks are
			// taken out (as DateCalendar.advanceDays places the start before adding the weeks).
			if (weekday <= 0) {
				if (days > 0)
					days -= 1;
				serial += 1 - weekday;
				weekday = 1;
			}
			if (days >= 5) {
				serial += (days / 5) * 7;
				days %= 5;
			}
			serial += days;
			weekday += days;
			if (weekday >= 6) {
				weekday -= 5;
				serial += 2;
			}
		} else {
			days = -days;
			// A weekend start moves back to code 5, three days before code 1, and that move uses
			// one step.
			if (weekday <= 0) {
				weekday += 2;
				serial -= weekday;
				if (days > 0)
					days -= 1;
				weekday = 5;
			}
			if (days >= 5) {
				serial -= (days / 5) * 7;
				days %= 5;
			}
			serial -= days;
			weekday -= days;
			if (weekday <= 0) {
				weekday += 5;
				serial -= 2;
			}
		}

		this.serial = serial;
		this.weekday = (byte) weekday;
	}

	/**
	 * A serial outside the range allowed in the current clipboard mode yields a cached 0.
	 * Otherwise the current serial is returned and the state advances by step, so repeated calls
	 * walk the series.
	 */
	@Override
	protected Object createValue(boolean store, Object target, int source) {
		if (cachedObject instanceof Number)
			return (cachedObject);

		int s = this.serial;
		if (s < 0 || s > (FillOperation.clipboardMode ? 2957003 : 2958465)) {
			cachedObject = ConstantPool.internLong(0L);
			return cachedObject;
		}

		Long l = ConstantPool.internLong((long) this.serial);
		shiftDays((int) this.step);
		if (store) {
			cachedObject = l;
		}
		return l;
	}

	@Override
	protected void fillObjects(Object[] data, byte[] flag, int start,
			int end) {
		final int[] pos = this.collectIndexes(flag, start, end);
		int length = pos.length;

		if (length < 2) {
			// no length or length lower than two
			this.shiftDays((int) this.step);
			return;
		}

		int p, rp, m = Integer.MAX_VALUE;
		int[] value = new int[length];
		byte[] week = new byte[length];
		boolean hasWeekendDay = false;
		for (int i = 0; i < length; i++) {
			p = pos[i];
			if (i > 0 && m > p - pos[i - 1])
				m = p - pos[i - 1];
			SeriesValue serial = (SeriesValue) data[p + start];
			value[i] = (int) serial.serial;
			week[i] = serial.weekday;
			if (!hasWeekendDay
					&& (serial.weekday == 0 || serial.weekday == -1))
				hasWeekendDay = true;
		}

		int dstep;
		if (hasWeekendDay) {
			dstep = (int) this.computeStepInt(value, pos);
			if (dstep != Integer.MIN_VALUE) {
				// A remainder of 6 calendar days counts as 5 working days, so 13 days gives 5 + 5
				// = 10.
				p = (dstep % 7);
				dstep = (dstep / 7) * 5 + (p == 6 ? 5 : p);
			}
		} else {
			dstep = seriesStep(value, week, pos);
		}

		if (dstep == 0) {
			// no step between the values
			this.step = 0;
			this.markIndexes(data, flag, pos, start);
			return;
		}

		length -= 1;
		int end_index = length;

		end = pos[end_index] + start;
		if (dstep == Integer.MIN_VALUE) {
			this.clearRange(data, flag, start, end);
			return;
		}

		// continue from the last value of the source series
		int lastSerial = value[end_index];
		byte lastWeekday = week[end_index];
		// Three sources at positions 0..2 with step 1 and m 1 give newStep 2 + 1 = 3.
		int newStep = (end - start) * dstep / m + dstep;
		rp = 0;
		// Each source is rebuilt from the one before it, the first from the last source: codes 1,
		// 2, 3 become 4, 5 and the next 1, and each then steps by 3.
		for (int i = 0; i <= end_index; i++) {
			p = pos[i] + start;
			SeriesValue serial = (SeriesValue) data[p];
			serial.setState(lastSerial, lastWeekday,
					i == 0 ? dstep : (p - rp) * dstep / m);
			lastSerial = serial.serial;
			lastWeekday = serial.weekday;
			rp = p;
			serial.step = newStep;
		}
	}

	@Override
	protected boolean isSameSeries(SeriesBase series) {
		return true;
	}

}
