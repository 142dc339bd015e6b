package com.mitanex.sdk;

/**
 * A message names an envelope that is not registered on the receiving message.
 */
public class MissingMessageEnvelopeException extends Exception {

	public MissingMessageEnvelopeException(String aEnvelopeName) {
		super("Message envelope \"" + aEnvelopeName + "\" is not registered");
	}
}
