/*
 * Stand-in for the Baidu map and location SDK (a device and a renderer that cannot be had), written
 * from the app's calls.
 * Markers standing on their points; a tap goes to onTap(GeoPoint, MapView), which hands the
 * nearest marker within reach to onTap(int).
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(T item) {
		items.add(item);
	}

	/** 点击第 index 个标记，true 表示已处理 */
	protected boolean onTap(int index) {
		return false;
	}

	/** 点击地图上的 pt */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		PointF at = mapView.toPixels(pt);
		int nearest = -1;
		double best = mapView.dp(MapView.REACH);
		for (int i = 0; i < items.size(); i++) {
			PointF p = mapView.toPixels(items.get(i).point);
			double d = Math.hypot(at.x - p.x, at.y - (p.y - mapView.markerHeight(marker(i)) / 2));
			if (d <= best) {
				best = d;
				nearest = i;
			}
		}
		return nearest >= 0 && onTap(nearest);
	}

	private Drawable marker(int i) {
		Drawable m = items.get(i).marker;
		return m != null ? m : defaultMarker;
	}

	void draw(Canvas canvas, MapView mapView, Paint paint) {
		for (int i = 0; i < items.size(); i++) {
			mapView.drawMarker(canvas, marker(i), mapView.toPixels(items.get(i).point), true, paint);
		}
	}

	boolean tap(GeoPoint pt, MapView mapView) {
		return onTap(pt, mapView);
	}

	GeoPoint point() {
		return items.isEmpty() ? null : items.get(0).point;
	}
}
