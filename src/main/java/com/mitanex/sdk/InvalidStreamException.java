package com.mitanex.sdk;

/**
 * Thrown for unreadable stream data; the message includes a dump of the bytes.
 */
public class InvalidStreamException extends Exception {

	
	public InvalidStreamException(String msg, byte[] dump)
	{
		super(buildMessage(msg, dump));
	}
	
    private static String buildMessage(String msg, byte[] dump)
    {
		// Array toString gives the type and identity hash, not the contents; a null dump throws
		// here.
		String s = dump.toString();
		String lkTemp = msg == null ? "Invalid Data Stream. " : "Invalid Data Stream. " + msg;
		lkTemp = lkTemp == null ?  " Dump - " : lkTemp + " Dump - ";
		lkTemp = lkTemp == null ? s :lkTemp + s;

		return lkTemp;
    }
}
