/*
 * Holds an account record: an int type, the bank name, and the destination account number kept as
 * a String, so leading zeros and long numbers survive.
 */
package com.bralatro.user.bean.result;

public class QueryAccountResult {
	private int type;
	private String destaccnumber;
	private String bankname;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDestaccnumber() {
		return destaccnumber;
	}

	public void setDestaccnumber(String destaccnumber) {
		this.destaccnumber = destaccnumber;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
}
