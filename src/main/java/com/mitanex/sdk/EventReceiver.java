package com.mitanex.sdk;

/**
 * Receives the events a server pushes to a client. This client never starts one (nothing calls
 * AppDataAccess.RegReceiver), and its server pushes none: start() only marks it started, and
 * listeners are kept for the events that would be dispatched through an EventNotifier.
 */
public class EventReceiver {

	private final Message fMessage;
	private final EventNotifier fNotifier = new EventNotifier();
	private boolean fAdjustPollInterval = true;
	private boolean fActive;

	public EventReceiver(AsyncProxy aProxy, String aServiceName) {
		this.fMessage = (Message) aProxy.getProxyMessage().clone();
	}

	public Message getMessage() {
		return this.fMessage;
	}

	public void setAdjustPollInterval(boolean value) {
		this.fAdjustPollInterval = value;
	}

	public void start() {
		this.fActive = true;
	}

	public boolean addListener(IEvents aListener) {
		return this.fNotifier.addEventListener(aListener);
	}
}
