/*
 * SimpleDateFormat patterns read through getValue, which DateUtil.DateToString passes to a new
 * formatter on each call.
 */
package com.peldelia.emp.client.uitl;

/**
 * 日期格式
 */
public enum DateStyle {

	YYYY_MM_DD("yyyy-MM-dd"),
	HH_MM_SS("HH:mm:ss"),
	YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm"),
	YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),
	YYYY_MM_DD_CN("yyyy年MM月dd日"),
	YYYY_MM_DD_HH_MM_CN("yyyy年MM月dd日 HH:mm");

	private final String value;

	DateStyle(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
