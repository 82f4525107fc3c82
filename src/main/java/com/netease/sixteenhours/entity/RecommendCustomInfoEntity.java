/*
 * Holds one recommended customer's remarks, key ID, phone, real name, add time and int status, and
 * can carry a list of further entries of the same type. It is Serializable, so writing it out also
 * writes the nested list and every entry in it.
 */
package com.netease.sixteenhours.entity;

import java.io.Serializable;
import java.util.List;

public class RecommendCustomInfoEntity implements Serializable {

	private String Remarks;
	private String KeyID;
	private String UserTelePhone;
	private String RealName;
	private String AddTime;
	private int Status;
	
	/**
	 * Package-private rather than private, so classes in the same package can reach list directly
	 * without calling getList.
	 */
	List<RecommendCustomInfoEntity> list = null;

	public String getRemarks() {
		return Remarks;
	}

	public void setRemarks(String remarks) {
		Remarks = remarks;
	}

	public String getKeyID() {
		return KeyID;
	}

	public void setKeyID(String keyID) {
		KeyID = keyID;
	}

	public String getUserTelePhone() {
		return UserTelePhone;
	}

	public void setUserTelePhone(String userTelePhone) {
		UserTelePhone = userTelePhone;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public List<RecommendCustomInfoEntity> getList() {
		return list;
	}

	public void setList(List<RecommendCustomInfoEntity> list) {
		this.list = list;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}
}
