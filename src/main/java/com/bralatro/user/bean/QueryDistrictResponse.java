/*
 * Callers split result on commas to get the codes, which ChooseZoneAdapter can show as names.
 */
package com.bralatro.user.bean;

/**
 * The result is the served district codes, comma-separated.
 */
public class QueryDistrictResponse extends BaseResponse {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
