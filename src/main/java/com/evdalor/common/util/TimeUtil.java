package com.evdalor.common.util;

public class TimeUtil {
	/**
	 * These constants are in seconds, not milliseconds.
	 */
	public static final int SECOND = 1;
	public static final int MINUTE = 60;
	public static final int HOUR = 3600;
	public static final int DAY = 86400;

	/**
	 * Returns a string representing the given time period in seconds,
	 * such as an uptime.
	 */
	public static String timePeriodAsString(long uptime) {
		//
		//  Calculate number of days, hours, minutes and seconds
		//  from the time period.
		//

		int numDays = 0;
		int numHours = 0;
		int numMins = 0;
		int numSecs = 0;

		// Input is in seconds, e.g. 3661 gives "1 hour, 1 minute, 1 second".
		while (uptime >= DAY) { // one day
			numDays++;
			uptime -= DAY;
		}

		while (uptime >= HOUR) { // one hour
			numHours++;
			uptime -= HOUR;
		}

		while (uptime >= MINUTE) { // one minute
			numMins++;
			uptime -= MINUTE;
		}

		numSecs = (int) uptime;

		StringBuilder b = new StringBuilder();

		if(numDays > 0) {
			b.append(numDays).append(" day");
			if(numDays != 1) b.append("s");
			b.append(", ");
		}

		// Once a larger unit is shown, smaller ones appear even at zero, e.g. 86400 gives "1 day,
		// 0 hours, 0 minutes, 0 seconds".
		if(numDays > 0 || numHours > 0) {
			b.append(numHours).append(" hour");
			if(numHours != 1) b.append("s");
			b.append(", ");
		}

		if(numDays > 0 || numHours > 0 || numMins > 0) {
			b.append(numMins).append(" minute");
			if(numMins != 1) b.append("s");
			b.append(", ");
		}

		b.append(numSecs).append(" second");
		if(numSecs != 1) b.append("s");
		return b.toString();
	}
}
