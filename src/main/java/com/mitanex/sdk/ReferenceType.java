package com.mitanex.sdk;

/**
 * Holder for an out or in-out parameter of a remote call.
 */
public class ReferenceType<T> {

	private T value;

	public ReferenceType() {
	}

	public T getValue() {
		return this.value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
