/*
 * Request task for a fill with no result value; when done, it passes itself and its state to the
 * callback, if one exists.
 */
package com.mitanex.dataabstract;

public class FillRequestTask extends RequestTask<Void, FillRequestTask.Callback> {

	protected FillRequestTask(Runnable runnable, Callback callback) {
		super(runnable, null, callback);
	}

	public static interface Callback extends DataRequestCallback {
		public void completed(FillRequestTask result, Object userParam);
	}
	
	protected void internalNotify() {
		if (fCallback != null)
			fCallback.completed(this, getState());
	}
	
}
