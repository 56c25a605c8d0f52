/*
 * Converts a Gregorian date to a lunar label through ICU's ChineseCalendar. It gives the month
 * name on a lunar first day or when isMonth asks for it, and otherwise a day name made of a tens
 * prefix and a digit.
 */
package com.peldelia.emp.client.core.calendar;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 农历：公历日期对应的农历日名（初一为月名，如“正月”“闰四月”）
 */
public class LunarCalendar {

	private static final String[] MONTHS = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月",
			"冬月", "腊月" };
	private static final String[] TENS = { "初", "十", "廿", "三" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/**
	 * 公历 year 年 month 月（可为 0 或 13，滚入相邻年份）day 日的农历日名；isMonth 为真时总是给出月名
	 */
	public String getLunarDate(int year, int month, int day, boolean isMonth) {
		Calendar solar = Calendar.getInstance();
		solar.clear();
		// Calendar months are 0-based, hence month - 1, and the calendar rolls 0 and 13 into the
		// adjacent years.
		solar.set(year, month - 1, day, 12, 0);
		ChineseCalendar lunar = new ChineseCalendar(solar.getTime());
		// ChineseCalendar.MONTH is 0-based, so it indexes MONTHS directly.
		int lunarMonth = lunar.get(ChineseCalendar.MONTH);
		int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		boolean leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		if (isMonth || lunarDay == 1) {
			return (leap ? "闰" : "") + MONTHS[lunarMonth];
		}
		return dayName(lunarDay);
	}

	static String dayName(int day) {
		if (day == 10) {
			return "初十";
		} else if (day == 20) {
			return "二十";
		} else if (day == 30) {
			return "三十";
		}
		// Day 23 gives TENS[2] + DIGITS[2]; day 5 gives TENS[0] + DIGITS[4]. Multiples of ten are
		// handled above because day % 10 - 1 would be -1.
		return TENS[day / 10] + DIGITS[day % 10 - 1];
	}
}
