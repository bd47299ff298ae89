/*
 * Holds one withdrawal record as the server sends it: the two times and the amount are longs,
 * status is an int and the destination account number is text. It is Serializable, so a record or
 * a list of records can be put whole into an Intent or Bundle.
 */
package com.bralatro.user.bean.result;

import java.io.Serializable;

public class WithdrawCashHistoryResult implements Serializable {
	private long createtime;
	private long modifytime;
	private long amount;
	private int status;
	private String destaccnumber;

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getModifytime() {
		return modifytime;
	}

	public void setModifytime(long modifytime) {
		this.modifytime = modifytime;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDestaccnumber() {
		return destaccnumber;
	}

	public void setDestaccnumber(String destaccnumber) {
		this.destaccnumber = destaccnumber;
	}
}
