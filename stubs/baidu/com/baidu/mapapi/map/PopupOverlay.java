/*
 * Stand-in for the Baidu map and location SDK (a device and a renderer that cannot be had), written
 * from the app's calls.
 * The map's one bubble, a bitmap standing yOffset pixels above its point; a tap on it goes to the
 * PopupClickListener.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {

	private final MapView mapView;
	final PopupClickListener listener;
	private Bitmap bitmap;
	private GeoPoint point;
	private int yOffset;
	private boolean shown;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
		mapView.popup = this;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		// The caller's bitmap may be a view's drawing cache, redrawn later: keep a copy.
		this.bitmap = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
		this.point = point;
		this.yOffset = yOffset;
		shown = true;
		mapView.invalidate();
	}

	public void hidePop() {
		shown = false;
		mapView.invalidate();
	}

	/** where the bubble stands, or null when hidden */
	RectF bounds() {
		if (!shown) {
			return null;
		}
		PointF p = mapView.toPixels(point);
		float w = bitmap != null ? bitmap.getWidth() : mapView.dp(48);
		float h = bitmap != null ? bitmap.getHeight() : mapView.dp(24);
		float bottom = p.y - yOffset;
		return new RectF(p.x - w / 2, bottom - h, p.x + w / 2, bottom);
	}

	void draw(Canvas canvas, Paint paint) {
		RectF r = bounds();
		if (r == null) {
			return;
		}
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(r, paint);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, r.left, r.top, paint);
		}
	}
}
