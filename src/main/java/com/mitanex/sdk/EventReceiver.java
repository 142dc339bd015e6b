package com.mitanex.sdk;

/**
 * Receives the events a server pushes to a client. This client never starts one (nothing calls
 * AppDataAccess.RegReceiver), and its server pushes none: it does not poll, and only keeps the
 * listeners that its events would be dispatched to through an EventNotifier.
 */
public class EventReceiver {

	private final Message fMessage;
	private final EventNotifier fNotifier = new EventNotifier();

	public EventReceiver(AsyncProxy aProxy, String aServiceName) {
		this.fMessage = (Message) aProxy.getProxyMessage().clone();
	}

	public Message getMessage() {
		return this.fMessage;
	}

	public void setAdjustPollInterval(boolean value) {
	}

	public void start() {
	}

	public boolean addListener(IEvents aListener) {
		return this.fNotifier.addEventListener(aListener);
	}
}
