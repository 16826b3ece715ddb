// A plain stand-in for the Baidu map SDK (com.baidu.mapapi), so that the map screen runs without it.
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Converts between positions and the map view's pixels: a linear mapping around the map centre,
 * 256 * 2^zoom pixels for 360 degrees, north up.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Pixels per microdegree at the current zoom. */
	private double scale() {
		return 256.0 * (1 << mapView.getZoomLevel()) / 360E6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mapView.getMapCenter();
		double s = scale();
		out.x = mapView.getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - c.getLongitudeE6()) * s);
		out.y = mapView.getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - c.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		double s = scale();
		int lon = c.getLongitudeE6() + (int) Math.round((x - mapView.getWidth() / 2) / s);
		int lat = c.getLatitudeE6() - (int) Math.round((y - mapView.getHeight() / 2) / s);
		return new GeoPoint(lat, lon);
	}
}
