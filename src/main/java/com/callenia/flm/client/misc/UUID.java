/*
 * Builds a 36-character random UUID one position at a time, with hyphens, the version digit and
 * the variant digit at fixed positions.
 */
package com.callenia.flm.client.misc;

/**
 * Random version 4 UUID string (java.util.UUID is not available in GWT).
 */
public class UUID {
	private static final String HEX = "0123456789abcdef";

	public static String uuid() {
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < 36; i++) {
			if (i == 8 || i == 13 || i == 18 || i == 23) {
				ret.append('-');
			} else if (i == 14) {
				ret.append('4');
			} else if (i == 19) {
				// 8 plus 0 to 3 picks one of 8, 9, a or b as the variant digit.
				ret.append(HEX.charAt(8 + (int) (Math.random() * 4)));
			} else {
				ret.append(HEX.charAt((int) (Math.random() * 16)));
			}
		}
		return ret.toString();
	}
}
