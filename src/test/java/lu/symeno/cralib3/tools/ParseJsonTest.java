/*
 * Checks ParseJson turning one JSON object into ContentValues, driven by the field definitions set
 * up before each test: an id field, plain copies, a renamed column and typed conversions. Every
 * defined field gets a column, even when absent from the input, and unknown keys are skipped. A
 * conversion error stops the reading but keeps the values read before it.
 */
package lu.symeno.cralib3.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.util.JsonReader;

import java.io.StringReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import lu.symeno.cralib3.CralibTestRunner;

@RunWith(CralibTestRunner.class)
public class ParseJsonTest {

	private ParseJson parser;

	@Before
	public void defineFields() throws Exception {
		// The id key's value is returned by getId and is not among the nine columns.
		parser = new ParseJson("id");
		parser.addFieldDefinition("name");
		// The second name is the ContentValues key, so JSON city is stored under town.
		parser.addFieldDefinition("city", "town");
		parser.addFieldDefinition("qty", ParseJson.PARSE_STRING_TO_INT);
		parser.addFieldDefinition("price", "price", ParseJson.PARSE_STRING_TO_DOUBLE);
		parser.addFieldDefinition("day", ParseJson.PARSE_STRING_TO_DATE);
		parser.addFieldDefinition("stamp", ParseJson.PARSE_STRING_TO_DATETIME);
		parser.addFieldDefinition("active", ParseJson.PARSE_STRING_TO_BOOLEAN);
		parser.addFieldDefinition("count", ParseJson.PARSE_INT_TO_INT);
		parser.addFieldDefinition("code", ParseJson.PARSE_INT_TO_STRING);
	}

	private ContentValues parse(String json) {
		// parseRecord reads one whole object from the reader.
		return parser.parseRecord(new JsonReader(new StringReader(json)));
	}

	@Test
	public void recordBecomesContentValues() {
		ContentValues c = parse("{\"id\":\"A7\",\"name\":\"Bob\",\"city\":\"Metz\",\"qty\":\"12\","
				+ "\"price\":\"3.5\",\"day\":\"2026-12-17T10:11:12Z\",\"stamp\":\"2026-12-17T10:11:12Z\","
				+ "\"active\":\"1\",\"count\":5,\"code\":7,\"extra\":{\"x\":[1,2]}}");
		assertEquals("Bob", c.getAsString("name"));
		assertEquals("Metz", c.getAsString("town"));
		assertEquals(Integer.valueOf(12), c.getAsInteger("qty"));
		assertEquals(3.5, c.getAsDouble("price"), 0);
		// The date conversion keeps only the date part, the datetime one gives date and time
		// separated by a space.
		assertEquals("2026-12-17", c.getAsString("day"));
		assertEquals("2026-12-17 10:11:12", c.getAsString("stamp"));
		// "1" reads as true; any other text, such as "yes", reads as false.
		assertEquals(Boolean.TRUE, c.getAsBoolean("active"));
		assertEquals(Integer.valueOf(5), c.getAsInteger("count"));
		// An integer can also be stored as its decimal text.
		assertEquals("7", c.getAsString("code"));
		assertEquals(9, c.size());
		assertEquals("A7", parser.getId());
	}

	@Test
	public void missingNullAndUnparsableFieldsGetDefaults() {
		// JSON null and the text "null" both give null, and unparsable numbers give 0. A date text
		// of only a year gives null, while a datetime accepts a bare date and sets midnight.
		// Fields missing from the input still appear, count as 0 and code as null, and getId
		// returns null.
		ContentValues c = parse("{\"name\":null,\"city\":\"null\",\"qty\":\"x\",\"price\":\"y\","
				+ "\"day\":\"2026\",\"stamp\":\"2026-12-17\",\"active\":\"yes\"}");
		assertNull(c.getAsString("name"));
		assertNull(c.getAsString("town"));
		assertEquals(Integer.valueOf(0), c.getAsInteger("qty"));
		assertEquals(0.0, c.getAsDouble("price"), 0);
		assertNull(c.getAsString("day"));
		assertEquals("2026-12-17 00:00:00", c.getAsString("stamp"));
		assertEquals(Boolean.FALSE, c.getAsBoolean("active"));
		assertEquals(Integer.valueOf(0), c.getAsInteger("count"));
		assertNull(c.getAsString("code"));
		assertEquals(9, c.size());
		assertNull(parser.getId());
	}

	@Test
	public void brokenRecordKeepsWhatWasRead() {
		// Here the bare year fails the datetime conversion and stops the record: the name before
		// it is kept, the quantity after it is never read.
		ContentValues c = parse("{\"name\":\"Bob\",\"stamp\":\"2026\",\"qty\":\"3\"}");
		assertEquals("Bob", c.getAsString("name"));
		assertFalse(c.containsKey("qty"));
	}

	@Test
	public void fieldCanBeDefinedOnce() {
		try {
			// Redefining a field throws DublicateKeyException even when it targets a different
			// column.
			parser.addFieldDefinition("name", "other");
			fail();
		} catch (ParseJson.DublicateKeyException e) {
			assertEquals("Field name already defined", e.getMessage());
		}
	}
}
