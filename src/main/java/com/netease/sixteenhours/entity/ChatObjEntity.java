/*
 * Describes one chat partner or group: a destination type, a group flag and key, a visibility
 * state, and the partner's role, phone, name, call sign, order, avatar, unread count, plate, house
 * and coordinates. Every value except the group flag is a String that setters store unchanged.
 * Each starts as null.
 */
package com.netease.sixteenhours.entity;

public class ChatObjEntity {
	
	private String destinationtype;      //聊天对象类型
	private String groupKeyId;           //群组编号
	/**
	 * isGroup defaults to false. groupKeyId is neither cleared nor checked when the flag changes,
	 * so the two can disagree.
	 */
	private boolean isGroup;               //是否群聊

	/**
	 * Named isGroup and setGroup in the JavaBean boolean style, so the bean property name is
	 * "group".
	 */
	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getShowstate() {
		return showstate;
	}

	public void setShowstate(String showstate) {
		this.showstate = showstate;
	}

	/**
	 * showstate is declared after its accessors; field order has no effect on behaviour.
	 */
	private String showstate;          //聊天对象是否显示
	private String  houseid;
	private String  roletype;            //角色类型
	private String  telephone ;
	private String  realname;         //对方真实姓名
	private String  callsign;         //司机呼号
	private String  orderid;            //订单号
	private String  headurl;          //头像         
	private String  unread;           //未读         
	private String  carnumber;       //车牌号       
	
	private String  housename;
	
	private String  lon;
	private String  lat;
	
	public String getHousename() {
		return housename;
	}

	public void setHousename(String housename) {
		this.housename = housename;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getDestinationtype() {
		return destinationtype;
	}

	public void setDestinationtype(String destinationtype) {
		this.destinationtype = destinationtype;
	}

	public String getHouseid() {
		return houseid;
	}

	public void setHouseid(String houseid) {
		this.houseid = houseid;
	}

	public String getRoletype() {
		return roletype;
	}

	public void setRoletype(String roletype) {
		this.roletype = roletype;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getCallsign() {
		return callsign;
	}

	public void setCallsign(String callsign) {
		this.callsign = callsign;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	/**
	 * The unread count is text, so callers parse it before comparing or adding.
	 */
	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

	public String getCarnumber() {
		return carnumber;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	

	public String getGroupKeyId() {
		return groupKeyId;
	}

	public void setGroupKeyId(String groupKeyId) {
		this.groupKeyId = groupKeyId;
	}
	
	
}
