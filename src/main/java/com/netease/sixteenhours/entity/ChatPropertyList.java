/*
 * Holds one building listing for chat: name, address, district, business area, coordinates,
 * average price, image, privilege info and an ID. Every field is a String with a plain getter and
 * setter, so coordinates and price stay as text until a caller parses them. Each field is null
 * until set.
 */
package com.netease.sixteenhours.entity;

public class ChatPropertyList {

	// 楼盘名称
	private String chatPropertyName;
	
	// 楼盘地址
	private String chatPropertyAddr;
	
	// 所在区域
	private String chatPropertyDistrict;
	
	// 所在商圈
	private String chatPropertyAreaLine;
	
	// 经度
	private String chatPropertyLon;
	
	// 纬度
	private String chatPropertyLat;
	
	// 均价
	private String chatPropertyAvgPrice;
	
	private String chatPropertyImage;
	
	// 特权信息
	private String chatPropertyPrivilegeInfo;
	
	// ID
    private String chatPropertyId;

    
	public String getChatPropertyName() {
		return chatPropertyName;
	}

	public void setChatPropertyName(String chatPropertyName) {
		this.chatPropertyName = chatPropertyName;
	}

	public String getChatPropertyAddr() {
		return chatPropertyAddr;
	}

	public void setChatPropertyAddr(String chatPropertyAddr) {
		this.chatPropertyAddr = chatPropertyAddr;
	}

	public String getChatPropertyDistrict() {
		return chatPropertyDistrict;
	}

	public void setChatPropertyDistrict(String chatPropertyDistrict) {
		this.chatPropertyDistrict = chatPropertyDistrict;
	}

	public String getChatPropertyAreaLine() {
		return chatPropertyAreaLine;
	}

	public void setChatPropertyAreaLine(String chatPropertyAreaLine) {
		this.chatPropertyAreaLine = chatPropertyAreaLine;
	}

	/**
	 * Longitude and latitude are separate strings; nothing keeps them both set or both null.
	 */
	public String getChatPropertyLon() {
		return chatPropertyLon;
	}

	public void setChatPropertyLon(String chatPropertyLon) {
		this.chatPropertyLon = chatPropertyLon;
	}

	public String getChatPropertyLat() {
		return chatPropertyLat;
	}

	public void setChatPropertyLat(String chatPropertyLat) {
		this.chatPropertyLat = chatPropertyLat;
	}

	/**
	 * The average price is text, so its formatting and units are whatever was set, not decided by
	 * this class.
	 */
	public String getChatPropertyAvgPrice() {
		return chatPropertyAvgPrice;
	}

	public void setChatPropertyAvgPrice(String chatPropertyAvgPrice) {
		this.chatPropertyAvgPrice = chatPropertyAvgPrice;
	}

	public String getChatPropertyPrivilegeInfo() {
		return chatPropertyPrivilegeInfo;
	}

	public void setChatPropertyPrivilegeInfo(String chatPropertyPrivilegeInfo) {
		this.chatPropertyPrivilegeInfo = chatPropertyPrivilegeInfo;
	}

	/**
	 * chatPropertyId is the only identifier here. Nothing in the class uses it for equals or
	 * hashCode, so two objects with the same ID still compare as different objects.
	 */
	public String getChatPropertyId() {
		return chatPropertyId;
	}

	public void setChatPropertyId(String chatPropertyId) {
		this.chatPropertyId = chatPropertyId;
	}

	public String getChatPropertyImage() {
		return chatPropertyImage;
	}

	public void setChatPropertyImage(String chatPropertyImage) {
		this.chatPropertyImage = chatPropertyImage;
	}

	
	
}
