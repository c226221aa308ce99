/*
 * Checks Formats' string, number and date helpers, first on ordinary input, then that absent or
 * unparsable input yields defaults instead of exceptions.
 */
package lu.symeno.cralib3.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import lu.symeno.cralib3.CralibTestRunner;

@RunWith(CralibTestRunner.class)
public class FormatsTest {

	@Test
	public void helpersParseAndFormat() {
		assertFalse(Formats.isStringNull("a"));
		assertEquals("a", Formats.getNotNullString("a"));
		assertEquals(42, Formats.getNotNullIntFromString("42"));
		// Grouping commas are accepted and the value is rounded to the given scale: 1234.567
		// becomes 1234.57.
		assertEquals(new BigDecimal("1234.57"), Formats.parseDecimal("1,234.567", 2));
		assertEquals("1,234.50", Formats.formatDecimal(new BigDecimal("1234.5"), 2));
		// Without a scale, grouping is kept and only the digits present are shown.
		assertEquals("1,234.5", Formats.formatDecimal(new BigDecimal("1234.5")));
		// Variation is the relative change: (120 - 100) / 100 = 0.2; a zero base gives 0 instead
		// of dividing by zero.
		assertEquals(0.2f, Formats.calculteVariation(new BigDecimal(120), new BigDecimal(100)), 1e-6);
		assertEquals(Arrays.asList(1L, 2L), Formats.convertArray(new long[] { 1, 2 }));
		// Empty fields are dropped; empty or null input gives null rather than an empty array.
		assertArrayEquals(new String[] { "a", "b" }, Formats.splitString("a;b;;"));
		assertTrue(Formats.randomString().matches("-?[0-9a-z]+"));
		assertTrue(Formats.fileTimeToday().matches("\\d{4}-\\d{2}-\\d{2}-\\d{6}"));
	}

	@Test
	public void absentAndUnparsableTextGiveDefaults() {
		for (String absent : new String[] { null, "", "null" }) {
			assertTrue(Formats.isStringNull(absent));
			assertEquals("", Formats.getNotNullString(absent));
			assertEquals(0, Formats.getNotNullIntFromString(absent));
		}
		// A trailing letter makes the whole integer fail to 0, while parseDecimal keeps the
		// leading number of "12abc"; compareTo ignores scale differences.
		assertEquals(0, Formats.getNotNullIntFromString("4x"));
		assertEquals(BigDecimal.ZERO, Formats.parseDecimal(null));
		assertEquals(BigDecimal.ZERO, Formats.parseDecimal("abc"));
		assertEquals(0, new BigDecimal(12).compareTo(Formats.parseDecimal("12abc")));
		// Zero formats as an empty string, the same as null.
		assertEquals("", Formats.formatDecimal(BigDecimal.ZERO));
		assertEquals("", Formats.formatDecimal(null));
		assertEquals(0f, Formats.calculteVariation(BigDecimal.TEN, BigDecimal.ZERO), 0);
		assertNull(Formats.splitString(""));
		assertNull(Formats.splitString(null));
	}
}
