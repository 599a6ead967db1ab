/*
 * Converts durations and timestamps to display strings, and strings back to Date, with a click
 * throttle kept in the same class. Timestamps arrive as seconds or milliseconds depending on the
 * method, held either as long or as decimal strings; second-based inputs are multiplied by 1000
 * before formatting. Most synchronized methods apply a pattern to the shared dateFormat, while
 * timeFormat and formatPhotoDate build a fresh Chinese-locale formatter instead. The relative
 * methods compare the input with System.currentTimeMillis() or the current Calendar year, month
 * and day, so their result depends on when they run.
 */
package com.ixvivel.libs.util;

import android.annotation.SuppressLint;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every formatting method here shares one SimpleDateFormat. Each applies its own pattern just
 * before formatting, so no pattern carries over between calls; they are synchronized, so two threads
 * never use it at once. Dates are read in the default time zone, and only timeFormat fixes a locale.
 */
public class TimeUtil {
	/** 上次点击的时间, 用于防止快速点击 */
	private static long lastClickTime;

	/**
	 * 把long类型的毫秒转换成"时:分:秒"或"分:秒"形式的字符串
	 *
	 * @param time 单位是毫秒
	 */
	public static String converLongTimeToStr(long time) {
		// Splits milliseconds into hours, then leftover minutes and seconds by subtracting the
		// larger units: 3,725,000 ms gives 1, 2 and 5, returned as "01:02:05", while 125,000 ms
		// has 0 hours and gives "02:05". Values below 10 get a leading zero, and hours of 100 or
		// more print in full.
		long hour = time / (60 * 60 * 1000);
		long minute = (time - hour * (60 * 60 * 1000)) / (60 * 1000);
		long second = (time - hour * (60 * 60 * 1000) - minute * (60 * 1000)) / 1000;
		String hourStr = hour < 10 ? "0" + hour : hour + "";
		String minuteStr = minute < 10 ? "0" + minute : minute + "";
		String secondSrt = second < 10 ? "0" + second : second + "";
		return hour > 0 ? hourStr + ":" + minuteStr + ":" + secondSrt : minuteStr + ":" + secondSrt;
	}

	/**
	 * 获取照片时间
	 *
	 * @param time 毫秒
	 * @return "yyyy-MM-dd"
	 */
	public static String formatPhotoDate(long time) {
		// Goes through timeFormat, so this overload uses its own Chinese-locale formatter rather
		// than dateFormat.
		return timeFormat(time, "yyyy-MM-dd");
	}

	/**
	 * 获取照片时间
	 *
	 * @param path 文件路径
	 * @return "yyyy-MM-dd"，文件不存在时返回"1970-01-01"
	 */
	public static String formatPhotoDate(String path) {
		File file = new File(path);
		// A missing path returns the fixed epoch-date string instead of formatting anything.
		if (file.exists()) {
			return formatPhotoDate(file.lastModified());
		} else {
			return "1970-01-01";
		}
	}

	/** 年月日转换成的模型 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat dateFormat = new SimpleDateFormat();

	/**
	 * @param noformat
	 *            时间戳(秒)
	 * @return 往年格式化成"yyyy年MM月dd日 HH:mm"，否则格式化成"MM月dd日 HH:mm"，出错返回空字符串
	 */
	public static synchronized String formatTime(String noformat) {

		try {
			// Input is seconds as a decimal string; a non-numeric value throws
			// NumberFormatException, which the catch below turns into an empty string.
			long time = Long.parseLong(noformat) * 1000;

			long nowTime = System.currentTimeMillis();

			Calendar calendargiven = Calendar.getInstance();

			calendargiven.setTimeInMillis(time);

			int yeargiven = calendargiven.get(Calendar.YEAR);

			int monthgiven = calendargiven.get(Calendar.MONTH);

			Calendar calendarnow = Calendar.getInstance();

			calendarnow.setTimeInMillis(nowTime);

			int yearnow = calendarnow.get(Calendar.YEAR);

			int monthnow = calendarnow.get(Calendar.MONTH);

			// Only a given year earlier than the current one shows the year; every other case uses
			// the month-day pattern, whichever of the two lower branches is taken.
			if (yearnow > yeargiven) {

				dateFormat.applyPattern("yyyy年MM月dd日 HH:mm");

				return dateFormat.format(time);

			} else if (monthnow > monthgiven) {

				dateFormat.applyPattern("MM月dd日 HH:mm");

				return dateFormat.format(time);

			} else {

				dateFormat.applyPattern("MM月dd日 HH:mm");

				return dateFormat.format(time);
			}
		} catch (Exception e) {
			e.printStackTrace();

			return "";
		}

	}

	/**
	 * 得到当前格式化后的时间
	 *
	 * @param pattern
	 *            若不填则默认格式为"yyyy.MM.dd HH:mm"
	 */
	public static synchronized String getCurrentTime(String pattern) {
		// A null, empty or whitespace-only pattern falls back to the default; an invalid pattern
		// makes applyPattern throw IllegalArgumentException out of this method.
		if (pattern == null || pattern.trim().equals("")) {
			dateFormat.applyPattern("yyyy.MM.dd HH:mm");
		} else {
			dateFormat.applyPattern(pattern);
		}
		return dateFormat.format(new Date());
	}

	/**
	 * 由时间转化为日期，转化的格式固定为yyyy-MM-dd
	 *
	 * @param time
	 *            时间(秒)
	 */
	public static synchronized String getDateStringFromTime(String time) {
		try {
			// For "1700000000" this formats 1,700,000,000,000 ms; a parse failure returns an empty
			// string without printing a stack trace, unlike formatTime.
			long millis = Long.parseLong(time) * 1000;
			dateFormat.applyPattern("yyyy-MM-dd");
			return dateFormat.format(millis);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 由时间戳转化为日期，转化的格式固定为yyyy年MM月dd日
	 *
	 * @param time
	 *            时间戳(秒)
	 */
	public static synchronized String getChineseDateStringFromTime(String time) {
		try {
			// Same flow as getDateStringFromTime, with a year-month-day pattern written in Chinese
			// characters.
			long millis = Long.parseLong(time) * 1000;
			dateFormat.applyPattern("yyyy年MM月dd日");
			return dateFormat.format(millis);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获得星期几
	 *
	 * @return 1为星期天：2为星期一，。。。7为星期六。
	 */
	public static int getDayInWeek() {
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK numbers Sunday as 1 through Saturday as 7, taken for the current moment in
		// the default time zone.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 根据指定的时间戳返回时间描述。
	 *
	 * @param timestamp
	 *            时间戳(毫秒)
	 * @return 时间描述。
	 */
	public static String getDescriptionTimeFromTimestamp(long timestamp) {
		long currentTime = System.currentTimeMillis();
		// The gap is in whole seconds and each test is a strict >, so the steps are 365 days, 30
		// days, one day, one hour and one minute. A gap of 7200 gives "2小时前", exactly 3600 gives
		// "60分钟前", and a gap of 60 or less, including a timestamp in the future, gives "刚刚".
		long timeGap = (currentTime - timestamp) / 1000;
		String timeStr = null;
		if (timeGap > 31536000) {
			timeStr = timeGap / 31536000 + "年前";
		} else if (timeGap > 2592000) {// 1个月
			timeStr = timeGap / 2592000 + "个月前";
		} else if (timeGap > 86400) {
			timeStr = timeGap / 86400 + "天前";
		} else if (timeGap > 3600) {
			timeStr = timeGap / 3600 + "小时前";
		} else if (timeGap > 60) {
			timeStr = timeGap / 60 + "分钟前";
		} else {
			timeStr = "刚刚";
		}
		return timeStr;
	}

	/**
	 * 根据指定的时间戳返回时间描述。
	 *
	 * @param timestamp
	 *            时间戳(毫秒)
	 * @return 时间描述
	 */
	public static String getDescriptionOrFormatTimeFromTimestamp(long timestamp) {
		long currentTime = System.currentTimeMillis();
		long timeGap = (currentTime - timestamp) / 1000;
		// Over a year shows the full date, over a day the month and day, over an hour the clock
		// time, each through getFormatTimeFromTimestamp; shorter gaps use the same minutes-ago and
		// just-now texts as getDescriptionTimeFromTimestamp.
		if (timeGap > 31536000) {
			return getFormatTimeFromTimestamp(timestamp, "yyyy-MM-dd");
		} else if (timeGap > 24 * 60 * 60) {
			return getFormatTimeFromTimestamp(timestamp, "MM-dd");
		} else if (timeGap > 60 * 60) {
			return getFormatTimeFromTimestamp(timestamp, "HH:mm");
		} else if (timeGap > 60) {
			return timeGap / 60 + "分钟前";
		} else {
			return "刚刚";
		}
	}

	/**
	 * 把时间戳字符串格式化成"MM.dd"。
	 *
	 * @param timeString
	 *            要转化的时间戳字符串，单位是秒。
	 */
	public static synchronized String getFormatDateFromTimestamp(String timeString) {
		// The suffix is appended to the text before conversion, so "1700000000" becomes
		// "1700000000000", which InputUtils.string2long then turns into the millisecond value.
		timeString += "000"; // 普通时间戳单位是秒，而Date转换接受的毫秒，所以加000把秒转毫秒。
		long timestamp = InputUtils.string2long(timeString);
		dateFormat.applyPattern("MM.dd");
		return dateFormat.format(new Date(timestamp));
	}

	/**
	 * 根据指定的时间戳和时间格式，生成时间描述，时间格式如"yyyy.MM.dd"
	 *
	 * @param timestamp
	 *            时间戳，l.getTime()，l是一个Date对象，这里是毫秒。
	 * @param pattern
	 *            要格式化的时间，若为null或“”空字符串，则今年的时间为"MM月dd日 HH:mm"，否则为"yyyy.MM.dd HH:mm"
	 * @return 时间描述
	 */
	public static synchronized String getFormatTimeFromTimestamp(long timestamp, String pattern) {
		// With no pattern, the year is read by formatting as "yyyy.MM.dd" and taking the first
		// four characters, then compared with the current Calendar year to pick a pattern with or
		// without the year.
		if (pattern == null || pattern.trim().equals("")) {
			dateFormat.applyPattern("yyyy.MM.dd");

			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			int timestampYear = InputUtils.string2int(dateFormat.format(new Date(timestamp)).substring(0, 4));

			if (thisYear == timestampYear) {
				dateFormat.applyPattern("MM月dd日 HH:mm");
			} else {
				dateFormat.applyPattern("yyyy.MM.dd HH:mm");
			}
		} else {
			dateFormat.applyPattern(pattern);
		}
		return dateFormat.format(new Date(timestamp));
	}

	/**
	 * 把普通时间戳(秒)转换成 yyyy-MM-dd HH:mm 的时间格式
	 *
	 * @param timeString
	 *            时间戳(秒)
	 */
	public static synchronized String getFormatToMinutesTime(String timeString) {
		try {
			// The seconds string becomes milliseconds; any failure prints the stack trace and
			// returns an empty string.
			long millis = Long.parseLong(timeString) * 1000;
			dateFormat.applyPattern("yyyy-MM-dd HH:mm");
			return dateFormat.format(millis);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 根据指定的时间戳和时间格式，生成时间描述。
	 *
	 * @param timeReference
	 *            两个时间之间的差值，单位是秒(不超过此差值会显示为时间描述，大于此差值会显示pattern指定的格式)
	 * @param timestamp
	 *            与当前时间比较的时间戳(毫秒)
	 * @param pattern
	 *            时间格式
	 */
	public static String getMixTimeFromTimestamp(long timestamp, long timeReference, String pattern) {
		long currentTime = System.currentTimeMillis();
		long timeGap = (currentTime - timestamp) / 1000;
		// timeReference is in seconds and compared with <=. With timeReference 86400, a gap of 3
		// hours returns "3小时前", while a gap of 2 days formats with pattern, and a blank pattern
		// then falls back to the year-dependent default.
		if (timeGap <= timeReference) {
			return getDescriptionTimeFromTimestamp(timestamp);
		} else {
			return getFormatTimeFromTimestamp(timestamp, pattern);
		}
	}

	/**
	 * 把普通时间戳转换成 yyyy-MM-dd 的时间格式
	 *
	 * @param time
	 *            时间戳(秒)
	 */
	public static synchronized String getSeriousTime(long time) {

		String rStr = "";

		// The parameter holds seconds, and is converted to milliseconds
		// here.
		time *= 1000;

		try {

			// Any exception while formatting leaves rStr empty, and that empty string is returned.
			dateFormat.applyPattern("yyyy-MM-dd");

			rStr = dateFormat.format(time);

		} catch (Exception e) {
			e.printStackTrace();
			return rStr;
		}
		return rStr;
	}

	/**
	 * @param time
	 *            时间戳(毫秒)
	 * @return 往年为"yyyy-MM-dd"，往月为"MM-dd"，当天为"HH:mm"，昨天为"昨天  HH:mm"，其他为"MM-dd HH:mm"
	 */
	public static synchronized String getStringFromLongTime(long time) {

		try {

			long nowTime = System.currentTimeMillis();

			Calendar calendargiven = Calendar.getInstance();

			calendargiven.setTimeInMillis(time);

			int yeargiven = calendargiven.get(Calendar.YEAR);

			int monthgiven = calendargiven.get(Calendar.MONTH);

			Calendar calendarnow = Calendar.getInstance();

			calendarnow.setTimeInMillis(nowTime);

			int yearnow = calendarnow.get(Calendar.YEAR);

			int monthnow = calendarnow.get(Calendar.MONTH);

			// An earlier year shows the full date; otherwise an earlier month shows month and day;
			// otherwise the day of month decides. A difference of 0 shows only the time, exactly 1
			// prefixes "昨天" and two spaces, and any other difference, negative ones included,
			// shows month, day and time.
			if (yearnow > yeargiven) {

				dateFormat.applyPattern("yyyy-MM-dd");

				return dateFormat.format(time);

			} else if (monthnow > monthgiven) {

				dateFormat.applyPattern("MM-dd");

				return dateFormat.format(time);

			} else {

				int daygiven = calendargiven.get(Calendar.DATE);

				int daynow = calendarnow.get(Calendar.DATE);

				int dayDifference = daynow - daygiven;

				if (dayDifference == 0) {

					dateFormat.applyPattern("HH:mm");

					return dateFormat.format(time);
				} else if (dayDifference == 1) {

					dateFormat.applyPattern("HH:mm");

					return "昨天  " + dateFormat.format(time);
				} else {

					dateFormat.applyPattern("MM-dd HH:mm");

					return dateFormat.format(time);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

			return "";
		}
	}

	/**
	 * @param timeString
	 *            时间戳(秒)
	 * @return 同getStringFromLongTime
	 */
	public static String getStringFromTime(String timeString) {

		// Unlike most string inputs here, a non-numeric value throws NumberFormatException to the
		// caller because nothing catches it.
		long time = Long.parseLong(timeString) * 1000;

		return getStringFromLongTime(time);
	}

	/**
	 * 根据传入的Date格式化
	 *
	 * @param date
	 *            要格式化的时间
	 * @param pattern
	 *            若不填则默认格式为"yyyy.MM.dd HH:mm"
	 * @return 时间描述
	 */
	public static synchronized String getStringFromTime(Date date, String pattern) {
		// Same blank-pattern fallback as getCurrentTime, applied to the given Date.
		if (pattern == null || pattern.trim().equals("")) {
			dateFormat.applyPattern("yyyy.MM.dd HH:mm");
		} else {
			dateFormat.applyPattern(pattern);
		}
		return dateFormat.format(date);
	}

	/**
	 * 根据带日期、时间的字符串，获取时间。
	 *
	 * @param src
	 *            要解析的字符串
	 * @param pattern
	 *            时间格式，需和src的格式一致，若为null或空字符串，则默认为"yyyy.MM.dd HH:mm"
	 * @return 解析出的时间，解析失败时返回当前时间
	 */
	public static synchronized Date getTimeFromString(String src, String pattern) {
		if (pattern == null || pattern.trim().equals("")) {
			dateFormat.applyPattern("yyyy.MM.dd HH:mm");
		} else {
			dateFormat.applyPattern(pattern);
		}
		Date date;
		try {
			// Only ParseException is caught; it is logged through LogUtil and the current time is
			// returned, so a result equal to now may mean the parse failed.
			date = dateFormat.parse(src);
		} catch (ParseException e) {
			LogUtil.i("TimeUtil", "时间转换错误，现在一个当前时间");
			return new Date(); // 出错了返回当前时间
		}
		return date;
	}

	/**
	 * @param time
	 *            时间戳(毫秒)
	 * @return 往年为"yyyy-MM-dd"，往月为"MM-dd"，当天或之后为"HH:mm"，其他为"MM-dd HH:mm"
	 */
	public static synchronized String getTimeStringFromTime(String time) {

		try {
			// This string holds milliseconds and is converted with InputUtils.string2long rather
			// than Long.parseLong.
			long millis = InputUtils.string2long(time);

			long nowTime = System.currentTimeMillis();

			Calendar calendargiven = Calendar.getInstance();

			calendargiven.setTimeInMillis(millis);

			int yeargiven = calendargiven.get(Calendar.YEAR);

			int monthgiven = calendargiven.get(Calendar.MONTH);

			Calendar calendarnow = Calendar.getInstance();

			calendarnow.setTimeInMillis(nowTime);

			int yearnow = calendarnow.get(Calendar.YEAR);

			int monthnow = calendarnow.get(Calendar.MONTH);

			if (yearnow > yeargiven) {

				dateFormat.applyPattern("yyyy-MM-dd");

				return dateFormat.format(millis);

			} else if (monthnow > monthgiven) {

				dateFormat.applyPattern("MM-dd");

				return dateFormat.format(millis);

			} else {

				int daygiven = calendargiven.get(Calendar.DATE);

				int daynow = calendarnow.get(Calendar.DATE);

				int dayDifference = daynow - daygiven;

				// Unlike getStringFromLongTime there is no yesterday case: a difference of 0 or
				// less shows only the time, and any positive difference shows month, day and time.
				if (dayDifference <= 0) {

					dateFormat.applyPattern("HH:mm");

					return dateFormat.format(millis);
				} else {

					dateFormat.applyPattern("MM-dd HH:mm");

					return dateFormat.format(millis);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 把秒数转换成"时:分:秒"或"分:秒"形式的字符串 */
	public static String getTimeToStr(long time) {// 输入的为秒数
		// Input is seconds; 3725 gives 1 hour, 2 minutes and 5 seconds, "01:02:05", and 125 gives
		// "02:05".
		long hour = time / (60 * 60);
		long minute = (time % (60 * 60)) / 60;
		long second = time % 60;
		String hourStr = hour < 10 ? "0" + hour : hour + "";
		String minuteStr = minute < 10 ? "0" + minute : minute + "";
		String secondSrt = second < 10 ? "0" + second : second + "";
		return hour > 0 ? hourStr + ":" + minuteStr + ":" + secondSrt : minuteStr + ":" + secondSrt;
	}

	/**
	 * 把时间戳(秒)按pattern格式化，并在后面加上"上午 或 下午"
	 *
	 * @param timeString
	 *            时间戳(秒)
	 * @param pattern
	 *            时间格式
	 */
	public static synchronized String getTimeWithAP(String timeString, String pattern) {
		try {
			long time = Long.parseLong(timeString) * 1000;

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);

			dateFormat.applyPattern(pattern);

			// The morning/afternoon marker comes from a Calendar in the default time zone and is
			// appended after a space to whatever pattern produced; any exception returns an empty
			// string.
			final String ap = calendar.get(Calendar.AM_PM) == Calendar.AM ? "上午" : "下午";

			return dateFormat.format(time) + " " + ap;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 把普通时间戳(秒)转换成 ”今年的MM月dd日 HH:mm 或 yyyy.MM.dd HH:mm“的时间格式;然后把空格替换成"上午 或 下午"
	 *
	 * @param timeString
	 *            时间戳(秒)
	 */
	public static synchronized String getTimeWithAmOrPm(String timeString) {
		try {
			long timestamp = Long.parseLong(timeString) * 1000;

			dateFormat.applyPattern("yyyy.MM.dd");

			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			// Same first-four-characters year check as getFormatTimeFromTimestamp.
			int timestampYear = InputUtils.string2int(dateFormat.format(new Date(timestamp)).substring(0, 4));

			if (thisYear == timestampYear) {
				dateFormat.applyPattern("MM月dd日 HH:mm");
			} else {
				dateFormat.applyPattern("yyyy.MM.dd HH:mm");
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp);
			final String ap = calendar.get(Calendar.AM_PM) == Calendar.AM ? " 上午 " : " 下午 ";

			// Both patterns have a single space between date and time, and replace swaps it for
			// the spaced marker, so 14:30 on 5 March this year becomes "03月05日 下午 14:30"; the hour
			// stays on the 24-hour clock.
			return dateFormat.format(timestamp).replace(" ", ap);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 是否能阻止无效的重复点击，默认间隔300毫秒
	 *
	 * @return 这段时间不能继续点击，返回 true；这段时间可继续点击，返回false。
	 */
	public static boolean invalidClickInterval() {
		return invalidClickInterval(300);
	}

	/**
	 * 是否能阻止无效的重复点击，可设置点击间隔
	 *
	 * @param MILLISECOND
	 *            间隔时长（毫秒）
	 * @return 这段时间不能继续点击，返回 true；这段时间可继续点击，返回false。
	 */
	public static boolean invalidClickInterval(int MILLISECOND) {
		// lastClickTime starts at 0, so the first call passes, and it is updated only when a click
		// passes, so blocked taps do not extend the window. With the default 300, taps at 1000,
		// 1200 and 1300 ms on the same clock pass, are blocked and pass, since 300 equals the
		// interval.
		if ((System.currentTimeMillis() - lastClickTime) >= MILLISECOND) {
			// 超过设置时间间隔
			lastClickTime = System.currentTimeMillis();
			return false;
		} else {
			// 还没超过设置时间间隔
			return true;
		}
	}

	/**
	 * 根据long类型转换成时间，通用方法
	 *
	 * @param timeInMillis
	 *            毫秒
	 * @param formatter
	 *            类型如："MM月dd日 HH:mm"
	 */
	public static String timeFormat(long timeInMillis, String formatter) {
		// Builds a new formatter with the Chinese locale on each call instead of using dateFormat,
		// so it is not synchronized and leaves dateFormat's pattern unchanged.
		return new SimpleDateFormat(formatter, Locale.CHINA).format(new Date(timeInMillis));
	}

}
