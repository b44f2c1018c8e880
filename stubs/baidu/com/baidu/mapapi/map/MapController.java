/*
 * Stand-in for the Baidu map and location SDK (a device and a renderer that cannot be had), written
 * from the app's calls.
 * The map's centre and zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;
	GeoPoint centre;
	float zoom = 12;
	boolean clickEnabled = true;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	/** 缩放级别 3～19 */
	public void setZoom(float zoom) {
		this.zoom = Math.max(3, Math.min(19, zoom));
		mapView.invalidate();
	}

	/** Moves the centre there at once (no animation). */
	public void animateTo(GeoPoint pt) {
		centre = pt;
		mapView.invalidate();
	}
}
