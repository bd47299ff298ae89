/*
 * Extends BaseResponse with a result list of WithdrawCashHistoryResult records, the same element
 * type that WithdrawCashHistoryAdapter renders row by row.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.WithdrawCashHistoryResult;

import java.util.ArrayList;

public class QueryBalanceHistoryResponse extends BaseResponse {
	private ArrayList<WithdrawCashHistoryResult> result;

	public ArrayList<WithdrawCashHistoryResult> getResult() {
		return result;
	}

	public void setResult(ArrayList<WithdrawCashHistoryResult> result) {
		this.result = result;
	}

}
