/*
 * Stand-in for the Baidu map SDK, which no registry serves: the smallest latitude/longitude box
 * around some points (the overlay helpers fit the map to it).
 */
package com.baidu.mapapi.model;

public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static class Builder {

		private double south = Double.NaN;
		private double west;
		private double north;
		private double east;

		public Builder include(LatLng point) {
			if (Double.isNaN(south)) {
				south = north = point.latitude;
				west = east = point.longitude;
			} else {
				south = Math.min(south, point.latitude);
				north = Math.max(north, point.latitude);
				west = Math.min(west, point.longitude);
				east = Math.max(east, point.longitude);
			}
			return this;
		}

		/** null when no point was included */
		public LatLngBounds build() {
			if (Double.isNaN(south)) {
				return null;
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
