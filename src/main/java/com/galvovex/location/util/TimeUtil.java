package com.galvovex.location.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换
 */
public class TimeUtil {

	/**
	 * Epoch milliseconds of a date in the given pattern, read in the device's time zone. A date
	 * that does not parse raises NumberFormatException, which the callers catch.
	 */
	public static long date2TimeStamp(String date, String format) {
		try {
			return new SimpleDateFormat(format).parse(date).getTime();
		} catch (ParseException e) {
			throw new NumberFormatException(e.getMessage());
		}
	}

	public static String timeStamp2String(long millis, String format) {
		return new SimpleDateFormat(format).format(new Date(millis));
	}
}
