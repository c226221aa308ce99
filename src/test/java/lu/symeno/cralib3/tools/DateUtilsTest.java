/*
 * Checks DateUtils: the start and end of the period each frequency gives for a date, whether a
 * date falls in a reference date's period, elapsed-time helpers, and weekday labels read from
 * Android resources. One local-time pattern both parses the inputs and formats the bounds, so
 * expected values read as wall-clock text.
 */
package lu.symeno.cralib3.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import lu.symeno.cralib3.CralibTestRunner;

@RunWith(CralibTestRunner.class)
public class DateUtilsTest {

	/**
	 * JUnit makes a new instance for each test, so this non-thread-safe formatter is never shared.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Date date(String s) throws Exception {
		return format.parse(s);
	}

	/**
	 * Formatting to whole seconds ignores any milliseconds in the bounds.
	 */
	private void assertPeriod(String from, String to, Pair<Date, Date> period) {
		assertEquals(from, format.format(period.first));
		assertEquals(to, format.format(period.second));
	}

	@Test
	public void periodsBoundTheirDays() throws Exception {
		assertPeriod("2026-12-17 00:00:00", "2026-12-17 23:59:59",
				DateUtils.getPeriod(DateUtils.FREQUENCE_DAILY, date("2026-12-17 10:30:00")));
		// A February in a leap year ends on the 29th; the quarterly case takes a May date to the
		// whole of April through June.
		assertPeriod("2024-02-01 00:00:00", "2024-02-29 23:59:59",
				DateUtils.getPeriod(DateUtils.FREQUENCE_MONTHLY, date("2024-02-10 10:30:00")));
		assertPeriod("2026-04-01 00:00:00", "2026-06-30 23:59:59",
				DateUtils.getPeriod(DateUtils.FREQUENCE_QUARTERLY, date("2026-05-31 10:30:00")));
		assertPeriod("2026-01-01 00:00:00", "2026-12-31 23:59:59",
				DateUtils.getPeriod(DateUtils.FREQUENCE_YEARLY, date("2026-07-04 10:30:00")));
		// An unknown frequency gives the widest range a Date can hold, Long.MIN_VALUE to
		// Long.MAX_VALUE milliseconds.
		Pair<Date, Date> none = DateUtils.getPeriod(99, date("2026-07-04 10:30:00"));
		assertEquals(Long.MIN_VALUE, none.first.getTime());
		assertEquals(Long.MAX_VALUE, none.second.getTime());

		Date d = date("2026-12-17 10:30:00");
		// With no frequency any date is in the period.
		assertTrue(DateUtils.isDateInPeriod(DateUtils.FREQUENCE_NONE, date("1970-01-02 00:00:00"), d));
		assertTrue(DateUtils.isDateInPeriod(DateUtils.FREQUENCE_MONTHLY, date("2026-12-01 00:00:00"), d));
		// The first instant of d's month is inside; one second before it is outside.
		assertFalse(DateUtils.isDateInPeriod(DateUtils.FREQUENCE_MONTHLY, date("2026-11-30 23:59:59"), d));
		assertFalse(DateUtils.isDateInPeriod(DateUtils.FREQUENCE_QUARTERLY, date("2027-01-01 00:00:00"), d));
		assertEquals(DateUtils.yearToday(), new SimpleDateFormat("yyyy").format(new Date()));
		assertTrue(DateUtils.getTimeStamp().matches("\\d{8}_\\d{6}"));
	}

	@Test
	public void weekRunsFromMondayToSundayUnderASundayFirstLocale() throws Exception {
		// The default locale starts weeks on Sunday, yet weekly periods still run Monday to
		// Sunday, so a Sunday evening belongs to the week begun the previous Monday.
		assertEquals(Calendar.SUNDAY, Calendar.getInstance().getFirstDayOfWeek());
		for (String day : new String[] { "2026-12-17 10:30:00", "2026-12-20 23:00:00" }) {
			assertPeriod("2026-12-14 00:00:00", "2026-12-20 23:59:59",
					DateUtils.getPeriod(DateUtils.FREQUENCE_WEEKLY, date(day)));
		}
		Date thursday = date("2026-12-17 10:30:00");
		assertTrue(DateUtils.isDateInPeriod(DateUtils.FREQUENCE_WEEKLY, date("2026-12-20 12:00:00"), thursday));
		// The Monday after the reference Thursday opens a new week and is outside.
		assertFalse(DateUtils.isDateInPeriod(DateUtils.FREQUENCE_WEEKLY, date("2026-12-21 00:00:00"), thursday));
	}

	@Test
	public void elapsedTimeTruncates() throws Exception {
		Date d = date("2026-12-17 00:00:00");
		// Days are truncated toward zero: plus 36 hours gives 1 and minus 36 hours gives -1, not
		// -2; two nulls give 0.
		assertEquals(1, DateUtils.getDaysBetween(d, new Date(d.getTime() + 36 * 3600000L)));
		assertEquals(-1, DateUtils.getDaysBetween(d, new Date(d.getTime() - 36 * 3600000L)));
		assertEquals(0, DateUtils.getDaysBetween(null, null));
		// timeDiff formats now minus the start: 3725.5 s is 1 h 2 min 5.5 s, shown as 01:02:05;
		// the extra half second absorbs the few milliseconds before timeDiff reads the clock.
		assertEquals("01:02:05", DateUtils.timeDiff(System.currentTimeMillis() - 3725500));
	}

	@Test
	public void weekdayLabelsComeFromTheResources() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Thursday", DateUtils.getWeekDayName(context, date("2026-12-17 10:30:00")));
		assertEquals("Sunday", DateUtils.getWeekDayName(context, date("2026-12-20 10:30:00")));
		assertEquals("Sat", DateUtils.getWeekDayShortName(context, date("2026-12-19 10:30:00")));
		// Entries are indexed from Sunday at 0; null, empty and "null" entries are skipped, so
		// positions 0, 4 and 6 give Sunday, Thursday, Saturday, joined with a comma and a space.
		assertEquals("Sunday, Thursday, Saturday", DateUtils.getShipdays(context,
				new String[] { "x", null, "", "null", "y", null, "z" }));
		assertEquals("", DateUtils.getShipdays(context, new String[] { null, "", "null" }));
		// Entries at positions 1 and 7 are expected to give 2 then 0; a lone "null" gives an empty
		// list.
		assertEquals(Arrays.asList(2, 0), DateUtils.getShipdow(
				new String[] { null, "x", "", "null", null, null, null, "y" }));
		assertEquals(Collections.emptyList(), DateUtils.getShipdow(new String[] { "null" }));
	}
}
