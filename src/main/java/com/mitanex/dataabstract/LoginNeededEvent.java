/*
 * Exception event raised when a login is needed; handlers record whether login succeeded and
 * whether to retry, and both stay false until set.
 */
package com.mitanex.dataabstract;

public class LoginNeededEvent extends ExceptionEvent {
	private boolean fLoginSuccessful;
	private boolean fRetry;
	
	LoginNeededEvent(Object source, Exception ex) {
		super(source, ex);
		fLoginSuccessful = false;
		fRetry = false;
	}
	
	public boolean getLoginSuccessful() {
    	return fLoginSuccessful;
	};
	
	public boolean getRetry() { 
		return fRetry;
	};
	
	public void setLoginSuccessful(boolean value) {
		fLoginSuccessful = value;
	};

	public void setRetry(boolean value) {
		this.fRetry = value;
	};
}
