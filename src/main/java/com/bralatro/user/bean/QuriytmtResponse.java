/*
 * Extends BaseResponse with one TmtResult, an address plus an order list, as its result.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.TmtResult;

public class QuriytmtResponse extends BaseResponse {
	private TmtResult result;

	public TmtResult getResult() {
		return result;
	}

	public void setResult(TmtResult result) {
		this.result = result;
	}
}
