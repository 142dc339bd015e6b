package com.mitanex.sdk;

/**
 * Logs a channel in again when the server has lost its session; the message is the one that logs in.
 */
public class LoginProvider {

	private ClientChannel fChannel;
	private Message fMessage;

	public ClientChannel getChannel() {
		return this.fChannel;
	}

	public void setChannel(ClientChannel value) {
		this.fChannel = value;
	}

	public Message getMessage() {
		return this.fMessage;
	}

	public void setMessage(Message value) {
		this.fMessage = value;
	}

	/**
	 * Returns true when the request should be sent again; with no login procedure there is none to run.
	 */
	public boolean login() {
		return false;
	}
}
