/*
 * Stand-in for the Baidu map SDK, which no registry serves: the description of a marker.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;
	private boolean perspective = true;
	/** which point of the icon sits on the position: 0..1 from the left and from the top */
	private float anchorX = 0.5f;
	private float anchorY = 1f;
	private float rotate;
	private int zIndex;
	private String title;
	private Bundle extraInfo;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** null draws the default dot */
	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** 近大远小; the stand-in map is flat, so it only keeps the value */
	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions anchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		return this;
	}

	/** degrees, counter-clockwise */
	public MarkerOptions rotate(float rotate) {
		this.rotate = rotate;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay newOverlay() {
		Marker marker = new Marker();
		marker.position = position;
		marker.icon = icon;
		marker.perspective = perspective;
		marker.anchorX = anchorX;
		marker.anchorY = anchorY;
		marker.rotate = rotate;
		marker.zIndex = zIndex;
		marker.title = title;
		marker.extraInfo = extraInfo;
		return marker;
	}
}
