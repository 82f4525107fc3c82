/*
 * Stand-in for the Baidu map SDK, which no registry serves: the position that the my-location layer
 * shows (BaiduMap.setMyLocationData; drawn only while setMyLocationEnabled(true)).
 */
package com.baidu.mapapi.map;

public final class MyLocationData {

	/**
	 * Package-private in this stub, while the SDK's MyLocationData has these fields public.
	 */
	final double latitude;
	final double longitude;
	/** metres */
	final float accuracy;
	/** degrees */
	final float direction;

	private MyLocationData(Builder builder) {
		latitude = builder.latitude;
		longitude = builder.longitude;
		accuracy = builder.accuracy;
		direction = builder.direction;
	}

	public static class Builder {

		private double latitude;
		private double longitude;
		private float accuracy;
		private float direction;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
