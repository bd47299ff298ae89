/*
 * Extends BaseResponse with a result list of BigIncomeHistoryResult entries, exposed through a
 * plain getter and setter. The list stays null until set.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.BigIncomeHistoryResult;

import java.util.ArrayList;

public class BigIncomeHistoryResponse extends BaseResponse {
	private ArrayList<BigIncomeHistoryResult> result;

	public ArrayList<BigIncomeHistoryResult> getResult() {
		return result;
	}

	public void setResult(ArrayList<BigIncomeHistoryResult> result) {
		this.result = result;
	}
}
