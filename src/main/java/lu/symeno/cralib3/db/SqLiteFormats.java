package lu.symeno.cralib3.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SqLiteFormats {
	
	public final static SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public final static SimpleDateFormat sqlTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	

	/**
	 * Gets the current date
	 * @return the current date in sqlite format
	 */
	public static String sqlDateToday() {
		return sqlDateFormat.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Gets the current time
	 * @return the current time in sqlite format
	 */
	public static String sqlTimeToday() {
		return sqlTimeFormat.format(new Date(System.currentTimeMillis()));
	}

	public static Date sqlDateToDate(String sqlDate) {
		Date d = null;
		try {
			d = sqlDateFormat.parse(sqlDate);
		} catch (ParseException e) {
			// Nothing to do
		}
		return d;
	}

	public static Date sqlTimeToDate(String sqlTime) {
		Date d = null;
		try {
			d = sqlTimeFormat.parse(sqlTime);
		} catch (ParseException e) {
			// Nothing to do
		}
		return d;
	}
	
	/**
	 * Surround the parameter with % for a like clause
	 * @param value
	 * @return
	 */
	public static String toLike(String value) {
		return value == null ? null : "%" + value + "%";
	}
	
	/**
	 * Compares a ContentValues with a cursor. Returns true if the values of 
	 * the cursor differ somehow compared with the ContentValues.
	 * This is usefull for example if someone wants to know if ContentValues
	 * corresponds to some Values retrieved from a db.
	 * Keys whose value in the ContentValues is null are ignored.
	 * @param cv
	 * @param cursor
	 * @return true if content values are different than cursor values
	 */
	public static boolean isUpdated(ContentValues cv, Cursor cursor) {
		ContentValues cvc = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, cvc);
		boolean update = false;
		for(String key : cv.keySet()) {
			if( cv.get(key) != null && 
				!cv.getAsString(key).equals(cvc.getAsString(key)) ) {
				update = true;
				break;
			}
		}
		return update;
	}
}
