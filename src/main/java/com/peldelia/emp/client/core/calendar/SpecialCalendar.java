/*
 * Supplies the figures a Sunday-first month grid needs. getFirstDayOfCalendar combines the weekday
 * of the 1st with the previous month's length.
 */
package com.peldelia.emp.client.core.calendar;

import java.util.Calendar;

/**
 * 公历计算：闰年、某月天数、某月第一天是星期几（0 为星期日）
 */
public class SpecialCalendar {

	public boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/** 某月（1～12；0 视为上一年的 12 月，13 视为下一年的 1 月）的天数 */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		// Any month wraps into 1..12, so -1 gives 11.
		int m = ((month - 1) % 12 + 12) % 12 + 1;
		switch (m) {
			case 2:
				return isLeapyear ? 29 : 28;
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			default:
				return 31;
		}
	}

	/** 某月 1 日是星期几，0 为星期日 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** 日历第一格（从星期日开始的那一周）的日：1 日正逢星期日时为 1，否则为上月的某一天 */
	public int getFirstDayOfCalendar(int year, int month) {
		int weekday = getWeekdayOfMonth(year, month);
		if (weekday == 0) {
			return 1;
		}
		// For March with the 1st on a Wednesday (3) in a leap year, February has 29 days, so the
		// first cell shows 29 - 3 + 1 = 27.
		int lastMonthDays = getDaysOfMonth(isLeapYear(month == 1 ? year - 1 : year), month - 1);
		return lastMonthDays - weekday + 1;
	}
}
