// A plain stand-in for the Baidu map SDK (com.baidu.mapapi), so that the map screen runs without it.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items drawn as markers. A subclass gives size() and createItem(i), then calls
 * populate(); a tap inside an item's marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the bounds so that the bottom centre of the drawable is at (0, 0). */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 24;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 24;
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads size() and createItem(i) once to build the items. */
	protected final void populate() {
		List<Item> list = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	public void setFocus(Item item) {
		focus = item;
	}

	/** Called when item index is tapped; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Finds the topmost item whose marker holds the tapped pixel and calls onTap(index). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point pt = projection.toPixels(items.get(i).getPoint(), null);
			Rect bounds = defaultMarker.copyBounds();
			bounds.offset(pt.x, pt.y);
			if (bounds.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	/** Draws each item's marker at its pixel, first item at the bottom. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		for (int i = 0; i < items.size(); i++) {
			Point pt = projection.toPixels(items.get(i).getPoint(), null);
			Drawable marker = defaultMarker;
			Rect bounds = marker.copyBounds();
			marker.setBounds(bounds.left + pt.x, bounds.top + pt.y, bounds.right + pt.x, bounds.bottom + pt.y);
			marker.draw(canvas);
			marker.setBounds(bounds);
		}
	}
}
