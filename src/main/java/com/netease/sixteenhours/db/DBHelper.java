/*
 * Creates the app's SQLite schema on first open. On a version change it drops every table and
 * builds it again, so all stored messages, contacts, call records, destinations and ads are lost
 * when DB_VERSION rises. Table names come from DBManage constants, so both classes must use the
 * same names.
 */
package com.netease.sixteenhours.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建与升级。One helper is shared by every DBManage and by the call screens, including
 * worker threads, so getInstance hands out a single instance. Every column except id holds the
 * Strings DBManage writes.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "sixteenhours.db";
	private static final int DB_VERSION = 1;

	/**
	 * Built from the application context, so the long-lived singleton never holds on to an
	 * Activity.
	 */
	private static DBHelper instance = null;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * synchronized so two threads asking at the same moment still get one helper, and with it one
	 * database.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Runs only when the database file does not exist yet. Because every statement uses "if not
	 * exists", the rebuild from onUpgrade after the drops creates each table fresh. The read codes
	 * are opposite between tables: "2" means unread in the server message table, but "1" means
	 * unread in the single chat table. A contact inserted without DateTime gets the insert time in
	 * milliseconds (strftime seconds times 1000).
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 服务器发送的消息, UnRead "2" 未读 "1" 已读
		db.execSQL("create table if not exists " + DBManage.MESSAGE_FROM_SERVER
				+ " (id integer primary key autoincrement, UserId varchar,"
				+ " Title varchar, Content varchar, DateTime varchar, UnRead varchar)");
		// 呼叫记录
		db.execSQL("create table if not exists " + DBManage.CUSTOM_CALL_RECORD_DB
				+ " (id integer primary key autoincrement, UserId varchar,"
				+ " RealName varchar, CallSign varchar, HeadUrl varchar,"
				+ " BuildingID varchar, DateTime varchar, CustomPhone varchar,"
				+ " SingleSign varchar, DriverPhone varchar, Lon varchar, Lat varchar,"
				+ " DestinationType varchar, DestinationID varchar, DestinationName varchar)");
		// 联系人(单聊对象与群), DateTime 为毫秒数字符串, Unread 为数字字符串
		db.execSQL("create table if not exists " + DBManage.CALL_CONTACTS
				+ " (id integer primary key autoincrement, UserId varchar,"
				+ " TelePhone varchar, RealName varchar, HeadUrl varchar,"
				+ " Lon varchar, Lat varchar, OrderID varchar,"
				+ " DateTime varchar default (cast(strftime('%s','now') as integer) * 1000),"
				+ " Roletype varchar, Unread varchar default '0', CallSign varchar,"
				+ " HouseName varchar, HouseId varchar, DestinationType varchar,"
				+ " CarNumber varchar, IsClose varchar, ShowState varchar, IsGroup varchar)");
		// 单聊消息, unread "1" 未读 "2" 已读
		db.execSQL("create table if not exists " + DBManage.IM_CHAT_RECORD_DB
				+ " (id integer primary key autoincrement, userId varchar,"
				+ " strId varchar, strName varchar, strIcon varchar, strContent varchar,"
				+ " strTime varchar, strVoiceTime varchar, strVoiceURL varchar,"
				+ " strSendVoiceURL varchar, strPictureURL varchar, strRoleType varchar,"
				+ " type varchar, unread varchar, uuid varchar, history varchar,"
				+ " isOwn varchar, obligate1 varchar, carNo varchar, isDownload varchar)");
		// 群聊消息, strTime 为毫秒数字符串
		db.execSQL("create table if not exists " + DBManage.IM_GROUP_CHAT_RECORD_DB
				+ " (id integer primary key autoincrement, userId varchar,"
				+ " strGroupId varchar, strGroupName varchar, strId varchar,"
				+ " strName varchar, strIcon varchar, strContent varchar,"
				+ " strTime varchar, strVoiceTime varchar, strVoiceURL varchar,"
				+ " strSendVoiceURL varchar, strPictureURL varchar, type varchar,"
				+ " unread varchar, uuid varchar, history varchar, isOwn varchar,"
				+ " obligate1 varchar, isDownload varchar)");
		// 目的地
		db.execSQL("create table if not exists " + DBManage.CUSTOM_DESTINATION
				+ " (id integer primary key autoincrement, Destination varchar,"
				+ " CustomId varchar, UserId varchar, Arrive varchar)");
		// 首页广告
		db.execSQL("create table if not exists " + DBManage.HOME_AD
				+ " (id integer primary key autoincrement, imageUrl varchar,"
				+ " showTime varchar, adId varchar, adTitle varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No rows are carried over: each table is dropped here, and onCreate then rebuilds it
		// empty.
		db.execSQL("drop table if exists " + DBManage.MESSAGE_FROM_SERVER);
		db.execSQL("drop table if exists " + DBManage.CUSTOM_CALL_RECORD_DB);
		db.execSQL("drop table if exists " + DBManage.CALL_CONTACTS);
		db.execSQL("drop table if exists " + DBManage.IM_CHAT_RECORD_DB);
		db.execSQL("drop table if exists " + DBManage.IM_GROUP_CHAT_RECORD_DB);
		db.execSQL("drop table if exists " + DBManage.CUSTOM_DESTINATION);
		db.execSQL("drop table if exists " + DBManage.HOME_AD);
		// Reuses onCreate, so the upgraded schema always matches a fresh install.
		onCreate(db);
	}
}
