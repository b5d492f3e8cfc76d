/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which plays the phone's location
 * device here: a fix carries the city and district given by the setting k12.location.
 */
package com.baidu.location;

/**
 * 一次定位结果：城市与区县（地址为两者相连），省份此处不知道（null）。
 */
public class BDLocation {

	private final String city;
	private final String district;

	BDLocation(String city, String district) {
		this.city = city;
		this.district = district;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return city + district;
	}
}
