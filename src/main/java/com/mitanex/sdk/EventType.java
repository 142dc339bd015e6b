package com.mitanex.sdk;

/**
 * Base of the events a server pushes to its clients.
 */
public class EventType {

	public EventType() {
	}
}
