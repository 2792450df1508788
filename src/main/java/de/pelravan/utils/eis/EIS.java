/*
 * Builds a new array of the fifteen names "EIS1" to "EIS15" on each call.
 */
package de.pelravan.utils.eis;

/**
 * The EIS data types of KNX values.
 */
public class EIS {

	/**
	 * The keys EIS1 to EIS15, in order.
	 */
	public static String[] getKeys() {
		String[] keys = new String[15];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = "EIS" + (i + 1);
		}
		return keys;
	}
}
