/*
 * Stand-in for the Baidu map and location SDK (a device and a renderer that cannot be had), written
 * from the app's calls.
 * One fix, as LocationClient hands it to its listeners.
 */
package com.baidu.location;

public class BDLocation {

	double latitude;
	double longitude;
	float radius;
	float derect;
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 精度（米） */
	public float getRadius() {
		return radius;
	}

	/** 方向（度） */
	public float getDerect() {
		return derect;
	}

	/** 地址，无法得到时为 null */
	public String getAddrStr() {
		return addrStr;
	}
}
