/*
 * Date helpers that build a new SimpleDateFormat on each call, so no formatter is shared between
 * threads.
 */
package com.fs.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtil {
	/**
	 * 计算两个日期(yyyyMMdd)相差的天数
	 */
	public static int getDaysDiff(String begin, String end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible days, such as a thirtieth of February, instead of
		// rolling them forward.
		format.setLenient(false);
		try {
			long diff = format.parse(end).getTime() - format.parse(begin).getTime();
			// Rounding absorbs 23- or 25-hour days across daylight-saving changes; a two-day span
			// gives 2, and end before begin gives a negative count.
			return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期格式错误：" + begin + ", " + end, e);
		}
	}

	public static String getDateTimeByPattern(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String getCurrentDateTime() {
		return getDateTimeByPattern("yyyy-MM-dd HH:mm:ss");
	}
}
