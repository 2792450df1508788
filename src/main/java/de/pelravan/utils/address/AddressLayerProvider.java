/*
 * Keeps the separator and per-part maxima of one layout and checks typed text against them, so
 * partial addresses pass while being typed.
 */
package de.pelravan.utils.address;

import java.util.regex.Pattern;

/**
 * Layout of a KNX address: a group address is written main/middle/sub (0-31/0-7/0-255) or, with
 * two layers, main/sub (0-31/0-2047); a physical address area.line.device (0-15.0-15.0-255).
 */
public class AddressLayerProvider {

	private final int[] maxima;
	private final String separator;

	/**
	 * Any layers value other than 2 gives the three-part group layout, and layers is ignored for
	 * physical addresses.
	 */
	public AddressLayerProvider(int layers, boolean groupAddress) {
		separator = groupAddress ? "/" : ".";
		if (!groupAddress) {
			maxima = new int[] { 15, 15, 255 };
		} else if (layers == 2) {
			maxima = new int[] { 31, 2047 };
		} else {
			maxima = new int[] { 31, 7, 255 };
		}
	}

	/**
	 * True when text is an address of this layout or the start of one.
	 */
	public boolean isValidStart(String text) {
		// Limit -1 keeps trailing empty parts, so "1/2/" gives three parts, the last empty;
		// Pattern.quote makes "." match literally. Empty text gives one empty part and passes.
		String[] parts = text.split(Pattern.quote(separator), -1);
		if (parts.length > maxima.length) {
			return false;
		}
		// At most four digits keeps parseInt from overflowing; "1/8/3" fails because 8 exceeds the
		// middle maximum 7.
		for (int i = 0; i < parts.length; i++) {
			// Only the last part may still be empty, as in "1/2/".
			if (parts[i].isEmpty() ? i < parts.length - 1
					: !parts[i].matches("\\d{1,4}") || Integer.parseInt(parts[i]) > maxima[i]) {
				return false;
			}
		}
		return true;
	}
}
