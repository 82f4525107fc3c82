/*
 * Holds the name and id of the building a broker is stationed at, as plain fields with getters and
 * setters; both stay null until set.
 */
package com.netease.sixteenhours.account;

/**
 * 中介(置业顾问)。The "Buiding" spelling follows the "BuidingName" key of the login info.
 */
public class BrokerUser {
	private String buidingName; // 驻守楼盘名称
	private String buildingID; // 驻守楼盘id

	public String getBuidingName() {
		return buidingName;
	}

	public void setBuidingName(String buidingName) {
		this.buidingName = buidingName;
	}

	public String getBuildingID() {
		return buildingID;
	}

	public void setBuildingID(String buildingID) {
		this.buildingID = buildingID;
	}
}
