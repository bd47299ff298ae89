/*
 * Holds the profile as the server sends it. Every field but withdrawpwd is a string, age included,
 * so any arithmetic on them needs parsing first, and a field that is never set stays null.
 * withdrawpwd alone is an int and stays 0 until it is set.
 */
package com.bralatro.user.bean.result;

public class UserInfoResult {
	private String realname;
	private String age;
	private String gender;
	private String email;
	private String degree;
	private int withdrawpwd;

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public int getWithdrawpwd() {
		return withdrawpwd;
	}

	public void setWithdrawpwd(int withdrawpwd) {
		this.withdrawpwd = withdrawpwd;
	}
}
