/*
 * Holds the state of the last bag request: a hasaddaddress flag, the address of the last request
 * as a GetAddrsResult, minimum and mount counts for two numbered bag kinds, and a nested
 * LastBagRequest with per-kind used and requested counts and times. Fields come in pairs suffixed
 * 1 and 2, so code handling one kind must keep to the fields and accessors with that number.
 */
package com.bralatro.user.bean.result;

public class LastBagResult {
	private int hasaddaddress;
	private GetAddrsResult lastbagreqaddrs;
	/**
	 * Four ints that default to 0. bag1minimum goes with bag1mount, and bag2minimum with
	 * bag2mount.
	 */
	private int bag1minimum, bag2minimum, bag1mount, bag2mount;
	/**
	 * Null when no request was set. lastbagreqaddrs is likewise null if absent.
	 */
	private LastBagRequest lastbagrequest;

	public int getHasaddaddress() {
		return hasaddaddress;
	}

	public void setHasaddaddress(int hasaddaddress) {
		this.hasaddaddress = hasaddaddress;
	}

	public GetAddrsResult getLastbagreqaddrs() {
		return lastbagreqaddrs;
	}

	public void setLastbagreqaddrs(GetAddrsResult lastbagreqaddrs) {
		this.lastbagreqaddrs = lastbagreqaddrs;
	}

	public int getBag1mount() {
		return bag1mount;
	}

	public void setBag1mount(int bag1mount) {
		this.bag1mount = bag1mount;
	}

	public int getBag2mount() {
		return bag2mount;
	}

	public void setBag2mount(int bag2mount) {
		this.bag2mount = bag2mount;
	}

	public int getBag1minimum() {
		return bag1minimum;
	}

	public void setBag1minimum(int bag1minimum) {
		this.bag1minimum = bag1minimum;
	}

	public int getBag2minimum() {
		return bag2minimum;
	}

	public void setBag2minimum(int bag2minimum) {
		this.bag2minimum = bag2minimum;
	}

	public LastBagRequest getLastbagrequest() {
		return lastbagrequest;
	}

	public void setLastbagrequest(LastBagRequest lastbagrequest) {
		this.lastbagrequest = lastbagrequest;
	}

	/**
	 * addressid is an int, the same type as GetAddrsResult's addressid, so the two compare
	 * directly.
	 */
	public static class LastBagRequest {
		private int bagused1, bagused2, bagrequested1, bagrequested2, addressid;
		/**
		 * time1 and time2 are longs that follow the 1 and 2 numbering of the count fields above.
		 */
		private long time1, time2;

		public int getAddressid() {
			return addressid;
		}

		public void setAddressid(int addressid) {
			this.addressid = addressid;
		}

		public long getTime1() {
			return time1;
		}

		public void setTime1(long time1) {
			this.time1 = time1;
		}

		public long getTime2() {
			return time2;
		}

		public void setTime2(long time2) {
			this.time2 = time2;
		}

		public int getBagused1() {
			return bagused1;
		}

		public void setBagused1(int bagused1) {
			this.bagused1 = bagused1;
		}

		public int getBagused2() {
			return bagused2;
		}

		public void setBagused2(int bagused2) {
			this.bagused2 = bagused2;
		}

		public int getBagrequested1() {
			return bagrequested1;
		}

		public void setBagrequested1(int bagrequested1) {
			this.bagrequested1 = bagrequested1;
		}

		public int getBagrequested2() {
			return bagrequested2;
		}

		public void setBagrequested2(int bagrequested2) {
			this.bagrequested2 = bagrequested2;
		}

	}
}
