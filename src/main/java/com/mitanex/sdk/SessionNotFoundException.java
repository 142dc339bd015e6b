package com.mitanex.sdk;

/**
 * The server does not know the client ID of a request: a login is needed.
 */
public class SessionNotFoundException extends ExceptionType {

	public SessionNotFoundException(String newMessage, boolean serverException) {
		super(newMessage, serverException);
	}
}
