/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not on Maven Central.
 * A fix: only the city and the street address, as LocationClient reads them from its setting.
 */
package com.baidu.location;

public class BDLocation {
	private final String city;
	private final String addrStr;

	public BDLocation(String city, String addrStr) {
		this.city = city;
		this.addrStr = addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
