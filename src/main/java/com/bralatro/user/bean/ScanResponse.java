/*
 * Extends BaseResponse with a ScanResult as its result. ScanResult itself declares no fields.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.ScanResult;

public class ScanResponse extends BaseResponse {
	private ScanResult result;

	public ScanResult getResult() {
		return result;
	}

	public void setResult(ScanResult result) {
		this.result = result;
	}

}
