/*
 * Abstract base for data exceptions tied to one column, which is kept and returned by getColumn.
 */
package com.mitanex.dataabstract.data;

public abstract class ColumnException extends DataException {

	private final DataColumn fColumn;

	public ColumnException( DataColumn column ) {

		super();
		this.fColumn = column;
	}

	public ColumnException( String message, DataColumn column ) {

		super(message);
		this.fColumn = column;
	}

	public ColumnException( String message, Throwable cause, DataColumn column ) {

		super(message, cause);
		this.fColumn = column;
	}

	public DataColumn getColumn() {

		return fColumn;
	}
}
