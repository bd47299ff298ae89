/*
 * Holds a balance and a minimum as longs, three int fields (hasaccount, haswithdrawpwd, permonth)
 * and a nested AccountRecord for the latest account. Every member is a plain getter or setter.
 * Unlike GetAddrsResult, neither class here implements Serializable.
 */
package com.bralatro.user.bean.result;

public class GetLastAccountResult {
	/**
	 * Both fields are long, and each defaults to 0 when the source omits it.
	 */
	private long balance, minimum;
	private int hasaccount, haswithdrawpwd, permonth;
	/**
	 * Null when no account record was set, so callers must check it before reading its fields.
	 */
	private AccountRecord lastestaccount;

	public AccountRecord getLastestaccount() {
		return lastestaccount;
	}

	public void setLastestaccount(AccountRecord lastestaccount) {
		this.lastestaccount = lastestaccount;
	}

	public int getHaswithdrawpwd() {
		return haswithdrawpwd;
	}

	public void setHaswithdrawpwd(int haswithdrawpwd) {
		this.haswithdrawpwd = haswithdrawpwd;
	}

	public int getHasaccount() {
		return hasaccount;
	}

	public void setHasaccount(int hasaccount) {
		this.hasaccount = hasaccount;
	}

	public long getMinimum() {
		return minimum;
	}

	public void setMinimum(long minimum) {
		this.minimum = minimum;
	}

	public long getBalance() {
		return balance;
	}

	public void setBalance(long balance) {
		this.balance = balance;
	}

	public int getPermonth() {
		return permonth;
	}

	public void setPermonth(int permonth) {
		this.permonth = permonth;
	}

	/**
	 * Latest account record: type and userid as ints, a long modifydate, and four String fields
	 * declared further down.
	 */
	public static class AccountRecord {
		private int type, userid;
		private long modifydate;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getUserid() {
			return userid;
		}

		public void setUserid(int userid) {
			this.userid = userid;
		}

		public long getModifydate() {
			return modifydate;
		}

		public void setModifydate(long modifydate) {
			this.modifydate = modifydate;
		}

		/**
		 * These fields are declared after the methods above but belong to the same record.
		 * destaccnumber carries the same name that WithdrawCashHistoryAdapter reads from each
		 * history row.
		 */
		private String destaccnumber, bankname, accountuser, relatephone;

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

		public String getAccountuser() {
			return accountuser;
		}

		public void setAccountuser(String accountuser) {
			this.accountuser = accountuser;
		}

		public String getRelatephone() {
			return relatephone;
		}

		public void setRelatephone(String relatephone) {
			this.relatephone = relatephone;
		}
	}

}
