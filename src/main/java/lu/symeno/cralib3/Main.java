/*
 * Entry point that prints a greeting, then the value HashCodeUtil.hash returns for 23 and a fixed
 * string.
 */
package lu.symeno.cralib3;

import lu.symeno.cralib3.tools.HashCodeUtil;

public class Main {

	public static void main(String[] args) {

		System.out.println("Hello to cralib3");
		System.out.println(HashCodeUtil.hash(23, "blabla"));

	}
}
