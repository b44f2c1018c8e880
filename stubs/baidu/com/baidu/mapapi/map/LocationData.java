/*
 * Stand-in for the Baidu map and location SDK (a device and a renderer that cannot be had), written
 * from the app's calls.
 * The own position MyLocationOverlay shows.
 */
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
	/** 精度（米） */
	public float accuracy;
	/** 方向（度） */
	public float direction;
}
