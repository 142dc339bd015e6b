/*
 * Request task whose Boolean result tells whether login succeeded. It can be built from a Runnable
 * with a fixed result or from a Callable. When done, it passes itself and its state to the
 * callback, if one exists.
 */
package com.mitanex.dataabstract;

import java.util.concurrent.Callable;

public class LoginRequestTask extends RequestTask<Boolean, LoginRequestTask.Callback> {

	protected LoginRequestTask(Runnable runnable, boolean logged, Callback callback) {
		super(runnable, logged, callback);
	}

	protected LoginRequestTask(Callable<Boolean> callable, Callback callback) {
		super(callable, callback);
	}
	
	public boolean getLogged() {
		return (get() ? true : false);
	}

	public static interface Callback extends DataRequestCallback {
		public void completed(LoginRequestTask result, Object userParam);
	}
	
	protected void internalNotify() {
		if (fCallback != null)
			fCallback.completed(this, getState());
	}
	
}
