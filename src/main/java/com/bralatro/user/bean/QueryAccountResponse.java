/*
 * Extends BaseResponse with a result list of QueryAccountResult entries, held by reference through
 * a plain getter and setter and null until set.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.QueryAccountResult;

import java.util.ArrayList;

public class QueryAccountResponse extends BaseResponse {
	private ArrayList<QueryAccountResult> result;

	public ArrayList<QueryAccountResult> getResult() {
		return result;
	}

	public void setResult(ArrayList<QueryAccountResult> result) {
		this.result = result;
	}
}
