/*
 * Stand-in for the Baidu map and location SDK (a device and a renderer that cannot be had), written
 * from the app's calls.
 * No tiles, a blank canvas with the overlays' markers and the popup at their points, projected
 * around the controller's centre at its zoom (256 pixels for the world's width at level 0, in dp).
 * A drag moves the centre, a tap goes to the popup, then to the overlays from the last added;
 * the built-in zoom controls are a + and a - in the lower right corner.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	/** how far (dp) from a marker a tap still hits it */
	static final float REACH = 24;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	PopupOverlay popup;
	private boolean zoomControls;
	private float downX, downY;
	private GeoPoint downCentre;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls = on;
		invalidate();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	/** Nothing runs between frames (no tiles, no engine), so there is nothing to resume. */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Only forgets the overlays and the popup, while the SDK's MapView.destroy also releases the
	 * map resources behind the view.
	 */
	public void destroy() {
		overlays.clear();
		popup = null;
	}

	float dp(float dp) {
		return dp * getResources().getDisplayMetrics().density;
	}

	/** pixels to a degree of latitude */
	private float scale() {
		return dp(256) * (float) Math.pow(2, controller.zoom) / 360;
	}

	float metres(float m) {
		return m / 111320f * scale();
	}

	/** the controller's centre, else the first point an overlay has */
	private GeoPoint centre() {
		if (controller.centre != null) {
			return controller.centre;
		}
		for (Overlay o : overlays) {
			GeoPoint p = o.point();
			if (p != null) {
				return p;
			}
		}
		return new GeoPoint(0, 0);
	}

	PointF toPixels(GeoPoint pt) {
		GeoPoint c = centre();
		double cos = Math.cos(Math.toRadians(c.getLatitudeE6() / 1e6));
		return new PointF(getWidth() / 2f + (float) ((pt.getLongitudeE6() - c.getLongitudeE6()) / 1e6 * cos * scale()),
				getHeight() / 2f - (float) ((pt.getLatitudeE6() - c.getLatitudeE6()) / 1e6 * scale()));
	}

	private GeoPoint fromPixels(float x, float y) {
		GeoPoint c = centre();
		double cos = Math.cos(Math.toRadians(c.getLatitudeE6() / 1e6));
		return new GeoPoint((int) (c.getLatitudeE6() - (y - getHeight() / 2f) / scale() * 1e6),
				(int) (c.getLongitudeE6() + (x - getWidth() / 2f) / scale() / cos * 1e6));
	}

	float markerHeight(Drawable marker) {
		return marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : dp(16);
	}

	/** the marker's lower middle (bottom) or its middle on p; a plain circle without a drawable */
	void drawMarker(Canvas canvas, Drawable marker, PointF p, boolean bottom, Paint paint) {
		float h = markerHeight(marker);
		float y = bottom ? p.y - h / 2 : p.y;
		if (marker == null || marker.getIntrinsicWidth() <= 0 || marker.getIntrinsicHeight() <= 0) {
			paint.setColor(0xFFD04040);
			canvas.drawCircle(p.x, y, h / 2, paint);
			return;
		}
		int w = marker.getIntrinsicWidth();
		int left = Math.round(p.x - w / 2f);
		int top = Math.round(y - h / 2);
		marker.setBounds(left, top, left + w, top + (int) h);
		marker.draw(canvas);
	}

	private RectF zoomButton(int i) {
		float size = dp(36), margin = dp(8);
		float right = getWidth() - margin, bottom = getHeight() - margin - (1 - i) * (size + margin);
		return new RectF(right - size, bottom - size, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8EEF4);
		for (Overlay o : overlays) {
			o.draw(canvas, this, paint);
		}
		if (popup != null) {
			popup.draw(canvas, paint);
		}
		if (zoomControls) {
			paint.setTextSize(dp(24));
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < 2; i++) {
				RectF r = zoomButton(i);
				paint.setColor(0xFFFFFFFF);
				canvas.drawRect(r, paint);
				paint.setColor(0xFF333333);
				canvas.drawText(i == 0 ? "+" : "-", r.centerX(), r.centerY() + dp(8), paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float x = e.getX(), y = e.getY();
		// Only one finger's down, move and up are handled here, so there is no pinch or double-tap
		// zoom as the SDK's MapView gives.
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			downCentre = centre();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging || Math.hypot(x - downX, y - downY) > dp(8)) {
				dragging = true;
				controller.centre = downCentre;
				controller.centre = fromPixels(getWidth() / 2f - (x - downX), getHeight() / 2f - (y - downY));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				tap(x, y);
			}
			return true;
		}
		return super.onTouchEvent(e);
	}

	private void tap(float x, float y) {
		for (int i = 0; zoomControls && i < 2; i++) {
			if (zoomButton(i).contains(x, y)) {
				controller.setZoom(controller.zoom + (i == 0 ? 1 : -1));
				return;
			}
		}
		if (!controller.clickEnabled) {
			return;
		}
		RectF r = popup != null ? popup.bounds() : null;
		if (r != null && r.contains(x, y)) {
			popup.listener.onClickedPopup(0);
			return;
		}
		GeoPoint pt = fromPixels(x, y);
		List<Overlay> layers = new ArrayList<Overlay>(overlays);
		for (int i = layers.size() - 1; i >= 0; i--) {
			if (layers.get(i).tap(pt, this)) {
				return;
			}
		}
	}
}
