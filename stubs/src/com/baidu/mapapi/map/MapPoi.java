/*
 * Stand-in for the Baidu map SDK, which no registry serves: a point of interest of the base map.
 * The stand-in map draws none, so no click ever reports one.
 */
package com.baidu.mapapi.map;

public final class MapPoi {

	private MapPoi() {
	}
}
