/*
 * A profile answer: the inherited code and message, with the profile fields in a UserInfoResult.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.UserInfoResult;

public class GetUserInfoReponse extends BaseResponse {
	private UserInfoResult result;

	public UserInfoResult getResult() {
		return result;
	}

	public void setResult(UserInfoResult result) {
		this.result = result;
	}
}
