/*
 * Static helpers that format millisecond timestamps with SimpleDateFormat in the device's time
 * zone, build day offsets as millisecond strings and turn those strings back into Dates. Each call
 * creates its own formatter, so the methods share no state between threads.
 */
package com.netease.sixteenhours.dateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 时:分,如 "14:05"
	 * 
	 * @param time
	 *            毫秒
	 * @return
	 */
	public static String getHourAndMin(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/**
	 * 消息时间,如 "2015-03-08 14:05:09"。The text sorts in time order, which the chat record
	 * queries ordering by strTime rely on.
	 * 
	 * @param time
	 *            毫秒
	 * @return
	 */
	public static String getTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * 聊天列表时间:今天显示 "HH:mm",昨天显示 "昨天 HH:mm",今年内显示 "MM-dd",更早显示 "yyyy-MM-dd"
	 * 
	 * @param time
	 *            毫秒
	 * @return
	 */
	public static String getChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar msg = Calendar.getInstance();
		msg.setTimeInMillis(time);
		Date date = new Date(time);
		if (now.get(Calendar.YEAR) == msg.get(Calendar.YEAR)) {
			// Day-of-year is compared only within the same calendar year, so a message from any
			// earlier year takes the full-date branch. Example: today is day 67 and the message is
			// from day 66, which gives 1 and "昨天 14:05".
			int days = now.get(Calendar.DAY_OF_YEAR) - msg.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return new SimpleDateFormat("HH:mm").format(date);
			} else if (days == 1) {
				return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
			}
			return new SimpleDateFormat("MM-dd").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 距今若干天的时间(毫秒数字符串),负数为之前。For example -3 gives the time three days ago, the
	 * form the group chat table stores in strTime.
	 * 
	 * @param day
	 * @return
	 */
	public static String getAgainDate(int day) {
		Calendar calendar = Calendar.getInstance();
		// Adding to DAY_OF_MONTH rolls across month and year boundaries, so -3 near the start of a
		// month lands in the month before.
		calendar.add(Calendar.DAY_OF_MONTH, day);
		return String.valueOf(calendar.getTimeInMillis());
	}

	/**
	 * 毫秒数字符串转为Date
	 * 
	 * @param time
	 * @return
	 */
	public static Date longDateToDate(String time) {
		return new Date(Long.valueOf(time));
	}

	/**
	 * 两个时间相差的整秒数
	 * 
	 * @param startTime
	 *            开始时间(毫秒)
	 * @param endTime
	 *            结束时间(毫秒)
	 * @return
	 */
	public static int timeOrSecond(long startTime, long endTime) {
		// Integer division drops the part below a second: 2999 ms gives 2.
		return (int) ((endTime - startTime) / 1000);
	}
}
