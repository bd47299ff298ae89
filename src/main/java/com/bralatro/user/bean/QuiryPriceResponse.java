/*
 * Extends BaseResponse with one QuiryPriceResult as its result: a price plus its valuation flag
 * and time.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.QuiryPriceResult;

public class QuiryPriceResponse extends BaseResponse {
	private QuiryPriceResult result;

	public QuiryPriceResult getResult() {
		return result;
	}

	public void setResult(QuiryPriceResult result) {
		this.result = result;
	}
}
