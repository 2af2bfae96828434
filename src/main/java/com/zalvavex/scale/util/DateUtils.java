package com.zalvavex.scale.util;

import java.util.Calendar;

/**
 * Month facts for the sign-in calendar. Months are 0-based as in Calendar.MONTH; a month past
 * December or before January rolls into the next or previous year.
 */
public class DateUtils {

	public static int getMonthDays(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The weekday of the month's 1st as Calendar.DAY_OF_WEEK (Sunday = 1), i.e. its column + 1. */
	public static int getFirstDayWeek(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.get(Calendar.DAY_OF_WEEK);
	}
}
