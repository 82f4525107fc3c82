/*
 * Describes one house type of a building as strings: building ID, name, room style, area, picture
 * URL, room count and sort letters. Two extra fields, roomNumBer and showRoomStyle, start at -1
 * and false and are set separately. It implements Serializable, so an instance can be written out
 * as a whole.
 */
package com.netease.sixteenhours.entity;

import java.io.Serializable;

public class HouseStyleInfo implements Serializable {

	private String BuildingID;
	private String HouseTypeName;
	private String RoomStyle;
	private String Area;
	private String PicURL;
	/**
	 * RoomNum is the string form kept alongside the int roomNumBer. The two are set independently,
	 * and nothing keeps them in step.
	 */
	private String RoomNum;
	
	/**
	 * SortLetters is stored as given; nothing here derives it from the name.
	 */
	private String SortLetters;
	/** 室的数量  */
	private int roomNumBer=-1;
	/**  是否显示户型*/
	private boolean showRoomStyle=false;

	public String getBuildingID() {
		return BuildingID;
	}

	public void setBuildingID(String buildingID) {
		BuildingID = buildingID;
	}

	public String getHouseTypeName() {
		return HouseTypeName;
	}

	public void setHouseTypeName(String houseTypeName) {
		HouseTypeName = houseTypeName;
	}

	public String getRoomStyle() {
		return RoomStyle;
	}

	public void setRoomStyle(String roomStyle) {
		RoomStyle = roomStyle;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	public String getPicURL() {
		return PicURL;
	}

	public void setPicURL(String picURL) {
		PicURL = picURL;
	}

	public String getRoomNum() {
		return RoomNum;
	}

	public void setRoomNum(String roomNum) {
		RoomNum = roomNum;
	}

	public String getSortLetters() {
		return SortLetters;
	}


	public void setSortLetters(String sortLetters) {
		SortLetters = sortLetters;
	}

	public boolean isShowRoomStyle() {
		return showRoomStyle;
	}

	public int getRoomNumBer() {
		return roomNumBer;
	}

	public void setRoomNumBer(int roomNumBer) {
		this.roomNumBer = roomNumBer;
	}

	public void setShowRoomStyle(boolean showRoomStyle) {
		this.showRoomStyle = showRoomStyle;
	}
	
	

}
