/*
 * Holds one chat message tied to a driver: content, the driver's name, plate and phone, a voice
 * clip URL and length, a user ID and avatar, a message type and a driver flag. Every field is a
 * String, including the voice length and the flag, so callers compare or parse the text. No value
 * is validated or defaulted, and all start as null.
 */
package com.netease.sixteenhours.entity;

import java.io.Serializable;

public class ChatDriverEntity implements Serializable{
	
	private String userContent;//消息内容
	
	private String userName;//司机姓名
	
	private String userCarNumber;//司机车牌
	
	private String userPhone;//手机号码
	
	private String userVoiceURL;//语音路径
	
	private String userVoiceTime;//语音长度
	
	private String userID;//用户id
	
	private String userImg;//用户头像
	
	private String userMsgType;//消息类型
	
	private String isDriver;
	

	
	
	public String getUserContent() {
		return userContent;
	}

	public void setUserContent(String userContent) {
		this.userContent = userContent;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserCarNumber() {
		return userCarNumber;
	}

	public void setUserCarNumber(String userCarNumber) {
		this.userCarNumber = userCarNumber;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserVoiceURL() {
		return userVoiceURL;
	}

	public void setUserVoiceURL(String userVoiceURL) {
		this.userVoiceURL = userVoiceURL;
	}

	public String getUserVoiceTime() {
		return userVoiceTime;
	}

	public void setUserVoiceTime(String userVoiceTime) {
		this.userVoiceTime = userVoiceTime;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getUserMsgType() {
		return userMsgType;
	}

	public void setUserMsgType(String userMsgType) {
		this.userMsgType = userMsgType;
	}

	/**
	 * isDriver is text rather than a boolean; it stays null until set, and the accepted values are
	 * not fixed here.
	 */
	public String getIsDriver() {
		return isDriver;
	}

	public void setIsDriver(String isDriver) {
		this.isDriver = isDriver;
	}

	

}
