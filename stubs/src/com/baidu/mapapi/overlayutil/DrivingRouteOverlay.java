/*
 * Stand-in for the overlay helpers that come with the Baidu map SDK, which no registry serves: shows
 * a driving route as a line with a start and a terminal marker. The marker pictures are asked of
 * getStartMarker/getTerminalMarker each time the route is put on the map; null (the default) draws
 * the map's default dot.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {

	private static final int ROUTE_COLOR = 0xCC3A7BD5;

	private DrivingRouteLine mRouteLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	/** 设置路线数据 */
	public void setData(DrivingRouteLine routeLine) {
		mRouteLine = routeLine;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		if (mRouteLine == null) {
			return null;
		}
		List<LatLng> points = mRouteLine.getPoints();
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		options.add(new PolylineOptions().points(points).color(ROUTE_COLOR).width(10));
		options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()).zIndex(10));
		options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()).zIndex(10));
		return options;
	}

	/** 起点图标 */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** 终点图标 */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	/** the route's markers carry nothing to show: the tap is left to others */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
