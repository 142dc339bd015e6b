package com.mitanex.dataabstract.data;

/**
 * Unchecked failure of a table, row or column operation.
 */
public class DataException extends RuntimeException {

	public DataException() {
		super();
	}

	public DataException( String message ) {
		super(message);
	}

	public DataException( String message, Throwable cause ) {
		super(message, cause);
	}
}
