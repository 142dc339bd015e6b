/*
 * Computes the MD5 digest of a string's bytes and returns it as uppercase hexadecimal text.
 */
package com.mitanex.dataabstract.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

abstract class DataServiceUtils  {

	protected DataServiceUtils()  {
	}

	public static String getMD5Hash(String input) throws NoSuchAlgorithmException  {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] encodedInput = input.getBytes();
		md.update(encodedInput, 0, encodedInput.length);
		// Signum 1 makes the digest read as a non-negative number, and %032X pads it with zeros to
		// exactly 32 uppercase hex digits.
		return String.format("%1$032X", new BigInteger(1, md.digest()));
	}

}
