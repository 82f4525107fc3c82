/*
 * Exercises the chat screens of customers, brokers and drivers under Robolectric against the
 * running servers, with extra Smack connections playing the other party. Each test registers a
 * fresh account, logs the app in and waits for the background service's periodic check to bring
 * XMPP online. The peer then pushes JSON bodies whose type field selects the message: 0 text, 1
 * picture, 2 voice, 12 a broker taking a call, 16 a customer linking with a broker. What the app
 * sends lands in peerInbox from the peer's chat or room listener. freshProcess resets singletons
 * and rebuilds the service before each test, and closePeer disconnects every peer after it.
 */
package com.netease.sixteenhours.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.TestSupport;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.notify.NotifyManage;
import com.netease.sixteenhours.service.SixteenHoursService;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;
import com.talterio.imagebrowse.activity.ImageBrowseActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** Chat, one-to-one and group, voice and pictures, notifications. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * Base of the HTTP API, the StandIn admin actions and uploaded files; picture paths arrive
	 * relative to it, without its trailing slash.
	 */
	private static final String HOST = "http://service.example:9527/";
	/**
	 * Room name of the customers' group; the room address adds the conference domain, and
	 * GROUP_NAME is the title the app shows for the group.
	 */
	private static final String GROUP = "jinjianghuayuan";
	private static final String GROUP_NAME = "锦江花园看房群";

	/** The other side: a second XMPP client, as the contact's phone would be. */
	private XMPPTCPConnection peer;
	/**
	 * Every peer started in the test, so closePeer can disconnect them all; peer points only at
	 * the latest.
	 */
	private final List<XMPPTCPConnection> peers = new ArrayList<XMPPTCPConnection>();
	/**
	 * Phone of the latest peer; brokerAccepts puts it in the pushed body as the sender.
	 */
	private String peerPhone;
	private MultiUserChat peerRoom;
	/**
	 * Written by Smack listener threads and read by the test thread, so it must be safe for
	 * concurrent use; copy-on-write makes the streams over it consistent.
	 */
	private final List<String> peerInbox = new CopyOnWriteArrayList<String>();
	private ServiceController<SixteenHoursService> service;

	@BeforeClass
	public static void servers() {
		TestSupport.startServers();
	}

	@Before
	public void freshProcess() throws Exception {
		// The XMPP session and the singletons outlive a test in this JVM; a new process starts without them.
		XmppConnectionManager.getInstance().desotryXmpp();
		LoginAccount.getInstance().clearLoginInfo();
		Field notify = NotifyManage.class.getDeclaredField("mNotifyManage");
		notify.setAccessible(true);
		notify.set(null, null);
		// no audio decoder here: every voice file plays as a 2 s clip
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 0));
		// the background service the application started at launch
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = Robolectric.buildService(SixteenHoursService.class, started).create();
	}

	@After
	public void closePeer() {
		// Peers first, then the service, then the app's own session.
		for (XMPPTCPConnection p : peers) {
			p.disconnect();
		}
		if (service != null) {
			service.destroy();
		}
		XmppConnectionManager.getInstance().desotryXmpp();
	}

	// ------------------------------------------------------------ one-to-one

	@Test
	public void sendTextToBroker() throws Exception {
		CustomerChatActivity chat = customerWithBroker("王顾问");
		((EditText) chat.findViewById(R.id.editMessage)).setText("几点看房?");
		chat.findViewById(R.id.btnSend).performClick();
		// The sent text must reach the peer and show as the first row of the app's list.
		assertTrue(TestSupport.waitFor(() -> peerInbox.stream().anyMatch(b -> b.contains("几点看房?"))));
		assertEquals("几点看房?", text(messages(chat), 0, R.id.other_text_msg));
	}

	@Test
	public void sendVoiceToBroker() throws Exception {
		CustomerChatActivity chat = customerWithBroker("王顾问");
		record(chat, 1500);
		// Type 2 is voice; strSendVoiceURL is the uploaded file's name, fetched back and checked
		// to begin with the AMR header record wrote.
		assertTrue(TestSupport.waitFor(() -> peerInbox.stream().anyMatch(b -> b.contains("\"type\":\"2\""))));
		String body = peerInbox.stream().filter(b -> b.contains("\"type\":\"2\"")).findFirst().get();
		String name = JSON.parseObject(body).getString("strSendVoiceURL");
		// the voice went to the server first, under the name the receiver downloads
		try (InputStream in = new URL(HOST + "DialogueVoice/" + name + ".amr").openStream()) {
			assertEquals("#!AMR", new String(in.readAllBytes(), 0, 5, "US-ASCII"));
		}
		// A 1.5 s hold shows as "1, a length in whole seconds.
		assertEquals("\"1", text(messages(chat), 0, R.id.textAudioTime));
	}

	@Test
	public void tooShortRecordingOrEmptyTextSendsNothing() throws Exception {
		CustomerChatActivity chat = customerWithBroker("王顾问");
		// 200 ms is under the recorder's minimum, so it toasts and sends nothing.
		record(chat, 200);
		assertEquals("录制时间长度不够!", TestSupport.lastToast());
		chat.findViewById(R.id.btnSend).performClick();
		// Nothing to poll for when nothing should happen, so settle waits a fixed time before
		// checking the list and the inbox.
		settle();
		assertEquals(0, messages(chat).getAdapter().getCount());
		assertTrue(peerInbox.isEmpty());
	}

	@Test
	public void switchConversationAndReadOlderMessages() throws Exception {
		String me = customer();
		TestSupport.login(me, "123456");
		xmppOnline();
		startPeer();
		// Each broker is its own peer; after both acceptances and the 12 messages have been
		// handled, the chat screen opens on the second broker with the first waiting in the side
		// list showing 12 unread.
		peerSays(me, brokerAccepts("李顾问"));
		awaitBroadcasts("action.xmpp.call.broker.res", 1);
		for (int i = 1; i <= 12; i++) {
			peerSays(me, map("type", "0", "strContent", "第" + i + "条", "strName", "李顾问"));
		}
		// a second broker takes the screen; the first one waits in the side list with its unread count
		startPeer();
		peerSays(me, brokerAccepts("王顾问"));
		awaitBroadcasts("action.xmpp.call.broker.res", 2);
		awaitBroadcasts("action.xmpp.chat.message", 12);
		CustomerChatActivity chat = openChat();
		ListView side = chat.findViewById(R.id.chatObjectListview);
		assertTrue(TestSupport.waitFor(() -> "王顾问".equals(label(chat, R.id.chat_name_textview))));
		assertEquals("李顾问", text(side, 0, R.id.textName));
		assertEquals("12", text(side, 0, R.id.textUnreadMessage));

		// Switching loads the first broker's latest 10 messages; one pull-down adds the remaining
		// 2, a second finds no older page and only stops the spinner.
		side.performItemClick(null, 0, 0);
		assertTrue(TestSupport.waitFor(() -> messages(chat).getAdapter().getCount() == 10));
		assertEquals("李顾问", label(chat, R.id.chat_name_textview));
		assertEquals("(经纪人)", label(chat, R.id.chat_shuxing_textview));
		assertEquals("王顾问", text(side, 0, R.id.textName));
		chat.onRefresh(); // pulling the list down
		assertTrue(TestSupport.waitFor(() -> messages(chat).getAdapter().getCount() == 12));
		chat.onRefresh(); // no older page: the spinner stops, the list stays
		settle();
		assertFalse(((SwipeRefreshLayout) chat.findViewById(R.id.swipe_container)).isRefreshing());
		assertEquals(12, messages(chat).getAdapter().getCount());
	}

	@Test
	public void listenToVoiceMessage() throws Exception {
		CustomerChatActivity chat = customerWithBroker("王顾问");
		peerSays(LoginAccount.getInstance().getTelePhone(),
				map("type", "2", "strSendVoiceURL", "xyz", "strVoiceTime", "3", "strName", "王顾问"));
		assertTrue(TestSupport.waitFor(() -> messages(chat).getAdapter().getCount() == 1));
		View row = row(messages(chat), 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageUnreadMessage).getVisibility());
		AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
		// Volume 0 on the music stream makes the tap toast a warning, yet playback starts and the
		// unread dot goes.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		row.findViewById(R.id.relativeAudio).performClick();
		assertEquals("调大音量才可以听到声音哦~", TestSupport.lastToast());
		assertTrue(chat.playMsgUUid != null); // it plays anyway
		assertEquals(View.GONE, row(messages(chat), 0).findViewById(R.id.imageUnreadMessage).getVisibility());
	}

	@Test
	public void endConversationWithBroker() throws Exception {
		CustomerChatActivity chat = customerWithBroker("王顾问");
		chat.findViewById(R.id.custom_cancle_car).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您是否要结束对话", ((TextView) dialog.findViewById(R.id.chat_dialog_title)).getText().toString());
		dialog.findViewById(R.id.chat_dialog_sure).performClick();
		// Confirming the end dialog empties the chat screen and hides its main layout.
		assertEquals("当前暂无对话", label(chat, R.id.custom_empty));
		assertEquals(View.GONE, chat.findViewById(R.id.custom_chat_main_relativelayout).getVisibility());
	}

	@Test
	public void offlineEndKeepsConversation() throws Exception {
		CustomerChatActivity chat = customerWithBroker("王顾问");
		ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the confirm is refused with the netError toast and the broker
		// stays on screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		chat.findViewById(R.id.custom_cancle_car).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_sure).performClick();
		assertEquals(chat.getString(R.string.netError), TestSupport.lastToast());
		assertEquals("王顾问", label(chat, R.id.chat_name_textview));
	}

	@Test
	public void brokerSendsVoiceToCustomer() throws Exception {
		AgentChatActivity chat = brokerWithCustomer("赵先生");
		assertEquals(View.GONE, chat.findViewById(R.id.editMessage).getVisibility()); // brokers talk only
		// Voice from a broker goes out as type 2 and shows as the first row, 1.2 s as "1.
		record(chat, 1200);
		assertTrue(TestSupport.waitFor(() -> peerInbox.stream().anyMatch(b -> b.contains("\"type\":\"2\""))));
		assertTrue(TestSupport.waitFor(() -> messages(chat).getAdapter().getCount() == 1));
		assertEquals("\"1", text(messages(chat), 0, R.id.textAudioTime));
	}

	@Test
	public void brokerEndsConversation() throws Exception {
		AgentChatActivity chat = brokerWithCustomer("赵先生");
		chat.findViewById(R.id.agent_call_car).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您是否要结束对话", ((TextView) dialog.findViewById(R.id.chat_dialog_title)).getText().toString());
		dialog.findViewById(R.id.chat_dialog_sure).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.agent_no_chatobj).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.agent_chat_main_relativelayout).getVisibility());
	}

	// ------------------------------------------------------------ groups

	@Test
	public void chatInGroup() throws Exception {
		CustomerChatActivity chat = customerInGroup();
		((EditText) chat.findViewById(R.id.editMessage)).setText("大家好");
		chat.findViewById(R.id.btnSend).performClick();
		assertTrue(TestSupport.waitFor(() -> peerInbox.stream().anyMatch(b -> b.contains("大家好"))));
		peerRoom.sendMessage(JSON.toJSONString(map("type", "0", "strContent", "欢迎", "strName", "王顾问",
				"strGroupId", GROUP, "strGroupName", GROUP_NAME)));
		assertTrue(TestSupport.waitFor(() -> messages(chat).getAdapter().getCount() == 2));
		assertEquals("大家好", text(messages(chat), 0, R.id.group_text_content));
		assertEquals("欢迎", text(messages(chat), 1, R.id.group_text_content));
		assertEquals("王顾问", text(messages(chat), 1, R.id.group_text_name));
	}

	@Test
	public void driverTalksInGroup() throws Exception {
		DriverChatActivity chat = driverInGroup();
		// The driver's voice goes to the westline room, and the member button opens
		// GroupMembersActivity for group_id westline.
		record(chat, 1200);
		assertTrue(TestSupport.waitFor(() -> peerInbox.stream().anyMatch(b -> b.contains("\"type\":\"2\""))));
		ListView list = chat.findViewById(R.id.chat_list);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		assertEquals("郑师傅", text(list, 0, R.id.group_name_textview));
		chat.findViewById(R.id.chat_call_user).performClick(); // the group's members
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(GroupMembersActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("westline", next.getStringExtra("group_id"));
	}

	@Test
	public void noGroups() throws Exception {
		String me = customer();
		TestSupport.login(me, "123456");
		xmppOnline();
		CustomerChatActivity chat = openChat();
		// A fresh customer is in no group, so the group button only toasts.
		chat.findViewById(R.id.imageButton1).performClick();
		assertEquals("暂无群列表!", TestSupport.lastToast());
	}

	@Test
	public void seeGroupMembers() throws Exception {
		CustomerChatActivity chat = customerInGroup();
		chat.findViewById(R.id.custom_show_group_state).performClick();
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(GroupMembersActivity.class.getName(), next.getComponent().getClassName());
		Activity members = Robolectric.buildActivity(GroupMembersActivity.class, next).setup().get();
		GridView grid = members.findViewById(R.id.group_member_gridview);
		assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null));
		// The title shows the group name with the member count in brackets: 7 members give
		// 锦江花园看房群(7).
		int n = grid.getAdapter().getCount();
		assertTrue(n >= 5);
		assertEquals(GROUP_NAME + "(" + n + ")", label(members, R.id.textActionBarTitle));
	}

	@Test
	public void closeGroupConversation() throws Exception {
		CustomerChatActivity chat = customerInGroup();
		chat.findViewById(R.id.custom_cancle_car).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您是否要关闭该群聊对话框", ((TextView) dialog.findViewById(R.id.chat_dialog_title)).getText().toString());
		// Cancel keeps the group open; only a second try with confirm empties the screen.
		dialog.findViewById(R.id.chat_dialog_cancel).performClick();
		assertEquals(GROUP_NAME, label(chat, R.id.groupName_textview));
		chat.findViewById(R.id.custom_cancle_car).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_sure).performClick();
		assertEquals("当前暂无对话", label(chat, R.id.custom_empty));
	}

	@Test
	public void sendPictureAndViewItFullScreen() throws Exception {
		CustomerChatActivity chat = customerInGroup();
		chat.findViewById(R.id.sendPic).performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		picker.findViewById(R.id.textGallery).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The gallery pick is answered with a content URI registered to return three bytes; the
		// app uploads them and sends type 1 with strPictureURL.
		shadowOf(chat.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertTrue(TestSupport.waitFor(() -> peerInbox.stream().anyMatch(b -> b.contains("\"type\":\"1\""))));
		assertTrue(TestSupport.waitFor(() -> messages(chat).getAdapter().getCount() == 1));
		row(messages(chat), 0).findViewById(R.id.group_pic_content).performClick();
		Intent browse = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
		String url = JSON.parseObject(peerInbox.stream().filter(b -> b.contains("\"type\":\"1\"")).findFirst().get())
				.getString("strPictureURL");
		// Tapping the picture opens the browser with a one-item list, the server base without
		// trailing slash plus the relative path.
		assertEquals(Collections.singletonList("http://service.example:9527" + url), browse.getStringArrayListExtra("imageList"));
		Activity browser = Robolectric.buildActivity(ImageBrowseActivity.class, browse).setup().get();
		assertEquals(1, ((ViewPager) browser.findViewById(com.talterio.imagebrowse.R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void notifiedOfMessagesInBackground() throws Exception {
		CustomerChatActivity chat = customerInGroup();
		NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		// in front with the screen on: a sound only
		peerRoom.sendMessage(JSON.toJSONString(map("type", "0", "strContent", "在吗", "strName", "王顾问",
				"strGroupId", GROUP, "strGroupName", GROUP_NAME)));
		assertTrue(TestSupport.waitFor(() -> messages(chat).getAdapter().getCount() == 1));
		// In the foreground no group notification is posted.
		assertNull(shadowOf(nm).getNotification(NotifyManage.groupMessageNotifyId));
		// in the background
		ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(chat.getPackageName(), 1, null);
		// With the app's only process marked IMPORTANCE_BACKGROUND, the next group message is
		// notified under groupMessageNotifyId, titled 群消息: plus the group name.
		bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(bg));
		peerRoom.sendMessage(JSON.toJSONString(map("type", "0", "strContent", "看房了", "strName", "王顾问",
				"strGroupId", GROUP, "strGroupName", GROUP_NAME)));
		assertTrue(TestSupport.waitFor(() -> shadowOf(nm).getNotification(NotifyManage.groupMessageNotifyId) != null));
		Notification n = shadowOf(nm).getNotification(NotifyManage.groupMessageNotifyId);
		assertEquals("群消息:" + GROUP_NAME, shadowOf(n).getContentTitle().toString());
		assertEquals("看房了", shadowOf(n).getContentText().toString());
		peerSays(LoginAccount.getInstance().getTelePhone(), brokerAccepts("王顾问"));
		awaitBroadcasts("action.xmpp.call.broker.res", 1);
		// After a broker's acceptance, a one-to-one message posts id 2 titled 新消息; an admin push
		// message then posts id 3 with its content and type servermessage.
		peerSays(LoginAccount.getInstance().getTelePhone(), map("type", "0", "strContent", "你好", "strName", "王顾问"));
		assertTrue(TestSupport.waitFor(() -> shadowOf(nm).getNotification(2) != null));
		assertEquals("新消息", shadowOf(shadowOf(nm).getNotification(2)).getContentTitle().toString());
		admin("AddPushMessage", "Title", "新楼盘开盘", "Content", "详见活动", "TelePhone", LoginAccount.getInstance().getTelePhone());
		assertTrue(TestSupport.waitFor(() -> shadowOf(nm).getNotification(3) != null));
		assertEquals("新楼盘开盘", shadowOf(shadowOf(nm).getNotification(3)).getContentText().toString());
		Intent tap = shadowOf(shadowOf(nm).getNotification(3).contentIntent).getSavedIntent();
		assertEquals("servermessage", tap.getStringExtra("type"));
		// the earlier 新消息 keeps its own tab
		tap = shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("message", tap.getStringExtra("type"));
		// Building MainActivity from the id-2 tap intent sets page tag 2, the chat tab.
		Robolectric.buildActivity(MainActivity.class, tap).setup(); // the tap opens the chat tab
		assertEquals(2, SixteenHoursApplication.getInstance().getPageTag());
	}

	@Test
	public void removedFromGroupByAdmin() throws Exception {
		CustomerChatActivity chat = customerInGroup();
		String me = LoginAccount.getInstance().getTelePhone();
		// The admin's removal reaches the app as a push: a toast, an empty chat screen, an empty
		// group list, and the group button then finds none.
		admin("RemoveGroupMember", "GroupEnglishName", GROUP, "TelePhone", me);
		assertTrue(TestSupport.waitFor(() -> ("您已被管理员移出" + GROUP_NAME).equals(TestSupport.lastToast())));
		assertTrue(TestSupport.waitFor(() -> "当前暂无对话".equals(label(chat, R.id.custom_empty))));
		assertTrue(LoginAccount.getInstance().getmLines().isEmpty());
		chat.findViewById(R.id.imageButton1).performClick();
		assertEquals("暂无群列表!", TestSupport.lastToast());
	}

	// ------------------------------------------------------------ helpers

	private static Map<String, String> map(String... kv) {
		// HashMap does not keep key order in the JSON body; an odd count throws at the last key.
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String post(String action, Map<String, String> data) throws Exception {
		// The reply is returned unchecked; only admin asserts on results.
		return HttpClientUtils.sendPost(HOST + "AppInterface.ashx", JsonJoint.httpReqDataJoint(action, data));
	}

	private static void admin(String action, String... kv) throws Exception {
		String reply = HttpClientUtils.sendPost(HOST + "StandIn/" + action, JSON.toJSONString(map(kv)));
		// The whole reply is the failure message, shown when Result is not 1.
		assertEquals(reply, 1, JSON.parseObject(reply).getJSONObject("data").getIntValue("Result"));
	}

	/** A new customer (password 123456), registered as the register screens do. */
	private static String customer() throws Exception {
		// 15 plus nine digits of nanoTime, zero-padded, gives a new eleven-digit account each
		// call.
		String phone = "15" + String.format("%09d", System.nanoTime() % 1000000000L);
		post("GetRegisterCode", map("TelePhone", phone));
		// The SMS code comes from the StandIn/SmsCode action, the phone passed in the query with
		// an empty body.
		String code = JSON.parseObject(HttpClientUtils.sendPost(HOST + "StandIn/SmsCode?TelePhone=" + phone, ""))
				.getJSONObject("data").getString("SMSCode");
		post("CheckRegisterCode", map("TelePhone", phone, "SMSCode", code));
		// UserName is u plus the last four digits: 15000000042 gives u0042.
		post("UserRegister", map("TelePhone", phone, "UserName", "u" + phone.substring(7), "UserPassword", "123456"));
		return phone;
	}

	private void startPeer() throws Exception {
		peerPhone = customer();
		// Connects to the loopback address while the service name stays the XMPP domain, so
		// addresses still read phone@domain; login only works after connect.
		peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("service.example")
				.setHost("127.0.0.1").setPort(5222).setSecurityMode(SecurityMode.disabled)
				.setUsernameAndPassword(peerPhone, "123456").setResource("peer").build());
		peers.add(peer);
		peer.connect();
		peer.login();
		// Every one-to-one chat the peer has, started by either side, adds each body to peerInbox;
		// a null body is added as the text null.
		ChatManager.getInstanceFor(peer).addChatListener((chat, local) -> chat
				.addMessageListener((c, m) -> peerInbox.add(String.valueOf(m.getBody()))));
	}

	/** The peer enters the group's room, without its history. */
	private void peerJoins(String group) throws Exception {
		startPeer();
		// Room address is the group name at the conference domain; the nickname is the peer's
		// phone.
		peerRoom = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(group + "@conference.service.example");
		DiscussionHistory none = new DiscussionHistory();
		// No history is asked for, so earlier messages in the room never reach peerInbox; join
		// waits up to 10000 ms.
		none.setMaxStanzas(0);
		peerRoom.join(peerPhone, null, none, 10000);
		peerRoom.addMessageListener(m -> peerInbox.add(String.valueOf(m.getBody())));
	}

	private void peerSays(String to, Map<String, String> body) throws Exception {
		// Addressed to the phone's account as a chat message, with the map as JSON body.
		Message m = new Message(to + "@service.example", Message.Type.chat);
		m.setBody(JSON.toJSONString(body));
		peer.sendStanza(m);
	}

	/** What the broker's phone sends when the broker takes the customer's call (type 12). */
	private Map<String, String> brokerAccepts(String name) {
		return map("type", "12", "TelePhone", peerPhone, "RealName", name, "HeadUrl", "/h.png",
				"BuildingName", "锦江花园", "BuildingID", "1", "OrderID", "9", "CallSign", "c1");
	}

	/** The service's next check (every 10 s) logs the user in to the XMPP server. */
	private static void xmppOnline() {
		// the login's own group request runs on a thread of its own; the service's check comes later than it
		assertTrue(TestSupport.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays
				.stream(stack).anyMatch(f -> f.getClassName().startsWith(XmppConnectionManager.class.getName() + "$")))));
		// the broadcast comes once the message listeners are in place; a busy server may need the next check
		boolean online = false;
		// Up to three 10 s advances of the main looper's clock, each letting the service's check
		// run; after each the test polls for the reconnection-success broadcast.
		for (int i = 0; i < 3 && !online; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			online = TestSupport.waitFor(() -> broadcasts("action.16xmpp.reconnection.success") > 0);
		}
		assertTrue("no XMPP login", online);
	}

	private static void awaitBroadcasts(String action, int count) {
		assertTrue(action, TestSupport.waitFor(() -> broadcasts(action) >= count));
	}

	private static long broadcasts(String action) {
		// Counts every broadcast with that action sent so far in the test, so awaitBroadcasts
		// takes a running total, not a count of new ones.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> action.equals(i.getAction())).count();
	}

	/** The chat tab, as the tab host shows it. */
	private static CustomerChatActivity openChat() {
		// MainActivity is set up first, as the tab host would be, before the chat tab is built on
		// its own.
		Robolectric.buildActivity(MainActivity.class).setup();
		return Robolectric.buildActivity(CustomerChatActivity.class).setup().get();
	}

	/** A logged-in customer whose call a broker (the peer) has taken, on the chat tab. */
	private CustomerChatActivity customerWithBroker(String broker) throws Exception {
		String me = customer();
		TestSupport.login(me, "123456");
		xmppOnline();
		startPeer();
		peerSays(me, brokerAccepts(broker));
		// The screen is built only after the app has handled the type-12 push, so it opens on that
		// broker.
		awaitBroadcasts("action.xmpp.call.broker.res", 1);
		CustomerChatActivity chat = openChat();
		assertEquals(broker, label(chat, R.id.chat_name_textview));
		return chat;
	}

	/** The chat broker of the seed data, whom a customer (the peer) has linked with (type 16), on the chat tab. */
	private AgentChatActivity brokerWithCustomer(String customer) throws Exception {
		TestSupport.login("13700000031", "123456");
		xmppOnline();
		startPeer();
		// Type 16 links the peer's customer with the fixed broker account; the app answers with a
		// chat-jump broadcast, awaited before the screens are built.
		peerSays("13700000031", map("type", "16", "TelePhone", peerPhone, "RealName", customer, "HeadUrl", "/h.png",
				"BuildingID", "1", "CallSign", "c2"));
		awaitBroadcasts("action.chat.message.jump", 1);
		Robolectric.buildActivity(MainActivity.class).setup();
		AgentChatActivity chat = Robolectric.buildActivity(AgentChatActivity.class).setup().get();
		assertEquals(customer, label(chat, R.id.agent_chat_obj_name));
		return chat;
	}

	/** A logged-in customer in the group, its conversation opened from the title's group list; the peer is in the room. */
	private CustomerChatActivity customerInGroup() throws Exception {
		String me = customer();
		// Added to the group on the server before login, so the login's group request returns it;
		// the wait below is for that list to arrive.
		admin("AddGroupMember", "GroupEnglishName", GROUP, "TelePhone", me);
		TestSupport.login(me, "123456");
		xmppOnline();
		assertTrue(TestSupport.waitFor(() -> LoginAccount.getInstance().getmLines() != null
				&& !LoginAccount.getInstance().getmLines().isEmpty()));
		// The peer joins only after the app's group list is in.
		peerJoins(GROUP);
		CustomerChatActivity chat = openChat();
		pickFirstGroup(chat, GROUP_NAME);
		assertTrue(TestSupport.waitFor(() -> GROUP_NAME.equals(label(chat, R.id.groupName_textview))));
		return chat;
	}

	/** The chat driver of the seed data, put in the west line's group, its conversation opened from the group list. */
	private DriverChatActivity driverInGroup() throws Exception {
		// The fixed driver account is added to the westline group before login, as in
		// customerInGroup.
		admin("AddGroupMember", "GroupEnglishName", "westline", "TelePhone", "13900000031");
		TestSupport.login("13900000031", "123456");
		xmppOnline();
		assertTrue(TestSupport.waitFor(() -> LoginAccount.getInstance().getmLines() != null
				&& !LoginAccount.getInstance().getmLines().isEmpty()));
		peerJoins("westline");
		Robolectric.buildActivity(MainActivity.class).setup();
		DriverChatActivity chat = Robolectric.buildActivity(DriverChatActivity.class).setup().get();
		pickFirstGroup(chat, "西线司机群");
		assertTrue(TestSupport.waitFor(() -> "西线司机群".equals(label(chat, R.id.driver_groupName_textview))));
		return chat;
	}

	/** The title's group button, then the first group of the list it drops down. */
	private static void pickFirstGroup(Activity chat, String name) {
		chat.findViewById(R.id.imageButton1).performClick();
		ListView groups = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.course_classify_listview);
		// Checks the first item names the expected group before tapping, so a different group
		// order fails here instead of later.
		assertEquals(name, text(groups, 0, R.id.course_item_title));
		groups.performItemClick(null, 0, 0);
	}

	/**
	 * Holds the record button for the given time; the microphone (none here) fills the file the recorder was
	 * given, named by the millisecond of the press.
	 */
	private static void record(Activity chat, long millis) throws Exception {
		View button = chat.findViewById(R.id.btnTouchAudio);
		// The press time is not known exactly, so an AMR header with zero padding to 200 bytes is
		// written under every millisecond from just before to just after the down event. With t0
		// 1000 and t1 1002, files 1000.amr, 1001.amr and 1002.amr are written.
		long t0 = System.currentTimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		long t1 = System.currentTimeMillis();
		byte[] amr = new byte[200];
		System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
		for (long t = t0; t <= t1; t++) {
			Files.write(new File(FileManage.getSDPath("voice") + t + ".amr").toPath(), amr);
		}
		// The hold between down and up sets the recorded length the app measures.
		Thread.sleep(millis);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Lets what is under way (and may not happen) finish. */
	private static void settle() throws InterruptedException {
		// A fixed second for background work, then whatever it queued on the main looper.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView messages(Activity chat) {
		return chat.findViewById(R.id.custom_chat_message_listview);
	}

	private static View row(ListView list, int position) {
		// Built fresh by the adapter, so it shows the adapter's current data, not an on-screen
		// view.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static String label(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
