/*
 * Stand-in for the Baidu map SDK, which no registry serves: the description of a line through some
 * points (the route overlay draws a route with it).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

	private List<LatLng> points = new ArrayList<LatLng>();
	private int color = 0xFF000000;
	private int width = 5;

	/**
	 * Fewer than two points are kept here and then simply not drawn, while the SDK's
	 * PolylineOptions.points throws IllegalArgumentException for them.
	 */
	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	/** ARGB */
	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** pixels */
	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	@Override
	Overlay newOverlay() {
		Polyline polyline = new Polyline();
		polyline.points = points;
		polyline.color = color;
		polyline.width = width;
		return polyline;
	}
}
