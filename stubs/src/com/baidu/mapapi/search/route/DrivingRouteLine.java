/*
 * Stand-in for the Baidu map SDK, which no registry serves: one driving route. Without road data the
 * stand-in's route goes straight from the start to the terminal.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

public class DrivingRouteLine extends RouteLine {

	DrivingRouteLine(List<LatLng> points) {
		super(points);
	}
}
