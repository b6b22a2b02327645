/*
 * Formats and parses time values in Chinese-language styles: clock text, relative day labels,
 * countdowns to a target time and hour-based path segments. Most methods share static
 * SimpleDateFormat instances that use the default locale and time zone, while formatWithPattern
 * and parseToMillis build a new formatter on each call. formatChineseTime and timeUntil expect
 * text in the "yyyy-MM-dd HH:mm:ss" layout.
 */
package com.obvanor.hi7.hi7client.callback;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期时间相关操作。
 */
public class DateTimeUtils {
	private static final String[] WEEKDAY_NAMES = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy MM-dd HH:mm");
	private static SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("MM月dd日");
	private static SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy");
	private static SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MM");
	private static SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("dd");
	private static SimpleDateFormat HOUR_PATH_FORMAT = new SimpleDateFormat("/yyyyMMddHH/");
	private static DateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Slices fixed character positions, so shorter input throws. Hour 14 with minute 07 gives
	 * 下午02:07 and hour 09 gives 上午09, while hour 12 stays 上午12 because only hours above 12 are
	 * shifted.
	 */
	public static String formatChineseTime(String time){

		String month = time.substring(5,7);
		String day = time.substring(8,10);

		String shour = time.substring(11,13);
		String minute = time.substring(14,16);

		int ihour = Integer.valueOf(shour);
		if (ihour > 12) {
			ihour = ihour - 12;
			if (ihour < 10){
				shour = "下午0" + ihour;
			} else {
				shour = "下午" + ihour;
			}
		} else {
			if (ihour < 10){
				shour = "上午0" + ihour;
			} else {
				shour = "上午" + ihour;
			}
		}

		return month+"月"+day+"日 "+shour+":"+minute;
	}
	public static String formatDateTime(long millis) {
		return DATE_TIME_FORMAT.format(millis);
	}

	public static String formatWithPattern(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(millis);
	}

	/**
	 * The pattern starts and ends with a slash, so the result can be joined directly into a path.
	 */
	public static String formatHourPath(long millis) {
		return HOUR_PATH_FORMAT.format(millis);
	}

	/**
	 * 将指定时间按相对日格式化为文本。
	 * 
	 * @param millis
	 *            要格式化的时间。
	 * @return 格式化后的文本。
	 */
	public static String formatRelativeDay(long millis) {
		// Year, month and day-of-month are compared separately, so 今天 and 昨天 are used only within
		// the same calendar month. The last day of the previous month falls through to the full
		// date format.
		long now = System.currentTimeMillis();
		SimpleDateFormat fmt = null;
		if (Integer.parseInt(YEAR_FORMAT.format(now)) == Integer.parseInt(YEAR_FORMAT.format(millis))) {
			if (Integer.parseInt(MONTH_FORMAT.format(now)) == Integer.parseInt(MONTH_FORMAT.format(millis))) {
				int _now = Integer.parseInt(DAY_FORMAT.format(now));
				int _target = Integer.parseInt(DAY_FORMAT.format(millis));
				if (_now - _target == 0) {
					String name = "今天";
					return name + TIME_FORMAT.format(millis);
				} else if (_now - _target == 1) {
					String name = "昨天";
					return name + TIME_FORMAT.format(millis);
				} else {
					fmt = DATE_TIME_FORMAT;
				}
			} else {
				fmt = DATE_TIME_FORMAT;
			}
		} else {
			fmt = DATE_TIME_FORMAT;
		}

		return fmt.format(millis);
	}
	
	public static String formatFutureTime(long millis){
		long now = System.currentTimeMillis();
		// millis is an offset from now, not a timestamp, so 3600000 yields the time one hour
		// ahead.
		long future = now+millis;
		return FULL_DATE_FORMAT.format(future);
	}

	/**
	 * Returns "-1" for a past target and null when parsing fails or less than a minute remains.
	 * Otherwise it returns a label in the largest fitting unit.
	 */
	public static String timeUntil(String targetTime) {
		long now = System.currentTimeMillis();
		long future;
		try {
			future = ISO_FORMAT.parse(targetTime).getTime();
			long distance = future - now;
			if (distance < 0) {
				return "-1";
			}

			long days = distance / (1000 * 60 * 60 * 24);
			long hours = (distance - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			// minutes counts the whole remainder after days, but its branch is reached only when
			// days and hours are both 0, so it is under 60. For example, 30 minutes ahead gives
			// 30分钟后 and 90 minutes gives 1小时后.
			long minutes = (distance - days * (1000 * 60 * 60 * 24)) / (1000 * 60);

			if (days >= 365) {
				return days / 365 + "年后";
			} else if (days >= 180 && days < 365) {
				return "半年后";
			} else if (days >= 1 && days < 180) {
				return days + "天后";
			} else if (hours >= 1 && days < 1) {
				return hours + "小时后";
			} else if (minutes > 0 && hours < 1) {
				return minutes + "分钟后";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 将指定字符串按日期格式解析为时间戳。
	 * 
	 * @param fmt
	 *            解析所使用的时间格式。
	 * @param date
	 *            要解析的字符串表示的时间。
	 * @return 成功解析后的时间戳。
	 */
	public static long parseToMillis(String fmt, String date) {
		// Empty or null input and unparseable text both return 0.
		if (!TextUtils.isEmpty(date)) {
			DateFormat df = new SimpleDateFormat(fmt);
			try {
				return df.parse(date).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
}
