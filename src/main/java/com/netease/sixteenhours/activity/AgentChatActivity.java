/*
 * Runs the agent's chat screen. One chat object is current at a time, and the other objects fill
 * the upper list. queryAndshow reloads objects from DBManage and picks the current one from the
 * CurrentObj* keys in the default SharedPreferences, or takes the first row and stores it there.
 * It then drops that object from the upper list, loads its messages and joins its XMPP chat.
 * Broadcast actions and onResume re-run that refresh. Text and voice messages are sent as JSON
 * through MessageUtil, and only a successful send is stored and appended. The isCancelKey flag,
 * shared by the handler, textSend and the resize listener, keeps keyboard-driven navigation
 * toggles from overlapping list refreshes.
 */
package com.netease.sixteenhours.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.adapter.CustomerChatMessageAdapter;
import com.netease.sixteenhours.adapter.CustomerChatObjectAdapter;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.base.CustomChatBaseActivity;
import com.netease.sixteenhours.dateUtil.DateUtil;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.entity.ChatObjEntity;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.view.ResizeLayout;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;
import com.netease.sixteenhours.xmpp.utils.ChatObjDataManage;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.chat.Chat;

public class AgentChatActivity extends CustomChatBaseActivity {

	// 上面的list
	private ListView chatObjectListview;

	// 消息list
	private ListView chatMessageListview;

	private ResizeLayout mResizeLayout;

	// 当前正在发消息的对象
	private ChatObjEntity currentObj = new ChatObjEntity();

	// 聊天对象的适配器
	private CustomerChatObjectAdapter objAdapter;

	// 消息的适配器
	private CustomerChatMessageAdapter msgAdapter;

	// 对象消息的list
	private List<ChatObjEntity> showObjList = new ArrayList<ChatObjEntity>();

	// 消息的list
	private List<ChatMsgEntity> msgList = new ArrayList<ChatMsgEntity>();

	private Dialog mDialog;

	private ImageView currentHeadImg;

	public String playMsgUUid;

	// 关联
	private Chat chat;

	private ChatMsgEntity msgEntity = new ChatMsgEntity();

	private Intent unIntent;

	private AsyncHttpReq asyncHttpReq;

	// 标题栏下的LinearLayout 未使用
	private LinearLayout linearTitle;

	// 没有聊天对象
	private LinearLayout agent_no_chatobj;

	// 上方聊天对象相关
	private RelativeLayout agent_chat_main_relativelayout;

	// 标题栏和消息列表
	private RelativeLayout agent_chat_title_and_list_relativelayout;

	private TextView agent_show_tip;

	private ImageView agent_call_car;

	private TextView agent_chat_obj_name;

	private TextView agent_empty;

	private TextView agent_empty_login;

	private DBManage dbManage;

	/**
	 * While true, the resize listener reacts to keyboard size changes. It is cleared before
	 * programmatic list refreshes and during a pending navigation toggle, and set back after a
	 * delay.
	 */
	private boolean isCancelKey = true;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Refreshes the list after textSend or fileSendSuccess appended a message, scrolls to
			// the last row, and queues 61 400 ms later. textSend clears isCancelKey first, so
			// layout changes from this refresh are ignored until 61 arrives.
			case 60:
				msgAdapter.updateListView(msgList);
				chatMessageListview.setSelection(msgList.size() - 1);
				handler.sendEmptyMessageDelayed(61, 400);
				break;

			case 61:
				isCancelKey = true;
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passing position -1 makes the dialog's confirm button end the conversation with the
		// current object.
		case R.id.agent_call_car:
			showDialog("您是否要结束对话", "是", "否", -1, "");
			break;

		default:
			break;
		}
	}

	public void showDialog(String title, String text_sure, String text_cancel,
			final int position, final String content) {
		mDialog = new Dialog(this, R.style.Translucent_NoTitle);
		mDialog.setContentView(R.layout.chat_dialog);
		mDialog.setCancelable(true);
		mDialog.show();
		TextView ttitle = (TextView) mDialog
				.findViewById(R.id.chat_dialog_title);
		Button sure = (Button) mDialog.findViewById(R.id.chat_dialog_sure);
		Button cancel = (Button) mDialog.findViewById(R.id.chat_dialog_cancel);
		ImageView iv_close = (ImageView) mDialog
				.findViewById(R.id.chat_dialog_close);
		iv_close.setVisibility(View.INVISIBLE);
		ttitle.setText(title);
		sure.setText(text_sure);
		cancel.setText(text_cancel);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position -1 marks the current object's chat state "1" in the database and clears
				// the stored current object, so the following queryAndshow promotes the first
				// remaining row. Position 1 copies content to the clipboard instead; for any other
				// position the confirm button leaves the dialog open.
				if (position == -1) {
					mDialog.cancel();
					dbManage.updateChatState(currentObj.getTelephone(), "1");
					ChatObjDataManage.clearCurrentShare(AgentChatActivity.this);
					queryAndshow();
				} else if (position == 1) {
					mDialog.cancel();
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cmb.setText(content);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Image-loader options are set up before findAndSetViews, which hands mImageLoader and
		// options to the object adapter.
		initUniversalImage(R.drawable.default_16img, R.drawable.default_16img,
				R.drawable.default_16img);
		setContentView(R.layout.agent_chat_main);
		// dbManage must exist before findAndSetViews, because both adapters receive it.
		dbManage = new DBManage(AgentChatActivity.this);
		findAndSetViews();
		// Registers the actions that broadcastReceiver below dispatches on.
		addBroadcast("action.broker.cancel.call.client",
				"action.xmpp.chat.message", "action.map.location.info",
				"action.broker.del.client",
				"action.send.message.connection.broker",
				"action.16xmpp.reconnection.success", "action.update.custom.obj");
	}

	/**
	 * Rebuilds the whole screen from the database; it is called on resume, after ending or
	 * deleting a conversation, and on several broadcasts.
	 */
	public void queryAndshow() {
		showObjList = dbManage.queryChatObj();
		if (showObjList != null && showObjList.size() != 0) {

			// A non-empty stored telephone means a current object was already chosen, so it is
			// restored from preferences and its row removed from the list.
			if (!"".equals(PreferenceUtils.getPrefString(this, "CurrentObjTelePhone", ""))) {
				currentObj = ChatObjDataManage
						.getCurrentShareChatObj(AgentChatActivity.this);
				for (int i = 0; i < showObjList.size(); i++) {
					if (showObjList.get(i).getTelephone()
							.equals(currentObj.getTelephone())) {
						showObjList.remove(i);
					}
				}

			} else {
				// With no stored choice, the first database row becomes current. For example, rows
				// [A, B, C] give current A, saved to preferences, and an upper list of [B, C]. The
				// car number, house name and house id keys are stored empty.
				currentObj = showObjList.get(0);
				SharedPreferences share = PreferenceManager
						.getDefaultSharedPreferences(AgentChatActivity.this);
				SharedPreferences.Editor editor = share.edit();
				editor.putString("CurrentObjTelePhone",
						currentObj.getTelephone());
				editor.putString("CurrentObjRealName",
						currentObj.getRealname());
				editor.putString("CurrentObjCallsign",
						currentObj.getCallsign());
				editor.putString("CurrentObjOrderid", currentObj.getOrderid());
				editor.putString("CurrentObjRoletype",
						currentObj.getRoletype());
				editor.putString("CurrentObjUnread", currentObj.getUnread());
				editor.putString("CurrentObjHeadurl", currentObj.getHeadurl());
				editor.putString("CurrentObjCarNumber", "");
				editor.putString("CurrentObjHouseName", "");
				editor.putString("CurrentObjHouseId", "");
				editor.putString("CurrentObjShowState",
						currentObj.getShowstate());
				editor.commit();
				showObjList.remove(0);
			}

			// Shows the chat area, the header image (a fixed server prefix plus the head URL) and
			// the stored messages, then joins the chat and resets this object's unread count to
			// "0".
			if (currentObj != null) {
				agent_chat_main_relativelayout.setVisibility(View.VISIBLE);
				agent_no_chatobj.setVisibility(View.GONE);
				mImageLoader.displayImage("http://service.chat-host.example:9527"
						+ currentObj.getHeadurl(), currentHeadImg, options);
				agent_chat_obj_name.setText(currentObj.getRealname());
				msgList = dbManage.queryChatMessages(currentObj.getTelephone());
				if (msgList != null) {
					msgAdapter.updateListView(msgList);
					chatMessageListview.setSelection(msgList.size() - 1);
				}

				String str = String.format(getResources().getString(
						R.string.show_state_tip_agent_from_custom),
						currentObj.getRealname());
				agent_show_tip.setText(str);
				agent_show_tip.setTextSize(15);
				initChat();
				dbManage.updateUnreadMsg("0", currentObj.getTelephone());
				objAdapter.updateObjListView(showObjList);
				// The object list and unread counts changed, so other listeners get
				// action.update.unread.message.
				unIntent = new Intent("action.update.unread.message");//通知程序，底部banner处刷新消息列表
				sendBroadcast(unIntent);

			}
		} else {
			// No chat objects remain: forget the stored current object and show the empty view
			// instead of the chat area.
			ChatObjDataManage.clearCurrentShare(AgentChatActivity.this);
			agent_chat_main_relativelayout.setVisibility(View.GONE);
			agent_no_chatobj.setVisibility(View.VISIBLE);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading on each resume picks up objects or messages that were added while the screen
		// was hidden.
		queryAndshow();
	}


	/**
	 * Only when XMPP login has succeeded: opens the chat keyed by the current telephone and
	 * records it both as the application's current chat jid and on the connection manager.
	 * Otherwise chat keeps its previous value, which may be null.
	 */
	private void initChat() {
		if (XmppConnectionManager.getInstance().isLoginSuccess()) {
			chat = XmppConnectionManager.getInstance().joinChat(
					currentObj.getTelephone());
			SixteenHoursApplication.getInstance().setCurChatJid(currentObj.getTelephone());
			XmppConnectionManager.getInstance().setChat(chat);

		}
	}

	public void findAndSetViews() {
		getTitleViews();
		getChatImportView();
		imageButton1.setVisibility(View.GONE);
		imageButton2.setVisibility(View.GONE);

		mResizeLayout = (ResizeLayout) findViewById(R.id.agent_relativeChat);
		chatObjectListview = (ListView) findViewById(R.id.chatObjectListview);
		chatMessageListview = (ListView) findViewById(R.id.custom_chat_message_listview);
		currentHeadImg = (ImageView) findViewById(R.id.agent_chat_head_img);

		agent_chat_obj_name = (TextView) findViewById(R.id.agent_chat_obj_name);
		agent_call_car = (ImageView) findViewById(R.id.agent_call_car);
		agent_no_chatobj = (LinearLayout) findViewById(R.id.agent_no_chatobj);
		agent_chat_main_relativelayout = (RelativeLayout) findViewById(R.id.agent_chat_main_relativelayout);
		agent_chat_title_and_list_relativelayout = (RelativeLayout) findViewById(R.id.agent_chat_title_and_list_relativelayout);
		agent_show_tip = (TextView) findViewById(R.id.custom_show_tip);
		agent_empty = (TextView) findViewById(R.id.agent_empty);
		agent_empty_login = (TextView) findViewById(R.id.agent_empty_login);
		agent_call_car.setOnClickListener(this);
		// 填充数据
		objAdapter = new CustomerChatObjectAdapter(showObjList,
				AgentChatActivity.this, mImageLoader, options, dbManage);
		msgAdapter = new CustomerChatMessageAdapter(msgList,
				AgentChatActivity.this, dbManage);
		chatObjectListview.setAdapter(objAdapter);
		chatMessageListview.setAdapter(msgAdapter);

		// 点击切换当前聊天对象
		chatObjectListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The old current object is appended to the end first; position still
						// indexes the clicked row because appending does not shift earlier
						// entries.
						showObjList.add(currentObj);
						currentObj = showObjList.get(position);
						SharedPreferences share = PreferenceManager
								.getDefaultSharedPreferences(AgentChatActivity.this);
						SharedPreferences.Editor editor = share.edit();
						editor.putString("CurrentObjTelePhone",
								currentObj.getTelephone());
						editor.putString("CurrentObjRealName",
								currentObj.getRealname());
						editor.putString("CurrentObjCallsign",
								currentObj.getCallsign());
						editor.putString("CurrentObjOrderid",
								currentObj.getOrderid());
						editor.putString("CurrentObjRoletype",
								currentObj.getRoletype());
						editor.putString("CurrentObjUnread",
								currentObj.getUnread());
						editor.putString("CurrentObjHeadurl",
								currentObj.getHeadurl());
						editor.putString("CurrentObjCarNumber", "");
						editor.putString("CurrentObjHouseName", "");
						editor.putString("CurrentObjHouseId", "");
						// Unlike queryAndshow, this save does not write CurrentObjShowState.
						editor.commit();

						showObjList.remove(position);
						// The list is rebuilt from the database rather than kept as edited, so its
						// order goes back to database order minus the new current object.
						showObjList = dbManage.queryChatObj();
						for (int i = 0; i < showObjList.size(); i++) {
							if (currentObj.getTelephone().equals(
									showObjList.get(i).getTelephone())) {
								showObjList.remove(i);
							}
						}

						initChat();
						objAdapter.updateObjListView(showObjList);
						dbManage.updateUnreadMsg("0",
								currentObj.getTelephone());
						unIntent = new Intent("action.update.unread.message");
						sendBroadcast(unIntent);

						// Header and message updates are posted to the main looper. The nested
						// post applies setSelection in a later pass, after updateListView has run.
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (currentObj != null) {
									mImageLoader.displayImage(
											"http://service.chat-host.example:9527" + currentObj.getHeadurl(),
											currentHeadImg, options);
									msgList = dbManage
											.queryChatMessages(currentObj
													.getTelephone());
									agent_chat_obj_name.setText(currentObj
											.getRealname());

									String str = String.format(
											getResources()
													.getString(
															R.string.show_state_tip_agent_from_custom),
											currentObj.getRealname());
									agent_show_tip.setText(str);
									agent_show_tip.setTextSize(13);

									msgAdapter.updateListView(msgList);
									
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											chatMessageListview.setSelection(msgList.size() - 1);									
										}
									});
									
								}

							}
						});

					}
				});

		// 监听键盘的动画
		mResizeLayout
				.setOnResizeListener(new ResizeLayout.OnResizeListener() {
					@Override
					public void OnResize(int w, int h, int oldw, int oldh) {
						// A zero old width or height comes from the first layout, which has no
						// previous size, so it is skipped.
						if (isCancelKey && oldw != 0 && oldh != 0) {
							// A shrinking height is taken as the keyboard opening, for example
							// oldh 1200 to h 700. The navigation is hidden after 3 ms, and
							// isCancelKey is restored 500 ms later so repeated resize events in
							// between are ignored.
							if (h < oldh) { // 弹出键盘
								isCancelKey = false;
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										Log.e("nnn", "弹出来了");
										MainActivity.goneDaoHang();
										handler.postDelayed(new Runnable() {
											public void run() {
												isCancelKey = true;
											}
										}, 500);
									}
								}, 3L);

							} else { // 收起软件盘

								Log.e("nnn", "收起");
								isCancelKey = false;
								handler.postDelayed(new Runnable() {
									public void run() {
										MainActivity.showDaoHang();
										handler.postDelayed(new Runnable() {
											public void run() {
												isCancelKey = true;
											}
										}, 500);
									}
								}, 30L);
							}
						}
					}
				});

	}

	@Override
	public void broadcastReceiver(String action, Intent intent) {
		super.broadcastReceiver(action, intent);
		// 当收到xmpp
		// 接收到消息,只管把消息放到消息列表中，不去管是不是滑动消息列表，点击推送的消息。
		if (action.equals("action.xmpp.chat.message")) {// xmpp 将接收到的消息存入数据库 或者修改消息数据库
			// A new message reloads the current object's messages and rebuilds the upper list
			// without it. Whether or not a current object exists, the unread-update broadcast is
			// still sent.
			if (currentObj != null) {
				msgList = dbManage.queryChatMessages(currentObj.getTelephone());
				msgAdapter.updateListView(msgList);
				chatMessageListview.setSelection(msgList.size() - 1);

				showObjList = dbManage.queryChatObj();
				for (int i = 0; i < showObjList.size(); i++) {
					if (showObjList.get(i).getTelephone()
							.equals(currentObj.getTelephone())) {
						showObjList.remove(i);
					}
				}
				objAdapter.updateObjListView(showObjList);
			}
			unIntent = new Intent("action.update.unread.message");
			sendBroadcast(unIntent);

		} else if (action.equals("action.send.message.connection.broker")) {
			// These refreshes run only while the application's page tag is 2; otherwise the next
			// onResume picks up the change.
			if (SixteenHoursApplication.getInstance().getPageTag() == 2) {
				queryAndshow();
			}
		} else if (action.equals("action.broker.cancel.call.client")) {
			if (SixteenHoursApplication.getInstance().getPageTag() == 2) {
				queryAndshow();
			}
		} else if (action.equals("action.broker.del.client")) {
			if (SixteenHoursApplication.getInstance().getPageTag() == 2) {
				queryAndshow();
			}
		} else if (action.equals("action.map.location.info")) {

			// The location is sent as a message of type "3" carrying latitude and longitude, and
			// only when a chat exists and XMPP login has succeeded. addRes is read but not used.
			String latitude = intent.getExtras().getString("latitude");
			String longitude = intent.getExtras().getString("longitude");
			intent.getExtras().getString("addRes");
			if (chat != null && XmppConnectionManager.getInstance().isLoginSuccess()) {
				sendChatMessage(chat, "3", latitude, longitude);
			}
		} else if (action.equals("action.16xmpp.reconnection.success")) {
			// After the XMPP connection is re-established, the current object's chat is joined
			// again, so chat refers to one obtained after reconnecting.
			if (currentObj != null) {
				Log.i("nnn", "重连");
				initChat();
			}
		} else if (action.equals("action.update.custom.obj")) {
			if (SixteenHoursApplication.getInstance().getPageTag() == 2) {
				queryAndshow();
			}
		}
	}

	private void showChatDialog(String title, String text_sure,
			final String tele) {
		mDialog = new Dialog(this, R.style.Translucent_NoTitle);
		mDialog.setContentView(R.layout.chat_dialog_for_custom);
		mDialog.setCancelable(false);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is made 40 narrower than the width from DisplayUtil.getWidth. It cannot be
		// dismissed with back, so confirming is the only way out.
		lp.width = (int) (DisplayUtil.getWidth(this)-40);
		dialogWindow.setAttributes(lp);
		mDialog.show();
		TextView ttitle = (TextView) mDialog
				.findViewById(R.id.chat_dialog_title);
		Button sure = (Button) mDialog.findViewById(R.id.custom_chat_sure);
		ttitle.setText(title);
		sure.setText(text_sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming deletes the messages and the chat-object row for tele, clears the
				// stored current object, and rebuilds the screen, which promotes the next object
				// if any.
				mDialog.cancel();
				dbManage.delMessage(tele);
				dbManage.deleCurrentObj(tele);
				ChatObjDataManage.clearCurrentShare(AgentChatActivity.this);
				queryAndshow();
			}
		});
	}

	@Override
	protected void textSend(String text) {

		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setStrContent(text);
		// The JSON sent carries isOwn "2" and unread "2". These are serialized before the send, so
		// the values changed afterwards affect only the local record.
		chatMsgEntity.setType("0");
		chatMsgEntity.setStrIcon(LoginAccount.getInstance().getHeadUrl());
		chatMsgEntity.setStrName(LoginAccount.getInstance().getRealName());
		chatMsgEntity.setStrRoleType(String.valueOf(loginAccount.getUserType()));
		chatMsgEntity.setUuid(UUID.randomUUID().toString());
		chatMsgEntity.setStrTime(DateUtil.getTime(System.currentTimeMillis()));
		chatMsgEntity.setIsOwn("2");
		chatMsgEntity.setUnread("2");
		// If chat was never joined, joining is retried here; without XMPP login chat can still be
		// null when passed to sendMessage.
		if (chat == null) {
			initChat();
		}

		boolean state = MessageUtil.sendMessage(chat,
				JSON.toJSONString(chatMsgEntity));
		// Only a successful send is stored (keyed by the current telephone as own, read) and
		// appended. A failed send leaves no record and no list entry.
		if (state) {
			chatMsgEntity.setStrId(currentObj.getTelephone());
			chatMsgEntity.setIsOwn("1");
			chatMsgEntity.setUnread("1");
			MessageUtil.insertMessageRecord(AgentChatActivity.this,
					chatMsgEntity, false);
			if (msgList != null) {
				// Clearing isCancelKey before message 60 keeps the list refresh from being treated
				// as a keyboard change; message 61 restores it.
				isCancelKey = false;
				msgList.add(chatMsgEntity);
				handler.sendEmptyMessage(60);
			}
		}

	}

	// 开始录音时停止正在播放的语音
	@Override
	protected void startAudio() {
		// Recording a new clip first stops any voice message the adapter is playing.
		msgAdapter.stopMedia();
	}

	@Override
	protected void stopAudio() {
	}

	@Override
	protected void fileSendSuccess(String url, String type, int audioRecordTime) {
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setStrVoiceTime(String.valueOf((audioRecordTime)));
		chatMsgEntity.setStrVoiceURL(url);
		chatMsgEntity.setStrSendVoiceURL(url);
		chatMsgEntity.setType(type);
		chatMsgEntity.setStrIcon(LoginAccount.getInstance().getHeadUrl());
		chatMsgEntity.setStrName(LoginAccount.getInstance().getRealName());
		chatMsgEntity.setIsOwn("2");
		chatMsgEntity.setUnread("2");
		chatMsgEntity.setReadVoice("1");
		chatMsgEntity.setUuid(UUID.randomUUID().toString());
		chatMsgEntity
				.setStrTime(DateUtil.getTime(System.currentTimeMillis()));
		if (chat == null) {
			initChat();
		}
		boolean state = MessageUtil.sendMessage(chat,
				JSON.toJSONString(chatMsgEntity));
		if (state) {
			// The local record gets a fresh UUID and timestamp, so its uuid differs from the one
			// inside the sent JSON. It is marked history "2", downloaded, with readVoice "2".
			chatMsgEntity.setHistory("2");
			chatMsgEntity.setStrId(currentObj.getTelephone());
			chatMsgEntity.setIsOwn("1");
			chatMsgEntity.setUnread("2");
			chatMsgEntity.setReadVoice("2");
			chatMsgEntity.setUuid(UUID.randomUUID().toString());
			chatMsgEntity.setStrTime(DateUtil.getTime(System
					.currentTimeMillis()));
			chatMsgEntity.setDownload(true);
			// The recording path is read before file is reassigned. FileManage.renameFileName then
			// receives that path and the last path segment of url, for example "abc.amr" from a
			// URL ending in "/abc.amr".
			String audioPath = file.getPath();
			file = new File(url);
			FileManage.renameFileName(audioPath, file.getName());

			MessageUtil.insertMessageRecord(AgentChatActivity.this,
					chatMsgEntity, false);
			// Unlike textSend, isCancelKey is not cleared before this refresh.
			if (msgList != null) {
				msgList.add(chatMsgEntity);
				handler.sendEmptyMessage(60);
			}

		}

	}

	@Override
	protected void sendPicture(String url, String type) {

	}

}
