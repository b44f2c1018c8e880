/*
 * Stand-in for the Baidu map and location SDK (a device and a renderer that cannot be had), written
 * from the app's calls.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
