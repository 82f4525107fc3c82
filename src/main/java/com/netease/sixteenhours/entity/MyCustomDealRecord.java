/*
 * Serializable record of one deal: building name, commission and deal time, all kept as strings
 * exactly as set. The commission is not parsed into a number, and the deal time has no fixed
 * format here.
 */
package com.netease.sixteenhours.entity;

import java.io.Serializable;

public class MyCustomDealRecord implements Serializable{
	private String BuildingName;
	private String Commission;
	private String DealTime;
	public String getBuildingName() {
		return BuildingName;
	}
	public void setBuildingName(String buildingName) {
		BuildingName = buildingName;
	}
	public String getCommission() {
		return Commission;
	}
	public void setCommission(String commission) {
		Commission = commission;
	}
	public String getDealTime() {
		return DealTime;
	}
	public void setDealTime(String dealTime) {
		DealTime = dealTime;
	}
	
	
}
