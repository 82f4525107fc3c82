/*
 * Stand-in for the Baidu map SDK, which no registry serves: turns points of the map view into
 * coordinates and back, from the map status it was taken at (Web-Mercator, 256-pixel tiles: at zoom
 * z the world is 256 * 2^z pixels wide; the map centre sits in the middle of the view).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private static final double MAX_LATITUDE = 85.05112878;

	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	/** 屏幕坐标转经纬度; the point is in pixels of the map view */
	public LatLng fromScreenLocation(Point point) {
		return fromScreen(point.x, point.y);
	}

	LatLng fromScreen(float x, float y) {
		double size = worldSize(status.zoom);
		double worldX = x(status.target.longitude) * size + (x - width / 2.0);
		double worldY = y(status.target.latitude) * size + (y - height / 2.0);
		return new LatLng(latitude(worldY / size), longitude(worldX / size));
	}

	/**
	 * Package-private and gives a PointF, while the SDK's public method for this is
	 * toScreenLocation, which gives a Point.
	 */
	PointF toScreen(LatLng latLng) {
		double size = worldSize(status.zoom);
		float x = (float) ((x(latLng.longitude) - x(status.target.longitude)) * size + width / 2.0);
		float y = (float) ((y(latLng.latitude) - y(status.target.latitude)) * size + height / 2.0);
		return new PointF(x, y);
	}

	static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	/** longitude to 0..1 from west to east */
	static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	/** latitude to 0..1 from north to south */
	static double y(double latitude) {
		double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}

	static double longitude(double x) {
		return x * 360 - 180;
	}

	static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}
}
