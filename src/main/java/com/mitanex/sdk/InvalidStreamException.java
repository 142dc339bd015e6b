/*
 * Exception for an undecodable stream whose message ends with a listing of the offending bytes.
 */
package com.mitanex.sdk;

public class InvalidStreamException extends Exception {

	
	public InvalidStreamException(String msg, byte[] dump)
	{
		super(buildMessage(msg, dump));
	}
	
    private static String buildMessage(String msg, byte[] dump)
    {
		// Arrays.toString lists the contents; a null dump gives "null".
		String s = java.util.Arrays.toString(dump);
		// For example msg "bad header" and dump {1, 2} give "Invalid Data Stream. bad header Dump
		// - [1, 2]".
		String lkTemp = msg == null ? "Invalid Data Stream. " : "Invalid Data Stream. " + msg;
		lkTemp = lkTemp == null ?  " Dump - " : lkTemp + " Dump - ";
		lkTemp = lkTemp == null ? s :lkTemp + s;

		return lkTemp;
    }
}
