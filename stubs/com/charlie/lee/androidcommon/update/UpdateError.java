/*
 * Stand-in for the update error of com.charlie.lee.androidcommon, a library that can't be had:
 * 1 a bad URL, 4 a network failure.
 */
package com.charlie.lee.androidcommon.update;

public class UpdateError {
	public static final int BAD_URL = 1;
	public static final int NETWORK = 4;

	private final int code;
	private final String message;

	public UpdateError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
