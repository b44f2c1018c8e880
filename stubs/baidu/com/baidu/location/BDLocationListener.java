/*
 * Stand-in for the Baidu map and location SDK (a device and a renderer that cannot be had), written
 * from the app's calls.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
