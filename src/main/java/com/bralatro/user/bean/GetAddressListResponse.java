/*
 * Extends BaseResponse with a result list of GetAddressListResult entries. The getter returns the
 * held list itself, or null if it was never set.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.GetAddressListResult;

import java.util.ArrayList;

public class GetAddressListResponse extends BaseResponse {
	private ArrayList<GetAddressListResult> result;

	public ArrayList<GetAddressListResult> getResult() {
		return result;
	}

	public void setResult(ArrayList<GetAddressListResult> result) {
		this.result = result;
	}

}
