package com.mitanex.sdk;

/**
 * A value of any of the plain types a variant field can carry; null is allowed.
 */
public class VariantType {

	private Object value;

	public VariantType(Object aValue) {
		this.value = aValue;
	}

	public static VariantType variantWithString(String aValue) {
		return new VariantType(aValue);
	}

	public Object getValue() {
		return this.value;
	}

	public String getAsString() {
		return this.value == null ? null : this.value.toString();
	}
}
