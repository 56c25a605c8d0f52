/*
 * Holds one wheel entry's label; toString returns it, null when unset.
 */
package com.peldelia.emp.client.core.datepicker;

/**
 * 日期选择滚轮中的一项
 */
public class DateItemEntity {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
