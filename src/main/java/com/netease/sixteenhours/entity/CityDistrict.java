/*
 * Holds one district's name, area line, type, coordinates and destination ID, and can carry a list
 * of child districts. getInstance lazily creates a shared instance; onDes tears it down, so the
 * next getInstance call builds a fresh, empty one.
 */
package com.netease.sixteenhours.entity;

import java.util.List;

public class CityDistrict {
	private String DistrictName;
	private String AreaLine;
	private String DistrictType;
	private String Lon;
	private String Lat;
	/**
	 * Shared instance, null until the first getInstance call and again after onDes.
	 */
	private static CityDistrict cityDistrict = null;
	private List<CityDistrict> list = null;
	private int DestinationID;

	public static CityDistrict getInstance() {
		if (cityDistrict == null) {
			cityDistrict = new CityDistrict();
		}
		return cityDistrict;
	}
	
	public void onDes(){
		// clear() empties the very list object passed to setList, so any caller still holding that
		// list sees it emptied too.
		if(list!=null){
			list.clear();
			list=null;
		}
		cityDistrict = null;
	}

	public String getDistrictName() {
		return DistrictName;
	}

	public void setDistrictName(String districtName) {
		DistrictName = districtName;
	}

	public String getAreaLine() {
		return AreaLine;
	}

	public void setAreaLine(String areaLine) {
		AreaLine = areaLine;
	}

	public String getDistrictType() {
		return DistrictType;
	}

	public void setDistrictType(String districtType) {
		DistrictType = districtType;
	}

	public String getLon() {
		return Lon;
	}

	public void setLon(String lon) {
		Lon = lon;
	}

	public String getLat() {
		return Lat;
	}

	public void setLat(String lat) {
		Lat = lat;
	}

	public List<CityDistrict> getList() {
		return list;
	}

	public void setList(List<CityDistrict> list) {
		this.list = list;
	}

	public int getDestinationID() {
		return DestinationID;
	}

	public void setDestinationID(int destinationID) {
		DestinationID = destinationID;
	}
}
