/*
 * Extends BaseResponse with one QuiryBalanceResult, carrying income and balance totals, as its
 * result. It is null until set.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.QuiryBalanceResult;

public class QuiryBalanceResponse extends BaseResponse {
	private QuiryBalanceResult result;

	public QuiryBalanceResult getResult() {
		return result;
	}

	public void setResult(QuiryBalanceResult result) {
		this.result = result;
	}
}
