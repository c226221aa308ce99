/*
 * Holds shared static date and number formatters plus small conversion helpers. isStringNull
 * treats null, the empty string and the literal "null" the same way, and getNotNullString and
 * getNotNullIntFromString build on it. parseDecimal and formatDecimal go through the
 * default-locale NumberFormat and map empty or failing input to zero or the empty string.
 */
package lu.symeno.cralib3.tools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Formats {

	public static final java.text.SimpleDateFormat sqlDateFormat = new java.text.SimpleDateFormat(
			"yyyy-MM-dd");

	public static final java.text.SimpleDateFormat sqlTimeFormat = new java.text.SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static final java.text.SimpleDateFormat frDateFormat = new java.text.SimpleDateFormat(
			"dd/MM/yyyy");

	public static final java.text.SimpleDateFormat frTimeFormat = new java.text.SimpleDateFormat(
			"dd/MM/yyyy HH:mm");

	/**
	 * Groups digits by three and always shows two decimals; this one uses French symbols, while
	 * localDecimalFormat uses the default locale's.
	 */
	public static final java.text.DecimalFormat frDecimalFormat = new java.text.DecimalFormat(
			",##0.00", new DecimalFormatSymbols(Locale.FRANCE));

	public static final java.text.DecimalFormat localDecimalFormat = new java.text.DecimalFormat(
			",##0.00");

	public static final java.text.SimpleDateFormat fileTimeFormat = new java.text.SimpleDateFormat(
			"yyyy-MM-dd-HHmmss");

	/**
	 * Zero-pads to eight digits: 42 becomes "00000042".
	 */
	public static final java.text.DecimalFormat customerFormat = new java.text.DecimalFormat(
			"00000000");

	private static Random random = new Random();

	public static String randomString() {
		// Base-36 form of a random long, up to 13 digits, with a leading '-' for negative values.
		return Long.toString(random.nextLong(), 36);
	}

	public static boolean isStringNull(String s) {
		if (s == null || s.equals("null") || s.length() < 1)
			return true;
		else
			return false;
	}

	public static String getNotNullString(String s) {
		if (isStringNull(s))
			return "";
		else
			return s;
	}

	/**
	 * Returns 0 for absent or unparsable input, so "12a" gives 0.
	 */
	public static int getNotNullIntFromString(String s) {
		int i = 0;
		if (!isStringNull(s)) {
			try {
				i = Integer.parseInt(s);
			} catch (NumberFormatException e) {
			}
		}
		return i;
	}

	public static String fileTimeToday() {
		return fileTimeFormat
				.format(new Date(System.currentTimeMillis()));
	}

	public static BigDecimal parseDecimal(String s) {
		return parseDecimal(s, -1);
	}

	/**
	 * Parsing uses the default locale, so "1,5" reads as 1.5 where the comma is the decimal
	 * separator but as 15 where it groups. Trailing junk is ignored ("12abc" gives 12). A leading
	 * non-number gives ParseException, which yields zero.
	 */
	public static BigDecimal parseDecimal(String s, int decimals) {
		BigDecimal big = BigDecimal.ZERO;
		if (s != null && s.length() > 0) {
			try {
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(decimals);
				nf.setMinimumFractionDigits(decimals);
				Number n = nf.parse(s);
				// BigDecimal(double) keeps the exact binary value. With decimals of 2, an input of
				// 2.675 is stored as 2.67499… and rounds HALF_UP to 2.67; with decimals below 0,
				// no rounding happens.
				big = new BigDecimal(n.doubleValue());
				if (decimals >= 0)
					big = big.setScale(decimals, BigDecimal.ROUND_HALF_UP);
			} catch (ParseException e) {
			}
		}
		return big;
	}

	public static String formatDecimal(BigDecimal big) {
		return formatDecimal(big, -1);
	}

	public static String formatDecimal(BigDecimal big, int decimals) {
		String s = "";
		// Null and zero both give the empty string, not "0". With decimals below 0, the fraction
		// digits follow the locale's default pattern.
		if (big != null && big.compareTo(BigDecimal.ZERO) != 0) {
			if (decimals >= 0)
				big = big.setScale(decimals, BigDecimal.ROUND_HALF_UP);
			NumberFormat nf = NumberFormat.getInstance();
			if (decimals >= 0) {
				nf.setMaximumFractionDigits(decimals);
				nf.setMinimumFractionDigits(decimals);
			}
			s = nf.format(big.doubleValue());
		}
		return s;
	}

	public static float calculteVariation(BigDecimal ytd, BigDecimal ytd1) {
		float var = 0;
		// Returns the relative change (ytd - ytd1) / ytd1 in float, for example 120 against 100
		// gives 0.2. It returns 0 when ytd1 is zero.
		if (ytd1.compareTo(BigDecimal.ZERO) != 0) {
			var = (ytd.floatValue() - ytd1.floatValue()) / ytd1.floatValue();
		}
		return var;
	}

	public static ArrayList<Long> convertArray(long[] array) {
		ArrayList<Long> result = new ArrayList<Long>(array.length);
		for (long item : array) {
			result.add(Long.valueOf(item));
		}
		return result;
	}
	
	/**
	 * Splits a semicolon-separated string.
	 * 
	 * @param s
	 * @return the parts, or null for a null or empty string
	 */
	public static String[] splitString(String s) {
		if (s != null && s.length() > 0) {
			// String.split drops trailing empty parts, so "a;b;;" gives ["a", "b"].
			return s.split(";");
		}
		return null;
	}
}
