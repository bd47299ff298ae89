/*
 * Extends BaseResponse with a result list of IncomeHistoryResult records, each holding a bag id,
 * several long fields and codes.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.IncomeHistoryResult;

import java.util.ArrayList;

public class IncomeHistoryResponse extends BaseResponse {
	private ArrayList<IncomeHistoryResult> result;

	public ArrayList<IncomeHistoryResult> getResult() {
		return result;
	}

	public void setResult(ArrayList<IncomeHistoryResult> result) {
		this.result = result;
	}
}
