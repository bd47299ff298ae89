/*
 * Hashes a string's UTF-8 bytes and writes the 16-byte digest as 32 hex characters.
 */
package com.bralatro.user.util;

import java.security.MessageDigest;

/**
 * MD5 digest as lowercase hex, the form the backend stores passwords in.
 */
public class MD5 {

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps signed bytes to 0-255 so %02x gives two digits; byte -1
				// prints as "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
