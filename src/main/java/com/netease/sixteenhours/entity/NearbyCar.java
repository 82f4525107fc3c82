/*
 * Carries one nearby driver's details and position as parsed from the server's driver location
 * data. The fields keep the server's capitalized key names, and each setter takes a lower-case
 * parameter but assigns the capitalized field. Latitude and longitude are doubles, while distance
 * and address stay text exactly as sent.
 */
package com.netease.sixteenhours.entity;

/**
 * 周围的车辆。Filled by fastjson from data.DriverLocations, so the properties carry the server's
 * key names and every one needs a setter.
 */
public class NearbyCar {
	private String TelePhone; // 司机电话
	private String RealName; // 司机姓名
	private String AreaLine; // 所属线路
	/**
	 * Stored as the server's text rather than a number, so nothing here parses it or does
	 * arithmetic on it.
	 */
	private String Distance; // 距离
	private String Address; // 当前位置
	private double Lat; // 纬度
	private double Lon; // 经度

	public String getTelePhone() {
		return TelePhone;
	}

	public void setTelePhone(String telePhone) {
		TelePhone = telePhone;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getAreaLine() {
		return AreaLine;
	}

	public void setAreaLine(String areaLine) {
		AreaLine = areaLine;
	}

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public double getLat() {
		return Lat;
	}

	public void setLat(double lat) {
		Lat = lat;
	}

	public double getLon() {
		return Lon;
	}

	public void setLon(double lon) {
		Lon = lon;
	}
}
