/*
 * Extends BaseResponse with a result list of GetAddrsResult records, the same shape as
 * GetAddrsResponse. result stays null until it is set.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.GetAddrsResult;

import java.util.ArrayList;

public class AddAddressResponse extends BaseResponse {
	private ArrayList<GetAddrsResult> result;

	public ArrayList<GetAddrsResult> getResult() {
		return result;
	}

	public void setResult(ArrayList<GetAddrsResult> result) {
		this.result = result;
	}
}
