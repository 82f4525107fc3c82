/*
 * Holds one member of a chat group as plain fields. Image, name and online state can be read back.
 * Phone and type have only setters, so this class lets them be written but never read.
 */
package com.netease.sixteenhours.entity;

/**
 * 群组成员
 */
public class GroupMemberList {
	private String memberImage; // 成员头像图片地址(相对路径)
	private String memberName; // 成员姓名
	private int memberOnline; // 成员是否在线, 1 在线
	private String memberPhone; // 成员手机号
	private int memberType; // 成员类型

	public String getMemberImage() {
		return memberImage;
	}

	public void setMemberImage(String memberImage) {
		this.memberImage = memberImage;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public int getMemberOnline() {
		return memberOnline;
	}

	public void setMemberOnline(int memberOnline) {
		this.memberOnline = memberOnline;
	}

	public void setMemberPhone(String memberPhone) {
		this.memberPhone = memberPhone;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}
}
