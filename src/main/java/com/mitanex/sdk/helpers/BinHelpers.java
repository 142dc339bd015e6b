/*
 * Converts between Java strings and byte arrays in UTF-8 or UTF-16LE. Each method is one JDK
 * String constructor or getBytes call on one of two Charset constants built once when the class
 * loads, so the methods share no other state.
 */
package com.mitanex.sdk.helpers;

import java.nio.charset.Charset;

/**
 * String conversions for binary streams: UTF-8, and "wide" strings as UTF-16LE.
 */
public final class BinHelpers {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset WIDE = Charset.forName("UTF-16LE");

	private BinHelpers() {
	}

	public static String stringFromUtf8StringBuffer(byte[] buffer) {
		return new String(buffer, UTF8);
	}

	public static String stringFromWideStringBuffer(byte[] buffer) {
		return new String(buffer, WIDE);
	}

	public static byte[] stringToUtf8StringBuffer(String value) {
		return value.getBytes(UTF8);
	}

	public static byte[] stringToWideStringBuffer(String value) {
		return value.getBytes(WIDE);
	}
}
