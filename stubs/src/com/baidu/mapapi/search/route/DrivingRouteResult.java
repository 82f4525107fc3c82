/*
 * Stand-in for the Baidu map SDK, which no registry serves: the answer to a driving route search.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {

	private final List<DrivingRouteLine> routeLines;

	DrivingRouteResult(List<DrivingRouteLine> routeLines) {
		this.routeLines = routeLines;
	}

	/** the routes found, null when none was */
	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}
}
