/*
 * Maps the fields of one JSON object to ContentValues columns under a per-instance field map.
 * Callers register definitions with addFieldDefinition, then call parseRecord once per object,
 * with the JsonReader positioned at that object. parseRecord converts each mapped value by its
 * parse type and skips unmapped names and JSON nulls. It then fills defaults for mapped columns
 * that are still missing. It also records the value of the optional id field, which getId returns
 * until the next parseRecord call.
 */
package lu.symeno.cralib3.tools;

import android.content.ContentValues;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class ParseJson {

	private static final String TAG = "ParseJson";

	/**
	 * The parse-type codes name the JSON value kind to read and the column type to store; the 1x
	 * codes read a string and the 2x codes read an int.
	 */
	public static final int PARSE_STRING_TO_STRING = 10;
	public static final int PARSE_STRING_TO_INT = 11;
	public static final int PARSE_STRING_TO_DOUBLE = 12;
	public static final int PARSE_STRING_TO_DATE = 13;
	public static final int PARSE_STRING_TO_DATETIME = 14;
	public static final int PARSE_STRING_TO_BOOLEAN = 15;

	public static final int PARSE_INT_TO_INT = 20;
	public static final int PARSE_INT_TO_STRING = 21;

	private Hashtable<String, TFieldDefinition> fieldmap = new Hashtable<String, TFieldDefinition>();
	private String idName;
	private String idValue;

	@SuppressWarnings("unused")
	public class TFieldDefinition {
		String fromName;
		String toName;
		int parseType;

		public TFieldDefinition(String fn, String tn, int pt) {
			this.fromName = fn;
			if (tn == null)
				toName = fn;
			else
				this.toName = tn;
			if (pt == 0)
				this.parseType = PARSE_STRING_TO_STRING;
			else
				this.parseType = pt;
		}

	}

	@SuppressWarnings("unused")
	public class DublicateKeyException extends Exception {

		public DublicateKeyException() {
			super();
		}

		public DublicateKeyException(String message, Throwable cause) {
			super(message, cause);
		}

		public DublicateKeyException(String message) {
			super(message);
		}

		public DublicateKeyException(Throwable cause) {
			super(cause);
		}

	}

	public ParseJson() {
		fieldmap.clear();
		idName = null;
		idValue = null;
	}

	public ParseJson(String fromIdName) {
		fieldmap.clear();
		idName = fromIdName;
		idValue = null;
	}

	/**
	 * Add an unconditionnal mapping. The same as addFieldDefinition(fromName,
	 * fromName, PARSE_STRING_TO_STRING)
	 * 
	 * @param fromName
	 * @throws DublicateKeyException
	 */
	public void addFieldDefinition(String fromName)
			throws DublicateKeyException {
		this.addFieldDefinition(fromName, fromName, PARSE_STRING_TO_STRING);
	}

	/**
	 * Add an unconditionnal mapping. The same as addFieldDefinition(fromName,
	 * toName, PARSE_STRING_TO_STRING)
	 * 
	 * @param fromName
	 * @param toName
	 * @throws DublicateKeyException
	 */
	public void addFieldDefinition(String fromName, String toName)
			throws DublicateKeyException {
		this.addFieldDefinition(fromName, toName, PARSE_STRING_TO_STRING);
	}

	/**
	 * Add an unconditionnal mapping. The same as addFieldDefinition(fromName,
	 * fromName, parseType)
	 * 
	 * @param fromName
	 * @param parseType
	 * @throws DublicateKeyException
	 */
	public void addFieldDefinition(String fromName, int parseType)
			throws DublicateKeyException {
		this.addFieldDefinition(fromName, fromName, parseType);
	}

	/**
	 * Add an unconditionnal mapping.
	 * 
	 * @param fromName
	 * @param toName
	 * @param parseType
	 * @throws DublicateKeyException
	 */
	public void addFieldDefinition(String fromName, String toName, int parseType)
			throws DublicateKeyException {
		// Only fromName must be unique. Two definitions may share a toName, in which case the
		// later JSON field overwrites the column. Hashtable rejects a null fromName with
		// NullPointerException.
		if (fieldmap.containsKey(fromName))
			throw new DublicateKeyException("Field " + fromName
					+ " already defined");
		else
			fieldmap.put(fromName, new TFieldDefinition(fromName, toName,
					parseType));
	}

	public ContentValues parseRecord(JsonReader jr) {
		String fname;
		// The id is reset so that getId returns null when this record lacks the id field or holds
		// null there.
		idValue = null;
		ContentValues c = new ContentValues();
		try {
			jr.beginObject();
			while (jr.hasNext()) {
				fname = jr.nextName();
				// A JSON null is skipped entirely, so its mapped column receives the default in
				// the loop below, and the id stays null.
				if (jr.peek() == JsonToken.NULL) {
					jr.skipValue();
					continue;
				}
				if (fieldmap.containsKey(fname)) {
					TFieldDefinition fd = fieldmap.get(fname);
					switch (fd.parseType) {
					case PARSE_STRING_TO_STRING:
						c.put(fd.toName, getNullString(jr.nextString()));
						break;
					case PARSE_STRING_TO_INT:
						c.put(fd.toName,
								parseStringToInt(getNullString(jr.nextString())));
						break;
					case PARSE_STRING_TO_DOUBLE:
						c.put(fd.toName,
								parseStringToDouble(getNullString(jr
										.nextString())));
						break;
					case PARSE_STRING_TO_DATE:
						c.put(fd.toName,
								parseDate(getNullString(jr.nextString())));
						break;
					case PARSE_STRING_TO_DATETIME:
						c.put(fd.toName,
								parseDateTime(getNullString(jr.nextString())));
						break;
					case PARSE_STRING_TO_BOOLEAN:
						// Only the string "1" is true. A JSON boolean value makes nextString
						// throw, which ends the record in the catch below.
						c.put(fd.toName, parseBoolean(jr.nextString()));
						break;
					case PARSE_INT_TO_INT:
						c.put(fd.toName, getNullInt(jr.nextInt()));
						break;
					case PARSE_INT_TO_STRING:
						c.put(fd.toName, "" + getNullInt(jr.nextInt()));
					}
					// The id is read back from the converted column, so with PARSE_STRING_TO_INT
					// the value "007" yields the id "7".
					if (idName != null && fname.equals(idName)) {
						idValue = c.getAsString(fd.toName);
					}
				} else {
					if (idName != null && fname.equals(idName)) {
						// An id field without a mapping is still read as a string but never stored
						// in the record.
						idValue = getNullString(jr.nextString());
					} else {
						jr.skipValue();
					}
				}
			}
			jr.endObject();
			// Add missing fields into ContentValues
			Set<Map.Entry<String, TFieldDefinition>> fieldset = fieldmap.entrySet();
			for (Map.Entry<String, TFieldDefinition> entry : fieldset) {
				TFieldDefinition fd = entry.getValue();
				// The check is by column name, so a column already holding null from a converted
				// empty string counts as present. Missing string and date columns get null,
				// numbers get 0, and booleans get false.
				if (!c.containsKey(fd.toName)) {
					// Put default value
					switch (fd.parseType) {
					case PARSE_STRING_TO_STRING:

					case PARSE_INT_TO_STRING:
						c.put(fd.toName, (String) null);
						break;
					case PARSE_STRING_TO_INT:
					case PARSE_INT_TO_INT:
						c.put(fd.toName, 0);
						break;
					case PARSE_STRING_TO_DOUBLE:
						c.put(fd.toName, 0.0);
						break;
					case PARSE_STRING_TO_DATE:
						c.put(fd.toName, (String) null);
						break;
					case PARSE_STRING_TO_DATETIME:
						c.put(fd.toName, (String) null);
						break;
					case PARSE_STRING_TO_BOOLEAN:
						c.put(fd.toName, false);
						break;
					default:
						c.put(fd.toName, (String) null);
						break;
					}
				}
			}

		} catch (Exception e) {
			// Any failure, such as a wrong token kind or an unparsable int for nextInt, stops the
			// record. The columns read so far are returned, and the default pass is skipped if it
			// had not yet run.
			Log.e(TAG, e.getMessage(), e);
		}
		return c;
	}

	/**
	 * Gets the id parsed during the last parseRecord() call
	 * 
	 * @return
	 */
	public String getId() {
		return idValue;
	}

	/**
	 * Empty input and the literal "null" become null, the same rule as Formats.isStringNull but
	 * returning null instead of "".
	 */
	private String getNullString(String s) {
		if (s == null || s.equals("null") || s.length() < 1)
			return null;
		else
			return s;
	}

	private int getNullInt(Integer s) {
		int i = 0;
		if (s != null) {
			i = s;
		}
		return i;
	}

	/**
	 * Unparsable text gives 0 without logging, so "3.5" becomes 0.
	 */
	private int parseStringToInt(String s) {
		int i = 0;
		if (s != null) {
			try {
				i = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				// Do nothing
			}
		}
		return i;
	}

	private double parseStringToDouble(String s) {
		double d = 0;
		if (s != null) {
			try {
				d = Double.parseDouble(s);
			} catch (NumberFormatException e) {
				Log.e(TAG, "Error while parsing double " + s);
			}
		}
		return d;
	}

	/**
	 * Keeps the first ten characters, the yyyy-MM-dd part of an ISO-style value; a shorter string
	 * gives null.
	 */
	private String parseDate(String s) {
		String d = null;
		if (s != null && s.length() >= 10)
			d = s.substring(0, 10);
		return d;
	}

	private String parseDateTime(String s) {
		String d = null;
		if (s != null) {
			// Below 20 characters the time is dropped: "yyyy-MM-ddTHH:mm:ss", which has 19
			// characters, becomes "yyyy-MM-dd 00:00:00". A longer value keeps characters 11 to 18
			// as the time.
			if (s.length() < 20)
				d = s.substring(0, 10) + " 00:00:00";
			else
				d = s.substring(0, 10) + " " + s.substring(11, 19);
		}
		return d;
	}

	private boolean parseBoolean(String s) {
		boolean b = false;
		if (s != null) {
			if (s.equals("1"))
				b = true;
			else
				b = false;
		}
		return b;
	}

}
