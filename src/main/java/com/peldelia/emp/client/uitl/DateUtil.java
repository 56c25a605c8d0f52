/*
 * Formats dates with DateStyle patterns in the default locale; every helper goes through
 * DateToString.
 */
package com.peldelia.emp.client.uitl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

	/** yyyy-MM-dd */
	public static String getDate(Date date) {
		return DateToString(date, DateStyle.YYYY_MM_DD);
	}

	/** HH:mm:ss */
	public static String getTime(Date date) {
		return DateToString(date, DateStyle.HH_MM_SS);
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getSysTime() {
		return DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);
	}

	public static String DateToString(Date date, DateStyle style) {
		if (date == null || style == null) {
			return null;
		}
		// A null date or style returns null; a new SimpleDateFormat per call means no formatter
		// state is shared between calls or threads.
		return new SimpleDateFormat(style.getValue(), Locale.getDefault()).format(date);
	}
}
