/*
 * Turns a timestamp string, parsed with the caller's pattern, into a relative Chinese label for
 * lists by comparing it with the current clock and calendar day.
 */
package com.wellevex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示
 */
public class DateHelper {
	public static final String DATE_FORMAT_TILL_SECOND = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 消息时间的友好显示：一分钟内 "刚刚"，一小时内 "x分钟前"，今天 "HH:mm"，昨天 "昨天 HH:mm"，
	 * 今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd"。无法解析时原样返回（null 为 ""）。
	 */
	public static String timeLogic(String time, String format) {
		if (time == null) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat(format, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return time;
		}
		// A time in the future gives a negative diff, so it skips both minute checks and goes
		// straight to the calendar-day comparisons.
		long diff = System.currentTimeMillis() - date.getTime();
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			// Integer division truncates: a diff of 150000 ms gives "2分钟前".
			return diff / (60 * 1000L) + "分钟前";
		}
		if (sameDay(now, then)) {
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		// Shifting now back one day lets the same sameDay test catch yesterday; now stays shifted
		// afterwards.
		now.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(now, then)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		// A fresh calendar is used because now was moved back a day; on January 1 it would report
		// last year.
		if (Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
