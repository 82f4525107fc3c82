/*
 * Stand-in for the Baidu map SDK, which no registry serves: the map's own controls; the stand-in
 * map has a compass, drawn by MapView where it is placed.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

public final class UiSettings {

	private final MapView mapView;
	boolean compassEnabled = false;
	/** centre of the compass in view pixels */
	Point compassPosition = new Point(40, 40);

	UiSettings(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
		mapView.invalidate();
	}

	public void setCompassPosition(Point point) {
		compassPosition = new Point(point);
		mapView.invalidate();
	}
}
