/*
 * Stand-in for the Baidu map SDK, which no registry serves: a view shown over the map, its bottom
 * centre at a position, moved by yOffset pixels (negative is up). BaiduMap.showInfoWindow adds the
 * view itself to the MapView, so later changes to it show.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;
	final LatLng position;
	final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}
}
