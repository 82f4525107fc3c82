/*
 * Records who the user is currently chatting with in two places: a chat-object row in the local
 * database through DBManage, and a set of CurrentObj* keys in the default SharedPreferences. Each
 * save method fills a ChatObjEntity from the same server map keys, inserts or updates it by
 * telephone, and then overwrites the preference keys with matching values, so the row and the keys
 * describe the same contact. getCurrentShareChatObj rebuilds an entity from those keys, and
 * clearCurrentShare blanks the string keys so later reads return empty strings. The Lon and Lat
 * keys are read and cleared only when LoginAccount's user type is 1.
 */
package com.netease.sixteenhours.xmpp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.ChatObjEntity;

import java.util.Map;

public class ChatObjDataManage {

	/**
	 * Lazily created by getInstance; every other member is static, so the instance carries no
	 * state of its own.
	 */
	private static ChatObjDataManage dataManage;

	/**
	 * Creates the instance on the first call and hands back that same object on every later call.
	 */
	public static ChatObjDataManage getInstance() {
		if (dataManage == null) {
			dataManage = new ChatObjDataManage();
		}
		return dataManage;
	}

	/**
	 * 用户版保存当前聊天对象的相关数据
	 * 
	 * @param context
	 * @param dbManage
	 *            数据库管理
	 * @param datamap 数据
	 * @param roletype 角色类别
	 */
	public static void saveDataforCustomer(Context context, DBManage dbManage, Map<String, String> datamap, String roletype) {
		// Only roletype "1" and "2" fill the entity. Any other value leaves it with just
		// group=false, yet it is still written to the database below, and only CurrentObjIsGroup
		// reaches the preferences. A null roletype throws at the equals call.
		ChatObjEntity chatobj = new ChatObjEntity();
		/*
		"OrderID":订单号，
		"Lon":经纬度，
		"Lat":经纬度，
		"CarNo":车牌
		"CallSign":车呼号，
		"BuildingName":楼盘名称，
		"BuildingID":楼盘ID，
		"RealName":名称
		"TelePhone":电话号码
		"HeadUrl" ：头像地址
		*/
		if (roletype.equals("1")) {//经济人
			// Role "1" keeps the car fields and blanks the building fields. String.valueOf turns a
			// missing map entry into the text "null", while RealName and HeadUrl are stored as a
			// real null.
			chatobj.setRoletype(roletype);
			chatobj.setUnread("0");
			chatobj.setTelephone(String.valueOf(datamap.get("TelePhone")));
			chatobj.setRealname(datamap.get("RealName"));
			chatobj.setHeadurl(datamap.get("HeadUrl"));
			chatobj.setOrderid(String.valueOf(datamap.get("OrderID")));
			chatobj.setCallsign(String.valueOf(datamap.get("CallSign")));
			chatobj.setLon(String.valueOf(datamap.get("Lon")));
			chatobj.setLat(String.valueOf(datamap.get("Lat")));
			chatobj.setCarnumber(String.valueOf(datamap.get("CarNo")));
			chatobj.setHousename("");
			chatobj.setHouseid("");
		} else if (roletype.equals("2")) {//楼盘
			// Role "2" mirrors role "1" but swaps which side is blanked: building name and ID come
			// from the map, and the car number is set to an empty string.
			chatobj.setRoletype(roletype);
			chatobj.setUnread("0");
			chatobj.setTelephone(String.valueOf(datamap.get("TelePhone")));
			chatobj.setRealname(datamap.get("RealName"));
			chatobj.setHeadurl(datamap.get("HeadUrl"));
			chatobj.setOrderid(String.valueOf(datamap.get("OrderID")));
			chatobj.setCallsign(String.valueOf(datamap.get("CallSign")));
			chatobj.setLon(String.valueOf(datamap.get("Lon")));
			chatobj.setLat(String.valueOf(datamap.get("Lat")));
			chatobj.setHousename(datamap.get("BuildingName"));
			chatobj.setHouseid(datamap.get("BuildingID"));
			chatobj.setCarnumber("");
		}
		chatobj.setGroup(false);
		// 保存聊天对象
		if (dbManage.queryObjByTelephone(datamap.get("TelePhone"))) {
			// Upsert keyed by telephone: an existing row is updated, otherwise a new one is added.
			// The lookup uses the raw map value while the entity holds the String.valueOf form, so
			// a missing TelePhone is looked up as null but stored as "null".
			dbManage.update(chatobj);
		} else {
			dbManage.addChatObj(chatobj);
		}
		// 保存当前聊天对象的共享数据
		SharedPreferences share = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The preference keys copy the same values as the entity, so getCurrentShareChatObj can
		// rebuild the contact without a database query; Lon and Lat are not written here.
		SharedPreferences.Editor editor = share.edit();
		if (roletype.equals("1")) {
			editor.putString("CurrentObjRoletype", roletype);//角色类别
			editor.putString("CurrentObjTelePhone", String.valueOf(datamap.get("TelePhone")));//电话号码
			editor.putString("CurrentObjRealName", datamap.get("RealName"));//名称
			editor.putString("CurrentObjHeadurl", datamap.get("HeadUrl"));//头像地址
			editor.putString("CurrentObjUnread", "0");//是否有未读消息
			editor.putString("CurrentObjCallsign", String.valueOf(datamap.get("CallSign")));//呼号
			editor.putString("CurrentObjOrderid", String.valueOf(datamap.get("OrderID")));//订单号
			editor.putString("CurrentObjCarNumber", String.valueOf(datamap.get("CarNo")));//车牌
			editor.putString("CurrentObjHouseName", "");
			editor.putString("CurrentObjHouseId", "");
		} else if (roletype.equals("2")) {
			editor.putString("CurrentObjRoletype", roletype);
			editor.putString("CurrentObjTelePhone", String.valueOf(datamap.get("TelePhone")));
			editor.putString("CurrentObjRealName", datamap.get("RealName"));
			editor.putString("CurrentObjHeadurl", datamap.get("HeadUrl"));
			editor.putString("CurrentObjUnread", "0");
			editor.putString("CurrentObjCallsign", String.valueOf(datamap.get("CallSign")));
			editor.putString("CurrentObjOrderid", String.valueOf(datamap.get("OrderID")));
			editor.putString("CurrentObjCarNumber", "");
			editor.putString("CurrentObjHouseName", datamap.get("BuildingName"));
			editor.putString("CurrentObjHouseId", datamap.get("BuildingID"));
		}
		// Written whatever the role, so even an unrecognised roletype marks the current object as
		// not a group.
		editor.putBoolean("CurrentObjIsGroup", false);
		// commit applies all staged keys together and writes them synchronously before returning.
		editor.commit();

	}

	/**
	 * 经纪人端保存聊天对象和当前对象数据
	 * 
	 * @param context
	 * @param dbManage
	 * @param datamap
	 */
	public static void saveDataforDriver(Context context, DBManage dbManage,
			Map<String, String> datamap, String roletype) {
		// Stores the same core fields for any roletype, with no branching. Order ID, car number
		// and building fields stay at the entity's defaults, and the group flag is not set here.
		ChatObjEntity chatobj = new ChatObjEntity();
		chatobj.setRoletype(roletype);
		chatobj.setUnread("0");//是否存在未读消息
		chatobj.setTelephone(String.valueOf(datamap.get("TelePhone")));
		chatobj.setRealname(datamap.get("RealName"));
		chatobj.setHeadurl(datamap.get("HeadUrl"));
		chatobj.setCallsign(String.valueOf(datamap.get("CallSign")));
		chatobj.setLon(String.valueOf(datamap.get("Lon")));
		chatobj.setLat(String.valueOf(datamap.get("Lat")));
		// 保存聊天对象
		if (dbManage.queryObjByTelephone(datamap.get("TelePhone"))) {
			dbManage.update(chatobj);
		} else {
			dbManage.addChatObj(chatobj);
		}
		// 保存当前聊天对象的共享数据
		SharedPreferences share = PreferenceManager
				.getDefaultSharedPreferences(context);
		// CurrentObjIsGroup is not written, so getCurrentShareChatObj returns whatever group flag
		// an earlier save left behind.
		SharedPreferences.Editor editor = share.edit();
		editor.putString("CurrentObjRoletype", roletype);
		editor.putString("CurrentObjTelePhone", String.valueOf(datamap.get("TelePhone")));
		editor.putString("CurrentObjRealName", datamap.get("RealName"));
		editor.putString("CurrentObjHeadurl", datamap.get("HeadUrl"));
		editor.putString("CurrentObjUnread", "0");//是否存在未读消息
		editor.putString("CurrentObjCallsign", String.valueOf(datamap.get("CallSign")));
		// Blanking the customer-only keys stops order, car or building values from a previous
		// contact from showing through.
		editor.putString("CurrentObjOrderid", "");
		editor.putString("CurrentObjCarNumber", "");
		editor.putString("CurrentObjHouseName", "");
		editor.putString("CurrentObjHouseId", "");
		editor.commit();

	}

	/**
	 * 保存当前聊天对象数据（经纪集团）
	 * 
	 * @param context
	 * @param dbManage
	 * @param datamap
	 */
	public static void saveDataforAgent(Context context, DBManage dbManage,
			Map<String, String> datamap, String roletype) {
		// Works like the driver variant but also stores BuildingID on the entity and in
		// preferences; Lon and Lat are not copied.
		ChatObjEntity chatobj = new ChatObjEntity();
		chatobj.setRoletype(roletype);
		chatobj.setUnread("0");
		chatobj.setTelephone(String.valueOf(datamap.get("TelePhone")));
		chatobj.setRealname(datamap.get("RealName"));
		chatobj.setHeadurl(datamap.get("HeadUrl"));
		chatobj.setHouseid(datamap.get("BuildingID"));
		chatobj.setCallsign(String.valueOf(datamap.get("CallSign")));
		// 保存聊天对象
		if (dbManage.queryObjByTelephone(datamap.get("TelePhone"))) {
			dbManage.update(chatobj);
		} else {
			dbManage.addChatObj(chatobj);
		}
		// 保存当前聊天对象的共享数据
		SharedPreferences share = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("CurrentObjRoletype", roletype);
		// BuildingID is passed through unchanged, without the String.valueOf wrapping used for
		// TelePhone and CallSign.
		editor.putString("CurrentObjHouseId", datamap.get("BuildingID"));
		editor.putString("CurrentObjTelePhone", String.valueOf(datamap.get("TelePhone")));
		editor.putString("CurrentObjRealName", datamap.get("RealName"));
		editor.putString("CurrentObjHeadurl", datamap.get("HeadUrl"));
		editor.putString("CurrentObjUnread", "0");
		editor.putString("CurrentObjCallsign", String.valueOf(datamap.get("CallSign")));
		editor.putString("CurrentObjOrderid", "");
		editor.putString("CurrentObjCarNumber", "");
		editor.putString("CurrentObjHouseName", "");
		editor.commit();
	}

	/**
	 * 清除对话框中共享的聊天数据
	 * 
	 * @param context
	 */
	public static void clearCurrentShare(Context context) {
		// Keys are overwritten with empty strings rather than removed, so getCurrentShareChatObj
		// reads "" for them either way; CurrentObjIsGroup is left as it was.
		SharedPreferences share = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("CurrentObjTelePhone", "");
		editor.putString("CurrentObjRealName", "");
		editor.putString("CurrentObjCallsign", "");
		editor.putString("CurrentObjOrderid", "");
		editor.putString("CurrentObjRoletype", "");
		editor.putString("CurrentObjUnread", "");
		editor.putString("CurrentObjHeadurl", "");
		editor.putString("CurrentObjCarNumber", "");
		editor.putString("CurrentObjHouseName", "");
		editor.putString("CurrentObjHouseId", "");
		// ShowState is cleared here and read back by getCurrentShareChatObj, though none of the
		// save methods in this class write it.
		editor.putString("CurrentObjShowState", "");
		// Location keys are only touched for user type 1, matching the same check in
		// getCurrentShareChatObj.
		if( LoginAccount.getInstance().getUserType()==1 ){
			editor.putString("CurrentObjLon", "");
			editor.putString("CurrentObjLat", "");
		}
		editor.commit();
	}

	/**
	 * 获取当前的聊天对象
	 * 
	 * @param context
	 * @return ChatObjEntity
	 */
	public static ChatObjEntity getCurrentShareChatObj(Context context) {
		// Every getter supplies "" as its default (false for the group flag), so a contact that
		// was never saved yields an entity of empty strings.
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
		ChatObjEntity currentObj = new ChatObjEntity();
		currentObj.setGroup(share.getBoolean("CurrentObjIsGroup", false));
		currentObj.setCallsign(share.getString("CurrentObjCallsign", ""));
		currentObj.setHeadurl(share.getString("CurrentObjHeadurl", ""));
		currentObj.setOrderid(share.getString("CurrentObjOrderid", ""));
		currentObj.setRealname(share.getString("CurrentObjRealName", ""));
		currentObj.setRoletype(share.getString("CurrentObjRoletype", ""));
		currentObj.setTelephone(share.getString("CurrentObjTelePhone", ""));
		currentObj.setUnread(share.getString("CurrentObjUnread", ""));
		currentObj.setHousename(share.getString("CurrentObjHouseName", ""));
		currentObj.setCarnumber(share.getString("CurrentObjCarNumber", ""));
		currentObj.setHouseid(share.getString("CurrentObjHouseId", ""));
		currentObj.setShowstate(share.getString("CurrentObjShowState", ""));
		// Lon and Lat stay at the entity's defaults unless the logged-in user type is 1.
		if( LoginAccount.getInstance().getUserType()==1 ){
			currentObj.setLon(share.getString("CurrentObjLon", ""));
			currentObj.setLat(share.getString("CurrentObjLat", ""));
		}
		return currentObj;
	}
}
