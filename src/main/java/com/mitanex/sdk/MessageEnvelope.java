package com.mitanex.sdk;

/**
 * Wraps the bytes of a message on the way out and unwraps them on the way in; registered on a
 * message under its name, and used while enabled.
 */
public abstract class MessageEnvelope {

	private boolean fEnabled;

	public boolean getEnabled() {
		return this.fEnabled;
	}

	public void setEnabled(boolean value) {
		this.fEnabled = value;
	}

	protected abstract byte[] wrap(byte[] aData) throws Exception;

	protected abstract byte[] unwrap(byte[] aData) throws Exception;
}
