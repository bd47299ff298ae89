/*
 * Holds the code and message that every server answer shares; each subclass adds a result field
 * typed for its own payload.
 */
package com.bralatro.user.bean;

/**
 * Every answer carries a code ("000000" is success) and a message.
 */
public class BaseResponse {
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
