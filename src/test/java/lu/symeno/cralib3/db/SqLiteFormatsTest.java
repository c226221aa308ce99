/*
 * Checks SqLiteFormats' conversions between dates and SQLite date or datetime text, its LIKE
 * pattern wrapping, and isUpdated comparing ContentValues with the current cursor row.
 * CralibTestRunner is a Robolectric runner, so the Android database classes run on the JVM.
 */
package lu.symeno.cralib3.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

import lu.symeno.cralib3.CralibTestRunner;

@RunWith(CralibTestRunner.class)
public class SqLiteFormatsTest {

	@Test
	public void datesConvertBothWays() throws Exception {
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), SqLiteFormats.sqlDateToday());
		assertTrue(SqLiteFormats.sqlTimeToday().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		// sqlTimeToDate reads year-first text with a time; the expected Date is the same instant
		// parsed from a day-first pattern, both in the default time zone.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("17/12/2026 10:11:12"),
				SqLiteFormats.sqlTimeToDate("2026-12-17 10:11:12"));
		assertEquals("2026-12-17", SqLiteFormats.sqlDateFormat.format(SqLiteFormats.sqlDateToDate("2026-12-17")));
		// Text in the wrong shape gives null instead of throwing: a day-first date for the date
		// parser, and a date without a time for the datetime parser.
		assertNull(SqLiteFormats.sqlDateToDate("17/12/2026"));
		assertNull(SqLiteFormats.sqlTimeToDate("2026-12-17"));
		assertEquals("%ab%", SqLiteFormats.toLike("ab"));
		assertNull(SqLiteFormats.toLike(null));
	}

	@Test
	public void isUpdatedComparesWithTheRow() {
		// A null path gives an in-memory database, so nothing is left on disk.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE item (name TEXT, qty INTEGER)");
		db.execSQL("INSERT INTO item VALUES (?, ?)", new Object[] { "Bob", 12 });
		Cursor cursor = db.rawQuery("SELECT name, qty FROM item", null);
		cursor.moveToFirst();
		ContentValues cv = new ContentValues();
		cv.put("name", "Bob");
		cv.put("qty", 12);
		assertFalse(SqLiteFormats.isUpdated(cv, cursor));
		// A null value does not count as a change, even though the row holds a name.
		cv.put("name", (String) null);
		assertFalse(SqLiteFormats.isUpdated(cv, cursor));
		// Only a non-null value that differs from the row marks the values as updated.
		cv.put("qty", 13);
		assertTrue(SqLiteFormats.isUpdated(cv, cursor));
		cursor.close();
		db.close();
	}
}
