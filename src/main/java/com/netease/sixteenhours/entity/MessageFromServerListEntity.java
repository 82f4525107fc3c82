/*
 * Holds one server message entry: key ID, message ID, title, phone, push time, and two int flags,
 * Status and IsDelete, each behind a plain getter and setter.
 */
package com.netease.sixteenhours.entity;

public class MessageFromServerListEntity {

	private String KeyID;
	private String MessageID;
	private String Title;
	private String TelePhone;
	private String PushTime;
	/**
	 * Status and IsDelete are raw int codes that default to 0 when never set. Nothing here limits
	 * their values.
	 */
	private int Status;
	private int IsDelete;

	public String getKeyID() {
		return KeyID;
	}

	public void setKeyID(String keyID) {
		KeyID = keyID;
	}

	public String getMessageID() {
		return MessageID;
	}

	public void setMessageID(String messageID) {
		MessageID = messageID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getTelePhone() {
		return TelePhone;
	}

	public void setTelePhone(String telePhone) {
		TelePhone = telePhone;
	}

	public String getPushTime() {
		return PushTime;
	}

	public void setPushTime(String pushTime) {
		PushTime = pushTime;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getIsDelete() {
		return IsDelete;
	}

	public void setIsDelete(int isDelete) {
		IsDelete = isDelete;
	}

}
