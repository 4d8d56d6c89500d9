/*
 * Formats the current time and measures gaps between timestamps in one fixed pattern, using the
 * default time zone.
 */
package com.quametec.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDate {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间 "yyyy-MM-dd HH:mm:ss" */
	public static String getDateEN() {
		// Creates a new SimpleDateFormat per call, since instances are not thread-safe. Locale.US
		// keeps the digits ASCII whatever the device locale.
		return new SimpleDateFormat(PATTERN, Locale.US).format(new Date());
	}

	/**
	 * Whole minutes between two "yyyy-MM-dd HH:mm:ss" stamps (trailing text such as ".0" is
	 * ignored). A stamp that cannot be read gives Long.MAX_VALUE, so the caller shows the time.
	 */
	public static long getTimeDifference(String start, String end) {
		if (start == null || end == null) {
			return Long.MAX_VALUE;
		}
		SimpleDateFormat f = new SimpleDateFormat(PATTERN, Locale.US);
		try {
			// parse reads from the start and stops where the pattern ends, which is why a trailing
			// ".0" is accepted.
			long ms = f.parse(end.trim()).getTime() - f.parse(start.trim()).getTime();
			// Taking the absolute value makes argument order irrelevant. Division truncates, so
			// 12:00:00 to 12:01:59 gives 1.
			return Math.abs(ms) / 60000L;
		} catch (ParseException e) {
			return Long.MAX_VALUE;
		}
	}
}
