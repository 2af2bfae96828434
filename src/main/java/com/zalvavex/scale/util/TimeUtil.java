package com.zalvavex.scale.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") and the periods the
 * weight history asks for, written without zero padding ("yyyy-M-d", e.g. "2016-1-4").
 */
public class TimeUtil {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DAY = "yyyy-M-d";

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setLenient(false);
		return f;
	}

	private static Date parseDay(String date) {
		try {
			return format(DAY).parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" (or a bare "yyyy-MM-dd") to a Date; null if it is neither. */
	public static Date stringToDate(String date) {
		try {
			return format(DATE_TIME).parse(date);
		} catch (Exception e) {
			return parseDay(date);
		}
	}

	public static Date dateAddDay(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * How long after {@code start} {@code end} is, as {days, hours, minutes}: whole days, then the
	 * hours and minutes left over. {2 days 5 hours 7 minutes} gives {2, 5, 7}.
	 */
	public static long[] compareTimes(Date end, Date start) {
		long diff = end.getTime() - start.getTime();
		long minutes = diff / (60 * 1000);
		return new long[] { minutes / (24 * 60), (minutes / 60) % 24, minutes % 60 };
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String getNowTime() {
		return format(DATE_TIME).format(new Date());
	}

	/** Rewrites a date from one pattern to another; a date that does not parse comes back as is. */
	public static String transformDate(String date, String fromPattern, String toPattern) {
		try {
			return format(toPattern).format(format(fromPattern).parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	/** True for a real calendar day written "yyyy-M-d" (padding allowed). */
	public static boolean isDateString(String date) {
		return date != null && parseDay(date) != null;
	}

	/**
	 * The Monday and the Sunday of the week that holds {@code date} ("yyyy-M-d"), e.g. for
	 * "2016-1-1" (a Friday) {"2015-12-28", "2016-1-3"}.
	 */
	public static String[] getMonSunBydate(String date) {
		Calendar c = Calendar.getInstance();
		c.setTime(parseDay(date));
		// DAY_OF_WEEK runs Sunday = 1 .. Saturday = 7; step back to Monday.
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -back);
		String monday = format(DAY).format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, 6);
		String sunday = format(DAY).format(c.getTime());
		return new String[] { monday, sunday };
	}

	/** {@code date} ("yyyy-M-d") moved by the given number of weeks, as "yyyy-M-d". */
	public static String getDateByWeekop(String date, int weeks) {
		Calendar c = Calendar.getInstance();
		c.setTime(parseDay(date));
		c.add(Calendar.DAY_OF_MONTH, weeks * 7);
		return format(DAY).format(c.getTime());
	}

	/** The weekday of "yyyy-MM-dd" as Calendar.DAY_OF_WEEK (Sunday = 1 .. Saturday = 7); 0 if it does not parse. */
	public static int getWeekByDate(String date) {
		Date d = parseDay(date);
		if (d == null) {
			return 0;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** The current month, 1 to 12. */
	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}
}
