/*
 * Carries one chat message and its context: content and type, send time, the other party's
 * identity, voice and picture URLs, group data, location, token, device, order and plate. Almost
 * every value is a string that is stored and returned unchanged. Two booleans track voice download
 * state, and strDevice starts as "android". CallRecord also uses this type to save and restore a
 * chat-contact snapshot.
 */
package com.netease.sixteenhours.entity;

import java.io.Serializable;

/**
 * Implements Serializable, so every field must stay serializable; all are currently strings or
 * booleans.
 */
public class ChatMsgEntity implements Serializable {
	/**
	 * 消息内容
	 */
	private String strContent;

	/**
	 * 消息类型
	 */
	private String type;
	/**
	 * 发送时间
	 */
	private String strTime;

	/**
	 * 对方名字
	 */
	private String strName;

	/**
	 * 对方头像
	 */
	private String strIcon;

	/**
	 * 对方ID
	 */
	private String strId;
	/**
	 * 语音地址
	 */
	private String strVoiceURL;
	/**
	 * 语音长度
	 */
	private String strVoiceTime;

	private String strRoleType;

	private String strHourname;

	/**
	 * Both download flags start false and change only through their setters; nothing here ties
	 * them to strVoiceURL.
	 */
	private boolean isDownload = false;

	private boolean isDownloadRun = false;

	/**
	 * 是否已经读过了
	 */
	private String readVoice = null;

	private String isOwn;

	private String history;

	/**
	 * 未读消息
	 */
	private String unread;

	/**
	 * 设备类型
	 */
	private String strDevice = "android";

	/**
	 * 消息id
	 */
	private String uuid;

	/**
	 * 登录token
	 */
	private String strToken;

	/**
	 * 坐标 纬度
	 */
	private String latitude;

	/**
	 * 坐标 经度
	 */
	private String longitude;

	private String strSendVoiceURL;

	/**
	 * 时间戳
	 */
	private String timestamp;

	private String unreadNum;

	/**
	 * 司机车牌
	 */
	private String CarNo;

	private String OrderID;

	private String callSign;

	/** 聊天方式 **/
	private String msgType;

	// 群ID
	private String strGroupId;

	// 群名称
	private String strGroupName;

	// 图片的地址
	private String strPictureURL;

	public String getStrHourname() {
		return strHourname;
	}

	public void setStrHourname(String strHourname) {
		this.strHourname = strHourname;
	}

	public String getCallSign() {
		return callSign;
	}

	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	public String getStrRoleType() {
		return strRoleType;
	}

	public void setStrRoleType(String strRoleType) {
		this.strRoleType = strRoleType;
	}

	public String getStrContent() {
		return strContent;
	}

	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStrTime() {
		return strTime;
	}

	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	/**
	 * strIcon, strId and strName are persisted by CallRecord together with CarNo, OrderID and the
	 * coordinates. Every other field is lost when a record is saved and reloaded there.
	 */
	public String getStrIcon() {
		return strIcon;
	}

	public void setStrIcon(String strIcon) {
		this.strIcon = strIcon;
	}

	public String getStrId() {
		return strId;
	}

	public void setStrId(String strId) {
		this.strId = strId;
	}

	public String getStrVoiceURL() {
		return strVoiceURL;
	}

	public void setStrVoiceURL(String strVoiceURL) {
		this.strVoiceURL = strVoiceURL;
	}

	public String getStrVoiceTime() {
		return strVoiceTime;
	}

	public void setStrVoiceTime(String strVoiceTime) {
		this.strVoiceTime = strVoiceTime;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public boolean isDownloadRun() {
		return isDownloadRun;
	}

	public void setDownloadRun(boolean isDownloadRun) {
		this.isDownloadRun = isDownloadRun;
	}

	

	public String getIsOwn() {
		return isOwn;
	}

	public void setIsOwn(String isOwn) {
		this.isOwn = isOwn;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Returns "android" unless setStrDevice replaced it, because the field starts with that value.
	 */
	public String getStrDevice() {
		return strDevice;
	}

	

	public void setStrDevice(String strDevice) {
		this.strDevice = strDevice;
	}

	
	
	public String getStrToken() {
		return strToken;
	}

	

	public void setStrToken(String strToken) {
		this.strToken = strToken;
	}

	/**
	 * Latitude and longitude are strings. CallRecord saves them under "Lat" and "Lon" and reads
	 * them back the same way, so no number conversion happens on that path.
	 */
	public String getLatitude() {
		return latitude;
	}

	

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * strSendVoiceURL is kept apart from strVoiceURL, so setting one leaves the other unchanged.
	 */
	public String getStrSendVoiceURL() {
		return strSendVoiceURL;
	}

	public void setStrSendVoiceURL(String strSendVoiceURL) {
		this.strSendVoiceURL = strSendVoiceURL;
	}

	/**
	 * timestamp and strTime are separate fields; setting one does not update the other.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	

	/**
	 * unreadNum and unread are separate strings with no link between them; each must be set on its
	 * own.
	 */
	public String getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(String unreadNum) {
		this.unreadNum = unreadNum;
	}

	/**
	 * CarNo and OrderID use capitalised field names, so their setters assign without this., which
	 * works because the parameter names differ in case.
	 */
	public String getCarNo() {
		return CarNo;
	}

	public void setCarNo(String carNo) {
		CarNo = carNo;
	}

	/**
	 * readVoice starts as null and stays null until set, so callers test for null to see whether
	 * it was ever marked.
	 */
	public String getReadVoice() {
		return readVoice;
	}

	public void setReadVoice(String readVoice) {
		this.readVoice = readVoice;
	}

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	/**
	 * msgType is distinct from type; both are free strings, and neither is checked against the
	 * other.
	 */
	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getStrGroupId() {
		return strGroupId;
	}

	public void setStrGroupId(String strGroupId) {
		this.strGroupId = strGroupId;
	}

	public String getStrGroupName() {
		return strGroupName;
	}

	public void setStrGroupName(String strGroupName) {
		this.strGroupName = strGroupName;
	}

	public String getStrPictureURL() {
		return strPictureURL;
	}

	public void setStrPictureURL(String strPictureURL) {
		this.strPictureURL = strPictureURL;
	}
	

	

	

}
