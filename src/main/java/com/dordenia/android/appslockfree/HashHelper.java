/*
 * Turns a text into the lowercase hex of its SHA-256 digest; PasswordChangeListener stores this
 * under PWD in place of the typed number.
 */
package com.dordenia.android.appslockfree;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {

	public HashHelper() {
	}

	// The hex SHA-256 digest of the text
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte gives
				// exactly two digits, e.g. -1 becomes ff, and 32 bytes give 64 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
