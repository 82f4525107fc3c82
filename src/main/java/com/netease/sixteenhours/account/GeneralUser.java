/*
 * Holds one general user's profile, token, type and bank account details as plain fields, with no
 * checks on what is set. The profile and token fields have setters only, while middleman and the
 * four bank fields can also be read back. A field that is never set stays null, or false and 0 for
 * middleman and userType.
 */
package com.netease.sixteenhours.account;

/**
 * 普通用户。getLoginInfo fills it from the "loginInfo" preferences; the bank fields are set
 * later from the account reply (MyAccountActivity).
 */
public class GeneralUser {
	private String appType;
	private String city;
	private String deviceToken;
	private String email;
	private String headUrl;
	private String realName;
	private String telePhone;
	private String userID;
	private String userName;
	private String userPassword;
	private String token;
	private int userType;
	/**
	 * Stays false until set, so a user whose login info lacks it reads as not a free broker
	 * through isMiddleman.
	 */
	private boolean middleman; // 是否是自由经纪人
	private String boundBank; // 绑定的银行
	private String bankCardNo; // 银行卡号
	private String cardholder; // 持卡人
	/**
	 * Kept as a string, so the balance is stored exactly as received and is never parsed as a
	 * number here.
	 */
	private String accountBalance; // 账户余额

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setTelePhone(String telePhone) {
		this.telePhone = telePhone;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public boolean isMiddleman() {
		return middleman;
	}

	public void setMiddleman(boolean middleman) {
		this.middleman = middleman;
	}

	public String getBoundBank() {
		return boundBank;
	}

	public void setBoundBank(String boundBank) {
		this.boundBank = boundBank;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public String getCardholder() {
		return cardholder;
	}

	public void setCardholder(String cardholder) {
		this.cardholder = cardholder;
	}

	public String getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(String accountBalance) {
		this.accountBalance = accountBalance;
	}
}
