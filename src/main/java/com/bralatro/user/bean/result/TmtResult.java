/*
 * Pairs a user address, held as a GetAddrsResult, with a list of QuirytmtResult orders. Both are
 * null until set, and the list is held by reference.
 */
package com.bralatro.user.bean.result;

import java.util.ArrayList;

public class TmtResult {
	private GetAddrsResult useraddress;
	private ArrayList<QuirytmtResult> orderlist;

	public GetAddrsResult getUseraddress() {
		return useraddress;
	}

	public void setUseraddress(GetAddrsResult useraddress) {
		this.useraddress = useraddress;
	}

	public ArrayList<QuirytmtResult> getOrderlist() {
		return orderlist;
	}

	public void setOrderlist(ArrayList<QuirytmtResult> orderlist) {
		this.orderlist = orderlist;
	}
}
