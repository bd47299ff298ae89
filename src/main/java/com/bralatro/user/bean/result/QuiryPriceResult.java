/*
 * Holds a price and an assessment time as longs, plus a hasValue flag. Per its comment, hasValue
 * is 0 before valuation and 1 after.
 */
package com.bralatro.user.bean.result;

public class QuiryPriceResult {

	private long price, assesstime;
	private int hasValue;// 0表示未估值，1表示已经估值

	public int getHasValue() {
		return hasValue;
	}

	public void setHasValue(int hasValue) {
		this.hasValue = hasValue;
	}

	public long getPrice() {
		return price;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public long getAssesstime() {
		return assesstime;
	}

	public void setAssesstime(long assesstime) {
		this.assesstime = assesstime;
	}
}
