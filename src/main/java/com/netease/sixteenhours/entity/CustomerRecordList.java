/*
 * Flat record that pairs one order with the customer who placed it, the broker who handled it and
 * the building involved, plus the order's status, time and evaluation status. Every field is
 * private and reached only through a plain getter and setter pair with no checks or conversion, so
 * values are stored exactly as a caller passes them.
 */
package com.netease.sixteenhours.entity;

public class CustomerRecordList {
	/**
	 * Fields prefixed General describe the customer side of the order. All are strings left null
	 * until set.
	 */
	private String OrderID;
	private String GeneralUserPhone;
	private String GeneralRealName;
	private String GeneralRemarkName;
	private String GeneralHeadUrl;
	
	/**
	 * Broker-side counterparts of the General fields: phone, real name and head image URL.
	 */
	private String BrokerPhone;
	private String BrokerRealName;
	private String BrokerHeadUrl;
	
	private String BuildingID;
	private String BuildingName;
	/**
	 * Status code kept as a raw int. Nothing here restricts its range, and it reads 0 if never
	 * set.
	 */
	private int OrderStatus;
	/**
	 * Time kept as an unparsed string, so its format is whatever the caller supplied.
	 */
	private String OrderTime;
	
	private int EvaluateStatus;
	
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
	public int getOrderStatus() {
		return OrderStatus;
	}
	public void setOrderStatus(int orderStatus) {
		OrderStatus = orderStatus;
	}
	public String getOrderTime() {
		return OrderTime;
	}
	public void setOrderTime(String orderTime) {
		OrderTime = orderTime;
	}
	public int getEvaluateStatus() {
		return EvaluateStatus;
	}
	public void setEvaluateStatus(int evaluateStatus) {
		EvaluateStatus = evaluateStatus;
	}
}
