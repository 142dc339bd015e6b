package com.mitanex.sdk;

/**
 * Tells the listeners of an event receiver that polling failed.
 */
public class OnExceptionEvent extends EventType {

	private final Exception fException;

	public OnExceptionEvent(Exception aException) {
		super();
		this.fException = aException;
	}

	public Exception getException() {
		return this.fException;
	}
}
