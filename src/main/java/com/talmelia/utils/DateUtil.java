/*
 * Formats dates relative to now and reshapes stored date-time strings. The relative helpers all go
 * through dateBefore, which shifts the current Calendar and returns yyyy-MM-dd. The get*String
 * helpers reparse a yyyy-MM-dd HH:mm:ss value. The *MRString helpers pull the first date or time
 * found in any text by regex and zero-pad it.
 */
package com.talmelia.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期工具, 记录时间的格式为 "2014-09-15 16:35:45"
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public static String dateBefore(int field, int amount) {
		Calendar c = Calendar.getInstance();
		// Calendar.add with a negative amount moves back and adjusts the larger fields; going back
		// a month from the 31st lands on the last day of a shorter month. An amount of 0 gives
		// today.
		c.add(field, -amount);
		return new SimpleDateFormat(DATE).format(c.getTime());
	}

	/**
	 * 一个月前的日期
	 */
	public static String curLastMonth() {
		return dateBefore(Calendar.MONTH, 1);
	}

	/**
	 * 一年前的日期
	 */
	public static String curLastYear() {
		return dateBefore(Calendar.YEAR, 1);
	}

	/**
	 * 三年前的日期
	 */
	public static String curLastThreeYear() {
		return dateBefore(Calendar.YEAR, 3);
	}

	/**
	 * 今天的日期(查询的结束日期)
	 */
	public static String curTimeSubtrack() {
		return dateBefore(Calendar.DAY_OF_MONTH, 0);
	}

	/**
	 * 昨天的日期
	 */
	public static String curDateLastDay() {
		return dateBefore(Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * 按 from 格式解析后以 to 格式输出, 无法解析时返回原文
	 */
	private static String reformat(String datetime, String from, String to) {
		// Null stays null, and unparsable text comes back unchanged rather than failing.
		if (datetime == null) {
			return null;
		}
		try {
			Date date = new SimpleDateFormat(from).parse(datetime);
			return new SimpleDateFormat(to).format(date);
		} catch (ParseException e) {
			return datetime;
		}
	}

	/**
	 * "2014-09-15 16:35:45" 得到 "2014-09-15"
	 */
	public static String getDateString(String datetime) {
		return reformat(datetime, DATE_TIME, DATE);
	}

	/**
	 * "2014-09-15 16:35:45" 得到 "16:35"
	 */
	public static String getTimeString(String datetime) {
		return reformat(datetime, DATE_TIME, "HH:mm");
	}

	/**
	 * "2014-09-15 16:35:45" 得到 "2014-09-15 16:35"
	 */
	public static String getDateTimeStr(String datetime) {
		return reformat(datetime, DATE_TIME, "yyyy-MM-dd HH:mm");
	}

	/**
	 * "2014-09-15 16:35:45" 得到 "2014-09-15 16:35"
	 */
	public static String getDateTimeString(String datetime) {
		return getDateTimeStr(datetime);
	}

	/**
	 * 取出日期部分 "yyyy-MM-dd"
	 */
	public static String getTDateMRString(String date) {
		return find(date, "(\\d{4})-(\\d{1,2})-(\\d{1,2})", "%s-%02d-%02d");
	}

	/**
	 * 取出时间部分 "HH:mm", 日期时间或时间都可
	 */
	public static String getTimeMRString(String time) {
		return find(time, "(\\d{1,2}):(\\d{2})", "%02d:%s");
	}

	private static String find(String text, String regex, String format) {
		if (text == null) {
			return null;
		}
		Matcher m = Pattern.compile(regex).matcher(text);
		// Only the first match is used; text without a match is returned unchanged.
		if (!m.find()) {
			return text;
		}
		// groupCount is fixed by the pattern, not by the match, so the three-group date pattern
		// takes this branch: a year followed by -9-5 becomes year-09-05. The time pattern turns
		// 8:05 into 08:05, and in a date-time string its first match is the hours and minutes.
		if (m.groupCount() == 3) {
			return String.format(format, m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		}
		return String.format(format, Integer.parseInt(m.group(1)), m.group(2));
	}
}
