/*
 * Stand-in for the Baidu location SDK, which no registry serves: one position fix as LocationClient
 * reports it (see LocationClient for where the position comes from).
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String city;
	private final String addrStr;

	BDLocation(double latitude, double longitude, float radius, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.city = city;
		this.addrStr = addrStr;
	}

	/** 纬度; Double.MIN_VALUE when there is no fix */
	public double getLatitude() {
		return latitude;
	}

	/** 经度; Double.MIN_VALUE when there is no fix */
	public double getLongitude() {
		return longitude;
	}

	/** accuracy radius in metres */
	public float getRadius() {
		return radius;
	}

	/** city name, e.g. 杭州市; null when unknown */
	public String getCity() {
		return city;
	}

	/** address text; null when unknown */
	public String getAddrStr() {
		return addrStr;
	}
}
