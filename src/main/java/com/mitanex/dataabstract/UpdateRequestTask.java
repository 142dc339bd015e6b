/*
 * A task with no result that runs a Runnable and then passes the task and its state object to a
 * completed callback.
 */
package com.mitanex.dataabstract;

public class UpdateRequestTask extends RequestTask<Void, UpdateRequestTask.Callback> {

	protected UpdateRequestTask( Runnable runnable, Callback callback ) {
		// The Runnable is adapted into a Callable that yields null.
		super(runnable, null, callback);
	}

	@Override protected void internalNotify() {

		if( fCallback != null )
			fCallback.completed(this, getState());
	}

	public interface Callback extends DataRequestCallback {

		void completed(UpdateRequestTask task, Object state);
	}

}
