/*
 * Stand-in for the Baidu map and location SDK (a device and a renderer that cannot be had), written
 * from the app's calls.
 */
package com.baidu.location;

public class LocationClientOption {

	String addrType;
	int scanSpan;

	/** The host's providers (GPS among them) are always asked. */
	public void setOpenGps(boolean openGps) {
	}

	/** "all"：定位结果带地址 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** The host's own latitude/longitude are handed out whatever type is asked. */
	public void setCoorType(String coorType) {
	}

	/** 定位间隔（毫秒），小于 1000 时只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** The host's last known position is the only source. */
	public void disableCache(boolean disableCache) {
	}
}
