/*
 * Holds the numeric user id and the token sent with it in the login answer.
 */
package com.bralatro.user.bean.result;

public class LoginResult {
	private int userid;
	private String token;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
