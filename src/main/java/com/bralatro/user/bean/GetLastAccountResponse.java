/*
 * Extends BaseResponse with a single GetLastAccountResult as its result, null until setResult is
 * called.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.GetLastAccountResult;

public class GetLastAccountResponse extends BaseResponse {
	private GetLastAccountResult result;

	public GetLastAccountResult getResult() {
		return result;
	}

	public void setResult(GetLastAccountResult result) {
		this.result = result;
	}
}
