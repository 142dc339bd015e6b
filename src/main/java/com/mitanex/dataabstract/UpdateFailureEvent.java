/*
 * Event describing a failed update, carrying the affected tables, the delta changes and a failure
 * message.
 */
package com.mitanex.dataabstract;

import com.mitanex.dataabstract.data.DataTable;

import java.util.EventObject;
import java.util.List;

public class UpdateFailureEvent extends EventObject {

	private final List<DeltaChange> changes;
	private String failureMessage;

	private final DataTable[] tables;

	private boolean throwException;

	UpdateFailureEvent(
		final Object source,
		final DataTable[] tables,
		final List<DeltaChange> changes,
		final String failureMessage ) {
		super(source);
		this.tables = tables;
		this.changes = changes;
		// Starts true; a listener may clear it or replace the message before the source reads them
		// back.
		this.throwException = true;
		this.failureMessage = failureMessage;
	}

	public List<DeltaChange> getChanges() {

		return changes;
	}

	public String getFailureMessage() {

		return failureMessage;
	}

	public DataTable[] getTables() {

		return tables;
	}

	public boolean getThrowException() {

		return throwException;
	}

	public void setFailureMessage( String value ) {

		failureMessage = value;
	}

	public void setThrowException( boolean value ) {

		throwException = value;
	}
}
