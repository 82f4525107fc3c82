/*
 * Holds one order between a seeker (寻客) and a broker for a building. It keeps contact details and
 * avatars for both sides, the order time, and integer order and evaluation status codes. It also
 * carries a sort letter and an unread-message count as extra per-order data. Every getter and
 * setter reads or writes its field directly, with no validation.
 */
package com.netease.sixteenhours.entity;

public class BrokerOrder {

	/**
	 * 订单编号
	 */
	private String OrderID;
	/**
	 * 寻客手机号
	 */
	private  String GeneralUserPhone ;
	
	/**
	 * 寻客姓名
	 */
	private  String GeneralRealName ;
	
	/**
	 * 寻客备注名
	 */
	private String  GeneralRemarkName ;
	
	/**
	 * 寻客头像地址
	 */
	private  String GeneralHeadUrl ;
	
	/**
	 * 经纪人手机号
	 */
	private  String BrokerPhone ;	
	
	
	/**
	 * 经纪人真实姓名
	 */
	private  String BrokerRealName ;
	
	/**
	 * 经纪人头像地址
	 */
	private  String BrokerHeadUrl ;
	
	/**
	 * 楼盘编号
	 */
	private  String BuildingID ;
	
	/**
	 * 楼盘名称
	 */
	private  String BuildingName ;
	
	/**
	 * 下单时间
	 */
	private  String OrderTime ;
	
	/**
	 * 订单状态
	 */
	private  int OrderStatus ;
	
	/**
	 * 评价状态
	 */
	private int EvaluateStatus ;
	
	/**
	 * 字母
	 */
	private String sortLetters;
	
	/**
	 * 未读消息
	 */
	private String UnreadMessageNum="0";
	
	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	public String getGeneralUserPhone() {
		return GeneralUserPhone;
	}

	public void setGeneralUserPhone(String generalUserPhone) {
		GeneralUserPhone = generalUserPhone;
	}

	public String getGeneralRealName() {
		return GeneralRealName;
	}

	public void setGeneralRealName(String generalRealName) {
		GeneralRealName = generalRealName;
	}

	/**
	 * The remark name is separate from the real name, so both can be kept; neither falls back to
	 * the other here.
	 */
	public String getGeneralRemarkName() {
		return GeneralRemarkName;
	}

	public void setGeneralRemarkName(String generalRemarkName) {
		GeneralRemarkName = generalRemarkName;
	}

	public String getGeneralHeadUrl() {
		return GeneralHeadUrl;
	}

	public void setGeneralHeadUrl(String generalHeadUrl) {
		GeneralHeadUrl = generalHeadUrl;
	}

	public String getBrokerPhone() {
		return BrokerPhone;
	}

	public void setBrokerPhone(String brokerPhone) {
		BrokerPhone = brokerPhone;
	}

	public String getBrokerRealName() {
		return BrokerRealName;
	}

	public void setBrokerRealName(String brokerRealName) {
		BrokerRealName = brokerRealName;
	}

	public String getBrokerHeadUrl() {
		return BrokerHeadUrl;
	}

	public void setBrokerHeadUrl(String brokerHeadUrl) {
		BrokerHeadUrl = brokerHeadUrl;
	}

	public String getBuildingID() {
		return BuildingID;
	}

	public void setBuildingID(String buildingID) {
		BuildingID = buildingID;
	}

	public String getBuildingName() {
		return BuildingName;
	}

	public void setBuildingName(String buildingName) {
		BuildingName = buildingName;
	}

	public String getOrderTime() {
		return OrderTime;
	}

	public void setOrderTime(String orderTime) {
		OrderTime = orderTime;
	}

	/**
	 * OrderStatus and EvaluateStatus are ints that are 0 until set. The meaning of each code is
	 * not defined in this class.
	 */
	public int getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		OrderStatus = orderStatus;
	}

	public int getEvaluateStatus() {
		return EvaluateStatus;
	}

	public void setEvaluateStatus(int evaluateStatus) {
		EvaluateStatus = evaluateStatus;
	}

	/**
	 * sortLetters has no default and stays null until set, unlike the unread count.
	 */
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Returns "0" for a new object because the field starts as that string. The count is text, so
	 * callers parse it before comparing or adding. A setter call with null replaces the default.
	 */
	public String getUnreadMessageNum() {
		return UnreadMessageNum;
	}

	public void setUnreadMessageNum(String unreadMessageNum) {
		UnreadMessageNum = unreadMessageNum;
	}

	

}
