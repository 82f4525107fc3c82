/*
 * Shows one current conversation, with a driver, an agent or a group, next to a list of the other
 * conversations stored in the local database. queryAndShow chooses the current conversation,
 * either from the saved CurrentObj* preference keys or from the first database row. It saves that
 * choice, removes it from the side list, sets up the header and input controls, and starts a
 * queryHistoryRecord thread that loads stored messages one page at a time. The history thread and
 * the HTTP requests report back through mHandler with numeric what codes, so the message lists
 * change on the handler's thread. Outgoing text, pictures and voice are turned into JSON and sent
 * through MessageUtil, either over the one-to-one Chat or to the group. They are added to the
 * screen and recorded only when the send reports success.
 */
package com.netease.sixteenhours.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.adapter.CustomerChatMessageAdapter;
import com.netease.sixteenhours.adapter.CustomerChatObjectAdapter;
import com.netease.sixteenhours.adapter.GroupChatMessageAdapter;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.base.CustomChatBaseActivity;
import com.netease.sixteenhours.dialog.CommentDialog;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.dialog.MoreDialog;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.entity.ChatObjEntity;
import com.netease.sixteenhours.entity.GroupLine;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.utils.Utils;
import com.netease.sixteenhours.view.ResizeLayout;
import com.netease.sixteenhours.view.RoundImageView;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;
import com.netease.sixteenhours.xmpp.utils.ChatObjDataManage;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message.Type;

/**
 * Fields used here but not declared, such as dbManage, loginAccount, map, mImageLoader, options,
 * sendPic, btnTouchAudio, editText, importSwicth, btnSend, relativeChat and file, come from
 * CustomChatBaseActivity. MoreDialog reports group picks through onItemClick(int), and the swipe
 * layout reports pulls through onRefresh.
 */
public class CustomerChatActivity extends CustomChatBaseActivity
		implements
			MoreDialog.OnDialogItemListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * chatObjectListview lists the other conversations. chatMessageListview shows the current
	 * conversation and switches between msgAdapter and groupMsgAdapter depending on its type.
	 */
	private ListView chatObjectListview, chatMessageListview;
	private CustomerChatObjectAdapter objAdapter; // 显示会话名称的适配器
	private CustomerChatMessageAdapter msgAdapter; // 显示会话消息的适配器
	private GroupChatMessageAdapter groupMsgAdapter;// 显示群聊消息的适配器
	/**
	 * Reassigned from dbManage.queryChatObj() on each refresh, after which the current
	 * conversation is removed, so objAdapter is handed only the other conversations.
	 */
	private List<ChatObjEntity> showObjList = new ArrayList<ChatObjEntity>(); // 显示的会话列表
	/**
	 * The same list object is passed to msgAdapter in findAndSetViews. History pages are inserted
	 * at the front, and new messages are appended at the end.
	 */
	private List<ChatMsgEntity> msgList = new ArrayList<ChatMsgEntity>();// 显示的二人对话消息
	private List<ChatMsgEntity> groupMsgList = new ArrayList<ChatMsgEntity>();// 群聊消息
	private LinearLayout custom_no_chatobj;
	private RelativeLayout custom_chat_main_relativelayout;
	private TextView car_number_textview, tele_number_textview,
			chat_name_textview, custom_empty, groupName_textview,
			custom_empty_login;
	private ImageView custom_chat_title_small_img, custom_cancle_car; // 取消行程按钮
	private TextView chat_shuxing_textview; // 司机还是经纪人
	private RelativeLayout custom_show_tip_layout;
	private LinearLayout custom_show_tip_linearlayout;
	private ImageView custom_show_group_state;
	private TextView custom_show_tip;
	private ImageView currentHeadImg;
	private LinearLayout linearTitle;
	private RelativeLayout custom_chat_head_linearlayout, qun_icon;
	private Intent unIntent;
	private boolean isGroup = false;
	/**
	 * Starts as an empty entity so early calls such as isGroup() in onResume have an object. For
	 * groups, its telephone field holds the group id that is compared with GroupLine jids.
	 */
	private ChatObjEntity currentObj = new ChatObjEntity(); // 当前的会话
	/**
	 * mDialog holds the most recent confirm dialog built by showDialog. mChatDialog is only
	 * dismissed in delMessage.
	 */
	private Dialog mDialog, mChatDialog;// 取消/结束当前行程dialog
	private InputMethodManager imm;
	public String playMsgUUid;
	private AsyncHttpReq asyncHttpReq;
	private Chat chat;
	/**
	 * Gate for the resize listener. It is set false while the posted keyboard-transition runnables
	 * are pending and set true again by them. Handler code 61 also sets it true 400 ms after a
	 * one-to-one message refresh.
	 */
	private boolean isCancelKey = true;
	/**
	 * Page index passed to the database history queries. It is reset to 0 whenever the
	 * conversation changes and incremented by queryHistoryRecord after each non-empty page; page 0
	 * also makes the thread clear the list first.
	 */
	private volatile int historyPage = 0;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private CommentDialog commentDialog;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so every
	 * case below runs on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 20 : // 更新有关会话信息，不包括未读消息数
					queryAndShow();
					break;
				case 53 : // 更新未读消息数
					// Clears the unread count of the current conversation, using the one-to-one or
					// group table as fits, then tells listeners to recount.
					if (!currentObj.isGroup()) {
						dbManage.updateUnreadMsg("0", currentObj.getTelephone());
					} else {
						dbManage.updateGroupChatUnreadMessage(currentObj.getTelephone());
					}
					unIntent = new Intent("action.update.unread.message");
					sendBroadcast(unIntent);
					break;
				case 54 : // 更新群聊未读消息数
					if (loginAccount.getmLines() != null && loginAccount.getmLines().size() > 0) {
						setTextGroupMoreUnreadMsgNum();
					}
					break;
				case 55 : // 按会话类型切换适配器
					if (currentObj.isGroup()) {
						chatMessageListview.setAdapter(groupMsgAdapter); // 刷新群组适配器
					} else {
						chatMessageListview.setAdapter(msgAdapter);
					}
					break;
				case 56 : //二人对话历史记录
					// Each row is inserted at index 0 in turn, so the page ends up reversed above
					// the existing messages. For example, msgList [x] plus history [h1,h2,h3]
					// becomes [h3,h2,h1,x].
					List<ChatMsgEntity> historyList = (List<ChatMsgEntity>) msg.obj;
					for (int i = 0; i < historyList.size(); i++) {
						msgList.add(0, historyList.get(i));
					}
					// Setting the adapter again resets the scroll position. The selection below
					// then moves to historyList.size() - 1, which is the last row of the page just
					// loaded (h1 in the example), directly above the previously shown messages.
					chatMessageListview.setAdapter(msgAdapter);
					// Called on this same handler, so the refresh spinner stops after the page is
					// shown.
					sendEmptyMessage(57);
					chatMessageListview.setSelection(historyList.size() - 1);
					break;
				case 58 : //群聊对话历史记录
					List<ChatMsgEntity> historyGroupList = (List<ChatMsgEntity>) msg.obj;
					for (int i = 0; i < historyGroupList.size(); i++) {
						groupMsgList.add(0, historyGroupList.get(i));
					}
					chatMessageListview.setAdapter(groupMsgAdapter);
					sendEmptyMessage(57);
					chatMessageListview.setSelection(historyGroupList.size() - 1);
					break;
				case 57 : // 停止下拉刷新
					mSwipeRefreshLayout.setRefreshing(false);
					break;
				case 59 : // 刷新群聊结果
					groupMsgAdapter.updateListView(groupMsgList);
					// Scrolls to the last message only when there are more than two.
					if (groupMsgList.size() > 2) {
						chatMessageListview.setSelection(groupMsgList.size() - 1);
					}
					break;
				case 60 : // 二人对话新消息刷新
					msgAdapter.updateListView(msgList);
					if (msgList.size() > 2) {
						chatMessageListview.setSelection(msgList.size() - 1);
					}
					// Opens the resize gate again 400 ms later through case 61.
					mHandler.sendEmptyMessageDelayed(61, 400);
					break;
				case 61 :
					isCancelKey = true;
					break;
				case 100 : //基本后台请求方法分类处理
					// Result of an AsyncHttpReq. The loading dialog is dismissed before the result
					// is checked. Nothing else happens unless req_state is "success" and isSuccess
					// accepts req_msg; tagId then tells which request it was.
					LoadingDialog.cancelDialog();
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String state = bundle.getString("req_state");
						int tag = bundle.getInt("tagId");
						if (state.equals("success")) {
							String res = bundle.getString("req_msg");
							Log.e("http","CustomChatActivity服务器返回 >>" + res);
							boolean isSuccess = isSuccess(res);
							if (isSuccess) {
								switch (tag) {
									// Tag 122 is set by the cancel-trip request in showDialog.
									// OrderID is read back from the shared map that request
									// filled, so the map must not be refilled before this result
									// arrives.
									case 122 :
										ToastUtils.showToast("取消成功");
										String ordersId = map.get("OrderID");
										Map<String, String> sendtosuctomMap = new HashMap<String, String>();
										sendtosuctomMap.put("OrderID", ordersId);
										sendtosuctomMap.put("TelePhone", loginAccount.getTelePhone());
										sendtosuctomMap.put("RealName", loginAccount.getRealName());
										// Push payload with type "10" sent to the peer over the
										// one-to-one chat after a successful cancel.
										sendtosuctomMap.put("type", "10"); //取消成功发送广播类型
										String pushJson = JSON.toJSONString(sendtosuctomMap);
										if (pushJson != null && !pushJson.equals("")) {
											// initChat assigns chat only when the XMPP login has
											// succeeded, so chat can still be null when
											// sendMessage is called.
											if(chat == null){
												initChat();
											}
											MessageUtil.sendMessage(chat, pushJson);
										}
										if (currentObj != null) {
											// Removes the conversation's messages and its row,
											// forgets the saved current conversation, and empties
											// the visible list, so queryAndShow then picks another
											// conversation or shows the empty state.
											dbManage.deleteObjMessage(currentObj.getTelephone());
											dbManage.deleCurrentObj(currentObj.getTelephone());
											ChatObjDataManage.clearCurrentShare(CustomerChatActivity.this); // 清空保存当前聊天对象的share
											msgList.clear();
											queryAndShow();
										}
										break;
									// Sends a type "13" push, then removes the conversation like
									// tag 122. Here msgList is not cleared before queryAndShow.
									case 123 :
										Map<String, String> canclerelativemap = new HashMap<String, String>();
										canclerelativemap.put("TelePhone", loginAccount.getTelePhone());
										canclerelativemap.put("RealName", loginAccount.getRealName());
										canclerelativemap.put("type", "13"); //解除经纪人代理
										String canclerelativemappushJson = JSON.toJSONString(canclerelativemap);
										if (canclerelativemappushJson != null
												&& !canclerelativemappushJson.equals("")) {
											if(chat == null){
												initChat();
											}
											MessageUtil.sendMessage(chat,
													canclerelativemappushJson);
										}
										if (currentObj != null) {
											dbManage.deleteObjMessage(currentObj.getTelephone());
											dbManage.deleCurrentObj(currentObj.getTelephone());
											ChatObjDataManage.clearCurrentShare(CustomerChatActivity.this); // 清空保存当前聊天对象的share
											queryAndShow();
										}
										break;
									// Tag 215 is set by the rating submit in showChatDialog.
									case 215 :
										ToastUtils.showToast("评价成功,谢谢");
										break;
									default :
										break;
								}
							}
						}
					}
					break;
				default :
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opens the group picker only when the account has group lines. The picked position
			// comes back through onItemClick(int).
			case R.id.imageButton1 :
				Utils.keyboardHide(this);
				List<GroupLine> mList = loginAccount.getmLines();
				if (mList != null && mList.size() > 0) {
					MoreDialog moreDialog = new MoreDialog(this, dbManage);
					moreDialog.createDialog(v, loginAccount.getmLines());
					moreDialog.setOnDialogItemListener(this);
				} else {
					ToastUtils.showToast("暂无群列表!");
				}
				break;
			// Opens the member list only for a group, passing its id (stored in telephone) and its
			// name.
			case R.id.custom_show_group_state :
				if (currentObj.isGroup()) {
					Intent intent = new Intent();
					intent.setClass(this, GroupMembersActivity.class);
					intent.putExtra("group_id", currentObj.getTelephone());
					intent.putExtra("group_name", currentObj.getRealname());
					startActivity(intent);
				}
				break;
			case R.id.custom_cancle_car :
				// Every branch calls showDialog with position -1, so the "yes" button runs the
				// cancel or end path in showDialog.
				if (currentObj.getRoletype().equals("1")) { // 该对话是客户对司机
					sendBroadcast(new Intent("action.update.show.my.location")); // 告诉MapActivity显示我的位置图标
					showDialog("您是否要取消行程", "是", "否", -1, "");
				} else if (currentObj.getRoletype().equals("2")) { // 客户对经纪人
					showDialog("您是否要结束对话", "是", "否", -1, "");
				} else { // 群聊
					if (currentObj.isGroup()) {
						showDialog("您是否要关闭该群聊对话框", "是", "否", -1, "");
					}
				}
				break;
			case R.id.custom_empty_login :
				startActivity(new Intent(this, LoginActivity.class));
				break;
			default :
				break;
		}
	}

	/**
	 * initDBManage and initUniversalImage run before findAndSetViews, which passes dbManage,
	 * mImageLoader and options into the adapters it builds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("chat", " onCreate");
		super.onCreate(savedInstanceState);
		initDBManage();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		super.initUniversalImage(R.drawable.default_16img, R.drawable.default_16img, R.drawable.default_16img);
		setContentView(R.layout.custom_chat_main);
		findAndSetViews(); // 初始化页面控件
		// Each action registered here is handled by a branch in broadcastReceiver, so an action
		// added to one place must also be added to the other.
		super.addBroadcast("action.xmpp.chat.message", // 收到的聊天消息
				"action.xmpp.orders.over.commment",		// 服务结束评价
				"action.map.location.info", 		// 取消、确认行程广播，接收后需要发送位置
				"action.agent.assign.car", 			// 代理商分配司机
				"action.broker.del.client", 				// 解除与指定经纪人代理关系
				"action.send.message.connection.user", 	// 派人
				"action.16xmpp.reconnection.success", 	// 连接成功广播，需要重新加入房间
				"action.xmpp.call.broker.res", 			// 呼叫指定经纪人回复：允许、拒绝、占用
				"action.update.custom.obj",				// 自给专属客户经理分配经纪人后的广播
				"action.xmpp.group.message",				// 接收群组详细聊天信息，显示或做语音
				"action.xmpp.group.new.message", 		// 接收群组最新聊天信息，更新群聊现实界面
				"action.update.custom.chat.obj",  		// 会话消息变更广播，有用户离开，或进入会话需要删除该会话
				"action.remove.group",					// 有群被罢免广播、或有群被删除
				"action.update.group.list"				// 群列表界面添加或删除群后广播接收方更新群消息界面
		);
		// Runs last, because it needs the views bound by findAndSetViews.
		initChatList();
	}

	/**
	 * 显示与经纪人或者司机的聊天对象，未登录时显示登录入口
	 */
	public void initChatList() {
		// When logged out, the chat area is hidden and an underlined login link is shown instead
		// of querying conversations.
		if (SixteenHoursApplication.getInstance().isLoginState()) {
			queryAndShow();
		} else {
			custom_chat_main_relativelayout.setVisibility(View.GONE);
			custom_no_chatobj.setVisibility(View.VISIBLE);
			custom_empty.setText("该功能需要登录才能使用");
			custom_empty_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			custom_empty_login.getPaint().setAntiAlias(true);// 抗锯齿
			custom_empty_login.setVisibility(View.VISIBLE);
		}
	}

	// 7.取消或结束对话框
	public void showDialog(String title, String text_sure, String text_cancel,
			final int position, final String content) {
		// position selects what the "yes" button does: -1 confirms cancel or end, and 1 copies
		// content to the clipboard. For any other value the button does nothing and the dialog
		// stays open.
		mDialog = new Dialog(this, R.style.Translucent_NoTitle);
		mDialog.setContentView(R.layout.chat_dialog);
		mDialog.setCancelable(true);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is made 40 narrower than the width that DisplayUtil.getWidth reports.
		lp.width = DisplayUtil.getWidth(this) - 40;
		dialogWindow.setAttributes(lp);
		mDialog.show();
		TextView ttitle = (TextView) mDialog.findViewById(R.id.chat_dialog_title);
		Button sure = (Button) mDialog.findViewById(R.id.chat_dialog_sure);
		Button cancel = (Button) mDialog.findViewById(R.id.chat_dialog_cancel);
		RelativeLayout chat_dialog_layout = (RelativeLayout) mDialog
				.findViewById(R.id.chat_dialog_layout);
		// Hides chat_dialog_layout, leaving only the title and the two buttons.
		chat_dialog_layout.setVisibility(View.GONE);
		ttitle.setText(title);
		sure.setText(text_sure);
		cancel.setText(text_cancel);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position == -1) { // 取消行程或结束本次对话，点击"是"按钮
					mDialog.cancel();
					if (NetworkUtil.isNetworkConnected(CustomerChatActivity.this)) {
						// The role type is read when the button is clicked, so it reflects
						// currentObj at that moment, not when the dialog was built.
						if (currentObj.getRoletype().equals("1")) { // 取消行程
							LoadingDialog.createLoadingDialog(CustomerChatActivity.this, "提交中...", true);
							// map is a shared inherited field. It is cleared and refilled here,
							// and handler tag 122 later reads OrderID from it.
							map.clear();
							map.put("OrderID", currentObj.getOrderid());
							map.put("TelePhone",loginAccount.getTelePhone());
							map.put("RealName",loginAccount.getRealName());
							final String jsonReq = JsonJoint.httpReqDataJoint("CustomAbolishOrder", map);
							asyncHttpReq = new AsyncHttpReq(mHandler, jsonReq);
							asyncHttpReq.setTagId(122);
							asyncHttpReq.execute("");

						} else if (currentObj.getRoletype().equals("2")) { // 结束本次对话
							// Sets chat state "1" rather than deleting the row. onItemClick(int)
							// looks for state "1" when a group is picked again and reopens it with
							// "2".
							dbManage.updateChatState(currentObj.getTelephone(), "1");
							ChatObjDataManage.clearCurrentShare(CustomerChatActivity.this); // 清空保存当前聊天对象的share
							queryAndShow();
						} else {
							dbManage.updateChatState(currentObj.getTelephone(), "1"); // 删除群会话，相当于删除单个对话
							ChatObjDataManage.clearCurrentShare(CustomerChatActivity.this); // 清空保存当前聊天对象的share
							queryAndShow();
						}
					} else {
						// Without a network connection no branch runs, including the local-only
						// end-chat and close-group branches.
						ToastUtils.showToast(getString(R.string.netError));
					}
				} else if (position == 1) { // 复制粘贴板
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

	/**
	 * Hides the keyboard using the window token of the view that currently has focus.
	 */
	public void hideSoftPan() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 广播接收器方法重写
	 */
	@Override
	public void broadcastReceiver(String action, Intent intent) {
		// The base class handles the broadcast first, then this class acts on the actions it
		// registered in onCreate.
		super.broadcastReceiver(action, intent);
		if (action.equals("action.update.group.list")) { //群列表有变化，通知群聊界面
			updateGroupIcon();
		} else if (action.equals("action.update.custom.chat.obj")) {// 会话消息变更广播
			// Rebuilds the conversation view on the handler through code 20 instead of doing it
			// directly here.
			mHandler.sendEmptyMessage(20);
		} else if (action.equals("action.remove.group")) { // 有群被罢免广播
			mHandler.sendEmptyMessage(20);
		} else if (action.equals("action.xmpp.group.message")) { // 接收群组详细消息，显示或做语音
			Bundle bundle = intent.getExtras();
			// The received group message is appended to groupMsgList as delivered, and code 59
			// refreshes the group adapter and scrolls to the end.
			ChatMsgEntity mChatMsgEntity = (ChatMsgEntity)
					intent.getSerializableExtra("groupChatData");
			if (mChatMsgEntity != null) {
				groupMsgList.add(mChatMsgEntity);
				mHandler.sendEmptyMessage(59);
			}
		} else if (action.equals("action.xmpp.group.new.message")) {// 接收群组最新消息
			if (showObjList != null) {
				// Refreshes the side list's badges, then code 54 updates the group unread count.
				objAdapter.updateObjListView(showObjList);
			}
			mHandler.sendEmptyMessage(54);
		} else if (action.equals("action.xmpp.chat.message")) { // 接收聊天消息，需要判断是否是当前会话，是则显示否则做未读消息数处理
			ChatMsgEntity mChatMsgEntity = (ChatMsgEntity) intent
					.getSerializableExtra("chatMessage");
			// Only messages whose strId matches the current peer are shown. The side list below is
			// re-queried for every incoming message so its unread counts stay current.
			if (mChatMsgEntity.getStrId().equals(currentObj.getTelephone())) { // 是目前聊天界面的消息
				msgList.add(mChatMsgEntity);
				msgAdapter.updateListView(msgList);
				chatMessageListview.setSelection(msgList.size() - 1);
			}
			showObjList = dbManage.queryChatObj();
			// Removes the current conversation from the fresh query, following the same rule as
			// queryAndShow.
			for (int i = 0; i < showObjList.size(); i++) {
				if (showObjList.get(i).getTelephone().equals(currentObj.getTelephone())) {
					showObjList.remove(i);
				}
			}
			objAdapter.updateObjListView(showObjList);
			unIntent = new Intent("action.update.unread.message");
			sendBroadcast(unIntent);
		} else if (action.equals("action.update.custom.obj")) { // 自给专属客户经理分配经纪人后的广播
			// These list refreshes run only while the application's page tag is 2.
			if (SixteenHoursApplication.getInstance().getPageTag() == 2) { // 更新列表
				queryAndShow();
			}
		} else if (action.equals("action.send.message.connection.user")) {// 派人
			if (SixteenHoursApplication.getInstance().getPageTag() == 2) { // 更新列表
				queryAndShow();
			}
		} else if (action.equals("action.agent.assign.car")) { // 代理商分配司机
			if (SixteenHoursApplication.getInstance().getPageTag() == 2) { // 更新列表
				queryAndShow();
			}
		} else if (action.equals("action.broker.del.client")) { // 解除与指定经纪人代理关系
			if (SixteenHoursApplication.getInstance().getPageTag() == 2) { // 更新列表
				queryAndShow();
			}
		} else if (action.equals("action.xmpp.orders.over.commment")) { // 本次行程结束，刷新消息列表界面
			if (SixteenHoursApplication.getInstance().getPageTag() == 2) {
				// Empties the visible messages before queryAndShow picks the conversation to show.
				msgList.clear();
				queryAndShow();
			}
		} else if (action.equals("action.map.location.info")) {
			// MapActivity 获取到经纬度信息，返回的广播
			String latitude = intent.getExtras().getString("latitude");
			// The location is sent with sendChatMessage only when a chat exists and the XMPP login
			// has succeeded; otherwise it is dropped. addRes is read but not sent.
			String longitude = intent.getExtras().getString("longitude");
			String addRes = intent.getExtras().getString("addRes");
			if (chat != null && XmppConnectionManager.getInstance().isLoginSuccess()) {
				sendChatMessage(chat, "3", latitude, longitude);
			}
		} else if (action.equals("action.16xmpp.reconnection.success")) { // 重连成功，重新加入聊天
			// After a reconnect the peer's chat is joined again, so chat and the manager's saved
			// chat point at the new connection.
			if (currentObj != null) {
				Log.i("nnn", "重连");
				initChat();
			}
		} else if (action.equals("action.xmpp.call.broker.res")) { // 呼叫经纪人的回复
			if (SixteenHoursApplication.getInstance().getPageTag() == 2) { // 更新列表
				queryAndShow();
			}
		}
	}

	/**
	 * Builds the rating dialog from commMap keys RealName, CarNo, HeadUrl, OrderID and TelePhone.
	 * Any earlier comment dialog is cancelled first, so only one is open at a time.
	 */
	private void showChatDialog(final Map<String, String> commMap) {
		if (commentDialog != null) {
			commentDialog.cancelDialog();
			commentDialog = null;
		}
		View view = getLayoutInflater().inflate(R.layout.comment_dialog, null);
		LinearLayout linearCommentToast = (LinearLayout) view
				.findViewById(R.id.linearCommentToast);
		linearCommentToast.setVisibility(View.VISIBLE);
		RoundImageView imageHead = (RoundImageView) view
				.findViewById(R.id.roundImageView1);
		TextView textName = (TextView) view.findViewById(R.id.textName);
		TextView textCarCode = (TextView) view.findViewById(R.id.textCarCode);
		final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
		final EditText editText = (EditText) view.findViewById(R.id.editText);
		textName.setText(commMap.get("RealName"));
		textCarCode.setText(commMap.get("CarNo"));
		Button btnDetermine = (Button) view.findViewById(R.id.btnDetermine);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setText("稍后评价");
		// The head image location is a fixed server prefix joined with the relative HeadUrl from
		// the map.
		mImageLoader.displayImage("http://chat-service.example:9527" + commMap.get("HeadUrl"), imageHead, options);
		commentDialog = new CommentDialog();
		commentDialog.createCommentDialog(this, true, view);
		btnDetermine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String star = String.valueOf(ratingBar.getRating());
				// An untouched RatingBar gives 0.0, which String.valueOf turns into "0.0", so a
				// zero rating is refused before anything is sent.
				if ("0.0".equals(star)) {
					ToastUtils.showToast("您还没有评分哦");
				} else {
					commentDialog.cancelDialog();
					LoadingDialog.createLoadingDialog(CustomerChatActivity.this, "正在提交评价", false);
					map.clear();
					map.put("OrderID", commMap.get("OrderID"));
					// The rating is sent as its float text; for example, four and a half stars
					// becomes "4.5".
					map.put("EvaluateScore", String.valueOf(ratingBar.getRating()));
					map.put("EvaluateContent", editText.getText().toString());
					final String reqJson = JsonJoint.httpReqDataJoint("ServiceEvaluate", map);
					asyncHttpReq = new AsyncHttpReq(mHandler, reqJson);
					asyncHttpReq.setTagId(215);
					asyncHttpReq.execute("");
					// The conversation with this driver is deleted as soon as the request starts,
					// without waiting for its result. "稍后评价" deletes it the same way.
					delMessage(commMap.get("TelePhone"));

				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentDialog.cancelDialog();
				delMessage(commMap.get("TelePhone"));
			}
		});
	}

	/**
	 * 删除与指定司机的对话
	 */
	private void delMessage(String telePhone) {
		// Tears down a finished conversation: dismisses any open dialogs, deletes the messages and
		// the conversation row, forgets the saved current conversation, refreshes, and asks for
		// unread counts to be recounted.
		sendBroadcast(new Intent("action.update.show.my.location")); // 告诉MapActivity显示我的位置图标
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mChatDialog != null) {
			// Exceptions from dismissing or cancelling mChatDialog are printed and ignored, so
			// cleanup continues.
			try {
				mChatDialog.dismiss();
				mChatDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dbManage.delMessage(telePhone);
		dbManage.deleCurrentObj(telePhone);
		ChatObjDataManage.clearCurrentShare(CustomerChatActivity.this); // 清空保存当前聊天对象的share
		queryAndShow();
		Intent intent = new Intent("action.update.unread.message");
		sendBroadcast(intent);
	}

	// 2.初始化页面控件及监听
	public void findAndSetViews() {
		// These base-class calls run before the inherited title and input widgets, such as
		// imageButton2, are used below.
		super.getTitleViews();
		super.getChatImportView();
		imageButton2.setVisibility(View.GONE); // 隐藏按钮
		linearTitle = (LinearLayout) findViewById(R.id.linearTitle);
		custom_no_chatobj = (LinearLayout) findViewById(R.id.custom_no_chatobj);
		custom_chat_main_relativelayout = (RelativeLayout) findViewById(R.id.custom_chat_main_relativelayout);
		chatObjectListview = (ListView) findViewById(R.id.chatObjectListview);
		chatMessageListview = (ListView) findViewById(R.id.custom_chat_message_listview);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.color_bule2,
				R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		chatMessageListview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// The adapters get the field lists as they are now. Because showObjList is reassigned
		// later, each refresh passes the new list through updateObjListView.
		objAdapter = new CustomerChatObjectAdapter(showObjList, this, mImageLoader, options, dbManage);
		msgAdapter = new CustomerChatMessageAdapter(msgList, this, dbManage);
		groupMsgAdapter = new GroupChatMessageAdapter(groupMsgList, this, dbManage, mImageLoader, options);

		currentHeadImg = (ImageView) findViewById(R.id.custom_chat_head_img);
		car_number_textview = (TextView) findViewById(R.id.car_number_textview);
		tele_number_textview = (TextView) findViewById(R.id.tele_number_textview);
		chat_name_textview = (TextView) findViewById(R.id.chat_name_textview);
		custom_empty = (TextView) findViewById(R.id.custom_empty);
		custom_empty_login = (TextView) findViewById(R.id.custom_empty_login);
		custom_empty_login.setOnClickListener(this);
		custom_cancle_car = (ImageView) findViewById(R.id.custom_cancle_car);
		chat_shuxing_textview = (TextView) findViewById(R.id.chat_shuxing_textview);
		custom_chat_title_small_img = (ImageView) findViewById(R.id.custom_chat_title_small_img);
		qun_icon = (RelativeLayout) findViewById(R.id.qun_icon);
		groupName_textview = (TextView) findViewById(R.id.groupName_textview);
		custom_chat_head_linearlayout = (RelativeLayout) findViewById(R.id.custom_chat_head_linearlayout);
		custom_show_group_state = (ImageView) findViewById(R.id.custom_show_group_state);
		custom_show_group_state.setOnClickListener(this);
		custom_show_tip = (TextView) findViewById(R.id.custom_show_tip);
		custom_show_tip_layout = (RelativeLayout) findViewById(R.id.custom_show_tip_layout);
		custom_cancle_car.setOnClickListener(this);
		chatObjectListview.setAdapter(objAdapter);
		// The message list starts with the one-to-one adapter; queryAndShow and handler code 55
		// swap it to the group adapter when needed.
		chatMessageListview.setAdapter(msgAdapter);
		chatObjectListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// currentObj still refers to the previous conversation here, so the list of the
				// old type is cleared before switching.
				if (currentObj.isGroup()) {
					groupMsgList.clear(); // 清空群组消息列表
					groupMsgAdapter.updateListView(groupMsgList); // 刷新群组适配器
				} else {
					msgList.clear(); // 清空二人消息列表
					msgAdapter.updateListView(msgList); // 刷新二人对话适配器
				}
				msgAdapter.stopMedia();
				// Resets paging so the history thread started below loads the first page and
				// clears the list.
				historyPage = 0;
				// position indexes showObjList, which is the list objAdapter currently shows.
				currentObj = showObjList.get(position);
				// Writes the same CurrentObj* keys as queryAndShow, so a later queryAndShow
				// restores this conversation. For role types other than "1" and "2", including
				// groups, the car and house keys keep their previous values.
				SharedPreferences share = PreferenceManager
						.getDefaultSharedPreferences(CustomerChatActivity.this);
				SharedPreferences.Editor editor = share.edit();
				editor.putString("CurrentObjTelePhone", currentObj.getTelephone());
				editor.putString("CurrentObjRealName", currentObj.getRealname());
				editor.putString("CurrentObjCallsign", currentObj.getCallsign());
				editor.putString("CurrentObjOrderid", currentObj.getOrderid());
				editor.putString("CurrentObjRoletype", currentObj.getRoletype());
				editor.putString("CurrentObjUnread", currentObj.getUnread());
				editor.putString("CurrentObjHeadurl", currentObj.getHeadurl());
				editor.putString("CurrentObjShowState", currentObj.getShowstate());
				if (currentObj.getRoletype().equals("1")) {
					editor.putString("CurrentObjCarNumber",
							currentObj.getCarnumber());
					editor.putString("CurrentObjHouseName", "");
					editor.putString("CurrentObjHouseId", "");
				} else if (currentObj.getRoletype().equals("2")) {
					editor.putString("CurrentObjCarNumber", "");
					editor.putString("CurrentObjHouseName",
							currentObj.getHousename());
					editor.putString("CurrentObjHouseId", currentObj.getHouseid());
				}
				editor.putBoolean("CurrentObjIsGroup", currentObj.isGroup());
				editor.commit();

				// Re-queries and removes the newly chosen conversation, so the one that was
				// current before reappears in the side list.
				showObjList = dbManage.queryChatObj();
				for (int i = 0; i < showObjList.size(); i++) {
					if (currentObj.getTelephone().equals(showObjList.get(i).getTelephone())) {
						showObjList.remove(i);
					}
				}
				// Joins the one-to-one chat for any choice, including a group.
				initChat();
				if (currentObj.isGroup()) {
					dbManage.updateGroupChatUnreadMessage(currentObj.getTelephone());
				} else {
					dbManage.updateUnreadMsg("0", currentObj.getTelephone());
				}
				objAdapter.updateObjListView(showObjList);
				unIntent = new Intent("action.update.unread.message");
				sendBroadcast(unIntent);
				// The header and input setup is posted to run after the list and unread updates.
				// It starts the history load for the matching conversation type.
				mHandler.post(new Runnable() {
					@Override
					public void run() {// 更新当前聊天界面头像、名字等显示
						if (currentObj != null) {
							if (currentObj.isGroup()) {
								SixteenHoursApplication.getInstance().setCurGroupChatJid(currentObj.getTelephone());
								custom_chat_title_small_img.setVisibility(View.GONE);
								chat_shuxing_textview.setVisibility(View.GONE);
								car_number_textview.setVisibility(View.GONE);
								tele_number_textview.setVisibility(View.GONE);
								custom_show_tip_layout.setVisibility(View.GONE);
								chat_name_textview.setText(currentObj.getRealname());
								custom_show_group_state.setVisibility(View.VISIBLE);
								sendPic.setVisibility(View.VISIBLE);
								btnTouchAudio.setVisibility(View.VISIBLE);
								editText.setVisibility(View.GONE);
								importSwicth.setChecked(false);
								btnSend.setVisibility(View.GONE);
								hideSoftPan();
								custom_chat_head_linearlayout.setVisibility(View.GONE);
								qun_icon.setVisibility(View.VISIBLE);
								groupName_textview.setText(currentObj.getRealname());
								new queryHistoryRecord(true, currentObj.getTelephone()).start();
								mHandler.sendEmptyMessage(54);
							} else {
								SixteenHoursApplication.getInstance().setCurGroupChatJid("");
								custom_chat_title_small_img.setVisibility(View.VISIBLE);
								chat_shuxing_textview.setVisibility(View.VISIBLE);
								car_number_textview.setVisibility(View.VISIBLE);
								tele_number_textview.setVisibility(View.VISIBLE);
								custom_show_tip_layout.setVisibility(View.VISIBLE);
								mImageLoader.displayImage("http://chat-service.example:9527"
												+ currentObj.getHeadurl(), currentHeadImg,options);
								custom_show_group_state.setVisibility(View.GONE);
								custom_chat_head_linearlayout.setVisibility(View.VISIBLE);
								qun_icon.setVisibility(View.GONE);
								sendPic.setVisibility(View.GONE);
								btnTouchAudio.setVisibility(View.VISIBLE);
								editText.setVisibility(View.GONE);
								importSwicth.setChecked(false);
								btnSend.setVisibility(View.GONE);
								if (currentObj.getRoletype().equals("1")) { // 司机
									car_number_textview.setText(currentObj.getCarnumber());
									tele_number_textview.setText(currentObj.getTelephone());
									chat_name_textview.setText(currentObj.getRealname());
									custom_chat_title_small_img.setBackgroundResource(R.drawable.driver_small_img);
									chat_shuxing_textview.setText("(司机)");
									custom_show_tip.setText(R.string.show_state_tip_car);
									custom_show_tip.setTextSize(15);
								} else if (currentObj.getRoletype().equals("2")) { // 经纪人
									tele_number_textview.setText(""); // 经纪人可以隐藏不显示
									car_number_textview.setText(currentObj.getHousename());
									chat_name_textview.setText(currentObj.getRealname());
									chat_shuxing_textview.setText("(经纪人)");
									custom_chat_title_small_img
											.setBackgroundResource(R.drawable.agent_small_img);
									String str = String.format(getResources()
													.getString(R.string.show_state_tip_agent), currentObj.getRealname());
									custom_show_tip.setText(currentObj.getHousename() + str);
									custom_show_tip.setTextSize(13);
								}
								hideSoftPan();
								new queryHistoryRecord(false, currentObj.getTelephone()).start();
							}
						}
					}
				});
				Utils.keyboardHide(CustomerChatActivity.this);
			}
		});
		// Treats a height change of the chat layout as the soft keyboard opening (smaller) or
		// closing (taller). The first layout, where the old size is zero, is ignored, and the gate
		// stays closed until the delayed runnables finish.
		relativeChat.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				if (isCancelKey) {
					if (oldw != 0 && oldh != 0) {
						if (h < oldh) {
							isCancelKey = false;
							// When the keyboard opens, the bottom navigation is hidden after 3 ms
							// and the gate reopens 300 ms later. Row 130 is selected only for
							// groups.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Log.e("nnn", "弹出来了");
									MainActivity.goneDaoHang();
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (groupMsgAdapter != null && currentObj.isGroup()) {
												chatMessageListview.setSelection(130);
											}
											isCancelKey = true;
										}
									}, 300);
								}
							}, 3);
						} else {
							Log.e("nnn", "收起");
							isCancelKey = false;
							// When the keyboard closes, the navigation is shown after 30 ms. The
							// gate reopens and row 130 is selected 500 ms after that.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									MainActivity.showDaoHang();
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											isCancelKey = true;
											chatMessageListview.setSelection(130);
										}
									}, 500);
								}
							}, 30);
						}
					}
				}
			}
		});
		// A touch-down on the messages hides the keyboard. Returning false leaves scrolling and
		// clicks to the list.
		chatMessageListview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						Utils.keyboardHide(CustomerChatActivity.this);
						break;
					case MotionEvent.ACTION_UP :
						break;
				}
				return false;
			}
		});
	}

	// 3.显示聊天会话，1.# 与司机对话显示司机，经纪人 2.# 与经纪人对话显示经纪人
	public void queryAndShow() {
		// When there are no conversation rows, the current telephone and the saved keys are
		// cleared and the empty message is shown.
		showObjList = dbManage.queryChatObj();
		if (showObjList == null || showObjList.size() == 0) {
			currentObj.setTelephone("");
			ChatObjDataManage.clearCurrentShare(this); // 清空保存当前聊天对象的share
			custom_chat_main_relativelayout.setVisibility(View.GONE);
			custom_no_chatobj.setVisibility(View.VISIBLE);
			custom_empty.setText("当前暂无对话");
			custom_empty_login.setVisibility(View.GONE);
		} else {
			// A non-empty saved telephone restores the saved conversation. Otherwise the first row
			// becomes current and is saved; for example, rows [A,B,C] with nothing saved make A
			// current and leave [B,C] in the side list.
			if (!"".equals(PreferenceUtils.getPrefString(this, "CurrentObjTelePhone", ""))) { // 保存的对话
				currentObj = ChatObjDataManage.getCurrentShareChatObj(CustomerChatActivity.this);
				for (int i = 0; i < showObjList.size(); i++) {
					if (showObjList.get(i).getTelephone().equals(currentObj.getTelephone())) {
						showObjList.remove(i);
					}
				}
			} else {
				currentObj = showObjList.get(0);
				SharedPreferences share = PreferenceManager .getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = share.edit();
				editor.putString("CurrentObjTelePhone", currentObj.getTelephone());
				editor.putString("CurrentObjRealName", currentObj.getRealname());
				editor.putString("CurrentObjCallsign", currentObj.getCallsign());
				editor.putString("CurrentObjOrderid", currentObj.getOrderid());
				editor.putString("CurrentObjRoletype", currentObj.getRoletype());
				editor.putString("CurrentObjUnread", currentObj.getUnread());
				editor.putString("CurrentObjHeadurl", currentObj.getHeadurl());
				editor.putString("CurrentObjShowState",currentObj.getShowstate());
				if (currentObj.getRoletype().equals("1")) {
					editor.putString("CurrentObjCarNumber",currentObj.getCarnumber());
					editor.putString("CurrentObjHouseName", "");
					editor.putString("CurrentObjHouseId", "");
				} else if (currentObj.getRoletype().equals("2")) {
					editor.putString("CurrentObjCarNumber", "");
					editor.putString("CurrentObjHouseName",currentObj.getHousename());
					editor.putString("CurrentObjHouseId", currentObj.getHouseid());
				}
				editor.putBoolean("CurrentObjIsGroup", currentObj.isGroup());
				editor.commit();
				showObjList.remove(0);
			}
			// Guards against getCurrentShareChatObj returning null, in which case the view is left
			// as it was.
			if (currentObj != null) {
				if (currentObj.isGroup()) { // 是群组，显示群聊界面,隐藏人物
					custom_chat_title_small_img.setVisibility(View.GONE);
					chat_shuxing_textview.setVisibility(View.GONE);
					car_number_textview.setVisibility(View.GONE);
					tele_number_textview.setVisibility(View.GONE);
					custom_show_tip_layout.setVisibility(View.GONE);
					chat_name_textview.setText(currentObj.getRealname());
					// The adapter is swapped only when it is the wrong type, so a refresh of the
					// same type keeps its scroll position.
					if (!(chatMessageListview.getAdapter() instanceof GroupChatMessageAdapter)) {
						chatMessageListview.setAdapter(groupMsgAdapter);
					}
					custom_chat_head_linearlayout.setVisibility(View.GONE);
					qun_icon.setVisibility(View.VISIBLE);
					groupName_textview.setText(currentObj.getRealname());
					custom_chat_main_relativelayout.setVisibility(View.VISIBLE); // 显示外层区域
					custom_no_chatobj.setVisibility(View.GONE);
					sendPic.setVisibility(View.VISIBLE);
					btnTouchAudio.setVisibility(View.VISIBLE);
					editText.setVisibility(View.GONE);
					importSwicth.setChecked(false);
					btnSend.setVisibility(View.GONE);
					custom_show_group_state.setVisibility(View.VISIBLE);
					// Paging is reset before the thread starts, so the group history is cleared
					// and reloaded from the first page.
					historyPage = 0;
					dbManage.updateGroupChatUnreadMessage(currentObj.getTelephone());
					SixteenHoursApplication.getInstance().setCurGroupChatJid(currentObj.getTelephone());
					// 查询群聊记录
					new queryHistoryRecord(currentObj.isGroup(), currentObj.getTelephone()).start();
				} else {
					custom_chat_main_relativelayout.setVisibility(View.VISIBLE); // 显示外层区域
					custom_no_chatobj.setVisibility(View.GONE);
					custom_show_tip_layout.setVisibility(View.VISIBLE);
					mImageLoader.displayImage("http://chat-service.example:9527"
									+ currentObj.getHeadurl(), currentHeadImg, options);
					custom_chat_head_linearlayout.setVisibility(View.VISIBLE);
					qun_icon.setVisibility(View.GONE);
					custom_show_group_state.setVisibility(View.GONE);
					sendPic.setVisibility(View.GONE);
					btnTouchAudio.setVisibility(View.VISIBLE);
					editText.setVisibility(View.GONE);
					importSwicth.setChecked(false);
					btnSend.setVisibility(View.GONE);
					if (currentObj.getRoletype().equals("1")) { // 司机
						car_number_textview.setText(currentObj.getCarnumber());
						tele_number_textview.setText(currentObj.getTelephone());
						chat_name_textview.setText(currentObj.getRealname());
						chat_shuxing_textview.setText("(司机)");
						custom_chat_title_small_img
								.setBackgroundResource(R.drawable.driver_small_img);
						custom_show_tip.setText(R.string.show_state_tip_car);
						custom_show_tip.setTextSize(15);
					} else if (currentObj.getRoletype().equals("2")) { // 经纪人
						tele_number_textview.setText(""); // 经纪人可以隐藏不显示
						car_number_textview.setText(currentObj.getHousename());
						custom_chat_title_small_img
								.setBackgroundResource(R.drawable.agent_small_img);
						chat_shuxing_textview.setText("(经纪人)");
						chat_name_textview.setText(currentObj.getRealname());
						String str = String.format(
								getResources().getString(R.string.show_state_tip_agent),currentObj.getRealname());
						custom_show_tip.setText(currentObj.getHousename() + str);
						custom_show_tip.setTextSize(13);
					}
					historyPage = 0;
					SixteenHoursApplication.getInstance().setCurGroupChatJid("");
					// Joins the one-to-one chat only on this branch; groups send through
					// MessageUtil.sendGroupMessage with the group id.
					initChat();
					// 切换adapter
					if (!(chatMessageListview.getAdapter()instanceof CustomerChatMessageAdapter)) {
						chatMessageListview.setAdapter(msgAdapter);
					}
					// 更新未读消息
					dbManage.updateUnreadMsg("0", currentObj.getTelephone());
					// 查询二人对话记录
					new queryHistoryRecord(false, currentObj.getTelephone()).start();
				}
				// Both branches end by updating the group unread count, pushing the side list to
				// objAdapter and broadcasting for a recount.
				mHandler.sendEmptyMessage(54);
				objAdapter.updateObjListView(showObjList);
				unIntent = new Intent("action.update.unread.message");
				sendBroadcast(unIntent);
			}
		}
	}

	@Override
	protected void onResume() {
		Utils.keyboardHide(this);
		// The group unread count is cleared only when a group is open and it has an id. Codes 53
		// and 54 are queued, so they run after onResume returns.
		if (currentObj.isGroup()) { // 群组显示，则未读设为0
			if (currentObj.getTelephone() != null && !currentObj.getTelephone().equals("")) {
				dbManage.updateGroupChatUnreadMessage(currentObj.getTelephone());
			}
		}
		mHandler.sendEmptyMessage(53);
		mHandler.sendEmptyMessage(54);
		super.onResume();
	}

	@Override
	protected void onStart() {
		Log.e("chat", " onStart");
		super.onStart();
	}

	// 19.加入二人聊天房间
	private void initChat() {
		// Joins the peer's chat only when the XMPP login has succeeded; otherwise chat keeps its
		// previous value, which may be null. The chat is saved on the manager and the peer id on
		// the application.
		if (XmppConnectionManager.getInstance().isLoginSuccess()) {
			chat = XmppConnectionManager.getInstance().joinChat(currentObj.getTelephone());
			SixteenHoursApplication.getInstance().setCurChatJid(currentObj.getTelephone());
			XmppConnectionManager.getInstance().setChat(chat); // 保存房间
		}
	}

	// 20.显示自己的消息并做数据库操作
	@Override
	protected void textSend(String text) {
		// The outgoing copy carries the sender's own id with isOwn "2". After a successful send it
		// is changed to the peer's id with isOwn "1" and history "2", so the stored and shown
		// record is filed under this conversation.
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		if (currentObj.isGroup()) { // 群聊
			chatMsgEntity.setStrGroupName(currentObj.getRealname());
			chatMsgEntity.setStrGroupId(currentObj.getTelephone());
			chatMsgEntity.setMsgType(Type.groupchat.name());
		}
		chatMsgEntity.setStrId(loginAccount.getTelePhone());
		chatMsgEntity.setStrName(loginAccount.getRealName());
		chatMsgEntity.setStrIcon(loginAccount.getNoWholeHeadUrl());
		chatMsgEntity.setStrRoleType(String.valueOf(loginAccount.getUserType()));
		chatMsgEntity.setStrContent(text);
		chatMsgEntity.setType("0");
		chatMsgEntity.setUuid(UUID.randomUUID().toString());
		chatMsgEntity.setStrTime(String.valueOf(System.currentTimeMillis()));
		chatMsgEntity.setIsOwn("2");
		chatMsgEntity.setUnread("2");
		// When the send fails, nothing is shown or stored.
		boolean state = false;
		if (currentObj.isGroup()) { // 群聊消息发送
			state = MessageUtil.sendGroupMessage(JSON.toJSONString(chatMsgEntity), chatMsgEntity.getStrGroupId());
		} else {
			state = MessageUtil.sendMessage(chat, JSON.toJSONString(chatMsgEntity));
		}
		if (state) {
			chatMsgEntity.setStrId(currentObj.getTelephone());
			chatMsgEntity.setHistory("2"); // 标记为新消息
			chatMsgEntity.setIsOwn("1");
			chatMsgEntity.setUnread("2");
			if (currentObj.isGroup()) {
				groupMsgList.add(chatMsgEntity);
				mHandler.sendEmptyMessage(59);
			} else {
				msgList.add(chatMsgEntity);
				mHandler.sendEmptyMessage(60);
			}
			MessageUtil.insertMessageRecord(CustomerChatActivity.this, chatMsgEntity, currentObj.isGroup()); // 插入记录
		}
	}

	@Override
	protected void sendPicture(String url, String type) {
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		if (currentObj.isGroup()) {
			chatMsgEntity.setStrGroupName(currentObj.getRealname());
			chatMsgEntity.setStrGroupId(currentObj.getTelephone());
			chatMsgEntity.setMsgType(Type.groupchat.name());
		}
		chatMsgEntity.setStrId(loginAccount.getTelePhone());
		chatMsgEntity.setStrIcon(loginAccount.getNoWholeHeadUrl());
		chatMsgEntity.setStrName(loginAccount.getRealName());
		chatMsgEntity.setType(type);
		chatMsgEntity.setIsOwn("2");
		chatMsgEntity.setUnread("2");
		chatMsgEntity.setUuid(UUID.randomUUID().toString());
		chatMsgEntity.setStrTime(String.valueOf(System.currentTimeMillis()));
		chatMsgEntity.setStrPictureURL(url);
		boolean state = MessageUtil.sendGroupMessage(JSON.toJSONString(chatMsgEntity), chatMsgEntity.getStrGroupId());

		if (state) {
			chatMsgEntity.setHistory("2");
			chatMsgEntity.setStrId(currentObj.getTelephone());
			chatMsgEntity.setIsOwn("1");
			chatMsgEntity.setUnread("2");
			// Marked as downloaded because the picture came from this device.
			chatMsgEntity.setDownload(true);
			MessageUtil.insertMessageRecord(CustomerChatActivity.this, chatMsgEntity, currentObj.isGroup());
			// 添加起来
			groupMsgList.add(chatMsgEntity);
			mHandler.sendEmptyMessage(59);
		}
	}

	@Override
	protected void fileSendSuccess(String url, String type, int audioRecordTime) {
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		if (currentObj.isGroup()) {
			chatMsgEntity.setStrGroupName(currentObj.getRealname());
			chatMsgEntity.setStrGroupId(currentObj.getTelephone());
			chatMsgEntity.setMsgType(Type.groupchat.name());
		}
		chatMsgEntity.setStrId(loginAccount.getTelePhone());
		chatMsgEntity.setStrIcon(loginAccount.getNoWholeHeadUrl());
		chatMsgEntity.setStrName(loginAccount.getRealName());
		chatMsgEntity.setType(type);
		chatMsgEntity.setIsOwn("2");
		chatMsgEntity.setUnread("2");
		chatMsgEntity.setUuid(UUID.randomUUID().toString());
		chatMsgEntity.setStrTime(String.valueOf(System.currentTimeMillis()));
		chatMsgEntity.setStrVoiceTime(String.valueOf(audioRecordTime));
		chatMsgEntity.setStrVoiceURL(url);
		chatMsgEntity.setStrSendVoiceURL(url);
		chatMsgEntity.setReadVoice("1");
		boolean state = false;
		if (currentObj.isGroup()) {
			state = MessageUtil.sendGroupMessage(JSON.toJSONString(chatMsgEntity), chatMsgEntity.getStrGroupId());
		} else {
			if (chat == null) {
				initChat();
			}
			state = MessageUtil.sendMessage(chat, JSON.toJSONString(chatMsgEntity));
		}
		if (state) {
			chatMsgEntity.setHistory("2");
			chatMsgEntity.setStrId(currentObj.getTelephone());
			chatMsgEntity.setIsOwn("1");
			chatMsgEntity.setUnread("2");
			chatMsgEntity.setReadVoice("2");

			// The recorded file's path must be read before file is reassigned. The recording is
			// then renamed to the last part of url, so the local copy matches the sent address.
			String audioPath = file.getPath(); //将录音文件重命名为发送后的文件名
			file = new File(url);
			FileManage.renameFileName(audioPath, file.getName());

			chatMsgEntity.setDownload(true);
			MessageUtil.insertMessageRecord(CustomerChatActivity.this, chatMsgEntity, currentObj.isGroup());
			if (currentObj.isGroup()) {
				if(groupMsgList != null){
					// The group copy gets a new timestamp after it has been inserted, so the shown
					// time can be slightly later than the stored one.
					chatMsgEntity.setStrTime(String.valueOf(System.currentTimeMillis()));
					groupMsgList.add(chatMsgEntity);
					mHandler.sendEmptyMessage(59);
				}
			} else {
				if(msgList != null){
					msgList.add(chatMsgEntity);
					mHandler.sendEmptyMessage(60);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.e("chat", " onDestroy");
		groupMsgList.clear();
		msgList.clear();
		groupMsgList = null;
		msgList = null;
		if (msgAdapter != null) {
			msgAdapter.releaseMediaPlayer();
		}
		if (groupMsgAdapter != null) {
			groupMsgAdapter.releaseMediaPlayer();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.e("chat", " onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.e("chat", " onStop");
		super.onStop();
	}

	@Override
	protected void stopAudio() {
	}

	@Override
	protected void startAudio() {
		msgAdapter.stopMedia();
	}

	/**
	 * 返回群在会话列表中的位置，不在列表中返回-1
	 */
	public int isInObjList(String groupId) {
		int isIn = -1;
		if (showObjList != null) {
			for (int i = 0; i < showObjList.size(); i++) {
				if (showObjList.get(i).getTelephone().equals(groupId)) {
					isIn = i;
				}
			}
			return isIn;
		}
		return isIn;
	}

	@Override
	public void onItemClick(final int position) {

		GroupLine mGroupLine = loginAccount.getmLines().get(position);
		String groupName = mGroupLine.getGroupLineName();
		String groupId = mGroupLine.getGroupLineJid();
		// The picked group's unread count is cleared before any branch runs.
		dbManage.updateGroupChatUnreadMessage(groupId);
		if (currentObj.getTelephone().equals(groupId)) {
			mHandler.sendEmptyMessage(54);
		} else {
			int listPosition = isInObjList(groupId);
			if (listPosition != -1) {
				historyPage = 0;
				// 直接修改当前会话，刷新列表即可
				currentObj = showObjList.get(listPosition);
				SharedPreferences share = PreferenceManager
						.getDefaultSharedPreferences(CustomerChatActivity.this);
				SharedPreferences.Editor editor = share.edit();
				editor.putString("CurrentObjTelePhone", currentObj.getTelephone());
				editor.putString("CurrentObjRealName", currentObj.getRealname());
				editor.putString("CurrentObjCallsign", currentObj.getCallsign());
				editor.putString("CurrentObjOrderid", currentObj.getOrderid());
				editor.putString("CurrentObjRoletype", currentObj.getRoletype());
				editor.putString("CurrentObjUnread", currentObj.getUnread());
				editor.putString("CurrentObjHeadurl", currentObj.getHeadurl());
				editor.putString("CurrentObjShowState", currentObj.getShowstate());
				if (currentObj.getRoletype().equals("1")) {
					editor.putString("CurrentObjCarNumber",
							currentObj.getCarnumber());
					editor.putString("CurrentObjHouseName", "");
					editor.putString("CurrentObjHouseId", "");
				} else if (currentObj.getRoletype().equals("2")) {
					editor.putString("CurrentObjCarNumber", "");
					editor.putString("CurrentObjHouseName",
							currentObj.getHousename());
					editor.putString("CurrentObjHouseId", currentObj.getHouseid());
				}
				editor.putBoolean("CurrentObjIsGroup", currentObj.isGroup());
				editor.commit();
				showObjList = dbManage.queryChatObj();
				for (int i = 0; i < showObjList.size(); i++) {
					if (currentObj.getTelephone().equals(showObjList.get(i).getTelephone())) {
						showObjList.remove(i);
					}
				}
				objAdapter.updateObjListView(showObjList);
				mHandler.post(new Runnable() {
					@Override
					public void run() {// 更新当前群聊界面名字等显示
						if (currentObj != null) {
							SixteenHoursApplication.getInstance().setCurGroupChatJid(currentObj.getTelephone());
							custom_chat_title_small_img.setVisibility(View.GONE);
							chat_shuxing_textview.setVisibility(View.GONE);
							car_number_textview.setVisibility(View.GONE);
							tele_number_textview.setVisibility(View.GONE);
							custom_show_tip_layout.setVisibility(View.GONE);
							chat_name_textview.setText(currentObj.getRealname());
							custom_show_group_state.setVisibility(View.VISIBLE);
							hideSoftPan();
							sendPic.setVisibility(View.VISIBLE);
							btnTouchAudio.setVisibility(View.VISIBLE);
							editText.setVisibility(View.GONE);
							importSwicth.setChecked(false);
							btnSend.setVisibility(View.GONE);
							custom_chat_head_linearlayout.setVisibility(View.GONE);
							qun_icon.setVisibility(View.VISIBLE);
							groupName_textview.setText(currentObj.getRealname());
							new queryHistoryRecord(true, currentObj.getTelephone()).start();
							mHandler.sendEmptyMessage(54);
						}
					}
				});
			} else {
				// Looks for an existing row for this group with state "1", the state that
				// showDialog sets when a group is closed, and reopens it with state "2".
				boolean isExist = dbManage.queryGroupObjByTelephone(groupId, "1");
				if (isExist) {
					SixteenHoursApplication.getInstance().setCurGroupChatJid(groupId);
					dbManage.updateChatState(groupId, "2");
					// 直接修改当前会话，刷新列表即可
					SharedPreferences share = PreferenceManager
							.getDefaultSharedPreferences(CustomerChatActivity.this);
					SharedPreferences.Editor editor = share.edit();
					// The group is saved as the current conversation, so queryAndShow restores it
					// instead of taking the first row. The Lon and Lat keys are cleared only in
					// this method.
					editor.putString("CurrentObjTelePhone", groupId);
					editor.putString("CurrentObjRealName", groupName);
					editor.putString("CurrentObjCallsign", "");
					editor.putString("CurrentObjOrderid", "");
					editor.putString("CurrentObjRoletype", "");
					editor.putString("CurrentObjUnread", "");
					editor.putString("CurrentObjHeadurl", "");
					editor.putString("CurrentObjCarNumber", "");
					editor.putString("CurrentObjHouseName", "");
					editor.putString("CurrentObjHouseId", "");
					editor.putString("CurrentObjShowState", "");
					editor.putString("CurrentObjLon", "");
					editor.putString("CurrentObjLat", "");
					editor.putBoolean("CurrentObjIsGroup", true);
					editor.commit();
					queryAndShow();
				} else {
					// 没有列表中重新添加
					SixteenHoursApplication.getInstance().setCurGroupChatJid(groupId);
					// No row exists, so a group row with zero unread messages is added before it
					// is saved and shown.
					ChatObjEntity groupEntity = new ChatObjEntity();
					groupEntity.setGroup(true);
					groupEntity.setTelephone(groupId);
					groupEntity.setRealname(groupName);
					groupEntity.setUnread("0");
					dbManage.addChatObj(groupEntity);
					// 刷新列表
					SharedPreferences share = PreferenceManager
							.getDefaultSharedPreferences(CustomerChatActivity.this);
					SharedPreferences.Editor editor = share.edit();
					editor.putString("CurrentObjTelePhone", groupId);
					editor.putString("CurrentObjRealName", groupName);
					editor.putString("CurrentObjCallsign", "");
					editor.putString("CurrentObjOrderid", "");
					editor.putString("CurrentObjRoletype", "");
					editor.putString("CurrentObjUnread", "");
					editor.putString("CurrentObjHeadurl", "");
					editor.putString("CurrentObjCarNumber", "");
					editor.putString("CurrentObjHouseName", "");
					editor.putString("CurrentObjHouseId", "");
					editor.putString("CurrentObjShowState", "");
					editor.putString("CurrentObjLon", "");
					editor.putString("CurrentObjLat", "");
					editor.putBoolean("CurrentObjIsGroup", groupEntity.isGroup());
					editor.commit();
					queryAndShow();
				}
				mHandler.sendEmptyMessage(54); //更新群聊
			}
		}
	}

	// 重写下拉刷新方法
	@Override
	public void onRefresh() {
		new queryHistoryRecord(currentObj.isGroup(), currentObj.getTelephone()).start();
	}

	/**
	 * Background loader for one page of stored history; isGroup chooses the group or the
	 * one-to-one table and shadows the activity's field.
	 */
	private class queryHistoryRecord extends Thread {
		private String id;
		boolean isGroup = false;

		public queryHistoryRecord(boolean isGroup, String id) {
			this.isGroup = isGroup;
			this.id = id;
		}

		@Override
		public void run() {
			// Synchronizing on the class lets only one loader run at a time, so two threads cannot
			// read the same historyPage and load the same page twice.
			synchronized (queryHistoryRecord.class) {
			if (isGroup) {
				if (historyPage == 0) {
					// The clear is posted to the handler before the page message is sent, so the
					// handler's queue runs it first and the page is added to an empty list.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							groupMsgList.clear();
						}
					});
					mHandler.sendEmptyMessage(59);
				}
				List<ChatMsgEntity> historyList = dbManage.queryGroupChatMessages(this.id, historyPage,true);
				if (historyList != null && historyList.size() > 0) {
					Log.i("nnn", "进入大小" + historyList.size());
					// Incremented before the result is posted, so the next pull asks for the
					// following page; for example, a first load at page 0 moves it to 1 and a
					// swipe then reads page 1.
					historyPage++;
					Message msg = new Message();
					msg.obj = historyList;
					msg.what = 58;
					mHandler.sendMessage(msg);
				} else {
					// An empty or null page only stops the spinner. On the first page, code 55
					// also sets the adapter that fits the current conversation.
					mHandler.sendEmptyMessage(57);
					if (historyPage == 0) {
						mHandler.sendEmptyMessage(55);
					}
				}
			} else {
				if (historyPage == 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							msgList.clear();
						}
					});
					mHandler.sendEmptyMessage(60);
				}
				List<ChatMsgEntity> historyList = dbManage.queryChatMessages(this.id, historyPage, true);
				if (historyList != null && historyList.size() > 0) {
					historyPage++;
					Message msg = new Message();
					msg.obj = historyList;
					msg.what = 56;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(57);
					if (historyPage == 0) {
						mHandler.sendEmptyMessage(55);
					}
				}
			}
			}
		}
	}
}
