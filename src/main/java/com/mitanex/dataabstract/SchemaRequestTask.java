/*
 * A task that produces a Schema and passes the task and its state object to a completed callback.
 */
package com.mitanex.dataabstract;

import com.mitanex.dataabstract.schema.Schema;

import java.util.concurrent.Callable;

public class SchemaRequestTask extends RequestTask<Schema, SchemaRequestTask.Callback> {

	protected SchemaRequestTask( Callable<Schema> callable,
		Callback callback ) {
		super(callable, callback);
	}

	/**
	 * Blocks until the schema is ready, and any failure escapes as an unchecked rethrow.
	 */
	public Schema getSchema() {

		return get();
	}

	@Override protected void internalNotify() {

		if( fCallback != null )
			fCallback.completed(this, getState());
	}

	public interface Callback extends DataRequestCallback {

		void completed(SchemaRequestTask task, Object state);
	}
}
