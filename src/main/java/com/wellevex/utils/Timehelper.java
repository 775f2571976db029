package com.wellevex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具。Dates are shown and sent as "yyyy-MM-dd"; a given date string is read from its first
 * ten characters, so "2016-05-01 08:00:00" and "2016-05-01" both work.
 */
public class Timehelper {
	private static final String DATE = "yyyy-MM-dd";

	/**
	 * 当前时间 "yyyy-MM-dd HH:mm:ss"（消息时间，按文本排序）
	 */
	public static String GetCurrentDateTime() {
		return new SimpleDateFormat(DateHelper.DATE_FORMAT_TILL_SECOND, Locale.CHINA).format(new Date());
	}

	/**
	 * 当前时间 "yyyy-MM-dd HH:mm"（订单描述）
	 */
	public static String GetDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/**
	 * now 之后 months 个月的日期，months 为 0 时即 now 当天
	 */
	public static String getTargetDateTime(String now, int months) {
		return addMonth(now, months);
	}

	/**
	 * 截止日期的显示形式 "yyyy-MM-dd"；无法解析时原样返回
	 */
	public static String getParseDate(String deadline) {
		return addMonth(deadline, 0);
	}

	/**
	 * 日期加若干个月，如 ("2016-01-31", 1) 得 "2016-02-29"；无法解析时原样返回（null 为 ""）
	 */
	public static String addMonth(String date, int months) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.CHINA);
		format.setLenient(false);
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(date.length() > 10 ? date.substring(0, 10) : date));
			calendar.add(Calendar.MONTH, months);
			return format.format(calendar.getTime());
		} catch (ParseException e) {
			AppLog.e(e);
			return date;
		}
	}

	/**
	 * 首页停车时长（分钟），如 125 得 "2小时5分"
	 */
	public static String getMainParkTime(long minutes) {
		long hours = minutes / 60;
		return hours > 0 ? hours + "小时" + minutes % 60 + "分" : minutes + "分";
	}

	/**
	 * 缴费页停车时长（分钟），如 1565 得 "1天2小时5分钟"
	 */
	public static String getParkTime(long minutes) {
		long days = minutes / (24 * 60);
		long hours = minutes % (24 * 60) / 60;
		StringBuilder builder = new StringBuilder();
		if (days > 0) {
			builder.append(days).append("天");
		}
		if (days > 0 || hours > 0) {
			builder.append(hours).append("小时");
		}
		return builder.append(minutes % 60).append("分钟").toString();
	}
}
