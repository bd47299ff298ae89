/*
 * Holds one pickup record as the server sends it. BigIncomeHistoryAdpater shows classid, status,
 * value in hundredths and createtime in milliseconds since the epoch. It is Serializable, so
 * records can be passed in an Intent or Bundle.
 */
package com.bralatro.user.bean.result;

import java.io.Serializable;

public class BigIncomeHistoryResult implements Serializable {
	private int classid;
	private int status;
	private long value;
	private long createtime;
	private long audittime;

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getAudittime() {
		return audittime;
	}

	public void setAudittime(long audittime) {
		this.audittime = audittime;
	}
}
