/*
 * A login answer: the inherited code and message, with the user id and token in result.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.LoginResult;

public class LoginResponse extends BaseResponse {
	private LoginResult result;

	public LoginResult getResult() {
		return result;
	}

	public void setResult(LoginResult result) {
		this.result = result;
	}
}
