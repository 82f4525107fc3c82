/*
 * Stand-in for the Baidu map SDK, which no registry serves: a route, the points it passes from its
 * start to its terminal.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteLine {

	private final List<LatLng> points;

	protected RouteLine(List<LatLng> points) {
		this.points = points;
	}

	/** start first, terminal last */
	public List<LatLng> getPoints() {
		return points;
	}
}
