/*
 * Describes one district by its name, fence string, numeric type, coordinate and ID. Setters store
 * each value unchanged.
 */
package com.netease.sixteenhours.entity;

public class AreaEntity {
	
	/**
	 * 区域名称	
	 */
	private String DistrictName;
	
	/**
	 * 围栏
	 */
	private String AreaLine;
	
	/**
	 * 区域类型
	 */
	private int DistrictType;
	
	/**
	 * 经度
	 */
	private double Lon;
	
	/**
	 * 纬度
	 */
	private double Lat;
	
	private String DistrictID;
	
	public String getDistrictName() {
		return DistrictName;
	}

	public void setDistrictName(String districtName) {
		this.DistrictName = districtName;
	}

	public String getAreaLine() {
		return AreaLine;
	}

	public void setAreaLine(String areaLine) {
		this.AreaLine = areaLine;
	}

	public int getDistrictType() {
		return DistrictType;
	}

	public void setDistrictType(int districtType) {
		this.DistrictType = districtType;
	}

	/**
	 * Lon and Lat default to 0.0 when never set, and that is itself a valid coordinate, so an
	 * unset position cannot be told apart from a real one at 0,0.
	 */
	public double getLon() {
		return Lon;
	}

	public void setLon(double lon) {
		this.Lon = lon;
	}

	public double getLat() {
		return Lat;
	}

	public void setLat(double lat) {
		this.Lat = lat;
	}

	public String getDistrictID() {
		return DistrictID;
	}

	public void setDistrictID(String districtID) {
		DistrictID = districtID;
	}

}
