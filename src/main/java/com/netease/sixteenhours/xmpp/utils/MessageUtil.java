/*
 * Sends chat text over XMPP and stores message records locally. Group messages are built by hand
 * as groupchat stanzas and sent through the shared XmppConnectionManager connection, while
 * one-to-one text goes through an existing Smack Chat. Both send methods report success as a
 * boolean and swallow exceptions. The insert helpers hand ChatMsgEntity records to DBManage,
 * either on a new thread or on the caller's thread. The MESSAGE_* constants are numeric string
 * codes "0" to "22".
 */
package com.netease.sixteenhours.xmpp.utils;

import android.content.Context;
import android.util.Log;

import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;

public class MessageUtil {
	
	// 消息类型：文字消息
	public static final String MESSAGE_TYPE_TEXT = "0";

	// 消息类型：文件类型
	public static final String MESSAGE_TYPE_FILE = "1";

	// 消息类型：语音留言
	public static final String MESSAGE_TYPE_AUDIO = "2";

	// 消息类型：位置类型
	public static final String MESSAGE_TYPE_LOCATION = "3";

	// 消息类型：接单通知
	public static final String MESSAGE_TYPE_RECEIVE_CALL = "4";
	
	// 消息类型：车辆到位通知
	public static final String MESSAGE_TYPE_CAR_DETERMINE = "5";

	// 消息类型：订单完成通知
	public static final String MESSAGE_TYPE_ORDERS_OVER = "6";

	// 消息类型：客户取消订单通知
	public static final String MESSAGE_TYPE_NOT_FOUND = "7";
	
	// 消息类型：经理取消订单通知
	public static final String MESSAGE_TYPE_ABOLISH_ORDERS = "8";

	// 消息类型：司机挂单
	public static final String MESSAGE_TYPE_HANGUP_ORDERS = "9";

	// 消息类型：客户主动取消
	public static final String MESSAGE_TYPE_CUSTOM_ABOLISH_ORDER = "10";
	
	// 消息类型：经济人回电给客户
	public static final String MESSAGE_TYPE_CALL_COUNSELOR = "11";

	// 消息类型：客户接受回电请求
	public static final String MESSAGE_TYPE_CLIENT_RECEIVE_CALL = "12";

	// 消息类型：经纪集团删除客户（查看详情）
	public static final String MESSAGE_TYPE_BROKER_DEL_CLIENT = "13";
	
	// 消息类型：电调消息
	public static final String MESSAGE_TYPE_DISPATCHING = "14";

	// 消息类型：客户取消呼叫经纪人（点对点的）
	public static final String MESSAGE_TYPE_CLIENT_CANCEL_CALL_BROKER = "15";
	
	// 消息类型：经纪人主动与用户聊天建立连接
	public static final String MESSAGE_TYPE_SEND_MESSAGE_CONNECTION_BROKER = "16";
	
	// 消息类型：用户主动与经纪人建立连接
	public static final String MESSAGE_TYPE_SEND_MESSAGE_CONNECTION_USER = "17";
	
	/*
	 * 行程单助手消息
	 */
	public static final String MESSAGE_FROM_SERVER = "18";
	
	// 自由经济人注册成功后通知
	public static final String MESSAGE_REGISTER_FREEDOM_BROKER = "19";
	
	// 版本更新通知
	public static final String MESSAGE_VERSION_UPDATE = "20";

	/**
	 * Continues the code sequence after "20"; the codes are strings, so compare them with equals.
	 */
	public static final String MESSAGE_REMOVE_GROUP = "21";

	public static final String MESSAGE_ADD_GROUP = "22";

	/*
	 * 群消息发送
	 */
	public static boolean sendGroupMessage(String content, String groupjid) {
		try {
			// Any exception while building or sending, including one from a null connection, is
			// caught and reported as false.
			Message mineMessage = new org.jivesoftware.smack.packet.Message();
			mineMessage.setBody(content);
			mineMessage.setType(Message.Type.groupchat);
			mineMessage.setFrom(LoginAccount.getInstance().getTelePhone() + "@"
					+ "xmpp.example");
			mineMessage.setTo(groupjid + "@conference."
					+ "xmpp.example");
			XmppConnectionManager.getInstance().getConnection()
					.sendStanza(mineMessage);
		} catch (Exception e) {
			Log.d("groupMsg", "发送群失败:" + e.getMessage() + "  " + e.getStackTrace());
			return false;
		}
		return true;
	}

	/*
	 * 点对点消息发送
	 */
	public static boolean sendMessage(final Chat chat, String content) {
		try {
			// Plain text only. The result is true once sendMessage returns without throwing, which
			// is not a delivery receipt.
			chat.sendMessage(content);
		} catch (Exception e) {
			Log.d("chat", "消息发送失败:" + e.getMessage() + "  " + e.getStackTrace());
			return false;
		}
		return true;
	}
	/*
	 * 消息插入本地
	 */
	public static void insertMessageRecordThread(final Context context, final ChatMsgEntity chatMsgEntity, final String name, final String headImage) {
		// Fire-and-forget: the insert runs on a new thread with its own DBManage, so the caller
		// gets no result and the write may finish after this method returns.
		new Thread( new Runnable() {
			@Override
			public void run() {
				DBManage dbManage = new DBManage(context);
				dbManage.insertMessageRecord(chatMsgEntity, name, headImage);
			}
		}).start();
	}
	/**
	 * Runs on the caller's thread and chooses the group or the one-to-one insert by isGroup.
	 */
	public static void insertMessageRecord( Context context, ChatMsgEntity chatMsgEntity, boolean isGroup) {
		DBManage dbManage = new DBManage(context);
		if( isGroup ){
			dbManage.insertGroupMessageRecord(chatMsgEntity);
		}else{
			dbManage.insertMessageRecord(chatMsgEntity);
		}
	}
	/**
	 * Uses the caller's DBManage instead of creating one, unlike the other insert helpers.
	 */
	public static void insertGroupMessage(ChatMsgEntity chatMsgEntity, DBManage dbManage) {
		dbManage.insertGroupMessageRecord(chatMsgEntity);
	}
}
