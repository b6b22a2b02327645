/*
 * Parses date with the given SimpleDateFormat pattern and Locale.CHINA in the default time zone,
 * and returns epoch milliseconds. Unparsable text throws ParseException.
 */
package com.obvanor.hi7.hi7client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期文字与毫秒数的转换。
 */
public class DateUtil {
    public static long stringToLong(String date, String format) throws ParseException {
        return new SimpleDateFormat(format, Locale.CHINA).parse(date).getTime();
    }
}
