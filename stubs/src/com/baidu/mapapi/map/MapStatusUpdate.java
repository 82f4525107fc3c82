/*
 * Stand-in for the Baidu map SDK, which no registry serves: a change of the map status, made by
 * MapStatusUpdateFactory and applied by BaiduMap.setMapStatus/animateMapStatus.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;

	/** new centre, or null to keep it */
	private final LatLng target;
	/** new zoom, or NaN to keep it */
	private final float zoom;
	/** a box to fit into the view, or null */
	private final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	/** the status after this update, on a view of width x height pixels */
	MapStatus apply(MapStatus status, int width, int height) {
		LatLng newTarget = target != null ? target : status.target;
		float newZoom = Float.isNaN(zoom) ? status.zoom : zoom;
		if (bounds != null) {
			double west = Projection.x(bounds.southwest.longitude);
			double east = Projection.x(bounds.northeast.longitude);
			double north = Projection.y(bounds.northeast.latitude);
			double south = Projection.y(bounds.southwest.latitude);
			newTarget = new LatLng(Projection.latitude((north + south) / 2),
					Projection.longitude((west + east) / 2));
			double spanX = east - west;
			double spanY = south - north;
			// the box takes up to 80% of the view, so the markers on its edge stay whole
			if (spanX > 0 || spanY > 0) {
				double scale = Math.min(spanX > 0 ? 0.8 * width / (spanX * 256) : Double.MAX_VALUE,
						spanY > 0 ? 0.8 * height / (spanY * 256) : Double.MAX_VALUE);
				newZoom = (float) (Math.log(scale) / Math.log(2));
			}
		}
		return new MapStatus(newTarget, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom)));
	}
}
