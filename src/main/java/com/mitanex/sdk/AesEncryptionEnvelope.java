/*
 * Encrypts and decrypts message payloads for the envelope. setPassword must be called before wrap
 * or unwrap, because both use the key it stores. wrap puts the IV it drew in front of the
 * ciphertext, and unwrap takes the IV from the first 16 bytes and decrypts the rest.
 */
package com.mitanex.sdk;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC with PKCS5 padding; the key is the SHA-256 of the password and each message starts
 * with its own 16-byte random IV.
 */
public class AesEncryptionEnvelope extends MessageEnvelope {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private SecretKeySpec fKey;

	public void setPassword(String aPassword) {
		try {
			// The SHA-256 digest of the UTF-8 password is always 32 bytes, which is the AES-256
			// key length.
			byte[] lkKey = MessageDigest.getInstance("SHA-256").digest(aPassword.getBytes(Charset.forName("UTF-8")));
			this.fKey = new SecretKeySpec(lkKey, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected byte[] wrap(byte[] aData) throws Exception {
		byte[] lkIv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(lkIv);
		Cipher lkCipher = Cipher.getInstance(TRANSFORMATION);
		lkCipher.init(Cipher.ENCRYPT_MODE, this.fKey, new IvParameterSpec(lkIv));
		byte[] lkData = lkCipher.doFinal(aData);
		// copyOf extends the IV with zeros to the full length, and the ciphertext then overwrites
		// those zeros, giving the IV followed by the ciphertext.
		byte[] result = Arrays.copyOf(lkIv, IV_LENGTH + lkData.length);
		System.arraycopy(lkData, 0, result, IV_LENGTH, lkData.length);
		return result;
	}

	protected byte[] unwrap(byte[] aData) throws Exception {
		Cipher lkCipher = Cipher.getInstance(TRANSFORMATION);
		lkCipher.init(Cipher.DECRYPT_MODE, this.fKey, new IvParameterSpec(aData, 0, IV_LENGTH));
		return lkCipher.doFinal(aData, IV_LENGTH, aData.length - IV_LENGTH);
	}
}
