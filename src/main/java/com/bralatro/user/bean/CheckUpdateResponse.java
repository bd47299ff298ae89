/*
 * An update check answer: the inherited code and message, with the update details in a
 * CheckUpdateResult.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.CheckUpdateResult;

public class CheckUpdateResponse extends BaseResponse {
	private CheckUpdateResult result;

	public CheckUpdateResult getResult() {
		return result;
	}

	public void setResult(CheckUpdateResult result) {
		this.result = result;
	}
}
