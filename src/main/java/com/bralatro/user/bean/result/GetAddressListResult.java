/*
 * One address entry: ChooseVillageAdapter shows name, while id and addresstemplate travel with the
 * entry that getItem returns for a selection.
 */
package com.bralatro.user.bean.result;

public class GetAddressListResult {
	private int id;
	private String name;
	private String addresstemplate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddresstemplate() {
		return addresstemplate;
	}

	public void setAddresstemplate(String addresstemplate) {
		this.addresstemplate = addresstemplate;
	}
}
