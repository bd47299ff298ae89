/*
 * Serializable address record with an int id, strings for the area, building, room and estate id,
 * and two nested objects for estate details and the owning user's contact data. Every member is a
 * plain getter or setter with no checks, so any field can be null, or zero for ints, if the source
 * left it out. The outer class and both nested classes implement Serializable, so a whole record,
 * nested objects included, can be written by Java serialization.
 */
package com.bralatro.user.bean.result;

import java.io.Serializable;

public class GetAddrsResult implements Serializable {
	private AddressEstateObj addressEstateObj;
	/**
	 * Being an int, addressid defaults to 0 when absent, while estateid, a String, defaults to
	 * null.
	 */
	private int addressid;
	private String area;
	private String buildingnum;
	private String estateid;
	private String roomnum;
	private UserAddressObj userAddressObj;

	public AddressEstateObj getAddressEstateObj() {
		return addressEstateObj;
	}

	public void setAddressEstateObj(AddressEstateObj addressEstateObj) {
		this.addressEstateObj = addressEstateObj;
	}

	public UserAddressObj getUserAddressObj() {
		return userAddressObj;
	}

	public void setUserAddressObj(UserAddressObj userAddressObj) {
		this.userAddressObj = userAddressObj;
	}

	public int getAddressid() {
		return addressid;
	}

	public void setAddressid(int addressid) {
		this.addressid = addressid;
	}

	public String getEstateid() {
		return estateid;
	}

	public void setEstateid(String estateid) {
		this.estateid = estateid;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getBuildingnum() {
		return buildingnum;
	}

	public void setBuildingnum(String buildingnum) {
		this.buildingnum = buildingnum;
	}

	public String getRoomnum() {
		return roomnum;
	}

	public void setRoomnum(String roomnum) {
		this.roomnum = roomnum;
	}

	/**
	 * Estate details. This class must stay Serializable, because it is a field of the outer record
	 * and Java serialization would otherwise fail on it.
	 */
	public static class AddressEstateObj implements Serializable {
		private String addrCode, name, addresstemplate, id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getAddrCode() {
			return addrCode;
		}

		public void setAddrCode(String addrCode) {
			this.addrCode = addrCode;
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

	/**
	 * Contact data for the address owner. Like AddressEstateObj, it must stay Serializable for the
	 * outer record to serialize. addresssid is an int, while userid is a String.
	 */
	public static class UserAddressObj implements Serializable {
		private int addresssid;
		private String name, phone, userid;

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public int getAddresssid() {
			return addresssid;
		}

		public void setAddresssid(int addresssid) {
			this.addresssid = addresssid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

	}
}
