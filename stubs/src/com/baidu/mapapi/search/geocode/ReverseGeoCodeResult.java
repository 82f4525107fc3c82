/*
 * Stand-in for the Baidu map SDK, which no registry serves: the answer to a reverse geocode.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	private final LatLng location;
	private final String address;

	ReverseGeoCodeResult(LatLng location, String address) {
		this.location = location;
		this.address = address;
	}

	/** the address text of the point (see GeoCoder) */
	public String getAddress() {
		return address;
	}

	/** the point that was asked about */
	public LatLng getLocation() {
		return location;
	}
}
