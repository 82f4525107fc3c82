/*
 * Pairs a label key with its display name, both plain strings that are set and read directly.
 */
package com.netease.sixteenhours.entity;

public class BuildingLabels {

	private String KeyID;
	private String LabelName;
	public String getKeyID() {
		return KeyID;
	}
	public void setKeyID(String keyID) {
		KeyID = keyID;
	}
	public String getLabelName() {
		return LabelName;
	}
	public void setLabelName(String labelName) {
		LabelName = labelName;
	}
	
}
