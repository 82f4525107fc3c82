/*
 * Manages one XMPP-over-TCP session for the app. It builds and connects the connection, logs in
 * the stored account, attaches chat, packet and offline-message listeners, and joins the user's
 * group chat rooms. All methods and the connection listener callbacks share the static connection
 * and the isLoginSuccess flag, and desotryXmpp resets both. The required order is xmppConnection,
 * then loginXmpp, then listener setup and joinRoom; reconnectionService runs that as one sequence.
 * A background group-list fetch compares the rooms joined on the server, the groups stored locally
 * and the account's cached list, then leaves stale rooms and broadcasts intents for the UI.
 */
package com.netease.sixteenhours.xmpp.manage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.activity.AccountConflictActivity;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.dateUtil.DateUtil;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.CallRecord;
import com.netease.sixteenhours.entity.GroupLine;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.Utils;
import com.netease.sixteenhours.xmpp.listener.XmppChatMessageListener;
import com.netease.sixteenhours.xmpp.listener.XmppOfflineMessageListener;
import com.netease.sixteenhours.xmpp.listener.XmppPackageMessageListener;
import com.netease.sixteenhours.xmpp.utils.ChatObjDataManage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONArray;
import org.json.JSONObject;

public class XmppConnectionManager {
	private static final String TAG = "nnn";
	/**
	 * Static and shared by every method; null means there is no session, and most methods check
	 * for null before using it.
	 */
	private static XMPPTCPConnection connection = null;
	private ChatManager chatManager;
	private XmppChatMessageListener messageListener;
	private XmppPackageMessageListener mPackageMessageListener;
	private XmppOfflineMessageListener mOfflineMessageListener;
	private static int IM_RE_CONNET_TIME = 4;
	private static XmppConnectionManager xmppConnectionManager = null;
	/**
	 * Set true only by loginXmpp or reconnectionSuccessful, and cleared by desotryXmpp and
	 * connectionClosedOnError; it decides whether leaveGroup acts and whether a closed connection
	 * is torn down.
	 */
	private boolean isLoginSuccess = false;
	public Chat chat;
	private DBManage dbManage;

	/**
	 * The database helper created here is handed to every listener and is read for each room's
	 * last message date when joining.
	 */
	private XmppConnectionManager() {
		dbManage = new DBManage(SixteenHoursApplication.getInstance()
				.getContext());
	}

	/**
	 * Created lazily on first call; every later call returns the same instance.
	 */
	public static XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	@SuppressWarnings("deprecation")
	public boolean xmppConnection() {

		boolean isConnection = true;

		try {
			desotryXmpp();
			XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration
					.builder();
			builder.setServiceName("service.example");
			builder.setHost("service.example");
			builder.setPort(5222);
			builder.setCompressionEnabled(false);
			builder.setConnectTimeout(8000);
			builder.setDebuggerEnabled(false);
			builder.setSendPresence(true);
			// With security disabled the stream is not encrypted; blacklisting SCRAM-SHA-1 and
			// DIGEST-MD5 leaves PLAIN as the SASL mechanism. The blacklist is static in Smack, so
			// it applies to every connection in the process.
			builder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
			SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
			SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
			connection = new XMPPTCPConnection(builder.build());
			System.out.println(connection.getServiceName());
			connection.addConnectionListener(new ConnectionListener() {

				@Override
				public void connected(XMPPConnection connection) {
					Log.i(TAG, "connected");
				}

				@Override
				public void authenticated(XMPPConnection connection,
						boolean resumed) {
					Log.i(TAG, "authenticated");
				}

				@Override
				public void connectionClosed() {
					Log.i(TAG, "connectionClosed");
					// desotryXmpp clears the flag before it disconnects, so a close it causes
					// itself reaches this callback with the flag false and does not re-enter it.
					if (isLoginSuccess) {
						desotryXmpp();
					}
				}

				@Override
				public void connectionClosedOnError(Exception e) {
					// Clearing the flag here lets reconnectionSuccessful rejoin the rooms and
					// broadcast once the automatic reconnect succeeds.
					isLoginSuccess = false;
					String excStr = e.toString();
					Log.i(TAG, "connectionClosedOnError" + excStr);
					// Only a close whose message contains "conflict" starts the device check in
					// ConflictThread; other errors are left to automatic reconnection.
					boolean error = e.getMessage().contains("conflict");
					if (error) {
						new ConflictThread().start();
					}
				}

				@Override
				public void reconnectionSuccessful() {
					// The flag guard makes room joining and the success broadcast run once per
					// reconnect, not again while already logged in.
					if (!isLoginSuccess) {
						isLoginSuccess = true;
						joinRoom();
						Log.i(TAG, "reconnectionSuccessful");
						SixteenHoursApplication.getInstance().getContext()
								.sendBroadcast(new Intent("action.16xmpp.reconnection.success"));
					}
				}

				@Override
				public void reconnectingIn(int seconds) {
					Log.i(TAG, "reconnectingIn");
				}

				@Override
				public void reconnectionFailed(Exception e) {
					Log.i(TAG, "reconnectionFailed");
				}
			});

			// Automatic reconnection produces the reconnectingIn, reconnectionSuccessful and
			// reconnectionFailed callbacks above after an error close.
			ReconnectionManager reconnectionManager = ReconnectionManager
					.getInstanceFor(connection);
			reconnectionManager.enableAutomaticReconnection();
			connection.connect();
		} catch (Exception e) {
			System.out.println(e);
			isConnection = false;
		}

		return isConnection;
	}

	/**
	 * Acts only when the app is logged in and the network is up. If a connection already exists it
	 * does nothing; otherwise it connects, logs in with the stored phone and password, and wires
	 * the listeners. When logged out, any connection is destroyed.
	 */
	public synchronized void reconnectionService(Context context) {
		// 登录状态下才连接
		if (SixteenHoursApplication.getInstance().isLoginState()) {
			// 如果链接不为空 不做操作

			if (NetworkUtil.isNetworkConnected(context)) {
				// This local shadows the static field; it is null whenever the field is null.
				XMPPTCPConnection connection = getConnection();
				if (null == connection) {
					boolean isConnection = xmppConnection();
					if (!isConnection) {
						Log.d(TAG, "16小时Xmpp连接出错");
						desotryXmpp();
					} else {
						boolean isLogin = loginXmpp(LoginAccount.getInstance()
								.getTelePhone(), LoginAccount.getInstance()
								.getUserPassword());
						if (isLogin) {
							XMPPTCPConnection connection1 = getConnection();
							mOfflineMessageListener = new XmppOfflineMessageListener(
									dbManage, context);
							mOfflineMessageListener.start();
							// The old chat and packet listeners are removed before new ones are
							// added, so repeated logins do not leave duplicate handlers.
							if (null != chatManager) {
								chatManager.removeChatListener(messageListener);
							}

							if (mPackageMessageListener != null) {
								connection1.removePacketListener(mPackageMessageListener);
							}

							chatManager = ChatManager.getInstanceFor(connection1);
							messageListener = new XmppChatMessageListener(
									dbManage, context);
							chatManager.addChatListener(messageListener);

							mPackageMessageListener = new XmppPackageMessageListener(
									context, dbManage);
							connection1.addPacketListener(
									mPackageMessageListener, null);
							context.sendBroadcast(new Intent(
									"action.16xmpp.reconnection.success"));
							
							// Rooms are joined only after the listeners are in place, so the
							// history that arrives on join reaches them.
							joinRoom();
							Log.d(TAG, "16小时Xmpp登录成功");
						} else {
							Log.d(TAG, "16小时Xmpp登录出错");
							desotryXmpp();
						}
					}
				}
			}
		} else {
			XMPPTCPConnection connection = getConnection();
			if (null != connection) {
				desotryXmpp();
			}
		}
	}

	/**
	 * Uses the account's cached group list if it has entries; otherwise the server fetch in
	 * getGroupLine joins the rooms itself.
	 */
	private synchronized void joinRoom() {
		Log.w(TAG, "加入房间");
		List<GroupLine> mLines = LoginAccount.getInstance().getmLines();
		if (mLines != null && mLines.size() > 0) {
			addMultiChat(mLines);
		} else {
			getGroupLine();
		}
	}

	/**
	 * Asks the server for the user's info. If MachineID is present and differs from this device's
	 * id, it clears the login data, call records and preferences, opens the conflict screen and
	 * destroys the connection. A missing or matching MachineID changes nothing.
	 */
	private class ConflictThread extends Thread {
		@Override
		public void run() {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("TelePhone", LoginAccount.getInstance().getTelePhone());

				String reqJson = JsonJoint.httpReqDataJoint("GetUserInfo", map);

				String result = HttpClientUtils.sendPost(
						"http://service.example:9527/AppInterface.ashx", reqJson);

				JSONObject jsonObject = new JSONObject(result);
				JSONObject dataObject = new JSONObject(
						jsonObject.getString("data"));
				JSONObject userInfoObject = new JSONObject(
						dataObject.getString("UserInfo"));

				if (!userInfoObject.isNull("MachineID")) {
					String MachineID = userInfoObject.getString("MachineID");
					if (!MachineID.equals(Utils
							.getDeviceId(SixteenHoursApplication.getInstance()
									.getContext()))) {
						LoginAccount.getInstance().clearLoginInfo();
						CallRecord.getInstance().clearChatReocrd();
						PreferenceUtils.clearPreference(SixteenHoursApplication
								.getInstance().getContext());
						Intent intent = new Intent();
						// NEW_TASK is needed because the activity is started from the application
						// context rather than from an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(
								SixteenHoursApplication.getInstance()
										.getContext(),
								AccountConflictActivity.class);
						SixteenHoursApplication.getInstance().getContext()
								.startActivity(intent);
						desotryXmpp();
					}
				}

			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * The lock is held only while the thread is started; the fetch and reconciliation run
	 * afterwards on that thread without it.
	 */
	public synchronized void getGroupLine() {
		new Thread(new Runnable() {

			@SuppressWarnings("deprecation")
			public void run() {

				try {
					boolean isNotifyUPdateList = false;
					Map<String, String> map = new HashMap<String, String>();
					String UserID = LoginAccount.getInstance().getTelePhone();
					map.put("TelePhone", UserID);
					String reqJson = JsonJoint.httpReqDataJoint(
							"GetUserGroupsByTelePhone", map);
					String res = HttpClientUtils.sendPost(
							"http://service.example:9527/AppInterface.ashx", reqJson);

					// A null or empty response leaves rooms, the database and the cached list
					// untouched.
					if (res != null && !res.equals("")) {
						System.out.println(res);
						JSONObject jsonObject = new JSONObject(res);
						String GroupMembers = jsonObject
								.optJSONObject("data").getString("GroupMembers");
						JSONArray jsonArray = new JSONArray(GroupMembers);
						List<GroupLine> mList = new ArrayList<GroupLine>();
						List<String> serviceList = new ArrayList<String>();
						List<String> chatList = dbManage
								.queryAllChatListGroup();
						MultiUserChatManager multiUserChatManager = MultiUserChatManager
								.getInstanceFor(connection);

						// Each server group becomes a GroupLine, and its EnglishName goes into
						// serviceList. The room is joined only if the full room JID (name +
						// "@conference." + domain) is not yet among the joined rooms.
						for (int i = 0; i < jsonArray.length(); i++) {

							// The joined-room set is read again on every pass, so a room joined
							// earlier in the loop is seen as joined.
							Set<String> curRooms = multiUserChatManager
									.getJoinedRooms();
							GroupLine mGroupLine = new GroupLine();
							JSONObject item = jsonArray.getJSONObject(i);
							String EnglishName = item.getString("EnglishName");
							mGroupLine.setGroupLineJid(EnglishName);
							mGroupLine
									.setGroupLineName(item
											.getString("ChineseName"));
							mGroupLine.setKeyID(item.getString("KeyID"));
							mGroupLine.setShortName(item
									.getString("ShortName"));
							serviceList.add(EnglishName);
							if (!curRooms.contains(EnglishName
									+ "@conference." + "service.example")) {
								addMultiChat(EnglishName);
							}
							mList.add(mGroupLine);
						}
						// A locally stored group missing from the server list is deleted from the
						// database. If it is the current chat target, that selection is cleared
						// and a removal broadcast is sent, and the flag stops a second broadcast
						// below.
						for (int i = 0; i < chatList.size(); i++) {
							String curChatGroupRooms = chatList.get(i);

							if (!serviceList.contains(curChatGroupRooms)) {
								dbManage.deleCurrentObj(curChatGroupRooms);
								dbManage.delGroup(curChatGroupRooms);
								String curChatJid = PreferenceUtils
										.getPrefString(SixteenHoursApplication
												.getInstance().getContext(),
												"CurrentObjTelePhone", "");
								// 如果当前群离开了 需要删除当前设置
								if (curChatJid.equals(curChatGroupRooms)) {
									ChatObjDataManage
											.clearCurrentShare(SixteenHoursApplication
													.getInstance()
													.getContext());
									SixteenHoursApplication
											.getInstance()
											.getContext()
											.sendBroadcast(
													new Intent(
															"action.remove.group"));
									// 删除群通知列表更新

									isNotifyUPdateList = true;
								}
							}
						}
						// 表示用户已经加入房间现在 被管理员移出了房间
						Set<String> curRooms = multiUserChatManager
								.getJoinedRooms();
						// Rooms are still joined but the server returns no groups, so a
						// verification broadcast is sent.
						if (curRooms.size() > 0 && serviceList.size() == 0) {
							SixteenHoursApplication
									.getInstance()
									.getContext()
									.sendBroadcast(
											new Intent(
													"action.verification.account"));
						}
						// 删除已经离开群聊
						String[] rooms = curRooms.toArray(new String[curRooms
								.size()]);
						for (int i = 0; i < rooms.length; i++) {
							String roomsJid = rooms[i].split("@")[0];
							if (serviceList.contains(roomsJid)) {
								System.out.println("");
							} else {
								leaveGroup(roomsJid);
								dbManage.deleCurrentObj(roomsJid);
								dbManage.delGroup(roomsJid);
								if (!isNotifyUPdateList) {
									SixteenHoursApplication
											.getInstance()
											.getContext()
											.sendBroadcast(
													new Intent(
															"action.remove.group"));
								}
							}
						}
						// The previous list is read before it is overwritten, so the update
						// broadcast fires only when the list goes from empty to non-empty.
						List<GroupLine> againGroupLines = LoginAccount
								.getInstance().getmLines();
						LoginAccount.getInstance().setmLines(mList);
						if (againGroupLines == null
								|| againGroupLines.size() == 0) {
							if (serviceList.size() > 0) {
								SixteenHoursApplication
										.getInstance()
										.getContext()
										.sendBroadcast(
												new Intent(
														"action.update.group.list"));
							}
						}
					}
				} catch (Exception e) {
					System.out.println(e);
				}

			}
		}).start();

	}

	// 离开群聊
	public void leaveGroup(String roomJid) {
		// Works only when connected and logged in; leave failures are silently ignored.
		if (null != connection && isLoginSuccess) {
			try {
				MultiUserChatManager multiUserChatManager = MultiUserChatManager
						.getInstanceFor(connection);
				MultiUserChat muc = multiUserChatManager.getMultiUserChat(roomJid + "@conference." + "service.example");
				muc.leave();
			} catch (Exception e) {

			}
		}
	}

	@SuppressWarnings("deprecation")
	private synchronized void addMultiChat(List<GroupLine> mLines) {

		MultiUserChatManager multiUserChatManager = MultiUserChatManager
				.getInstanceFor(connection);
		DiscussionHistory discussionHistory = new DiscussionHistory();
		for (int i = 0; i < mLines.size(); i++) {
			try {
				String roomJid = mLines.get(i).getGroupLineJid();
				String historyDate = dbManage.queryGroupChatLastMsgDate(roomJid);
				MultiUserChat muc = multiUserChatManager.getMultiUserChat(roomJid
						+ "@conference." + "service.example");
				// With no stored message the since date is now, so no older history is requested;
				// otherwise only messages after the last stored one are asked for.
				if (historyDate.equals("")) {
					discussionHistory.setSince(new Date());
				} else {
					discussionHistory.setSince(DateUtil
							.longDateToDate(historyDate));
				}
				muc.join(LoginAccount.getInstance().getTelePhone(), null,
						discussionHistory,
						SmackConfiguration.getDefaultPacketReplyTimeout());

			} catch (Exception e) {
				System.out.println("加入聊天室出错" + e);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void addMultiChat(String jid) {
		MultiUserChatManager multiUserChatManager = MultiUserChatManager
				.getInstanceFor(connection);
		DiscussionHistory discussionHistory = new DiscussionHistory();
		try {
			String roomJid = jid;
			System.out.println(connection.getServiceName());
			String historyDate = dbManage.queryGroupChatLastMsgDate(roomJid);
			MultiUserChat muc = multiUserChatManager.getMultiUserChat(roomJid
					+ "@conference." + "service.example");
			if (historyDate.equals("")) {
				discussionHistory.setSince(new Date());
			} else {
				discussionHistory
						.setSince(DateUtil.longDateToDate(historyDate));
			}
			muc.join(LoginAccount.getInstance().getTelePhone(), null,
					discussionHistory,
					SmackConfiguration.getDefaultPacketReplyTimeout());

		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public String getXmppService() {
		// Gives "@" plus the service name, or an empty string with no connection; joinChat uses it
		// to complete bare ids.
		return connection != null ? "@" + connection.getServiceName() : "";
	}

	public void sendAvailable() {
		if (getConnection() != null) {
			try {
				Presence p = new Presence(Presence.Type.available);
				getConnection().sendPacket(p);
			} catch (Exception e) {
				// Only a "Not connected to server" failure tears the connection down, so the next
				// reconnectionService builds a fresh one.
				if (e.toString().contains("Not connected to server")) {
					if (null != connection) {
						desotryXmpp();
					}
				}
			}
		}

	}

	public boolean isLoginSuccess() {
		return isLoginSuccess;
	}

	public Chat joinChat(String jid) {

		// Returns null for a null jid or no connection. A jid without "@" gets the service suffix,
		// e.g. "123" becomes "123@" plus the service name.
		return jid != null && connection != null ? jid.contains("@") ? ChatManager
				.getInstanceFor(connection).createChat(jid, null) : ChatManager
				.getInstanceFor(connection).createChat(
						jid + getXmppService(), null)
				: null;

	}

	/**
	 * Needs a connected connection and logs in with the resource "16hour". The flag is set only on
	 * success; a failure returns false and leaves the flag unchanged.
	 */
	public boolean loginXmpp(String userJid, String password) {
		boolean isLogin = true;
		try {
			connection.login(userJid, password, "16hour");
			isLoginSuccess = true;
		} catch (Exception e) {
			Log.e("xmpp", "xmpp登录异常  = " + e.getMessage());
			isLogin = false;
		}
		return isLogin;
	}

	/**
	 * Retries connect on the existing connection; if that throws, it destroys it and runs the full
	 * reconnectionService sequence. With no connection it does nothing.
	 */
	public void reconnection() {
		if (null != connection) {
			try {
				connection.connect();
			} catch (Exception e) {
				desotryXmpp();
				reconnectionService(SixteenHoursApplication.getInstance()
						.getContext());
			}
		}
	}

	public void desotryXmpp() {
		try {
			// Cleared before disconnect so the resulting connectionClosed callback does not call
			// this again.
			isLoginSuccess = false;
			if (null != connection) {
				connection.disconnect();
				connection = null;
			}
		} catch (Exception e) {

		} catch (StackOverflowError e) {

		}
		// Nulls the field even when disconnect threw, so callers always see no connection
		// afterwards.
		connection = null;
	}

	public XMPPTCPConnection getConnection() {
		return connection != null ?
				connection : null;
	}

	public Chat getChat() {
		return chat;
	}

	public void setChat(Chat chat) {
		this.chat = chat;
	}

}
