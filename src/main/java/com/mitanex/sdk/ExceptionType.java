/*
 * Exception returned from remote calls, holding its own message, a server stack trace and a
 * server-origin flag. The superclass is never given the message, so getMessage is overridden to
 * return the stored field. toString joins message and server trace.
 */
package com.mitanex.sdk;

public class ExceptionType extends Exception implements IStreamable {

	//FIELDS:
	
	private final static String EXCEPTION_ON_SERVER = "An exception occurred on the server. ";
	
	private boolean fromServer;
	
	private String message;
	private String serverStackTrace;
	
	//CONSTRUCTORS:
	
	public ExceptionType(String newMessage) {
		this(newMessage, false);
	}
	
	/**
	 * For a server exception the fixed prefix is prepended, so "disk full" becomes "An exception
	 * occurred on the server. disk full"; a null message becomes the prefix alone.
	 */
	public ExceptionType(String newMessage, boolean serverException) {
		
		if(serverException) {
			
			if (ExceptionType.EXCEPTION_ON_SERVER != null) {
			
				if (newMessage == null) {
					
					newMessage = ExceptionType.EXCEPTION_ON_SERVER;
					
				} else {
					
					newMessage = ExceptionType.EXCEPTION_ON_SERVER + newMessage;
					
				}
				
			}
			
			setMessage(newMessage);
			
		} else {
			
			setMessage(newMessage);
			
		}
		
		this.fromServer = serverException;
	}
	
	//PUBLIC:
	
	public boolean getFromServer() {
		
		return this.fromServer;
		
	}

	public String getMessage() {
		
		return this.message;
		
	}
	
	public String getServerStackTrace(){
		
		return this.serverStackTrace;
		
	}
	
	/**
	 * Both streaming hooks are empty, so this class reads and writes none of its fields through a
	 * message.
	 */
	public void readFromMessage(String aName,Message aMessage) {
		
	}
	
	public void setFromServer(boolean value) {
		
		this.fromServer = value;
		
	}
	
	public void setMessage(String value) {
		
		this.message = value;
		
		
	}
	
	public void setServerStackTrace(String value) {
		
		this.serverStackTrace = value;
		
	}
	
	public String toString() {
		
		String result = null;
		
		String lkErrorMessage = getMessage();
		
		// A null message still yields the "\n\r" separator, so toString never returns null; the
		// trace is appended only when set.
		lkErrorMessage = lkErrorMessage == null ? "\n\r" : lkErrorMessage + "\n\r";
		
		result = this.serverStackTrace != null ? lkErrorMessage + this.serverStackTrace : lkErrorMessage;
		
		return result;
		
	}
	
	public void writeToMessage(String aName,Message aMessage) {
		
	}

}
