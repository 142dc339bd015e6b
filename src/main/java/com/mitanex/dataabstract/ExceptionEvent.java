/*
 * Event object that carries an exception along with its source; the exception is fixed at
 * construction.
 */
package com.mitanex.dataabstract;

import java.util.EventObject;

public class ExceptionEvent extends EventObject {
	private final Exception fException;

	public ExceptionEvent(Object source, Exception ex) {
		super(source);
		this.fException = ex;
	}

	public Exception getException()  {
		return fException;
	}
}
