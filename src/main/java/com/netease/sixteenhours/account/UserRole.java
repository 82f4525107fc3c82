package com.netease.sixteenhours.account;

/**
 * 用户类型
 */
public class UserRole {
	
	/**
	 * 大众群体
	 */
	public static final int ROLE_MASS = 0;
	/**
	 * 司机
	 */
	public static final int ROLE_DRIVER = 1;
	/**
	 * 顾问
	 */
	public static final int ROLE_COUNSELOR = 2;
	/**
	 * 认证商家
	 */
	public static final int ROLE_AUTHENTICATION = 2;

	/**
	 * 服务号
	 */
	public static final int ROLE_SERVICE = 4;
	/**
	 * 中介
	 */
	public static final int ROLE_BROKER = 5;
	/**
	 * 权益模块
	 */
	public static final int ROLE_FOUNDATION_PERMISSION = 6;
	/**
	 * 老板秘书
	 */
	public static final int ROLE_FINANCE = 7;
}
