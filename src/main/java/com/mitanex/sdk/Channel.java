/*
 * Abstract root type with no state or behavior of its own.
 */
package com.mitanex.sdk;

public abstract class Channel {

	protected Channel() {
		super();
	}
	
}
