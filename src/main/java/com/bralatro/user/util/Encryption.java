/*
 * Encrypts text with AES and returns it as single-line Base64.
 */
package com.bralatro.user.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the saved password: AES with a key derived from the user name, as
 * Base64 text.
 */
public class Encryption {

	public static String encrypt(String key, String text) throws Exception {
		// The key is the first 16 bytes of the SHA-256 digest of the key string's UTF-8 bytes,
		// which makes it AES-128, and a given key string always gives the same key.
		byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
