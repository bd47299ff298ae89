/*
 * Extends BaseResponse with a result list of GetAddrsResult address records, held by reference and
 * null until set.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.GetAddrsResult;

import java.util.ArrayList;

public class GetAddrsResponse extends BaseResponse {
	private ArrayList<GetAddrsResult> result;

	public ArrayList<GetAddrsResult> getResult() {
		return result;
	}

	public void setResult(ArrayList<GetAddrsResult> result) {
		this.result = result;
	}

}
