/*
 * Serializable record for one entry of an IncomeHistoryResponse list. It holds a bag id, four long
 * fields, int type and valid codes, and picturelink and bulk strings, all with plain accessors.
 */
package com.bralatro.user.bean.result;

import java.io.Serializable;

public class IncomeHistoryResult implements Serializable {
	private String bagid;
	/**
	 * All four fields are long and default to 0 when absent, which readers cannot tell apart from
	 * an explicit 0.
	 */
	private long scantime, auditedtime, value, startaudittime;
	private int type;
	private int valid;
	private String picturelink;
	/**
	 * bulk is a String, not a number, so any numeric use needs parsing first.
	 */
	private String bulk;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public String getPicturelink() {
		return picturelink;
	}

	public void setPicturelink(String picturelink) {
		this.picturelink = picturelink;
	}

	public long getAuditedtime() {
		return auditedtime;
	}

	public void setAuditedtime(long auditedtime) {
		this.auditedtime = auditedtime;
	}

	public long getStartaudittime() {
		return startaudittime;
	}

	public void setStartaudittime(long startaudittime) {
		this.startaudittime = startaudittime;
	}

	public String getBulk() {
		return bulk;
	}

	public void setBulk(String bulk) {
		this.bulk = bulk;
	}
}
