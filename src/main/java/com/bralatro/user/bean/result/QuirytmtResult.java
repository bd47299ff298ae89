/*
 * One appointment record as the server sends it. TmtAdapter shows classid through
 * AndroidUtils.getOrderStr and ordertime as ready text, while createtime is a long. Serializable
 * lets a record travel in an Intent or Bundle.
 */
package com.bralatro.user.bean.result;

import java.io.Serializable;

public class QuirytmtResult implements Serializable {
	private int orderid;
	private int classid;
	private String ordertime;
	private long createtime;

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
}
