/*
 * Stand-in for the Baidu map and location SDK (a device and a renderer that cannot be had), written
 * from the app's calls.
 * A layer of MapView.getOverlays(), drawn in list order; taps go to the last layer first.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {

	abstract void draw(Canvas canvas, MapView mapView, Paint paint);

	/** true when the layer took the tap */
	abstract boolean tap(GeoPoint pt, MapView mapView);

	/** a point of the layer to centre the map on while nothing else has, or null */
	abstract GeoPoint point();
}
