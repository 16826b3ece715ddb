// A plain stand-in for the Baidu map SDK (com.baidu.mapapi), so that the map screen runs without it.
package com.baidu.mapapi;

import android.graphics.Canvas;

/** Something drawn over the map that may answer taps. */
public class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Called for a tap on the map; true when this overlay handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
