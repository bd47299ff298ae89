/*
 * Extends BaseResponse with one LastBagResult as its result, which stays null until it is set.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.LastBagResult;

public class LastBagResponse extends BaseResponse {
	private LastBagResult result;

	public LastBagResult getResult() {
		return result;
	}

	public void setResult(LastBagResult result) {
		this.result = result;
	}
}
