package com.ibm.javart.util;

import java.util.Calendar;
import java.util.TimeZone;

public class DateTimeUtil {

	public static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getDefault();

	/**
	 * A calendar in the default time zone, set to now.
	 */
	public static Calendar getNewCalendar() {
		return Calendar.getInstance(DEFAULT_TIME_ZONE);
	}
}
