/*
 * Formats Calendars as date text and parses the text back. The patterns are fixed and use the
 * China locale, so digits and separators do not depend on the device's locale.
 */
package com.bravobex.studio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期文字。
 */
public class DateUtil {
	public static String toDateStr(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
	}

	/** 可按数值比较的时间："yyyyMMddHHmmss" */
	public static String toLongDateStr(Calendar calendar) {
		// Every field is zero-padded to a fixed width, so comparing the strings gives the same
		// order as comparing the times.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(calendar.getTime());
	}

	/** "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd" 的日期；无法读取时为当前时间 */
	public static Calendar strToCalendar(String str) {
		Calendar calendar = Calendar.getInstance();
		// The longer pattern is tried first, because "yyyy-MM-dd" would also accept the date part
		// of a full timestamp and drop the time.
		for (String format : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
			try {
				calendar.setTime(new SimpleDateFormat(format, Locale.CHINA).parse(str));
				return calendar;
			} catch (ParseException | NullPointerException e) {
				// next format
			}
		}
		return calendar;
	}
}
