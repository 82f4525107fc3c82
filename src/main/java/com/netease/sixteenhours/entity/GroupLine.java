/*
 * Holds one group's display name, jid, key ID and short name as plain strings, each reached
 * through an unchecked getter and setter.
 */
package com.netease.sixteenhours.entity;

/**
 * 圈子信息
 */
public class GroupLine {
	private String groupLineName;// 圈子昵称
	private String groupLineJid;// 圈子jid
	
	/**
	 * KeyID and ShortName are set independently of the jid, and nothing here ties them together.
	 */
	private String KeyID;
	
	private String ShortName;

	public String getGroupLineName() {
		return groupLineName;
	}

	public void setGroupLineName(String groupLineName) {
		this.groupLineName = groupLineName;
	}

	public String getGroupLineJid() {
		return groupLineJid;
	}

	public void setGroupLineJid(String groupLineJid) {
		this.groupLineJid = groupLineJid;
	}

	public String getKeyID() {
		return KeyID;
	}

	public void setKeyID(String keyID) {
		KeyID = keyID;
	}

	public String getShortName() {
		return ShortName;
	}

	public void setShortName(String shortName) {
		ShortName = shortName;
	}

	

}
