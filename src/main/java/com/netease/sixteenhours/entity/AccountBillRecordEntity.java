/*
 * Holds one account bill record as plain string fields: a serial number, the amount, the trade
 * type, the withdrawal status, the operator's remark, the related building and the application
 * time. Each getter and setter reads or writes its field directly, with no checks or conversion.
 * The class is Serializable, so a whole record can be passed or stored in one piece.
 */
package com.netease.sixteenhours.entity;

import java.io.Serializable;

public class AccountBillRecordEntity implements Serializable {
	/**
	 * Changing this value makes records serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
  
	/**
	 * 流水号
	 */
	private String KeyID;
	
	/**
	 * 金额
	 */
	private String BillMoney;
	
	/**
	 * 交易类型
	 */
	private String TradeType;
	
	/**
	 * 提现状态
	 */
	private String BillStatus;
	/**
	 * 提现操作人备注
	 */
	private String AuditRemark;
	
	/**
	 * 楼盘编号
	 */
	private String BuildingID;
	
	/**
	 * 楼盘名称
	 */
	private String BuildingName;
	
	/**
	 * 申请时间
	 */
	private String AddTime;

	public String getKeyID() {
		return KeyID;
	}

	public void setKeyID(String keyID) {
		KeyID = keyID;
	}

	/**
	 * The amount is kept as text, so callers must parse it before doing any arithmetic.
	 */
	public String getBillMoney() {
		return BillMoney;
	}

	public void setBillMoney(String billMoney) {
		BillMoney = billMoney;
	}

	public String getTradeType() {
		return TradeType;
	}

	public void setTradeType(String tradeType) {
		TradeType = tradeType;
	}

	public String getBillStatus() {
		return BillStatus;
	}

	public void setBillStatus(String billStatus) {
		BillStatus = billStatus;
	}

	public String getAuditRemark() {
		return AuditRemark;
	}

	public void setAuditRemark(String auditRemark) {
		AuditRemark = auditRemark;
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

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	
}
