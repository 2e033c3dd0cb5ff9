/*
 * One constant that holds a date-time pattern string to the second, read through getValue.
 */
package com.pelnezo.utils;

/**
 * 日期格式
 */
public enum DateFormater {
	/** 精确到秒 */
	SS("yyyy-MM-dd HH:mm:ss");

	private final String value;

	DateFormater(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
