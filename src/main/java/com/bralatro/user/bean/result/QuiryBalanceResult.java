/*
 * Holds three long totals (totalincome, yesterdayincome and balance) through plain accessors.
 */
package com.bralatro.user.bean.result;

public class QuiryBalanceResult {
	private long totalincome, yesterdayincome,balance;

	public long getTotalincome() {
		return totalincome;
	}

	public void setTotalincome(long totalincome) {
		this.totalincome = totalincome;
	}

	public long getYesterdayincome() {
		return yesterdayincome;
	}

	public void setYesterdayincome(long yesterdayincome) {
		this.yesterdayincome = yesterdayincome;
	}

	public long getBalance() {
		return balance;
	}

	/**
	 * The parameter name differs from the field, but the value is stored into balance.
	 */
	public void setBalance(long yesterdayexpense) {
		this.balance = yesterdayexpense;
	}
}
