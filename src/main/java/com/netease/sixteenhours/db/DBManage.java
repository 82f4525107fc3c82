/*
 * Stores and reads the app's local SQLite data through the shared DBHelper: notices pushed by the
 * server, call logs, the contact/chat-object list, one-to-one and group chat messages, and
 * home-page ads. Most methods scope their rows to the logged-in account by reading
 * LoginAccount.getInstance().getUserID() on each call, so results change as soon as the account
 * changes. The contact table (CALL_CONTACTS) links the parts: its TelePhone column holds either a
 * person's phone/JID or a group id, which the chat-record queries join or match against strId and
 * strGroupId. Status flags are stored as short strings ("1", "2", "0") and compared as text, so
 * writers and readers must agree on them. Several query methods return an open Cursor that the
 * caller has to close.
 */
package com.netease.sixteenhours.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.dateUtil.DateUtil;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.entity.ChatObjEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

public class DBManage {
	/**
	 * Table names are public, static and not final, and every method splices them straight into
	 * SQL text or passes them as the table argument, so reassigning one redirects all later reads
	 * and writes that use it.
	 */
	public static String IM_GROUP_CHAT_RECORD_DB = "ImGroupChatRecord";// 群聊天消息
	public static String IM_CHAT_RECORD_DB = "ImChatRecord";// 聊天消息
	public static String CUSTOM_CALL_RECORD_DB = "CustomCall";
	/**
	 * This table holds both call contacts (insertCallRecord) and chat objects (addChatObj), so
	 * phone-based updates and deletes below touch rows from either source.
	 */
	public static String CALL_CONTACTS = "CallContacts";
	public static String CUSTOM_DESTINATION = "Destination";
	public static String MESSAGE_FROM_SERVER = "SMessage";
	public static String HOME_AD = "HomeAd";

	private DBHelper helper = null;
	private Context context = null;
	private ChatMsgEntity chatMsgEntity;

	/**
	 * The context is kept only so deleteObjMessage can send a broadcast; the helper comes from
	 * DBHelper.getInstance, so every DBManage built with a context shares that helper.
	 */
	public DBManage(Context context) {
		this.context = context;
		helper = DBHelper.getInstance(context);
	}

	// 插入服务器发送的消息
	public void insertServerMessage(Map<String, String> map) {
		// Missing map keys give null from map.get, which ContentValues stores as SQL NULL; the row
		// is always tagged with the current account's user ID.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("UserId", LoginAccount.getInstance().getUserID());
		contentValues.put("Title", map.get("title"));
		contentValues.put("Content", map.get("content"));
		contentValues.put("DateTime", map.get("datetime"));
		contentValues.put("UnRead", map.get("unread"));
		db.insert(MESSAGE_FROM_SERVER, null, contentValues);
	}

	public void deleteServerMessage(String title) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Matches on title rather than on id, so every notice of this account with the same title
		// is removed in one call.
		db.delete(MESSAGE_FROM_SERVER, "UserId = ? and Title = ?", new String[] {
				LoginAccount.getInstance().getUserID(), title });
	}

	public Cursor queryAllServerMessage() {
		// The returned cursor stays open and must be closed by the caller; rows come newest first
		// because id grows with each insert.
		SQLiteDatabase db = helper.getWritableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(MESSAGE_FROM_SERVER)
				.append(" where id >= 0 and UserId = ?  order by id desc ");
		return db.rawQuery(sql.toString(),
				new String[] { LoginAccount.getInstance().getUserID() });
	}

	public int queryUnreadServerMessage() {
		// Counts rows whose UnRead text is exactly "2". Example: three notices inserted with
		// unread "2" give 3; after updateUnreadServerMessage writes "1" to all of them the count
		// drops to 0.
		SQLiteDatabase db = helper.getWritableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(MESSAGE_FROM_SERVER)
				.append(" where id >= 0 and UserId = ? and UnRead = ? ");
		Cursor cursor = db.rawQuery(sql.toString(), new String[] {
				LoginAccount.getInstance().getUserID(), "2" });
		return cursor.getCount();
	}

	public void updateUnreadServerMessage() {
		// Writes "1" to every notice of the current account at once, which removes them all from
		// the "2" count in queryUnreadServerMessage.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("UnRead", "1");
		db.update(MESSAGE_FROM_SERVER, values, "UserId = ? ",
				new String[] { LoginAccount.getInstance().getUserID() });

	}

	/**
	 * 保存用户拨打或接受过的电话
	 * 
	 * @param map
	 *            传入HashMap 用get方法获取关键字
	 */

	public void insertCallRecord(Map<String, String> map) {
		// Writes one row into the contact table; DateTime is set from the clock here, not taken
		// from the map.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("userId", LoginAccount.getInstance().getUserID());
		// String.valueOf on a missing key turns null into the four-letter text "null", so an
		// absent Lon is stored as "null" rather than as SQL NULL.
		contentValues.put("Lon", String.valueOf(map.get("Lon")));
		contentValues.put("Lat", String.valueOf(map.get("Lat")));
		// CustomPhone wins when both keys exist; with neither key the TelePhone column is left out
		// of the insert entirely.
		if (map.containsKey("CustomPhone")) {
			contentValues.put("TelePhone",
					String.valueOf(map.get("CustomPhone")));
		} else if (map.containsKey("TelePhone")) {
			contentValues
					.put("TelePhone", String.valueOf(map.get("TelePhone")));
		}

		// OrderID is only written when the key is present, unlike RealName and HeadUrl, which are
		// always put and become NULL when missing.
		if (map.containsKey("OrderID")) {
			contentValues.put("OrderID", map.get("OrderID"));
		}
		contentValues.put("RealName", map.get("RealName"));
		contentValues.put("HeadUrl", map.get("HeadUrl"));
		// Stored as epoch milliseconds in text form; queryChatMessages(Map, boolean) later parses
		// this column with Long.valueOf and sorts on it.
		contentValues.put("DateTime",
				String.valueOf(System.currentTimeMillis()));
		db.insert(CALL_CONTACTS, null, contentValues);
	}

	public void delCallRecord(String tel) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(CALL_CONTACTS, "userId=? and TelePhone=?",
				new String[] { LoginAccount.getInstance().getUserID(), tel });
	}

	public Cursor queryAllCall() {
		// The returned cursor is open and must be closed by the caller; rows are ordered newest id
		// first.
		SQLiteDatabase db = helper.getWritableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(CUSTOM_CALL_RECORD_DB)
				.append(" where id >= 0 and UserId = ? order by id desc ");
		return db.rawQuery(sql.toString(),
				new String[] { LoginAccount.getInstance().getUserID() });
	}

	public void saveCall(Map<String, String> callmap) {
		// The user type picks which columns are filled: type 2 stores BuildingID, every other type
		// stores the driver's own phone, coordinates and destination fields.
		Log.e("oscar", "saveCall");
		ContentValues values = new ContentValues();
		values.put("UserId", LoginAccount.getInstance().getUserID());
		if (LoginAccount.getInstance().getUserType() == 2) {

			values.put("RealName", callmap.get("RealName"));
			values.put("CallSign", callmap.get("CallSign"));
			values.put("HeadUrl", callmap.get("HeadUrl"));
			values.put("BuildingID", callmap.get("BuildingID"));
			// Only the time of day is kept, e.g. "14:05:09", so this DateTime differs in format
			// from the millisecond values written by insertCallRecord.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			values.put("DateTime", formatter.format(curDate));
			// Here TelePhone takes precedence over CustomPhone, the reverse of insertCallRecord;
			// with neither key CustomPhone is not written.
			if (callmap.containsKey("TelePhone")) {
				values.put("CustomPhone",
						String.valueOf(callmap.get("TelePhone")));
			} else if (callmap.containsKey("CustomPhone")) {
				values.put("CustomPhone",
						String.valueOf(callmap.get("CustomPhone")));
			}

			// SingleSign is the phone followed directly by CallSign, e.g. "5551234" and "A7" give
			// "5551234A7"; a null CallSign is appended as the text "null". delectCall and
			// delectHangUpCall delete by this key.
			if (callmap.containsKey("TelePhone")) {
				values.put("SingleSign",
						String.valueOf(new StringBuilder().append(callmap.get("TelePhone")).append(callmap.get("CallSign"))));
			} else if (callmap.containsKey("CustomPhone")) {
				values.put("SingleSign",
						String.valueOf(new StringBuilder().append(callmap.get("CustomPhone")).append(callmap.get("CallSign"))));
			}
			helper.getReadableDatabase().insert(CUSTOM_CALL_RECORD_DB, null,
					values);
		} else {

			if (callmap.containsKey("TelePhone")) {
				values.put("CustomPhone",
						String.valueOf(callmap.get("TelePhone")));
			} else if (callmap.containsKey("CustomPhone")) {
				values.put("CustomPhone",
						String.valueOf(callmap.get("CustomPhone")));
			}

			// DriverPhone is the logged-in account's phone, not a value from the map;
			// String.valueOf makes a null phone the text "null".
			values.put("DriverPhone",
					String.valueOf(LoginAccount.getInstance().getTelePhone()));
			values.put("Lon", String.valueOf(callmap.get("Lon")));
			values.put("Lat", String.valueOf(callmap.get("Lat")));
			values.put("RealName", callmap.get("RealName"));
			values.put("CallSign", callmap.get("CallSign"));
			values.put("HeadUrl", callmap.get("HeadUrl"));
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			values.put("DateTime", formatter.format(curDate));

			values.put("DestinationType", callmap.get("DestinationType"));
			values.put("DestinationID", callmap.get("DestinationID"));
			values.put("DestinationName", callmap.get("DestinationName"));

			if (callmap.containsKey("TelePhone")) {
				values.put("SingleSign",
						String.valueOf(new StringBuilder().append(callmap.get("TelePhone")).append(callmap.get("CallSign"))));
			} else if (callmap.containsKey("CustomPhone")) {
				values.put("SingleSign",
						String.valueOf(new StringBuilder().append(callmap.get("CustomPhone")).append(callmap.get("CallSign"))));
			}

			helper.getReadableDatabase().insert(CUSTOM_CALL_RECORD_DB, null,
					values);
			values.clear();
		}
	}

	/**
	 * Uses the database handed in by the caller, so the delete can run inside a transaction the
	 * caller already opened; returns how many rows were removed, 0 when no SingleSign matches.
	 */
	public int delectCall(SQLiteDatabase db, String singlesign) {
		int indexD = 0;
		indexD = db.delete(CUSTOM_CALL_RECORD_DB, "SingleSign = ? and UserId = ?", new String[] {
				singlesign, LoginAccount.getInstance().getUserID() });
		return indexD;
	}
	// 删除所有通话记录
	public void delectAllCall() {
		// Removes every call-record row of the current account, whatever its SingleSign.
		helper.getReadableDatabase().delete(CUSTOM_CALL_RECORD_DB, "UserId = ?",
				new String[] { LoginAccount.getInstance().getUserID() });
	}

	/**
	 * Same delete as delectCall but obtains the database itself; returns the number of rows
	 * removed.
	 */
	public int delectHangUpCall(String singlesign) {
		int indexD = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		indexD = db.delete(CUSTOM_CALL_RECORD_DB, "SingleSign = ? and UserId = ?", new String[] {
				singlesign, LoginAccount.getInstance().getUserID() });
		return indexD;
	}

	public Cursor queryCurrentCall(String callsign, String tele) {

		// Matches CallSign, CustomPhone and account together; the cursor is returned open and the
		// caller must close it.
		SQLiteDatabase db = helper.getReadableDatabase();
		return db.rawQuery("select * from  " + CUSTOM_CALL_RECORD_DB
				+ "  where CallSign  = ? and CustomPhone = ? and UserId = ?",
				new String[] { callsign, tele,
						LoginAccount.getInstance().getUserID() });
	}

	// 保存当前目的地信息
	public void addDestination(String housename, String customid,
			String userid, String flag) {
		// Unlike most writers here, the user id comes from the argument instead of LoginAccount,
		// so the caller decides which account owns the row.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Destination", housename);
		values.put("CustomId", customid);
		values.put("UserId", userid);
		values.put("Arrive", flag);
		db.insert(CUSTOM_DESTINATION, null, values);
	}

	// 改变目的地行驶状态
	public void changeDestinationFlag(String housename, String customid,
			String userid, String flag) {
	}

	// 查询所有目的地信息
	public void queryDestination(String housename, String customid,
			String userid) {
		helper.getWritableDatabase();
	}

	// update单聊对象
	public void update(ChatObjEntity chatobj) {
		// Rewrites every column of the matching contact row from the entity and forces IsClose to
		// "2", which puts the row back into queryChatObj and queryAllChatListGroup results.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("UserId", LoginAccount.getInstance().getUserID());
		values.put("Roletype", chatobj.getRoletype());
		values.put("TelePhone", chatobj.getTelephone());
		values.put("RealName", chatobj.getRealname());
		values.put("Unread", chatobj.getUnread());
		values.put("CallSign", chatobj.getCallsign());
		values.put("OrderID", chatobj.getOrderid());
		values.put("HeadUrl", chatobj.getHeadurl());
		values.put("HouseName", chatobj.getHousename());		
		values.put("HouseId", chatobj.getHouseid());
		values.put("DestinationType", chatobj.getDestinationtype());
		values.put("CarNumber", chatobj.getCarnumber());
		values.put("IsClose ", "2");
		values.put("Lon", chatobj.getLon());
		values.put("Lat", chatobj.getLat());
		values.put("ShowState", chatobj.getShowstate());
		if (chatobj.isGroup()) {
			values.put("IsGroup", "1");
		} else {
			values.put("IsGroup", "0");
		}
		// When no row has this phone for the account, the update changes 0 rows and nothing is
		// inserted; addChatObj is the method that creates rows.
		db.update(CALL_CONTACTS, values,
				"TelePhone = ? and UserId = ?  ",
				new String[] { chatobj.getTelephone(),
						LoginAccount.getInstance().getUserID() });
	}

	// 查询所有打开的群聊
	public List<String> queryAllChatListGroup() {
		// Returns the TelePhone column of open group rows; for a group row that column holds the
		// group id, which queryAllGroupListChatUnreadMsg matches against strGroupId.
		SQLiteDatabase db = helper.getWritableDatabase();
		List<String> msgEntities = new ArrayList<String>();
		String sql = "select * from " + CALL_CONTACTS
				+ " where UserId = ? and IsGroup='1'  and  IsClose = '2'";
		Cursor cursor = db.rawQuery(sql,
				new String[] { LoginAccount.getInstance().getUserID() });
		while (cursor.moveToNext()) {
			msgEntities.add(cursor.getString(cursor.getColumnIndex("TelePhone")));
		}
		cursor.close();
		return msgEntities;
	}

	// 添加单聊对象
	public void addChatObj(ChatObjEntity chatobj) {
		// Group rows store blank strings for the person-specific columns and Unread "0", so
		// queryAllUnreadMsg can still parse their Unread as an integer.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// No existence check is done, so adding the same phone twice creates two rows;
		// queryChatMessages(Map, boolean) later collapses them with group by TelePhone.
		if (chatobj.isGroup()) {
			values.put("IsGroup", "1");
			values.put("UserId", LoginAccount.getInstance().getUserID());
			values.put("Roletype", "");
			values.put("TelePhone", chatobj.getTelephone());
			values.put("RealName", chatobj.getRealname());
			values.put("Unread", "0");
			values.put("CallSign", "");
			values.put("OrderID", "");
			values.put("HeadUrl", "");
			values.put("HouseName", "");
			values.put("HouseId", "");
			values.put("DestinationType", "");
			values.put("CarNumber", "");
			values.put("IsClose ", "2");
			values.put("Lon", "");
			values.put("Lat", "");
			values.put("ShowState", "");
		} else {
			values.put("IsGroup", "0");
			values.put("UserId", LoginAccount.getInstance().getUserID());
			values.put("Roletype", chatobj.getRoletype());
			values.put("TelePhone", chatobj.getTelephone());
			values.put("RealName", chatobj.getRealname());
			values.put("Unread", chatobj.getUnread());
			values.put("CallSign", chatobj.getCallsign());
			values.put("OrderID", chatobj.getOrderid());
			values.put("HeadUrl", chatobj.getHeadurl());
			values.put("HouseName", chatobj.getHousename());
			values.put("HouseId", chatobj.getHouseid());
			values.put("DestinationType", chatobj.getDestinationtype());
			values.put("CarNumber", chatobj.getCarnumber());
			values.put("IsClose ", "2");
			values.put("Lon", chatobj.getLon());
			values.put("Lat", chatobj.getLat());
			values.put("ShowState", chatobj.getShowstate());
		}
		db.beginTransaction(); // 手动设置开始事务
		try {
			db.insert(CALL_CONTACTS, null, values);
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// endTransaction sits in finally so the transaction is closed even when the insert
			// throws; the caught SQLException is only printed.
			db.endTransaction();
		}
		values.clear();
	}

	// update名字
	public void updatechatObjName(String tele, String rename) {
		// Renames every row of this account with that phone, including duplicate rows.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("RealName", rename);
		db.update(CALL_CONTACTS, values,
				"TelePhone = ? and UserId = ? ",
				new String[] { tele, LoginAccount.getInstance().getUserID() });
	}

	// 从联系人列表里面删除
	public void deleCurrentObj(String tele) {
		// Removes only the contact rows; the person's messages in the chat-record table stay until
		// delMessage or deleteObjMessage is called.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(CALL_CONTACTS, "TelePhone = ? and UserId = ? ",
				new String[] { tele, LoginAccount.getInstance().getUserID() });

	}

	// 查询是否关闭
	public boolean queryIsClose(String tele) {
		// True only when a row for this phone has IsClose "1"; addChatObj and update always write
		// "2", so only updateChatState("1") makes this true. No matching row gives false.
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select * from  " + CALL_CONTACTS
				+ "  where TelePhone = ? and UserId = ? and  IsClose = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] { tele,
				LoginAccount.getInstance().getUserID(), "1" });
		if (cursor != null && cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		return false;
	}

	// 开启或关闭单聊对象
	public void updateChatState(String jid, String state) {
		// The given state is written as-is; "1" is what queryIsClose looks for and "2" is what
		// queryChatObj, queryAllChatListGroup and queryAllUnreadMsg select.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("IsClose ", state);
		db.update(CALL_CONTACTS, values,
				"TelePhone = ? and UserId = ? ",
				new String[] { jid, LoginAccount.getInstance().getUserID() });
	}

	// 查询所有打开的单聊
	public List<ChatObjEntity> queryChatObj() {
		// Builds one entity per contact row of this account with IsClose "2" and a positive id,
		// group rows included.
		SQLiteDatabase db = helper.getWritableDatabase();
		List<ChatObjEntity> chatobjList = new ArrayList<ChatObjEntity>();
		String sql = "select * from  "
				+ CALL_CONTACTS
				+ "  where id > 0 and UserId = ? and  IsClose = '2' ";
		Cursor cursor = db.rawQuery(sql,
				new String[] { LoginAccount.getInstance().getUserID() });
		while (cursor.moveToNext()) {
			ChatObjEntity chatobj = new ChatObjEntity();
			chatobj.setCallsign(cursor.getString(cursor
					.getColumnIndex("CallSign")));
			chatobj.setHeadurl(cursor.getString(cursor
					.getColumnIndex("HeadUrl")));
			chatobj.setOrderid(cursor.getString(cursor
					.getColumnIndex("OrderID")));
			chatobj.setRealname(cursor.getString(cursor
					.getColumnIndex("RealName")));
			chatobj.setRoletype(cursor.getString(cursor
					.getColumnIndex("Roletype")));

			chatobj.setTelephone(cursor.getString(cursor
					.getColumnIndex("TelePhone")));
			chatobj.setUnread(cursor.getString(cursor.getColumnIndex("Unread")));
			chatobj.setHousename(cursor.getString(cursor
					.getColumnIndex("HouseName")));
			chatobj.setDestinationtype(cursor.getString(cursor
					.getColumnIndex("DestinationType")));
			chatobj.setShowstate(cursor.getString(cursor
					.getColumnIndex("ShowState")));

			chatobj.setLon(cursor
					.getString(cursor.getColumnIndex("Lon")));
			chatobj.setLat(cursor.getString(cursor
					.getColumnIndex("Lat")));
			// Exactly "0" means a single chat and any other text means a group; rows created by
			// addChatObj and update always carry "0" or "1", and a NULL here would throw on
			// equals.
			if (cursor.getString(cursor.getColumnIndex("IsGroup"))
					.equals("0")) {
				chatobj.setGroup(false);
			} else {
				chatobj.setGroup(true);
			}
			// A failure reading HouseId is swallowed, leaving that field unset while the rest of
			// the entity is still added.
			try {
				chatobj.setHouseid(cursor.getString(cursor
						.getColumnIndex("HouseId")));
			} catch (Exception e) {
			}
			chatobj.setCarnumber(cursor.getString(cursor
					.getColumnIndex("CarNumber")));

			chatobjList.add(chatobj);
		}
		cursor.close();
		return chatobjList;
	}

	// 查询是否有车主
	public boolean queryCarObj() {
		// True when at least one contact row of the current account has Roletype "1".
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select * from " + CALL_CONTACTS
				+ " where Roletype = ? and UserId = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] { "1",
				LoginAccount.getInstance().getUserID() });
		if (cursor != null && cursor.moveToNext()) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	// 查询是否联系人是否存在
	public boolean queryObjByTelephone(String tele) {
		// Matches on phone and account only, so group and single rows both count.
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select * from " + CALL_CONTACTS
				+ " where TelePhone = ? and UserId = ?  ";
		Cursor cursor = db.rawQuery(sql, new String[] { tele,
				LoginAccount.getInstance().getUserID() });
		if (cursor != null && cursor.moveToNext()) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	// 查询所有群组会话列表的未读消息数
	public String queryAllGroupListChatUnreadMsg() {
		// Counts unread group messages of groups that are both flagged as groups and open in the
		// contact list. Example: two open groups with 3 and 2 unread records give "5"; a group set
		// to IsClose "1" contributes nothing.
		SQLiteDatabase db = helper.getWritableDatabase();
		String msg = "0";
		try {
			// The conditions on b sit in the WHERE clause, so contact rows with no matching unread
			// message drop out and the left join behaves like an inner join.
			String sql = "select count(*) as total  from " + CALL_CONTACTS
					+ " as a left join " + IM_GROUP_CHAT_RECORD_DB
					+ " as b on a.TelePhone=b.strGroupId where a.UserId=?"
					+ " and b.userId=?"
					+ " and a.IsGroup='1' and a.IsClose = '2' and b.unread='1'";
			Cursor cursor = db.rawQuery(sql, new String[] {
					LoginAccount.getInstance().getUserID(),
					LoginAccount.getInstance().getUserID() });
			// count(*) always yields exactly one row, so moveToFirst succeeds; any exception falls
			// back to the initial "0".
			cursor.moveToFirst();
			msg = cursor.getString(cursor.getColumnIndex("total"));
		} catch (Exception e) {
			System.out.println(e);
		}
		return msg;
	}
	
	// 保存首页广告
	public void insertAd(List<Map<String, String>> adList){
		// Clears the whole ad table for every account before inserting, so a null or empty list
		// leaves it empty.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(HOME_AD, null, null);
		if(adList != null && adList.size() > 0){
			for(int i = 0; i < adList.size(); i++){
				Map<String, String> map = adList.get(i);
				ContentValues values = new ContentValues();
				// The server-side keys Pics, ShowTime, KeyId and ActivityName are mapped onto the
				// local columns read back by queryCurrentAd.
				values.put("imageUrl", map.get("Pics"));
				values.put("showTime", map.get("ShowTime"));
				values.put("adId", map.get("KeyId"));
				values.put("adTitle", map.get("ActivityName"));
				db.insert(HOME_AD, null, values);
			}
		}
	}
	
	// 查询广告
	public Map<String, String> queryCurrentAd(){
		// Only the first row is read; on an empty table getString fails, the exception is
		// swallowed and an empty map is returned.
		Map<String, String> curShowMap = new HashMap<String, String>();
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select * from " + HOME_AD;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			curShowMap.put("imageUrl", cursor.getString(cursor.getColumnIndex("imageUrl")));
			curShowMap.put("showTime", cursor.getString(cursor.getColumnIndex("showTime")));
			curShowMap.put("adId", cursor.getString(cursor.getColumnIndex("adId")));
			curShowMap.put("adTitle", cursor.getString(cursor.getColumnIndex("adTitle")));
		} catch (Exception e) {
		}
		
		return curShowMap;
	}
	
	
	// 查询某聊天对象是否存在
	public boolean queryGroupObjByTelephone(String tele,String state) {
		// state is compared with IsGroup, so "1" checks for a group row and "0" for a single-chat
		// row with this phone.
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select * from " + CALL_CONTACTS
				+ " where TelePhone = ? and UserId = ?   and IsGroup = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { tele,
				LoginAccount.getInstance().getUserID(),state });
		if (cursor != null && cursor.moveToNext()) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	// update单聊对象显示状态
	public void updateChatShowState(String state,String tele) {
		// Changes only ShowState on every row of this account with that phone; queryChatObj reads
		// it back into the entity.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ShowState", state);
		db.update(CALL_CONTACTS, values,
				"TelePhone = ? and UserId = ? ",
				new String[] { tele, LoginAccount.getInstance().getUserID() });
	}
	
	// 按时间删除群聊天记录
	public void delGroupHistoryMsg(String againTime) {
		// Deletes group messages of all accounts whose strTime is at or before the given value,
		// because the clause has no userId filter; SQLite's own comparison rules decide the order
		// of the stored values.
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "delete from "+ IM_GROUP_CHAT_RECORD_DB + " where strTime<=?";
		db.execSQL(sql, new Object[] { againTime });
	}
	
	// 根据groupJid删除群聊
	public void delGroup(String groupJid) {
		// Removes this account's messages for the group; the group's contact row is left in place.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(IM_GROUP_CHAT_RECORD_DB,
				"userId=? and strGroupId=?",
				new String[] { LoginAccount.getInstance().getUserID(),
						groupJid });
	}

	/**
	 * 消息记录
	 * 
	 * @param chatMsgEntity
	 * @param name
	 * @param headImage
	 */
	public void insertMessageRecord(ChatMsgEntity chatMsgEntity, String name,
			String headImage) {
		// name and headImage replace the entity's own name and icon, and strTime is stamped with
		// the current epoch milliseconds instead of the entity's time.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", LoginAccount.getInstance().getUserID());
		values.put("history", chatMsgEntity.getHistory());
		values.put("isOwn", chatMsgEntity.getIsOwn());
		values.put("strIcon", headImage);
		values.put("strId", chatMsgEntity.getStrId());
		values.put("strName", name);
		values.put("strSendVoiceURL", chatMsgEntity.getStrSendVoiceURL());
		// 添加消息时，记录系统当前时间
		values.put("strTime", String.valueOf(System.currentTimeMillis()));
		values.put("strVoiceTime", chatMsgEntity.getStrVoiceTime());
		values.put("strVoiceURL", chatMsgEntity.getStrVoiceURL());
		values.put("type", chatMsgEntity.getType());
		values.put("unread", chatMsgEntity.getUnread());
		values.put("uuid", chatMsgEntity.getUuid());
		values.put("obligate1", chatMsgEntity.getReadVoice());
		values.put("carNo", chatMsgEntity.getCarNo());
		values.put("strContent", chatMsgEntity.getStrContent());
		// strRoleType is written only by this overload; the one-argument insertMessageRecord
		// leaves it out.
		values.put("strRoleType", chatMsgEntity.getStrRoleType());
		// The download flag is stored as "1"/"0" text; the chat queries turn "1" back into true.
		if (chatMsgEntity.isDownload()) {
			values.put("isDownload", "1");
		} else {
			values.put("isDownload", "0");
		}
		db.beginTransaction(); // 手动设置开始事务
		try {
			db.insert(IM_CHAT_RECORD_DB, null, values);
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		values.clear();
	}

	// / <summary>
	// / 查询所有群聊天未读消息
	// / groupJid:群id
	// / </summary>
	public String queryGroupChatUnreadMsg(String groupJid) {
		// count(1) returns one row even when nothing matches, giving "0"; any exception also
		// returns "0".
		SQLiteDatabase db = helper.getWritableDatabase();
		String msg = "0";
		try {
			String sql = "select count(1) as allMessasge from "
					+ IM_GROUP_CHAT_RECORD_DB + " where userId=?"
					+ " and strGroupId=? and unread='1'";
			Cursor cursor = db.rawQuery(sql, new String[] {
					LoginAccount.getInstance().getUserID(), groupJid });
			cursor.moveToFirst();
			msg = cursor.getString(cursor.getColumnIndex("allMessasge"));
			cursor.close();
		} catch (Exception e) {
		}
		return msg;
	}
	

	// 查询所有群聊天未读消息总和
	public String queryAllGroupChatUnreadMsg() {
		// Counts unread group messages of this account over every group, open or closed, unlike
		// queryAllGroupListChatUnreadMsg, which only counts groups open in the contact list.
		SQLiteDatabase db = helper.getWritableDatabase();
		String msg = "0";
		try {
			String sql = "select count(1) as allMessasge from "
					+ IM_GROUP_CHAT_RECORD_DB + " where userId=? and unread='1'";
			Cursor cursor = db.rawQuery(sql,
					new String[] { LoginAccount.getInstance().getUserID() });
			cursor.moveToFirst();
			msg = cursor.getString(cursor.getColumnIndex("allMessasge"));
			cursor.close();
		} catch (Exception e) {
		}
		return msg;
	}
	
	// 群聊天记录
	public void insertGroupMessageRecord(ChatMsgEntity chatMsgEntity) {
		// Unlike the single-chat inserts, strTime here is the entity's own value, and no carNo or
		// strRoleType is written.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// 群id
		values.put("strGroupId", chatMsgEntity.getStrGroupId());
		// 群名称
		values.put("strGroupName", chatMsgEntity.getStrGroupName());
		// 消息内容
		values.put("strContent", chatMsgEntity.getStrContent());
		// 当前登录用户的账号
		values.put("userId", LoginAccount.getInstance().getUserID());
		// 是否是显示历史/点击查看历史
		values.put("history", chatMsgEntity.getHistory());
		// 是否是自己
		values.put("isOwn", chatMsgEntity.getIsOwn());
		// 用户头像,包括自己的或别人的
		values.put("strIcon", chatMsgEntity.getStrIcon());
		// 表示消息关联或对应的用户,包括自己和他人
		values.put("strId", chatMsgEntity.getStrId());
		// 表示用户名称,包括自己和他人
		values.put("strName", chatMsgEntity.getStrName());
		// 表示发送方的录音地址
		values.put("strSendVoiceURL", chatMsgEntity.getStrSendVoiceURL());
		// 表示图片地址
		values.put("strPictureURL", chatMsgEntity.getStrPictureURL());
		// 表示消息的时间
		values.put("strTime", chatMsgEntity.getStrTime());
		// 录音时间
		values.put("strVoiceTime", chatMsgEntity.getStrVoiceTime());
		// 表示接收方的录音地址
		values.put("strVoiceURL", chatMsgEntity.getStrVoiceURL());
		// 消息类型
		values.put("type", chatMsgEntity.getType());
		// 未读
		values.put("unread", chatMsgEntity.getUnread());
		// 表示消息的id
		values.put("uuid", chatMsgEntity.getUuid());
		// 语音是否已读
		values.put("obligate1", chatMsgEntity.getReadVoice());
		if (chatMsgEntity.isDownload()) {
			values.put("isDownload", "1");
		} else {
			values.put("isDownload", "0");
		}
		db.beginTransaction(); // 手动设置开始事务
		try {
			db.insert(IM_GROUP_CHAT_RECORD_DB, null, values);
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		values.clear();
	}

	/**
	 * 获取群记录
	 * 
	 * @param groupJid
	 * @return
	 */
	public synchronized List<ChatMsgEntity> queryGroupChatMessages(
			String groupJid, int historyPage, boolean limitSize) {
		// Synchronized on this DBManage object. Pages hold 10 rows starting at historyPage*10;
		// e.g. historyPage 2 gives "limit 20,10", the 21st to 30th newest by strTime. With
		// limitSize false every row is returned and the SQL has no order by.
		SQLiteDatabase db = helper.getWritableDatabase();
		int i = historyPage * 10;
		int k = 10;
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		String sql;
		if (limitSize) {

			sql = "select * from " + IM_GROUP_CHAT_RECORD_DB
					+ " where strGroupId=? and userId=?"
					+ " order by strTime desc limit " + i + "," + k + "";
		} else {
			sql = "select * from " + IM_GROUP_CHAT_RECORD_DB
					+ " where strGroupId=? and userId=?";
		}
		Cursor cursor = db.rawQuery(sql, new String[] { groupJid,
				LoginAccount.getInstance().getUserID() });

		while (cursor.moveToNext()) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setStrTime(cursor.getString(cursor
					.getColumnIndex("strTime")));
			// 录音时间
			entity.setStrVoiceTime(cursor.getString(cursor
					.getColumnIndex("strVoiceTime")));
			entity.setStrPictureURL(cursor.getString(cursor
					.getColumnIndex("strPictureURL")));
			entity.setStrGroupId(cursor.getString(cursor
					.getColumnIndex("strGroupId")));
			entity.setStrGroupName(cursor.getString(cursor
					.getColumnIndex("strGroupName")));
			// Each entity is marked with the text name of Smack's groupchat message type, since
			// group rows store no type of their own.
			entity.setMsgType(Message.Type.groupchat.name());
			entity.setStrId(cursor.getString(cursor.getColumnIndex("strId")));
			entity.setStrName(cursor.getString(cursor.getColumnIndex("strName")));
			entity.setStrContent(cursor.getString(cursor
					.getColumnIndex("strContent")));
			entity.setStrVoiceURL(cursor.getString(cursor
					.getColumnIndex("strVoiceURL")));
			entity.setStrSendVoiceURL(cursor.getString(cursor
					.getColumnIndex("strSendVoiceURL")));
			entity.setType(cursor.getString(cursor.getColumnIndex("type")));
			entity.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			entity.setIsOwn(cursor.getString(cursor.getColumnIndex("isOwn")));
			entity.setStrIcon(cursor.getString(cursor.getColumnIndex("strIcon")));
			// 未读
			entity.setUnread(cursor.getString(cursor.getColumnIndex("unread")));
			entity.setReadVoice(cursor.getString(cursor
					.getColumnIndex("obligate1")));
			// Exactly "1" means downloaded; the insert methods always write "1" or "0", and a NULL
			// value would throw on equals.
			if (cursor.getString(cursor.getColumnIndex("isDownload")).equals(
					"1")) {
				entity.setDownload(true);
			} else {
				entity.setDownload(false);
			}
			list.add(entity);
		}
		return list;
	}

	/**
	 * 获取聊天记录
	 * 
	 * @param objid
	 * @return
	 */
	public List<ChatMsgEntity> queryChatMessages(String objid, int historyPage,
			boolean limitSize) {
		// With limitSize true the page is 10 rows newest-first by id, offset historyPage*10
		// (historyPage 1 gives "limit 10,10"); with false all rows come oldest-first by strTime.
		SQLiteDatabase db = helper.getWritableDatabase();
		List<ChatMsgEntity> chatMessages = new ArrayList<ChatMsgEntity>();
		int i = historyPage * 10;
		int k = 10;
		String sql;
		if (limitSize) {
			// 按照id倒序排列分页取出10条
			sql = "select * from " + IM_CHAT_RECORD_DB + " where strId=?"
					+ " and userId=?"
					+ " order by id desc limit " + i + "," + k + "";
		} else {
			sql = "select * from " + IM_CHAT_RECORD_DB + " where strId=?"
					+ " and userId=?"
					+ "  order by strTime asc";
		}
		Cursor cursor = db.rawQuery(sql, new String[] { objid,
				LoginAccount.getInstance().getUserID() });

		while (cursor.moveToNext()) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setStrTime(cursor.getString(cursor
					.getColumnIndex("strTime")));
			// 录音时间
			entity.setStrVoiceTime(cursor.getString(cursor
					.getColumnIndex("strVoiceTime")));

			entity.setStrId(cursor.getString(cursor.getColumnIndex("strId")));

			entity.setStrContent(cursor.getString(cursor
					.getColumnIndex("strContent")));

			entity.setStrVoiceURL(cursor.getString(cursor
					.getColumnIndex("strVoiceURL")));

			entity.setStrSendVoiceURL(cursor.getString(cursor
					.getColumnIndex("strSendVoiceURL")));
			entity.setType(cursor.getString(cursor.getColumnIndex("type")));
			entity.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			entity.setIsOwn(cursor.getString(cursor.getColumnIndex("isOwn")));
			// 未读
			entity.setUnread(cursor.getString(cursor.getColumnIndex("unread")));

			entity.setReadVoice(cursor.getString(cursor
					.getColumnIndex("obligate1")));
			if (cursor.getString(cursor.getColumnIndex("isDownload")).equals(
					"1")) {
				entity.setDownload(true);
			} else {
				entity.setDownload(false);
			}
			chatMessages.add(entity);
		}
		return chatMessages;
	}

	/**
	 * 加载全部聊天记录
	 * 
	 * @param objid
	 * @return
	 */
	public List<ChatMsgEntity> queryChatMessages(String objid) {
		// Same rows and mapping as queryChatMessages(objid, page, false): every message with this
		// peer, oldest first by strTime.
		SQLiteDatabase db = helper.getWritableDatabase();
		List<ChatMsgEntity> chatMessages = new ArrayList<ChatMsgEntity>();
		String sql;
		sql = "select * from " + IM_CHAT_RECORD_DB + " where strId=?"
				+ " and userId=?"
				+ "  order by strTime asc";
		Cursor cursor = db.rawQuery(sql, new String[] { objid,
				LoginAccount.getInstance().getUserID() });

		while (cursor.moveToNext()) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setStrTime(cursor.getString(cursor
					.getColumnIndex("strTime")));
			// 录音时间
			entity.setStrVoiceTime(cursor.getString(cursor
					.getColumnIndex("strVoiceTime")));

			entity.setStrId(cursor.getString(cursor.getColumnIndex("strId")));

			entity.setStrContent(cursor.getString(cursor
					.getColumnIndex("strContent")));

			entity.setStrVoiceURL(cursor.getString(cursor
					.getColumnIndex("strVoiceURL")));

			entity.setStrSendVoiceURL(cursor.getString(cursor
					.getColumnIndex("strSendVoiceURL")));
			entity.setType(cursor.getString(cursor.getColumnIndex("type")));
			entity.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			entity.setIsOwn(cursor.getString(cursor.getColumnIndex("isOwn")));
			// 未读
			entity.setUnread(cursor.getString(cursor.getColumnIndex("unread")));

			entity.setReadVoice(cursor.getString(cursor
					.getColumnIndex("obligate1")));
			if (cursor.getString(cursor.getColumnIndex("isDownload")).equals(
					"1")) {
				entity.setDownload(true);
			} else {
				entity.setDownload(false);
			}
			chatMessages.add(entity);
		}
		return chatMessages;
	}


	// 一对一聊天记录
	public void insertMessageRecord(ChatMsgEntity chatMsgEntity) {
		// Unlike the three-argument overload, this one keeps the entity's own strTime, strName and
		// strIcon and also stores strPictureURL.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// 表示文本内容
		values.put("strContent", chatMsgEntity.getStrContent());
		// 当前登录用户的账号
		values.put("userId", LoginAccount.getInstance().getUserID());
		// 是否是显示历史/点击查看
		values.put("history", chatMsgEntity.getHistory());
		// 是否是自己
		values.put("isOwn", chatMsgEntity.getIsOwn());
		// 用户头像,包括自己的或别人的
		values.put("strIcon", chatMsgEntity.getStrIcon());
		// 表示消息关联或对应的用户,包括自己和他人
		values.put("strId", chatMsgEntity.getStrId());
		// 表示用户名称,包括自己和他人
		values.put("strName", chatMsgEntity.getStrName());
		// 表示图片地址
		values.put("strPictureURL", chatMsgEntity.getStrPictureURL());
		// 表示发送方的录音地址
		values.put("strSendVoiceURL", chatMsgEntity.getStrSendVoiceURL());
		// 表示消息的时间
		values.put("strTime", chatMsgEntity.getStrTime());
		// 录音时间
		values.put("strVoiceTime", chatMsgEntity.getStrVoiceTime());
		// 表示接收方的录音地址
		values.put("strVoiceURL", chatMsgEntity.getStrVoiceURL());
		// 消息类型
		values.put("type", chatMsgEntity.getType());
		// 未读
		values.put("unread", chatMsgEntity.getUnread());
		// 表示消息的id
		values.put("uuid", chatMsgEntity.getUuid());
		// 车牌号
		values.put("carNo", chatMsgEntity.getCarNo());
		// 语音是否已读
		values.put("obligate1", chatMsgEntity.getReadVoice());
		if (chatMsgEntity.isDownload()) {
			values.put("isDownload", "1");
		} else {
			values.put("isDownload", "0");
		}
		db.beginTransaction(); // 手动设置开始事务
		try {
			db.insert(IM_CHAT_RECORD_DB, null, values);
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		values.clear();
	}

	// update对应数据,将消息标记为历史消息
	public void updateChatHistory(String jid) {
		// Sets history to "1" on every message with this peer, which is the condition
		// queryChatHistory filters on.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("history", "1");
		db.update(IM_CHAT_RECORD_DB, values,
				"userId=? and strId=?",
				new String[] { LoginAccount.getInstance().getUserID(), jid });
	}

	// 查看录音或者图片后，将其下载状态改为已下载
	public void updateFileDownloadState(String uuid, String tabName) {
		// The table name comes from the caller, so either chat table can be updated; the uuid
		// match is not limited to the current account.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isDownload", "1");
		db.update(tabName, values, "uuid=?", new String[] { uuid });
	}

	// 查看录音后，将语音改为已读
	public void updateChatVoiceUnreadMessage(String uuid, String tabName) {
		// Writes "2" to obligate1, the column the chat queries load as the voice-read flag.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("obligate1", "2");
		db.update(tabName, values, "uuid=?", new String[] { uuid });
	}

	// 进入群对话时，update对应数据,将未读改为已读
	public void updateGroupChatUnreadMessage(String groupJid) {
		// Sets unread to "2" so these rows drop out of every count that tests unread='1'.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("unread", "2");
		db.update(IM_GROUP_CHAT_RECORD_DB, values,
				"userId=? and strGroupId=?",
				new String[] { LoginAccount.getInstance().getUserID(), groupJid });
	}

	// 点击聊天记录中的Item,将未读改为已读
	public void updateChatUnreadMessage(String jid) {
		// Same as the group version but for one-to-one messages with this peer.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("unread", "2");
		db.update(IM_CHAT_RECORD_DB, values,
				"userId=? and strId=?",
				new String[] { LoginAccount.getInstance().getUserID(), jid });
	}

	// 删除某个人的历史数据
	public void delMessage(String jid) {
		// Same delete as deleteObjMessage, without sending the unread-message broadcast.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(IM_CHAT_RECORD_DB, "userId=?  and strId=?",
				new String[] { LoginAccount.getInstance().getUserID(), jid });
	}

	/**
	 * 查询历史聊天记录
	 * 
	 * @param friendJid
	 *            好友id
	 * @param page
	 * @param totalCount
	 * @param strIcon
	 * @param strName
	 * @return
	 */
	public List<ChatMsgEntity> queryChatHistory(String friendJid, int page,
			int totalCount, String strIcon, String strName) {
		// Offset is page*20 and the row limit is totalCount*20, newest first. Example: page 1,
		// totalCount 3 gives "limit 20,60", skipping 20 rows and returning up to 60.
		List<ChatMsgEntity> mList = new ArrayList<ChatMsgEntity>();
		SQLiteDatabase db = helper.getWritableDatabase();
		int i = page * 20;
		int k = totalCount * 20;
		// 按照时间倒序排列分页取出
		String sql = "select * from " + IM_CHAT_RECORD_DB
				+ " where history='1' and strId=? and userId=?"
				+ "  order by strTime desc  limit " + i + "," + k + "";
		Cursor cursor = db.rawQuery(sql, new String[] { friendJid,
				LoginAccount.getInstance().getUserID() });
		while (cursor.moveToNext()) {
			ChatMsgEntity entity = new ChatMsgEntity();
			String time = cursor.getString(cursor.getColumnIndex("strTime"));
			// The display time is formatted from the current clock, while the stored strTime of
			// the row is kept in the timestamp field.
			entity.setStrTime(DateUtil.getTime(System.currentTimeMillis()));
			entity.setTimestamp(time);
			String isOwn = cursor.getString(cursor.getColumnIndex("isOwn"));
			entity.setIsOwn(isOwn);
			// Own messages take icon and name from the logged-in account; all others use the
			// strIcon and strName passed in.
			if (isOwn.equals("1")) {
				entity.setStrIcon(LoginAccount.getInstance().getHeadUrl());
				entity.setStrName(LoginAccount.getInstance().getUserName());
			} else {
				entity.setStrIcon(strIcon);
				entity.setStrName(strName);
			}
			entity.setType(cursor.getString(cursor.getColumnIndex("type")));
			// Here only "0" means not downloaded and any other text counts as downloaded, the
			// opposite test to the other chat queries.
			if (cursor.getString(cursor.getColumnIndex("isDownload")).equals(
					"0")) {
				entity.setDownload(false);
			} else {
				entity.setDownload(true);
			}
			// 车牌号
			entity.setCarNo(cursor.getString(cursor.getColumnIndex("carNo")));
			entity.setReadVoice(cursor.getString(cursor
					.getColumnIndex("obligate1")));
			entity.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			entity.setHistory(cursor.getString(cursor.getColumnIndex("history")));
			entity.setStrSendVoiceURL(cursor.getString(cursor
					.getColumnIndex("strSendVoiceURL")));
			// 录音时间
			entity.setStrVoiceTime(cursor.getString(cursor
					.getColumnIndex("strVoiceTime")));
			entity.setStrVoiceURL(cursor.getString(cursor
					.getColumnIndex("strVoiceURL")));
			entity.setUnread(cursor.getString(cursor.getColumnIndex("unread")));
			entity.setStrId(cursor.getString(cursor.getColumnIndex("strId")));
			mList.add(entity);
		}
		cursor.close();
		return mList;
	}

	/**
	 * 查询单个群聊天室最后一条数据日期
	 * 
	 * @param roomJid
	 * @return
	 */
	public String queryGroupChatLastMsgDate(String roomJid) {
		// Ordering by id descending makes the first row the most recently inserted; with no rows
		// the read throws, is printed, and "" is returned.
		SQLiteDatabase db = helper.getWritableDatabase();
		String date = "";
		try {
			String sql = "select * from " + IM_GROUP_CHAT_RECORD_DB
					+ " where userId=?"
					+ " and strGroupId=? order by id desc";
			Cursor cursor = db.rawQuery(sql, new String[] {
					LoginAccount.getInstance().getUserID(), roomJid });
			cursor.moveToFirst();
			date = cursor.getString(cursor.getColumnIndex("strTime"));
			cursor.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return date;

	}

	/**
	 * 获取所有未读聊天记录
	 * 
	 * @return
	 */
	public String queryAllUnreadMessage() {
		// Counts every unread one-to-one message of this account across all peers; on failure the
		// result is "" rather than "0". The literal table name matches IM_CHAT_RECORD_DB only
		// while that field keeps its initial value.
		SQLiteDatabase db = helper.getWritableDatabase();
		String count = "";
		try {
			String sql = "select count(1) as allMessasge, strid from "
					+ "ImChatRecord" + " where userId=? and unread='1'";
			Cursor cursor = db.rawQuery(sql,
					new String[] { LoginAccount.getInstance().getUserID() });
			cursor.moveToFirst();
			count = cursor.getString(cursor.getColumnIndex("allMessasge"));
			cursor.close();
		} catch (Exception e) {
		}
		return count;
	}

	public void updateUnreadMsg(String unread, String objid) {
		// Unread is stored as text, and queryAllUnreadMsg later parses it with Integer.parseInt,
		// so the value should be a whole number.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Unread", unread);
		db.update(CALL_CONTACTS, values,
				"  TelePhone = ?  and UserId = ? ",
				new String[] { objid, LoginAccount.getInstance().getUserID() });
	}

	/* 获取所有单聊未读消息数 */
	public String queryAllUnreadMsg() {
		// Sums Unread over this account's contact rows with IsClose "2". Example: rows holding
		// "2", "0" and "5" give "7"; a NULL or non-numeric value makes Integer.parseInt throw.
		SQLiteDatabase db = helper.getWritableDatabase();
		int sum = 0;
		String sql = "select Unread from " + CALL_CONTACTS
				+ " where  id >=0 and UserId = ? and IsClose = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] {
				LoginAccount.getInstance().getUserID(), "2" });
		while (cursor.moveToNext()) {
			sum = sum
					+ Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("Unread")));

		}
		cursor.close();
		return Integer.toString(sum);
	}

	/* 获取单个未读消息数 */
	public String queryUnreadMsg(String objid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String unread = null;
		String sql = "select Unread from " + CALL_CONTACTS
				+ " where TelePhone = ? and UserId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { objid,
				LoginAccount.getInstance().getUserID() });
		// When several rows share the phone, the last row read wins; with no row the result is
		// null.
		while (cursor.moveToNext()) {
			unread = cursor.getString(cursor.getColumnIndex("Unread"));

		}
		cursor.close();
		return unread;
	}

	/**
	 * 删除单个人的聊天信息
	 * 
	 * @param jid
	 */
	public void deleteObjMessage(String jid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(IM_CHAT_RECORD_DB,
				"userId=? and strId=?",
				new String[] { LoginAccount.getInstance().getUserID(), jid });
		// After the delete, an intent with this action is broadcast through the kept context.
		context.sendBroadcast(new Intent("action.xmpp.unread.message"));
	}

	public List<ChatMsgEntity> queryChatMessages(
			Map<String, List<String>> addresBoookList, boolean isShowMessage) {
		// Two passes: first an unread count per peer from the chat records, then one entry per
		// contact phone with that count attached when the peer has unread messages.
		SQLiteDatabase db = helper.getWritableDatabase();
		List<ChatMsgEntity> chatMessages = new ArrayList<ChatMsgEntity>();
		Map<String,String> countMap = new HashMap<String, String>();
		String sql = "select count(1) as countMessage, strid from "
				+ IM_CHAT_RECORD_DB + " where userId=? and unread='1' group by strId ";
		Cursor cursor = db.rawQuery(sql,
				new String[] { LoginAccount.getInstance().getUserID() });
		while (cursor.moveToNext()) {
			String countMessage = cursor.getString(cursor.getColumnIndex("countMessage"));
			String strId = cursor.getString(cursor.getColumnIndex("strId"));
			countMap.put(strId, countMessage);
		}
		// group by TelePhone yields one row per phone even when duplicates exist, and SQLite picks
		// which row supplies the other columns; rows are ordered by DateTime descending.
		sql = "select * from " + CALL_CONTACTS + " where userId=?"
				+ "  group by TelePhone order by DateTime desc";
		cursor = db.rawQuery(sql,
				new String[] { LoginAccount.getInstance().getUserID() });
		while (cursor.moveToNext()) {
			ChatMsgEntity entity = new ChatMsgEntity();
			String time = cursor.getString(cursor.getColumnIndex("DateTime"));
			// DateTime must hold an epoch-millisecond number as insertCallRecord writes it; a NULL
			// or non-numeric value makes Long.valueOf throw.
			entity.setStrTime(DateUtil.getChatTime(Long.valueOf(time)));
			entity.setTimestamp(time);
			// The stored HeadUrl is treated as a path and prefixed with a fixed server base.
			entity.setStrIcon("http://app-server.example:9527"
					+ cursor.getString(cursor.getColumnIndex("HeadUrl")));
			entity.setStrName(cursor.getString(cursor.getColumnIndex("RealName")));
			entity.setLatitude(cursor.getString(cursor.getColumnIndex("Lat")));
			entity.setOrderID(cursor.getString(cursor.getColumnIndex("OrderID")));
			entity.setLongitude(cursor.getString(cursor
						.getColumnIndex("Lon")));
			String strId = cursor.getString(cursor.getColumnIndex("TelePhone"));
			// Peers without unread messages are not in countMap, so their unreadNum is left unset
			// rather than set to "0".
			if(countMap.containsKey(strId)){
				entity.setUnreadNum(countMap.get(strId));
			}
			entity.setStrId(strId);

			chatMessages.add(entity);
		}
		countMap.clear();
		cursor.close();
		return chatMessages;
	}

}
