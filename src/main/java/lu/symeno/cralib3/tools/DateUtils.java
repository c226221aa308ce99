/*
 * Builds calendar periods (day, Monday-first week, month, quarter, year) around a date as
 * begin/end Date pairs. It also tests whether a date falls in such a period, maps per-weekday
 * route arrays to day names or numbers, and formats timestamps and elapsed times. getPeriod
 * dispatches on the FREQUENCE_* codes to the period builders, and isDateInPeriod builds on
 * getPeriod. Most methods replace a null date with the current time. All callers share the static
 * SimpleDateFormat fields, which use the default locale and time zone.
 */
package lu.symeno.cralib3.tools;

import android.content.Context;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lu.symeno.cralib3.R;

public class DateUtils {

	/**
	 * Period codes read by getPeriod and isDateInPeriod; getPeriod maps any value outside 1 to 5
	 * to the unbounded period, the same as FREQUENCE_NONE.
	 */
	public static final int FREQUENCE_NONE = 0;
	public static final int FREQUENCE_DAILY = 1;
	public static final int FREQUENCE_WEEKLY = 2;
	public static final int FREQUENCE_MONTHLY = 3;
	public static final int FREQUENCE_QUARTERLY = 4;
	public static final int FREQUENCE_YEARLY = 5;

	public static final java.text.SimpleDateFormat yearFormat = new java.text.SimpleDateFormat(
			"yyyy");

	public static final java.text.SimpleDateFormat frDateFormat = new java.text.SimpleDateFormat(
			"dd/MM/yyyy");

	public static final java.text.SimpleDateFormat frTimeFormat = new java.text.SimpleDateFormat(
			"dd/MM/yyyy HH:mm");
	
	public static final java.text.SimpleDateFormat timeOnlyFormat = new java.text.SimpleDateFormat(
			"HH:mm:ss");
	
	public static final java.text.SimpleDateFormat timeOnlyShortFormat = new java.text.SimpleDateFormat(
			"HH:mm");

	private static final java.text.SimpleDateFormat sqlDateFormat = new java.text.SimpleDateFormat(
			"yyyy-MM-dd");

	public static String yearToday() {
		return yearFormat.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * A null on either side means now. The difference is d2 minus d1, so it is negative when d2 is
	 * earlier, and TimeUnit truncates toward zero: 36 hours gives 1 and a 23-hour span gives 0.
	 */
	public static long getDaysBetween(Date d1, Date d2) {
		if (d1 == null)
			d1 = new Date(System.currentTimeMillis());
		if (d2 == null)
			d2 = new Date(System.currentTimeMillis());
		long diff = d2.getTime() - d1.getTime();
		return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
	}

	/**
	 * FREQUENCE_NONE matches any date without looking at testdate, and an unknown code, whose
	 * period is unbounded, matches any date too. Otherwise both ends are compared as yyyy-MM-dd
	 * strings, so only the calendar day counts, and string order equals date order for four-digit
	 * years.
	 */
	public static boolean isDateInPeriod(int periodtype, Date testdate,
			Date perioddate) {
		boolean rt = false;
		if (periodtype == FREQUENCE_NONE)
			rt = true;
		else {
			if (perioddate == null)
				perioddate = new Date(System.currentTimeMillis());
			Pair<Date, Date> period = getPeriod(periodtype, perioddate);
			String d = sqlDateFormat.format(testdate);
			String from = sqlDateFormat.format(period.first);
			String to = sqlDateFormat.format(period.second);
			if (period.equals(getNonePeriod()) || (d.compareTo(from) >= 0 && d.compareTo(to) <= 0))
				rt = true;
		}
		return rt;
	}

	public static Pair<Date, Date> getPeriod(int periodtype, Date date) {
		if (date == null)
			date = new Date(System.currentTimeMillis());
		switch (periodtype) {
		case FREQUENCE_NONE:
			return getNonePeriod();
		case FREQUENCE_DAILY:
			return getDailyPeriod(date);
		case FREQUENCE_WEEKLY:
			return getWeekPeriod(date);
		case FREQUENCE_MONTHLY:
			return getMonthPeriod(date);
		case FREQUENCE_QUARTERLY:
			return getQuarterPeriod(date);
		case FREQUENCE_YEARLY:
			return getYearPeriod(date);
		default:
			return getNonePeriod();
		}
	}

	/**
	 * Uses the extreme Date values so every date lies inside. Each call builds a new Pair, which
	 * isDateInPeriod compares by equals, meaning by the two millisecond values.
	 */
	public static Pair<Date, Date> getNonePeriod() {
		return new Pair<Date, Date>(new Date(Long.MIN_VALUE), new Date(
				Long.MAX_VALUE));
	}

	/**
	 * MILLISECOND is never reset here or in the other period builders, so both ends keep the
	 * input's milliseconds: an input at 14:30:12.345 gives 00:00:00.345 to 23:59:59.345.
	 */
	public static Pair<Date, Date> getDailyPeriod(Date date) {
		if (date == null)
			date = new Date(System.currentTimeMillis());
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		java.util.Date begin = c1.getTime();
		c1.set(Calendar.HOUR_OF_DAY, 23);
		c1.set(Calendar.MINUTE, 59);
		c1.set(Calendar.SECOND, 59);
		java.util.Date end = c1.getTime();
		return new Pair<Date, Date>(begin, end);
	}

	public static Pair<Date, Date> getMonthPeriod(Date date) {
		if (date == null)
			date = new Date(System.currentTimeMillis());
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		c1.set(Calendar.DAY_OF_MONTH, 1);
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		java.util.Date begin = c1.getTime();
		// The maximum is taken after the day has moved to the 1st inside the same month, so a
		// February in a leap year ends on the 29th.
		c1.set(Calendar.DAY_OF_MONTH, c1.getActualMaximum(Calendar.DATE));
		c1.set(Calendar.HOUR_OF_DAY, 23);
		c1.set(Calendar.MINUTE, 59);
		c1.set(Calendar.SECOND, 59);
		java.util.Date end = c1.getTime();
		return new Pair<Date, Date>(begin, end);
	}

	/**
	 * Runs from Monday 00:00:00 to Sunday 23:59:59 of the Monday-first week that holds date,
	 * whatever the default locale's first day of the week.
	 */
	public static Pair<Date, Date> getWeekPeriod(Date date) {
		if (date == null)
			date = new Date(System.currentTimeMillis());
		Calendar c1 = Calendar.getInstance();
		// The first day of the week must be set before DAY_OF_WEEK is changed. With a Sunday-first
		// week, a Sunday input would resolve MONDAY to the next day, and the period would start
		// after the date.
		c1.setFirstDayOfWeek(Calendar.MONDAY);
		c1.setTime(date);
		c1.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		java.util.Date begin = c1.getTime();
		// Inside the Monday-first week, SUNDAY is the last day, so a Wednesday input gives the
		// Monday two days earlier and the Sunday four days later.
		c1.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		c1.set(Calendar.HOUR_OF_DAY, 23);
		c1.set(Calendar.MINUTE, 59);
		c1.set(Calendar.SECOND, 59);
		java.util.Date end = c1.getTime();
		return new Pair<Date, Date>(begin, end);
	}

	public static Pair<Date, Date> getQuarterPeriod(Date date) {
		if (date == null)
			date = new Date(System.currentTimeMillis());
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date);
		c2.set(Calendar.HOUR_OF_DAY, 23);
		c2.set(Calendar.MINUTE, 59);
		c2.set(Calendar.SECOND, 59);

		// The quarter is chosen from the input month. c1 is moved to the 1st of the quarter's
		// first month, and c2 to the last day of its third month.
		switch (c1.get(Calendar.MONTH)) {
		case Calendar.JANUARY:
		case Calendar.FEBRUARY:
		case Calendar.MARCH:
			c1.set(Calendar.DAY_OF_MONTH, 1);
			c1.set(Calendar.MONTH, Calendar.JANUARY);
			// The day is reset to 1 before the month changes, so a day 31 in May does not become
			// June 31 and roll into July. getActualMaximum then gives 30 for June.
			c2.set(Calendar.DAY_OF_MONTH, 1);
			c2.set(Calendar.MONTH, Calendar.MARCH);
			c2.set(Calendar.DAY_OF_MONTH, c2.getActualMaximum(Calendar.DATE));
			break;
		case Calendar.APRIL:
		case Calendar.MAY:
		case Calendar.JUNE:
			c1.set(Calendar.DAY_OF_MONTH, 1);
			c1.set(Calendar.MONTH, Calendar.APRIL);
			c2.set(Calendar.DAY_OF_MONTH, 1);
			c2.set(Calendar.MONTH, Calendar.JUNE);
			c2.set(Calendar.DAY_OF_MONTH, c2.getActualMaximum(Calendar.DATE));
			break;
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.SEPTEMBER:
			c1.set(Calendar.DAY_OF_MONTH, 1);
			c1.set(Calendar.MONTH, Calendar.JULY);
			c2.set(Calendar.DAY_OF_MONTH, 1);
			c2.set(Calendar.MONTH, Calendar.SEPTEMBER);
			c2.set(Calendar.DAY_OF_MONTH, c2.getActualMaximum(Calendar.DATE));
			break;
		case Calendar.OCTOBER:
		case Calendar.NOVEMBER:
		case Calendar.DECEMBER:
			c1.set(Calendar.DAY_OF_MONTH, 1);
			c1.set(Calendar.MONTH, Calendar.OCTOBER);
			c2.set(Calendar.DAY_OF_MONTH, 1);
			c2.set(Calendar.MONTH, Calendar.DECEMBER);
			c2.set(Calendar.DAY_OF_MONTH, c2.getActualMaximum(Calendar.DATE));
			break;
		}

		java.util.Date begin = c1.getTime();
		java.util.Date end = c2.getTime();

		return new Pair<Date, Date>(begin, end);
	}

	public static Pair<Date, Date> getYearPeriod(Date date) {
		if (date == null)
			date = new Date(System.currentTimeMillis());
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		c1.set(Calendar.DAY_OF_YEAR, 1);
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		java.util.Date begin = c1.getTime();
		// December always has 31 days, so setting the month before the day cannot overflow.
		c1.set(Calendar.MONTH, Calendar.DECEMBER);
		c1.set(Calendar.DAY_OF_MONTH, 31);
		c1.set(Calendar.HOUR_OF_DAY, 23);
		c1.set(Calendar.MINUTE, 59);
		c1.set(Calendar.SECOND, 59);
		java.util.Date end = c1.getTime();
		return new Pair<Date, Date>(begin, end);
	}

	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the resource array is read Sunday-first
	 * at indexes 0 to 6.
	 */
	public static String getWeekDayName(Context context, Date date) {
		String[] wds = context.getResources().getStringArray(R.array.weekdays);
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		return wds[c1.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getWeekDayShortName(Context context, Date date) {
		String[] wds = context.getResources().getStringArray(
				R.array.weekdays_short);
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		return wds[c1.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * Entry i of routes counts as set when it is non-null, non-empty and not the literal "null".
	 * Its name is taken from wd1..wd7 at the same index, so set entries must lie at indexes 0 to
	 * 6. For example, {"x", null, "y"} gives the wd1 and wd3 names joined by ", ".
	 */
	public static String getShipdays(Context context, String[] routes) {
		String rt = "";
		String[] weekdays = {
				context.getResources().getString(R.string.wd1),
				context.getResources().getString(R.string.wd2),
				context.getResources().getString(R.string.wd3),
				context.getResources().getString(R.string.wd4),
				context.getResources().getString(R.string.wd5),
				context.getResources().getString(R.string.wd6),
				context.getResources().getString(R.string.wd7) };
		for (int i = 0; i < routes.length; i++) {
			if (routes[i] != null && routes[i].length() > 0
					&& !routes[i].equals("null")) {
				if (rt.length() > 0)
					rt += ", " + weekdays[i];
				else
					rt = weekdays[i];
			}
		}
		return rt;
	}

	/**
	 * Index i of each set entry becomes i + 1, except index 7, which becomes 0. For example, {"A",
	 * null, "", "B"} gives [1, 4].
	 */
	public static List<Integer> getShipdow(String[] routes) {
		List<Integer> shipdays = new ArrayList<Integer>();
		for (int i = 0; i < routes.length; i++) {
			if (routes[i] != null && routes[i].length() > 0
					&& !routes[i].equals("null")) {
				if (i == 7)
					shipdays.add(0);
				else
					shipdays.add(i + 1);
			}
		}
		return shipdays;
	}

	/**
	 * Returns a timestamp based on the current date and time
	 * 
	 * @return The timestamp as an YYYYMMDD_HHMMSS string
	 */
	public static String getTimeStamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
	}

	/**
	 * Elapsed time since the given start time.
	 * 
	 * @param startTime start time in milliseconds
	 * @return String "hh:mm:ss"
	 */
	public static String timeDiff(long startTime) {
		// The cast binds to timeDiff before the division, so each part uses integer arithmetic.
		// For 3725.9 s: hours 3725/3600 = 1, minutes (int)125.9/60 = 2, seconds 3725 % 60 = 5,
		// giving "01:02:05". Past 99 hours the field grows beyond two digits.
		double timeDiff = System.currentTimeMillis() - startTime;
		timeDiff /= 1000;
		int hours = (int) timeDiff / 3600;
		int minutes = (int) (timeDiff % 3600) / 60;
		int seconds = (int) timeDiff % 60;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

}
