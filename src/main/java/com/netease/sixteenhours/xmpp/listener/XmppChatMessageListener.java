/*
 * Receives one-to-one XMPP chat messages, stores them and passes them to the app as broadcasts.
 * chatCreated attaches a listener to every chat, and each incoming message gets its own
 * SaveChatMessage thread. That thread drops the user's own messages and empty bodies, parses the
 * JSON body, and picks a handler from the "type" field. Messages from the push-server sender use
 * one set of type codes and all other senders use another; a body with no matching code that
 * parses as a ChatMsgEntity is treated as an ordinary chat message. HandleMessageDataThread does
 * the database, preference and broadcast work on that same thread, while showVoice and checkScreen
 * choose between a notification and a sound, sharing the voice_mp3_flag1 field.
 */
package com.netease.sixteenhours.xmpp.listener;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.dateUtil.DateUtil;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.entity.GroupLine;
import com.netease.sixteenhours.entity.SerializableMap;
import com.netease.sixteenhours.json.JsonParse;
import com.netease.sixteenhours.media.MediaPlayerUtils;
import com.netease.sixteenhours.notify.NotifyManage;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.utils.Utils;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;
import com.netease.sixteenhours.xmpp.utils.ChatObjDataManage;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * 接收XMPP服务器传过来的在线聊天消息的监听类，广播发送出去
 *
 */
public class XmppChatMessageListener implements ChatManagerListener{
	/**
	 * Shared by every message thread; the chat-message case locks on this object while it updates
	 * unread counts.
	 */
	private DBManage dbManage = null;
	private Context context = null;
	/**
	 * True means the plain foreground sound may still play. Branches that have already shown a
	 * notification set it to false, and showVoice (chat branch) and checkScreen set it back to
	 * true when they finish. It belongs to the outer listener, so all message threads read and
	 * write the same flag.
	 */
	private boolean voice_mp3_flag1 = true;

	public XmppChatMessageListener(DBManage dbManage,Context context){
		this.dbManage = dbManage;
		this.context = context;
	}
	@Override
	public void chatCreated(Chat chat, boolean arg1) {
		chat.addMessageListener(new ChatMessageListener() {
			
			@Override
			public void processMessage(Chat chat, Message msg) {
				// A new thread per message keeps the database and broadcast work out of the
				// listener callback.
				new SaveChatMessage(msg).start();
			}
		});
	}
	   //收到客户信息后存入数据库，并启动线程更新消息界面
		public class SaveChatMessage extends Thread{
			private Message msg;
			/**
			 * Both branches of run overwrite this with the parsed body, so the empty initial map
			 * is only seen if parsing throws first.
			 */
			Map<String, String> pushMap = new HashMap<String, String>();
			public SaveChatMessage(Message msg){
				this.msg = msg;
			}
			public void run(){
				try{
					Log.d("message", msg.getFrom()+"||"+msg.getBody());
					String body = msg.getBody();
					// Keeps only the local part of the sender JID; for example "abc@host/res"
					// becomes "abc". This is what is compared against the account phone and stored
					// as the chat id.
					String from = msg.getFrom().split("@")[0];
					String mCurChatJid = null;
					// Messages whose sender matches the logged-in account's phone are skipped
					// entirely.
					if(!LoginAccount.getInstance().getTelePhone().equals(from))
					{
						// A null or empty body ends the thread before any JSON parsing.
						if (body == null ||body.equals("")){return;}
						// The sender id decides which set of type codes applies. The push server
						// uses 11, 4, 7, 18, 19, 20 and 21; everything else goes to the else
						// branch.
						if (from.equals("push-server.example")) {
							// The parse result is cast to a map, so a body that is not a JSON
							// object throws and reaches the outer catch. String.valueOf turns a
							// missing "type" into "null", which matches no branch.
							pushMap = (Map<String, String>) JSON.parse(body);
							Intent pushIntent = null;
							if (String.valueOf(pushMap.get("type")).equals(
									"11")) {
								// Calling run() instead of start() makes the handler execute
								// synchronously on this message thread.
								new HandleMessageDataThread(pushMap, 11).run();
							} else if (String.valueOf(pushMap.get("type")).equals(
									"4")) {
								new HandleMessageDataThread(pushMap, 4).run();
							} else if (String.valueOf(pushMap.get("type")).equals(
									"7")) {
								// Types 7, 19 and 20 only create an intent here; it is sent by the
								// single check after the chain.
								pushIntent = new Intent(
										"action.xmpp.call.car.not.found");

							} else if (String.valueOf(pushMap.get("type")).equals(
									"18")) {
								// Type 18 is ignored when the account's user type is 2.
								if (LoginAccount.getInstance().getUserType() != 2) {
									System.out.println();
									new HandleMessageDataThread(pushMap, 18).run();
								}
							}else if (String.valueOf(pushMap.get("type")).equals(
									"19")) {

								// Passes a one-entry map with IsMiddleman set to "1" to
								// LoginAccount.setLoginInfo before the broadcast is queued.
								Map<String, String> map = new HashMap<String, String>();
								map.put("IsMiddleman", "1");
								LoginAccount.getInstance().setLoginInfo(map);

								pushIntent = new Intent("action.register.freedom.broker");
							}else if (String.valueOf(pushMap.get("type")).equals(
									"20")) {
								pushIntent = new Intent("action.version.update");

							}else if (String.valueOf(pushMap.get("type")).equals(
									"21")) {
								// Type 21 parses the body a second time and does nothing unless
								// GroupEnglishName is present. It then removes that group from the
								// driver chat map and from the current-object and group tables,
								// and clears the current chat share.
								Map<String, String> removeMap = (Map<String, String>) JSON.parse(body); 
								if(removeMap.containsKey("GroupEnglishName")) {
									String GroupEnglishName = removeMap.get("GroupEnglishName");
									Map<String,String> driverChatMap = SixteenHoursApplication.getInstance().getDriverChatMap();
									if(driverChatMap.containsKey(GroupEnglishName)) {
										driverChatMap.remove(GroupEnglishName);
									}
									dbManage.deleCurrentObj(GroupEnglishName);
									dbManage.delGroup(GroupEnglishName);
									ChatObjDataManage.clearCurrentShare(context);
									mCurChatJid = PreferenceUtils.getPrefString(context,
											"CurrentObjTelePhone", "");
									if (mCurChatJid.equals(GroupEnglishName)) {
										ChatObjDataManage.clearCurrentShare(context);
									}
								pushIntent = new Intent("action.remove.group");
								pushIntent.putExtra("groupJid", GroupEnglishName);
								
								// removeGroupLine returns null when no such group line was known;
								// the toast, which needs the line's name, is shown only in the
								// non-null case.
								GroupLine mGroupLine = LoginAccount.getInstance().removeGroupLine(GroupEnglishName);
								XmppConnectionManager.getInstance().leaveGroup(GroupEnglishName);
								context.sendBroadcast(pushIntent);
								
								if(mGroupLine!=null){
				            		// A toast needs a Looper on the calling thread, and this plain
				            		// worker thread has none until this call.
				            		Looper.prepare();
									ToastUtils.showToast("您已被管理员移出"+mGroupLine.getGroupLineName());
				            		Looper.loop();
								}
								}
							}
							// The single send point for branches that only set pushIntent.
							if (pushIntent != null) {
								context.sendBroadcast(pushIntent);
							}
						} else {
							// Non-push senders: types 5, 6, 8, 9, 10, 12, 13, 15, 16 and 17 go to
							// HandleMessageDataThread, type 14 is broadcast as a raw map, and
							// anything else is tried as a chat entity.
							pushMap = (Map<String, String>) JSON.parse(body);
							Log.e("xmpp", pushMap.get("type"));

							if (String.valueOf(pushMap.get("type")).equals("5")) {
								new HandleMessageDataThread(pushMap, 5).run();
							} else if (String.valueOf(pushMap.get("type"))
									.equals("6")) {
								new HandleMessageDataThread(pushMap, 6).run();
							} else if (String.valueOf(pushMap.get("type"))
									.equals("8")) {
								new HandleMessageDataThread(pushMap, 8).run();
							} else if (String.valueOf(pushMap.get("type"))
									.equals("10")) {
								new HandleMessageDataThread(pushMap, 10).run();
							} else if (String.valueOf(pushMap.get("type"))
									.equals("9")) {
								new HandleMessageDataThread(pushMap, 9).run();
							}else if (String.valueOf(pushMap.get("type"))
									.equals("12")) {
								new HandleMessageDataThread(pushMap, 12).run();
							} else if (String.valueOf(pushMap.get("type"))
									.equals("13")) {
								new HandleMessageDataThread(pushMap, 13).run();
							} else if (String.valueOf(pushMap.get("type"))
									.equals("15")) {
								new HandleMessageDataThread(pushMap, 15).run();
							}else if (String.valueOf(pushMap.get("type"))
									.equals("14")) {
								Intent pushIntent = new Intent(
										"action.dispatching.car");
								// Type 14 has no handler case; the whole parsed map goes out under
								// "pushMessageMap".
								sendBroadcastIntent(pushMap, pushIntent);
							} else if (String.valueOf(pushMap.get("type"))
									.equals("17")) {
								new HandleMessageDataThread(pushMap, 17).run();
							} else if (String.valueOf(pushMap.get("type"))
									.equals("16")) {
								new HandleMessageDataThread(pushMap, 16).run();
							} else {

								// Fallback for bodies with no recognised code. The entity's own
								// type field selects voice ("2"), text ("0") or shared location
								// ("3").
								if(JsonParse.isJson(body)){
									ChatMsgEntity chatMsgEntity = JSON.parseObject(body,
											ChatMsgEntity.class);
									if (chatMsgEntity != null) {
										Intent intent = null;
										String type = chatMsgEntity.getType();
										// Both URLs are built from the received StrSendVoiceURL,
										// used as a file name. For example "abc" becomes
										// ".../DialogueVoice/abc.amr". setStrVoiceURL must run
										// first, because the next call overwrites the value it
										// reads.
										if (type.equals("2")) {// 对方发送的是语音消息
											intent = new Intent(
													"action.xmpp.chat.message");
											chatMsgEntity
											.setStrVoiceURL("http://push-server.example:9527/DialogueVoice/"
													+ chatMsgEntity
													.getStrSendVoiceURL()
													+ ".amr");
											chatMsgEntity
											.setStrSendVoiceURL("http://push-server.example:9527/DialogueVoice/"
													+ chatMsgEntity
													.getStrSendVoiceURL()
													+ ".amr");
											// Resetting both download flags makes receivers treat
											// the audio as not yet fetched.
											chatMsgEntity.setDownload(false);
											chatMsgEntity.setDownloadRun(false);
											chatMsgEntity.setMsgType(Message.Type.chat.name());

										} else if (type.equals("0")) {// 文本
											intent = new Intent(
													"action.xmpp.chat.message");
											chatMsgEntity.setStrContent(chatMsgEntity.getStrContent());
											chatMsgEntity.setMsgType(Message.Type.chat.name());
										}else if(type.equals("3")) {// 分享位置
											// A location is forwarded only when the sender is the
											// currently open chat partner. It is never stored or
											// counted, and the return skips the common stamping
											// below.
											mCurChatJid = PreferenceUtils.getPrefString(context, "CurrentObjTelePhone", "");
											if (mCurChatJid.equals(from)) {
												Intent intent1 = new Intent("action.xmpp.chat.location.message");
									            chatMsgEntity.setMsgType(Message.Type.chat.name());
									            chatMsgEntity.setStrId(from);
									            intent1.putExtra("chatMessage", chatMsgEntity);
									            // setPackage limits delivery to this app's own
									            // receivers.
									            intent1.setPackage(context.getPackageName());
									            context.sendBroadcast(intent1);
											}
											return;
										}
										// Common stamping for voice and text: read flag "1", a
										// fresh UUID, isOwn "2", the local receive time, and the
										// sender id.
										chatMsgEntity.setMsgType(Message.Type.chat.name());
										chatMsgEntity.setReadVoice("1");
										chatMsgEntity.setUuid(UUID.randomUUID().toString());
										chatMsgEntity.setIsOwn("2");
										chatMsgEntity.setStrTime(DateUtil.getTime(System.currentTimeMillis()));
										chatMsgEntity.setStrId(from);

										// Code 100 selects the chat-message case; the entity's own
										// type is passed so showVoice can pick the sound.
										new HandleMessageDataThread(chatMsgEntity, 100, from, intent, type)
										.run();
									
									}
								}
							}
						}
					}
					
				}catch(Exception e){
					// Any exception (parsing, casting, database) ends this message's thread after
					// printing to stderr, and the message is dropped.
					System.err.println(e);
				}
			}
		}
		/**
		 * Despite its name, this is a Runnable that callers run directly. The map constructor
		 * fills data for server events, the entity constructor fills the chat fields for case 100,
		 * and type selects the switch case.
		 */
		public class HandleMessageDataThread implements Runnable {
			private int type;
			private ChatMsgEntity chatMsgEntity;
			private Map<String, String> data;
			private String curId;
			private Intent intent;
			private String msgtype;
			public HandleMessageDataThread(ChatMsgEntity chatMsgEntity, int type,
					String id, Intent intent, String msgtype) {
				this.chatMsgEntity = chatMsgEntity;
				this.type = type;
				this.curId = id;
				this.intent = intent;
				this.msgtype = msgtype;
			}
			
			public HandleMessageDataThread(Map<String, String> data, int type) {
				this.data = data;
				this.type = type;
			}
			/**
			 * Scratch fields reused by several cases, not state carried between calls.
			 */
			private Intent unIntent;
			private String curChatJid = null;
			public void run() {
				switch (type) {
				case 4:// 给自定义用户发送CallSign被司机接受信息
				{
					// Case 4 saves the call, then copies selected fields into a new map that
					// receivers read under "pushMessageMap".
					Intent sendIntent = new Intent("action.xmpp.call.car.receive");
					dbManage.saveCall(data);
					Map<String,String> callcarmap =  new HashMap<String, String>();
					callcarmap.put("CustomPhone", String.valueOf(data.get("TelePhone")));
					callcarmap.put("DriverPhone", LoginAccount.getInstance().getTelePhone());
					callcarmap.put("Lon", String.valueOf(data.get("Lon")));
					callcarmap.put("Lat", String.valueOf(data.get("Lat")));
					callcarmap.put("RealName", data.get("RealName"));
					callcarmap.put("CallSign", data.get("CallSign"));
					callcarmap.put("HeadUrl", data.get("HeadUrl"));
					callcarmap.put("DestinationType", data.get("DestinationType"));
					callcarmap.put("DestinationID", data.get("DestinationID"));
					callcarmap.put("DestinationName", data.get("DestinationName"));
					// SingleSign joins TelePhone and CallSign; for example "123" and "A7" give
					// "123A7". A missing field shows up as the text "null".
					callcarmap.put("SingleSign", String.valueOf(data.get("TelePhone")+data.get("CallSign")));
					// Only the time of day is recorded, for example 14:05:09, with no date part.
					SimpleDateFormat   formatter   =   new   SimpleDateFormat("HH:mm:ss");     
					Date  curDate=new Date(System.currentTimeMillis());//获取当前时间
					String time = formatter.format(curDate);
					callcarmap.put("DateTime", time);
					SerializableMap sendcarMap = new SerializableMap();
					sendcarMap.setMap(callcarmap);
					Bundle bundle = new Bundle();
					bundle.putSerializable("pushMessageMap", sendcarMap);
					sendIntent.putExtras(bundle);
					// The notification or sound is decided before the broadcast is sent.
					checkScreen();
					context.sendBroadcast(sendIntent);
				}
					break;
				case 5: {// 对发送选择司机用户的回应，(点击发送确认订单需要)
					// Saves customer data with flag "1"; cases 12 and 17 use "2" instead.
					ChatObjDataManage.saveDataforCustomer(context, dbManage, data, "1");
					Intent sendIntent = new Intent(
							"action.xmpp.call.car.res");
					context.sendBroadcast(sendIntent);
				}
					break;
				case 6: {// 取消订单

					// Cleanup order: refresh the location view, delete messages and the
					// current-object row for TelePhone, refresh unread counts, and clear the share
					// if that person's chat is open. The full map then goes out for the comment
					// screen.
					context.sendBroadcast(new Intent(
							"action.update.show.my.location"));
					dbManage.delMessage(data.get("TelePhone"));
					dbManage.deleCurrentObj(data.get("TelePhone"));
					unIntent = new Intent(
							"action.update.unread.message");
					context.sendBroadcast(unIntent);
					curChatJid = PreferenceUtils.getPrefString(context,
							"CurrentObjTelePhone", "");
					// getPrefString is given "" as the default, and the equals check also handles
					// a missing TelePhone.
					if (curChatJid != null && curChatJid.equals(data.get("TelePhone"))) {
						ChatObjDataManage.clearCurrentShare(context);
					}

					Intent sendIntent = new Intent(
							"action.xmpp.orders.over.commment");

					SerializableMap sendcommentMap = new SerializableMap();
					sendcommentMap.setMap(data);
					Bundle bundle2 = new Bundle();
					bundle2.putSerializable("pushMessageMap", sendcommentMap);
					sendIntent.putExtras(bundle2);
					context.sendBroadcast(sendIntent);
				}
					break;
				case 8: {// 司机拒绝响应
					Intent sendIntent = new Intent(
							"action.xmpp.abolish.orders.commment");
					dbManage.delMessage(String.valueOf(data.get("TelePhone")));
					context.sendBroadcast(sendIntent);
				}
					break;
				case 9: {// 司机挂断
					Intent sendIntent = new Intent("action.xmpp.hang.up");
					String callsign = data.get("CallSign");
					String telephone = data.get("TelePhone");
					// Hang-up records are deleted by the key CallSign followed by TelePhone.
					dbManage.delectHangUpCall(callsign+telephone);
					context.sendBroadcast(sendIntent);
				}
					break;
				case 10: {// 自定义撤单
					// Same cleanup as case 6, but without the location refresh; the RealName value
					// is sent as "whocancle".
					dbManage.delMessage(data.get("TelePhone"));
					dbManage.deleCurrentObj(data.get("TelePhone"));

					unIntent = new Intent(
							"action.update.unread.message");
					context.sendBroadcast(unIntent);
					curChatJid = PreferenceUtils.getPrefString(context,
							"CurrentObjTelePhone", "");
					if (curChatJid != null
							&& curChatJid.equals(data.get("TelePhone"))) {
						ChatObjDataManage.clearCurrentShare(context);
					}
					Intent sendIntent = new Intent(
							"action.xmpp.custom.abolish.order.message");
					sendIntent.putExtra("whocancle", data.get("RealName"));
					context.sendBroadcast(sendIntent);
				}
				    break;
				case 11:// 呼叫我方理顾人员响应
				{
					// Follows the case 4 pattern with agent fields. Every value goes through
					// String.valueOf, so missing fields become "null".
					dbManage.saveCall(data);
					Intent sendIntent = new Intent("action.xmpp.call.counselor.message");
					
					Map<String,String> callagentmap =  new HashMap<String, String>();
					callagentmap.put("CustomPhone", String.valueOf(data.get("TelePhone")));
					callagentmap.put("RealName", String.valueOf(data.get("RealName")));
					callagentmap.put("HeadUrl", String.valueOf(data.get("HeadUrl")));
					callagentmap.put("BuildingID", String.valueOf(data.get("BuildingID")));
					callagentmap.put("CallSign", String.valueOf(data.get("CallSign")));
					SimpleDateFormat   formatter   =   new   SimpleDateFormat("HH:mm:ss");     
					Date  curDate=new Date(System.currentTimeMillis());//获取当前时间	
					String date = formatter.format(curDate);
					callagentmap.put("DateTime", date);
					callagentmap.put("SingleSign", String.valueOf(data.get("TelePhone")+data.get("CallSign")));
					SerializableMap sendagentMap = new SerializableMap();
					sendagentMap.setMap(callagentmap);
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("pushMessageMap", sendagentMap);
					sendIntent.putExtras(bundle1);
					checkScreen();
					context.sendBroadcast(sendIntent);
				}
				    break;
				case 12:// 给自定义用户指定经纪人
				{
					ChatObjDataManage.saveDataforCustomer(context, dbManage, data, "2");
					Intent sendIntent = new Intent("action.xmpp.call.broker.res");
					context.sendBroadcast(sendIntent);
				}
				    break;
				case 13:// 删除客户
				{
					dbManage.delMessage(data.get("TelePhone"));
					dbManage.deleCurrentObj(data.get("TelePhone"));
					unIntent = new Intent("action.update.unread.message");
					context.sendBroadcast(unIntent);
					curChatJid = PreferenceUtils.getPrefString(context,"CurrentObjTelePhone", "");
					if (curChatJid != null && curChatJid.equals(data.get("TelePhone"))) {
						ChatObjDataManage.clearCurrentShare(context);
					}
					Intent sendIntent = new Intent("action.broker.del.client");
					sendIntent.putExtra("deletelative", data.get("RealName"));
					context.sendBroadcast(sendIntent);
				}
				    break;
				case 15:// 取消呼叫
				{
					// Unlike cases 10 and 13, no unread-message refresh is broadcast here.
					dbManage.delMessage(data.get("TelePhone"));
					dbManage.deleCurrentObj(data.get("TelePhone"));

					curChatJid = PreferenceUtils.getPrefString(context,"CurrentObjTelePhone", "");
					if (curChatJid != null && curChatJid.equals(data.get("TelePhone"))) {
						ChatObjDataManage.clearCurrentShare(context);
					}
					Intent sendIntent = new Intent("action.broker.cancel.call.client");
					context.sendBroadcast(sendIntent);
				}
				    break;
				case 16://经纪人与服务商连接
				{
					ChatObjDataManage.saveDataforAgent(context, dbManage, data, "0");
					// When the page tag is 2, a connection event is broadcast; otherwise a jump
					// broadcast is sent.
					if (SixteenHoursApplication.getInstance().getPageTag()!=2) {
						Intent sendIntent = new Intent("action.chat.message.jump");
						context.sendBroadcast(sendIntent);
					}else {
						Intent sendIntent = new Intent("action.send.message.connection.broker");
						context.sendBroadcast(sendIntent);
					}
				}
				    break;
				case 17://用户与服务商连接
				{
					ChatObjDataManage.saveDataforCustomer(context, dbManage, data, "2");
					if (SixteenHoursApplication.getInstance().getPageTag()!=2) {
						Intent sendIntent = new Intent("action.chat.message.jump");
						context.sendBroadcast(sendIntent);
					}else {
						Intent sendIntent = new Intent("action.send.message.connection.user");
						context.sendBroadcast(sendIntent);
					}
				}
				    break;
				case 18://服务器信息推送
				{
					// The Title is shown in the notification. servermessageShow is true unless the
					// page tag is 4.
					showVoice("18",data.get("Title"));
					if (SixteenHoursApplication.getInstance().getPageTag()!=4) {
						PreferenceUtils.setPrefBoolean(context, "servermessageShow", true);
					}else {
						PreferenceUtils.setPrefBoolean(context, "servermessageShow", false);
					}
					// A missing counter reads as 0, so the first push stores 1 and a stored 3
					// becomes 4.
					int nowCount = PreferenceUtils.getPrefInt(context, "servermessage", 0)+1;
					PreferenceUtils.setPrefInt(context, "servermessage",nowCount);
					Intent sendIntent = new Intent("action.unread.server.message");
					context.sendBroadcast(sendIntent);
				}
				    break;
				case 100:// 聊天消息：更新未读数、入库并广播
					// The unread count rises unless the sender's chat is open and the page tag is
					// 2; for example a stored "3" becomes "4". A non-numeric count makes parseInt
					// throw, which the outer catch handles.
					String objId = PreferenceUtils.getPrefString(context, "CurrentObjTelePhone", "");
					synchronized (dbManage) { // each message runs on a thread of its own
						if(objId.equals(curId)){
							if(SixteenHoursApplication.getInstance().getPageTag()!=2){
								String unread = dbManage.queryUnreadMsg(curId);
								dbManage.updateUnreadMsg(String.valueOf(Integer.parseInt(unread)+1), curId);
							}
						}else {

								String unread = dbManage.queryUnreadMsg(curId);
								dbManage.updateUnreadMsg(String.valueOf(Integer.parseInt(unread)+1), curId);
							
						}
					}
					
					// The record is inserted before the broadcast goes out, and the sound plays
					// last.
					chatMsgEntity.setStrId(curId);
					intent.putExtra("chatMessage", chatMsgEntity);
					intent.setPackage(context.getPackageName());
					MessageUtil.insertMessageRecord(context, chatMsgEntity, false);
					context.sendBroadcast(intent);
					showVoice(msgtype, null);
	
				
					// The unread refresh is skipped when the page tag is 2.
					if (SixteenHoursApplication.getInstance().getPageTag()!=2) {
						unIntent = new Intent("action.update.unread.message");
						context.sendBroadcast(unIntent);
					}

				    break;

				default:
					break;
				}
			}
		}
		/**
		 * Wraps a map in SerializableMap under "pushMessageMap", the same key cases 4, 6 and 11
		 * use.
		 */
		public void sendBroadcastIntent(Map<String, String> map, Intent intent) {
			SerializableMap myMap = new SerializableMap();
			myMap.setMap(map);// 将map数据添加到封装的myMap中
			Bundle bundle = new Bundle();
			bundle.putSerializable("pushMessageMap", myMap);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		}

		/**
		 * For chat types "0" and "2": if the app is not on top, or the screen is off, a
		 * notification and the chat sound are shown, and the flag blocks the extra foreground
		 * sound. Type "18" only notifies when the app is not on top or the screen is off. Other
		 * types do nothing.
		 */
		public void showVoice(String type,String string){
			PowerManager mmManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// 获取键盘锁管理器
			KeyguardManager systemService = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			if (type.equals("2")||type.equals("0")) {
				if (!Utils.isTopPackage(context)) {
					NotifyManage.getInstance(context).showMessageNotification();
					MediaPlayerUtils.getInstance(context).play(R.raw.chat_info, false);
					voice_mp3_flag1 = false;
				}
				if (!mmManager.isScreenOn()) {// 锁屏
					NotifyManage.getInstance(context).showMessageNotification();
					MediaPlayerUtils.getInstance(context).play(R.raw.chat_info, false);
					voice_mp3_flag1 = false;
				}
				// Reached with the flag still true only when the app is on top and the screen is
				// on, so a lone sound plays.
				if (voice_mp3_flag1) {
					MediaPlayerUtils.getInstance(context).play(R.raw.chat_info, false);
				}
				voice_mp3_flag1 = true;
			}else if (type.equals("18")) {
				if (!Utils.isTopPackage(context)) {
					NotifyManage.getInstance(context).showServerMessageNotification(string);
					MediaPlayerUtils.getInstance(context).play(R.raw.new_voice, false);
					voice_mp3_flag1 = false;
				}else {
					if (!mmManager.isScreenOn()) {
						NotifyManage.getInstance(context).showServerMessageNotification(string);
						MediaPlayerUtils.getInstance(context).play(R.raw.new_voice, false);
						voice_mp3_flag1 = false;
					}
				}
			}
		}
		/**
		 * Shows the call notification with new_voice when the app is not on top or the screen is
		 * off. Otherwise the flag leads to the new_message sound; the flag is reset afterwards.
		 */
		public void checkScreen() {// 特殊情况检查是否锁屏
			PowerManager mMyPowerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			if (!Utils.isTopPackage(context)) {
				NotifyManage.getInstance(context).showCallNotification();
				MediaPlayerUtils.getInstance(context).play(R.raw.new_voice, false);
				voice_mp3_flag1 = false;
			}else {
				if (!mMyPowerManager.isScreenOn()) {
					NotifyManage.getInstance(context).showCallNotification();
					MediaPlayerUtils.getInstance(context).play(R.raw.new_voice, false);
					voice_mp3_flag1 = false;
				}
			}
			if (voice_mp3_flag1) {
				MediaPlayerUtils.getInstance(context).play(R.raw.new_message, false);
			}
			voice_mp3_flag1 = true;
		}
	}
