/*
 * Turns date-time strings, mostly in the yyyy-MM-dd HH:mm:ss layout, and Date or epoch values into
 * display text. The text can be a clock time, a relative label such as minutes, hours or days ago,
 * yesterday or the day before, a month and day, or a part of the day. Some methods hard-code
 * Chinese labels, while others read string resources through a passed Context. toDate and the
 * shared static formats feed _getTime and friendly_time, and getTimeString combines getDateType,
 * getMonthAndDay and getHourAndMinString. Day boundaries come from the device's default time zone,
 * except in getStandardDate, which compares fields in GMT+8.
 */
package com.obvanor.hi7.foundation.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.obvanor.hi7.foundation.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 *
 */
public class DateUtil {

    /**
     * Result of getDateType: INVALID for a null or unparsable string, and OTHER for any parsed
     * time outside today and the two days before.
     */
    public enum Type {
        TODAY, YESTERDAY, THE_DAY_BEFORE_YESTERDAY, OTHER, INVALID
    }

    private static final long MILLIS_PER_MINUTE = 60 * 1000L;
    private static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    private static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
    /**
     * Fixed-length buckets for getTimeFormatText: a month is taken as 31 days (2,678,400,000 ms)
     * and a year as 12 such months, 372 days (32,140,800,000 ms), so a 365-day gap still counts as
     * 11 months.
     */
    private static final long MILLIS_PER_MONTH = 31 * MILLIS_PER_DAY;
    private static final long MILLIS_PER_YEAR = 12 * MILLIS_PER_MONTH;

    /**
     * 几种SimpleDateFormat的数据
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static String MONTH_DAY_PATTERN = "MM-dd";
    /**
     * Parser behind toDate, so _getTime and friendly_time(String) accept only the yyyy-MM-dd
     * HH:mm:ss layout; the other shared formats only render results.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINESE);
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat(MONTH_DAY_PATTERN, Locale.CHINA);
    private static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy", Locale.CHINA);
    private static final SimpleDateFormat MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.CHINA);
    private static final SimpleDateFormat MONTH_MINUTE_FORMAT = new SimpleDateFormat(
            "MM-dd HH:mm", Locale.CHINA);

    /**
     * 把时间字符串格式化为 HH:mm、昨天HH:mm、前天HH:mm 或带日期的时间
     */
    public static String _getTime(String time) {
        // Created on each call with the default locale; it renders the clock part for today,
        // yesterday and the day before.
        final SimpleDateFormat hourTime = new SimpleDateFormat("HH:mm");
        final Date date = DateUtil.toDate(time);
        String time_str;
        // An unparsable string makes toDate return null, which gives the fixed unknown label.
        if (date == null) {
            time_str = "未知";
            return time_str;
        }
        final Calendar calendar = Calendar.getInstance();
        // When the calendar date matches in the default zone, the method returns plain HH:mm
        // before any day arithmetic.
        if (DateUtil.DATE_FORMAT.format(calendar.getTime()).equals(DateUtil.DATE_FORMAT.format(date))) {
            return hourTime.format(date);
        }
        // Epoch millis shifted by the default zone's offset, divided by 86400000 (24 × 60 × 60 × 1000),
        // count local days.
        final long curTime = (calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) / 86400000;
        final long oldTime = (date.getTime() + calendar.getTimeZone().getOffset(date.getTime())) / 86400000;
        // Counts local days, not 24-hour spans: at 00:10, an input of 23:50 the evening before is
        // one day back and becomes 昨天23:50, although only 20 minutes have passed.
        final int datedistin = (int) (curTime - oldTime);
        if (datedistin == 0) {
            time_str = hourTime.format(date);
        } else if (datedistin == 1) {
            time_str = "昨天" + hourTime.format(date);
        } else if (datedistin == 2) {
            time_str = "前天" + hourTime.format(date);
        } else {
            // Reached for three or more days back and for future inputs, which have a negative
            // distance; the year is left out only when it matches the current year.
            if (DateUtil.YEAR_FORMAT.format(calendar.getTime()).equals(DateUtil.YEAR_FORMAT.format(date))) {
                time_str = DateUtil.MONTH_MINUTE_FORMAT.format(date);
            } else {
                time_str = DateUtil.MINUTE_FORMAT.format(date);
            }
        }
        return time_str;
    }

    public static String date2Str(Calendar c, String format) {

        // A null Calendar gives null; otherwise the Date overload applies, with the same default
        // pattern.
        if (c == null) {
            return null;
        }

        return date2Str(c.getTime(), format);
    }

    /**
     * 把日期转换为字符串
     *
     * @param date   需要转换的日期
     * @param format 希望转换成的格式，默认为DATE_TIME_PATTERN（yyyy-MM-dd HH:mm:ss）
     * @return 转换的日期字符串
     */
    public static String date2Str(Date date, String format) {

        if (date == null) {
            return null;
        }

        // A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss; the formatter uses the
        // default locale and zone.
        if (format == null || format.length() == 0) {
            format = DATE_TIME_PATTERN;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * 根据字符转换具体的String类型时间
     *
     * @param sdate 需要转换的字符串
     * @return friendly_time(date)
     */
    public static String friendly_time(String sdate) {
        // Null and unparsable strings both end as 未知, since toDate returns null on a parse
        // failure.
        Date time = sdate == null ? null : toDate(sdate);
        if (time == null) {
            return "未知";
        }
        return friendly_time(time);
    }

    /**
     * 时间格式化方法
     *
     * @param time
     * @return
     */
    public static String friendly_time(Date time) {
        String formatTime = "";
        if (time == null) {
            return "未知";
        }
        final Calendar calendar = Calendar.getInstance();
        if (DateUtil.DATE_FORMAT.format(calendar.getTime()).equals(DateUtil.DATE_FORMAT.format(time))) {
            // Whole hours come from truncating division, so 2 h 59 min back gives 2小时前; under an
            // hour the minute count has a floor of 1, so 30 seconds back gives 1分钟前.
            final long hours = (calendar.getTimeInMillis() - time.getTime()) / 3600000;
            if (hours == 0) {
                formatTime = Math.max(
                        (calendar.getTimeInMillis() - time.getTime()) / (MILLIS_PER_MINUTE), 1)
                        + "分钟前";
            } else {
                formatTime = hours + "小时前";
            }
            return formatTime;
        }

        final long curTime = (calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) / 86400000;
        final long oldTime = (time.getTime() + calendar.getTimeZone().getOffset(time.getTime())) / 86400000;
        // Distance is in local days, as in _getTime. Results: 3–10 days gives "N天前"; over 10 gives
        // MM-dd, or yyyy-MM-dd for another year. A negative distance matches nothing and returns
        // "".
        final int datedistin = (int) (curTime - oldTime);

        // Normally not reached, since differing local dates give a nonzero local day distance.
        if (datedistin == 0) {
            final long hours = (calendar.getTimeInMillis() - time.getTime()) / 3600000;
            if (hours == 0) {
                formatTime = Math.max(
                        (calendar.getTimeInMillis() - time.getTime()) / (MILLIS_PER_MINUTE), 1)
                        + "分钟前";
            } else {
                formatTime = hours + "小时前";
            }
        } else if (datedistin == 1) {
            formatTime = "昨天";
        } else if (datedistin == 2) {
            formatTime = "前天";
        } else if (datedistin > 2 && datedistin <= 10) {
            formatTime = datedistin + "天前";
        } else if (datedistin > 10) {
            // Past ten days the label is a plain date: month and day for the current year, or the
            // full yyyy-MM-dd for any other year.
            if (DateUtil.YEAR_FORMAT.format(calendar.getTime()).equals(DateUtil.YEAR_FORMAT.format(time))) {
                formatTime = DateUtil.MONTH_DAY_FORMAT.format(time);
            } else {
                formatTime = DateUtil.DATE_FORMAT.format(time);
            }
        }
        return formatTime;
    }

    /**
     * 为了获得特定的时间，分别是今天、昨天、前天、其他
     *
     * @param datetime
     * @return Type
     */
    public static Type getDateType(String datetime) {
        if (datetime == null) {
            return Type.INVALID;
        }
        // Parses with its own formatter in the default zone; any parse exception yields INVALID
        // instead of propagating.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar inputcal = Calendar.getInstance();
        try {
            inputcal.setTime(format.parse(datetime));
        } catch (Exception e) {
            e.printStackTrace();
            return Type.INVALID;
        }

        // 今天、明天、昨天、前天的起点
        Calendar toDaystart = Calendar.getInstance();
        toDaystart.set(Calendar.HOUR_OF_DAY, 0);
        toDaystart.set(Calendar.MINUTE, 0);
        toDaystart.set(Calendar.SECOND, 0);

        Calendar toDayend = Calendar.getInstance();
        // Relies on Calendar being lenient: on day 31, setting day 32 rolls over to the first of
        // the next month, and on day 1, the day 0 used below becomes the last day of the previous
        // month.
        toDayend.set(Calendar.DAY_OF_MONTH, toDaystart.get(Calendar.DAY_OF_MONTH) + 1);
        toDayend.set(Calendar.HOUR_OF_DAY, 0);
        toDayend.set(Calendar.MINUTE, 0);
        toDayend.set(Calendar.SECOND, 0);

        Calendar yesdCal = Calendar.getInstance();
        yesdCal.set(Calendar.DAY_OF_MONTH, toDaystart.get(Calendar.DAY_OF_MONTH) - 1);
        yesdCal.set(Calendar.HOUR_OF_DAY, 0);
        yesdCal.set(Calendar.MINUTE, 0);
        yesdCal.set(Calendar.SECOND, 0);

        Calendar beforeYesdCal = Calendar.getInstance();
        beforeYesdCal.set(Calendar.DAY_OF_MONTH, toDaystart.get(Calendar.DAY_OF_MONTH) - 2);
        beforeYesdCal.set(Calendar.HOUR_OF_DAY, 0);
        beforeYesdCal.set(Calendar.MINUTE, 0);
        beforeYesdCal.set(Calendar.SECOND, 0);

        // Comparisons are strict, so each day is the open span between its start and the next
        // start; anything after today's end, or before the day before yesterday starts, falls to
        // OTHER.
        if (inputcal.after(toDaystart) && inputcal.before(toDayend)) {
            return Type.TODAY;
        } else if (inputcal.after(yesdCal) && inputcal.before(toDaystart)) {
            return Type.YESTERDAY;
        } else if (inputcal.after(beforeYesdCal) && inputcal.before(yesdCal)) {
            return Type.THE_DAY_BEFORE_YESTERDAY;
        } else {
            return Type.OTHER;
        }
    }

    /**
     * calculate the different days between startDate and endDate, ignoring
     * the time of day.
     */
    public static Long getDaysBetween(Date startDate, Date endDate) {
        // Both ends are cut to local midnight before subtracting, so 23:00 on one day to 01:00 the
        // next counts as 1; an end before the start gives a negative count.
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        endCal.set(Calendar.HOUR_OF_DAY, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);
        long diff = endCal.getTime().getTime() - startCal.getTime().getTime();
        return diff / (24 * 60 * 60 * 1000);
    }

    /**
     * 时间的格式化
     *
     * @param datetime(yy-mm-dd hh:mm:ss)
     * @return (hh:mm)
     */
    public static String getHourAndMinString(String datetime) {
        if (datetime == null) {
            return "";
        }
        // Expects a space between date and time, and the time part needs a colon: 08:05:30 keeps
        // everything before the last colon, giving 08:05. Input without a space gives an empty
        // string.
        String[] arr = datetime.split(" ");
        if (arr.length < 2) {
            return "";
        }
        String result = arr[1];
        return result.substring(0, result.lastIndexOf(":"));
    }

    /**
     * 时间的格式化
     *
     * @param datetime(yy-mm-dd hh:mm:ss)
     * @return (月日)
     */
    public static String getMonthAndDay(String datetime, Context context) {
        if (datetime == null) {
            return "";
        }
        String[] arr = datetime.split(" ");
        if (arr.length < 2) {
            return "";
        }
        String date_str = arr[0];
        String[] dateArr = date_str.split("-");
        if (dateArr.length < 3) {
            return "";
        }
        // Leading zeros are stripped from the month but not from the day: month 03 and day 05 give
        // 3, the month resource, 05, then the day resource.
        return dateArr[1].replaceFirst("^0+", "") + context.getString(R.string.month) + dateArr[2] + context.getString(R.string.day);
    }

    /**
     * 获取标准时间
     *
     * @param oldDate
     * @return
     */
    public static String getStandardDate(long oldDate) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
        String reStr = "";
        long time = System.currentTimeMillis();// 系统当前时间
        // Fields are compared in a GMT+8 Time, while sdf1 and sdf2 format in the default zone.
        // Year, then month, then day are checked, so an input one hour back but in the previous
        // month still prints MM-dd instead of hours.
        Time nowTime = new Time("GMT+8");
        nowTime.set(time);
        Time t = new Time("GMT+8");
        t.set(oldDate);
        int year = nowTime.year - t.year;
        int month = nowTime.month - t.month;
        int day = nowTime.monthDay - t.monthDay;
        if (year > 0) {
            reStr = sdf1.format(oldDate);
        } else if (month > 0) {
            reStr = sdf2.format(oldDate);
        } else if (day > 0) {
            reStr = sdf2.format(oldDate);
        } else {
            // For the same day this gives whole hours back, else whole minutes back, else 刚刚 for
            // under a minute; a future time also gives 刚刚, since both counts are then not
            // positive.
            long long_hour = (time - oldDate) / (1000 * 60 * 60);
            long long_minute = (time - oldDate) / (1000 * 60);
            if (long_hour > 0) {
                reStr = long_hour + "小时以前";
            } else if (long_minute > 0) {
                reStr = long_minute + "分钟以前";
            } else {
                reStr = "刚刚";
            }
        }
        return reStr;
    }

    /**
     * 获取当前时间
     *
     * @return 当前时间的字符串（yyyy-MM-dd HH:mm:ss）
     */
    public static String getStringDate() {
        // The current moment in the default zone, in the layout the parsing methods here expect.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * 获取时间格式化后的字符串，今天、X小时前都是这种
     *
     * @param dateStr
     * @return
     */
    public static String getTimeFormatText(String dateStr, Context context) {
        if (TextUtils.isEmpty(dateStr)) {
            return context.getString(R.string.unknown);
        } else {
            Date date = null;
            String timeLineText = null;
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_PATTERN);
            try {
                date = formatter.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A parse failure leaves date null, so the method returns null, not the unknown label
            // that an empty string gets.
            if (date != null) {
                Date curDate = new Date();
                long diff = curDate.getTime() - date.getTime();
                long intervals;

                // Largest bucket first, with strict greater-than: exactly 31 days is not over a
                // month and gives days_ago with 31, while 40 days gives months_ago with 40 / 31 =
                // 1. Future times have a negative gap and fall to right_now.
                if (diff > MILLIS_PER_YEAR) {
                    intervals = diff / MILLIS_PER_YEAR;
                    timeLineText = context.getString(R.string.years_ago, intervals);
                } else if (diff > MILLIS_PER_MONTH) {
                    intervals = diff / MILLIS_PER_MONTH;
                    timeLineText = context.getString(R.string.months_ago, intervals);
                } else if (diff > MILLIS_PER_DAY) {
                    intervals = diff / MILLIS_PER_DAY;
                    timeLineText = context.getString(R.string.days_ago, intervals);
                } else if (diff > MILLIS_PER_HOUR) {
                    intervals = diff / MILLIS_PER_HOUR;
                    timeLineText = context.getString(R.string.hours_ago, intervals);
                } else if (diff > MILLIS_PER_MINUTE) {
                    intervals = diff / MILLIS_PER_MINUTE;
                    timeLineText = context.getString(R.string.mins_ago, intervals);
                } else {
                    timeLineText = context.getString(R.string.right_now);
                }
            }

            return timeLineText;
        }
    }

    /**
     * 获取日期描述（昨天、前天或月日）加时分
     * @param datetime
     * @return
     */
    public static String getTimeString(String datetime,Context context) {
        StringBuilder stringBuilder = new StringBuilder();

        // getDateType parses the string again on each check; TODAY and INVALID add no prefix, so a
        // time from today becomes a space followed by HH:mm.
        if (getDateType(datetime) == Type.YESTERDAY){
            stringBuilder.append(context.getString(R.string.yesterday));
        }else if (getDateType(datetime) == Type.THE_DAY_BEFORE_YESTERDAY){
            stringBuilder.append(context.getString(R.string.the_day_before_yesterday));
        }else if (getDateType(datetime) == Type.OTHER){
            stringBuilder.append(getMonthAndDay(datetime,context));
        }

        stringBuilder.append(" ").append(getHourAndMinString(datetime));

        return stringBuilder.toString();
    }

    /**
     * 判断时间属于早晨、下午还是晚上
     * 早晨为大于5点到12点 12点到18点为下午 其余为晚上
     * @param datetime
     * @return
     */
    public static String getWhichPartInDay(String datetime, Context context) {
        if (datetime == null) {
            return "";
        }
        String[] arr = datetime.split(" ");
        if (arr.length < 2) {
            return "";
        }
        String time_str = arr[1];
        String[] timeArr = time_str.split(":");
        if(timeArr.length == 0) { return ""; }
        // The hour is the text before the first colon; a non-numeric hour makes Integer.parseInt
        // throw NumberFormatException.
        int time = Integer.parseInt(timeArr[0]);
        String str;
        // Hours 6 to 12 are morning, 13 to 18 afternoon, and 0 to 5 and 19 to 23 evening, so 05:59
        // counts as evening and 12:30 as morning.
        if(time > 5 && time <= 12) {
            str = context.getString(R.string.morning);
        }else if(time > 12 && time <= 18) {
            str = context.getString(R.string.afternoon);
        }else {
            str = context.getString(R.string.evening);
        }
        return str;
    }

    /**
     * 判断两个时间之前是否相差5分钟
     * @param curDateString
     * @param prevDateString
     * @return
     */
    public static boolean isJustMoment(String curDateString, String prevDateString){
        if (curDateString == null || prevDateString == null){
            return false;
        }

        String[] curDateArray = curDateString.split(" ");
        String[] prevDateArray = prevDateString.split(" ");

        if (curDateArray.length < 2 || prevDateArray.length < 2){
            return false;
        }

        // The date parts must match as text, so 23:59:59 and 00:00:01 on the next day give false,
        // although they are two seconds apart.
        if (!curDateArray[0].equals(prevDateArray[0])){
            return false;
        }

        String[] curTime = curDateArray[1].split(":");
        String[] prevTime = prevDateArray[1].split(":");

        if (curTime.length != 3 || prevTime.length != 3){
            return  false;
        }

        // Subtracts seconds since midnight; the only test is minus < 300, so 10:04:59 after
        // 10:00:00 gives 299 and true, 10:05:00 gives false, and an earlier current time (negative
        // difference) gives true.
        long minus = Integer.parseInt(curTime[0]) * 60 * 60 + Integer.parseInt(curTime[1]) * 60 + Integer.parseInt(curTime[2]) - //
                (Integer.parseInt(prevTime[0]) * 60 * 60 + Integer.parseInt(prevTime[1]) * 60 + Integer.parseInt(prevTime[2]));
        if (minus < 300){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 字符转换时间
     *
     * @param str 时间字符串
     * @param fmt 时间格式，默认为DATE_TIME_PATTERN
     * @return date
     */
    public static Date str2Date(String str, String fmt) {

        if (str == null || str.length() == 0) {
            return null;
        }

        if (fmt == null || fmt.length() == 0) {
            fmt = DATE_TIME_PATTERN;
        }

        // Null or empty input has already returned null; a parse failure here is logged and also
        // leaves null.
        Date date = null;
        try {
            SimpleDateFormat sd = new SimpleDateFormat(fmt);
            date = sd.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;

    }

    /**
     * Uses the shared DATE_TIME_FORMAT, so only yyyy-MM-dd HH:mm:ss parses; a ParseException
     * becomes null.
     */
    public static Date toDate(String sdate) {
        try {
            return DATE_TIME_FORMAT.parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }
}
