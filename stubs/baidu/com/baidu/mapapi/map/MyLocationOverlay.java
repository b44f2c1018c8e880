/*
 * Stand-in for the Baidu map and location SDK (a device and a renderer that cannot be had), written
 * from the app's calls.
 * The own position, a marker centred on it inside its accuracy circle; a tap on the marker goes to
 * dispatchTap(). Until a position is set (LocationData still at 0, 0) it shows nothing.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	private LocationData data;
	private Drawable marker;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** The marker turns to the position's direction. */
	public void enableCompass() {
		compass = true;
	}

	/** 点击自己的位置，true 表示已处理 */
	protected boolean dispatchTap() {
		return true;
	}

	void draw(Canvas canvas, MapView mapView, Paint paint) {
		GeoPoint pt = point();
		if (pt == null) {
			return;
		}
		PointF p = mapView.toPixels(pt);
		paint.setColor(0x302E6FD0);
		canvas.drawCircle(p.x, p.y, mapView.metres(data.accuracy), paint);
		canvas.save();
		if (compass) {
			canvas.rotate(data.direction, p.x, p.y);
		}
		mapView.drawMarker(canvas, marker, p, false, paint);
		canvas.restore();
	}

	boolean tap(GeoPoint pt, MapView mapView) {
		GeoPoint own = point();
		if (own == null) {
			return false;
		}
		PointF p = mapView.toPixels(own);
		PointF at = mapView.toPixels(pt);
		return Math.hypot(at.x - p.x, at.y - p.y) <= mapView.dp(MapView.REACH) && dispatchTap();
	}

	GeoPoint point() {
		if (data == null || (data.latitude == 0 && data.longitude == 0)) {
			return null;
		}
		return new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6));
	}
}
