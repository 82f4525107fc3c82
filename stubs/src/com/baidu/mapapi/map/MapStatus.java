/*
 * Stand-in for the Baidu map SDK, which no registry serves: where the map looks, its centre and its
 * zoom level (at zoom z the world is 256 * 2^z pixels wide, Web-Mercator).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	/** 地图中心点 */
	public final LatLng target;
	/** 缩放级别 */
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
