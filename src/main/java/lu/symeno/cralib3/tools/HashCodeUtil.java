package lu.symeno.cralib3.tools;

/**
 * Helper for building hashCode methods field by field, starting from a seed.
 */
public final class HashCodeUtil {

	private static final int ODD_PRIME_NUMBER = 37;

	/**
	 * Combines the seed with the hash code of the object. A null object counts as 0.
	 */
	public static int hash(int seed, Object object) {
		return ODD_PRIME_NUMBER * seed + (object == null ? 0 : object.hashCode());
	}
}
