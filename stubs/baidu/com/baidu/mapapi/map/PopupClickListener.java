/*
 * Stand-in for the Baidu map and location SDK (a device and a renderer that cannot be had), written
 * from the app's calls.
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {

	/** index: the part of the popup tapped; a popup of one bitmap has only 0 */
	void onClickedPopup(int index);
}
