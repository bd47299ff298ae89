/*
 * Pairs a String bag id with a long scan time. It is one element of a QuiryPendingResponse list.
 */
package com.bralatro.user.bean.result;

public class QuiryPendingResult {
	private String bagid;
	private long scantime;

	public String getBagid() {
		return bagid;
	}

	public void setBagid(String bagid) {
		this.bagid = bagid;
	}

	public long getScantime() {
		return scantime;
	}

	public void setScantime(long scantime) {
		this.scantime = scantime;
	}
}
