/*
 * Runs Main.main with standard output captured and checks its two printed lines: a greeting, then
 * a number matching what HashCodeUtil.hash(23, "blabla") computes.
 */
package lu.symeno.cralib3;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainTest {

	@Test
	public void mainGreetsThenPrintsTheHash() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is redirected only around the call, and the finally block restores the real
		// stream even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// \R matches any line break, so the split works whatever line separator println uses.
		String[] lines = printed.toString().split("\\R");
		assertEquals("Hello to cralib3", lines[0]);
		assertEquals(37 * 23 + "blabla".hashCode(), Integer.parseInt(lines[1]));
	}
}
