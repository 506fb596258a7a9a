/*
 * Date patterns in SimpleDateFormat syntax, each constant holding its pattern string for getValue
 * to return.
 */
package cn.beldevan.nilai.utils;

/**
 * 日期格式
 */
public enum DateStyle {

	YYYY_MM_DD("yyyy-MM-dd"),
	YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),
	HH_MM_SS("HH:mm:ss"),
	MM_DD_CN("MM月dd日"),
	YYYY_MM_DD_HH_MM_CN("yyyy年MM月dd日 HH:mm");

	private final String value;

	DateStyle(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
