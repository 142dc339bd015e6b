/*
 * Tests whether a string is null or has no characters.
 */
package com.mitanex.dataabstract.util;

public abstract class StringUtils {

	protected StringUtils() {
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
