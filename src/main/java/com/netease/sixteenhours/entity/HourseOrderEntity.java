/*
 * Bundles lists of district, property-type, building-label and total-price values, plus a list of
 * string lists in hourseOrderEntities. The setters store the given list references as they are, so
 * the caller and this object share the same lists.
 */
package com.netease.sixteenhours.entity;

import java.util.List;

public class HourseOrderEntity {

	private List<String> cityList;// 城区
	private List<String> BuildingTypeList;// 物业标签
	private List<BuildingLabels> buildingLabels;//楼盘标签
	private List<String> PriceList;//总价
	/**
	 * Nested list of string lists. Every field starts null until its setter is called.
	 */
	private List<List<String>> hourseOrderEntities;

	public List<String> getPriceList() {
		return PriceList;
	}

	public void setPriceList(List<String> priceList) {
		PriceList = priceList;
	}

	public List<String> getBuildingTypeList() {
		return BuildingTypeList;
	}

	public void setBuildingTypeList(List<String> buildingTypeList) {
		BuildingTypeList = buildingTypeList;
	}

	public List<List<String>> getHourseOrderEntities() {
		return hourseOrderEntities;
	}

	public void setHourseOrderEntities(
			List<List<String>> hourseOrderEntities) {
		this.hourseOrderEntities = hourseOrderEntities;
	}

	public List<String> getCityList() {
		return cityList;
	}

	public void setCityList(List<String> cityList) {
		this.cityList = cityList;
	}

	public List<BuildingLabels> getBuildingLabels() {
		return buildingLabels;
	}

	public void setBuildingLabels(List<BuildingLabels> buildingLabels) {
		this.buildingLabels = buildingLabels;
	}
}
