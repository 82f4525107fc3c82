/*
 * Holds a driver's plate number and line, each with a getter and a setter, and a building id that
 * can be set but has no getter here.
 */
package com.netease.sixteenhours.account;

/**
 * 专车司机
 */
public class DriveUser {
	private String carNo; // 车牌号
	private String areaLine; // 所属线路
	private String buildingID;

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getAreaLine() {
		return areaLine;
	}

	public void setAreaLine(String areaLine) {
		this.areaLine = areaLine;
	}

	public void setBuildingID(String buildingID) {
		this.buildingID = buildingID;
	}
}
