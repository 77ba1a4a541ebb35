package com.galvovex.location.service.settings;

import com.galvovex.location.util.TimeUtil;

public class DateUtil {

	/**
	 * Epoch milliseconds of a strategy's start or stop time; a time that does not parse raises
	 * NumberFormatException.
	 */
	public static long getStragetyTime(String time, String pattern) {
		return TimeUtil.date2TimeStamp(time, pattern);
	}
}
