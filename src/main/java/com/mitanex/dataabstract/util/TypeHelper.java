package com.mitanex.dataabstract.util;

import java.math.BigDecimal;
import java.util.UUID;

import android.util.Base64;

public abstract class TypeHelper {

	protected TypeHelper() {
	}

	/**
	 * Boxed zero or false for primitive types, null for reference types.
	 */
	public static Object defaultForType(Class type) {
		if (type == boolean.class)
			return Boolean.FALSE;
		if (type == int.class)
			return 0;
		if (type == long.class)
			return 0L;
		if (type == short.class)
			return (short) 0;
		if (type == byte.class)
			return (byte) 0;
		if (type == float.class)
			return 0f;
		if (type == double.class)
			return 0d;
		if (type == char.class)
			return (char) 0;
		return null;
	}

	/**
	 * Integer, Short and Long become their primitives; every other type is returned unchanged.
	 */
	public static Class nullableType(Class type) {
		if (type == Integer.class)
			return int.class;
		if (type == Short.class)
			return short.class;
		if (type == Long.class)
			return long.class;
		return type;
	}

	/**
	 * Converts schema default text to the given column type; a type with no conversion gives null.
	 */
	public static Object convertToType(String value, Class type) {
		type = nullableType(type);
		if (type == String.class)
			return value;
		if (type == int.class)
			return Integer.valueOf(value);
		if (type == short.class)
			return Short.valueOf(value);
		if (type == long.class)
			return Long.valueOf(value);
		if (type == Byte.class || type == byte.class)
			return Byte.valueOf(value);
		if (type == Boolean.class || type == boolean.class)
			return Boolean.valueOf(value);
		if (type == Float.class || type == float.class)
			return Float.valueOf(value);
		if (type == Double.class || type == double.class)
			return Double.valueOf(value);
		if (type == BigDecimal.class)
			return new BigDecimal(value);
		if (type == UUID.class)
			return UUID.fromString(value);
		return null;
	}

	public static byte[] fromBase64String(String value) {
		return Base64.decode(value, Base64.NO_WRAP);
	}

	public static String toBase64String(byte[] value) {
		return Base64.encodeToString(value, Base64.NO_WRAP);
	}
}
