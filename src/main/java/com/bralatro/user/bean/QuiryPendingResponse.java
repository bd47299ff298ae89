/*
 * Extends BaseResponse with a result list of QuiryPendingResult entries, each a bag id paired with
 * a scan time. The list is null until set.
 */
package com.bralatro.user.bean;

import com.bralatro.user.bean.result.QuiryPendingResult;

import java.util.ArrayList;

public class QuiryPendingResponse extends BaseResponse {
	private ArrayList<QuiryPendingResult> result;

	public ArrayList<QuiryPendingResult> getResult() {
		return result;
	}

	public void setResult(ArrayList<QuiryPendingResult> result) {
		this.result = result;
	}
}
