/* Part of the STAND-IN backend (see StandIn.java): the app's own server can't be had here. */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The backend's side of the XMPP server (stubs/prosody): accounts and the list of who is online
 * through mod_standin's HTTP API on 127.0.0.1:5280, the group rooms, and the messages the app
 * waits for, sent from the push account (localpart push-server.example, which the app's
 * XmppChatMessageListener takes as the server) or from the dispatcher account (type 14, which the
 * app ignores when it comes from the push account).
 */
final class Xmpp {

	static final int ADMIN_PORT = 5280;
	private static final String ADMIN = "http://127.0.0.1:" + ADMIN_PORT + "/standin/";

	private final String domain;
	private final String conference;
	private final String pushUser;
	private final String pushPassword;
	private final String dispatchUser;
	private final String dispatchPassword;
	private XMPPTCPConnection push;
	private XMPPTCPConnection dispatch;
	/** messages leave in order, after the HTTP reply that caused them */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	Xmpp(JSONObject cfg) {
		domain = cfg.getString("domain");
		conference = cfg.getString("conference");
		pushUser = cfg.getString("pushUser");
		pushPassword = cfg.getString("pushPassword");
		dispatchUser = cfg.getString("dispatchUser");
		dispatchPassword = cfg.getString("dispatchPassword");
	}

	/** Creates the XMPP account, or sets its password when it exists. */
	void account(String user, String password) {
		JSONObject body = new JSONObject();
		body.put("username", user);
		body.put("password", password);
		try {
			admin("POST", "user", body.toJSONString());
		} catch (IOException e) {
			Backend.log("XMPP account " + user + " not written: " + e.getMessage());
		}
	}

	/** The user names with an available session now; empty when the server can't be asked. */
	Set<String> online() {
		Set<String> names = new HashSet<String>();
		try {
			JSONArray list = JSON.parseArray(admin("GET", "online", null));
			for (int i = 0; i < list.size(); i++) {
				names.add(list.getString(i));
			}
		} catch (Exception e) {
			Backend.log("online list not read: " + e.getMessage());
		}
		return names;
	}

	/** Makes the push and dispatcher accounts and logs them in. */
	void connect() throws Exception {
		account(pushUser, pushPassword);
		account(dispatchUser, dispatchPassword);
		push = login(pushUser, pushPassword);
		dispatch = login(dispatchUser, dispatchPassword);
	}

	private XMPPTCPConnection login(String user, String password) throws Exception {
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setServiceName(domain)
				.setHost("127.0.0.1")
				.setPort(StandIn.XMPP_PORT)
				.setSecurityMode(SecurityMode.disabled)
				.setUsernameAndPassword(user, password)
				.setResource("backend")
				.build();
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.connect();
		connection.login();
		ReconnectionManager.getInstanceFor(connection).enableAutomaticReconnection();
		return connection;
	}

	/** A persistent, open room <englishName>@conference, created by the push account if it is new. */
	void room(String englishName) {
		try {
			MultiUserChat muc = MultiUserChatManager.getInstanceFor(push)
					.getMultiUserChat(englishName + "@" + conference);
			if (muc.createOrJoin(pushUser)) {
				Form answer = muc.getConfigurationForm().createAnswerForm();
				if (answer.getField("muc#roomconfig_persistentroom") != null) {
					answer.setAnswer("muc#roomconfig_persistentroom", true);
				}
				muc.sendConfigurationForm(answer);
			}
			muc.leave();
		} catch (Exception e) {
			Backend.log("room " + englishName + " not made: " + e);
		}
	}

	/** A message from push-server.example to <phone>@service.example, body = the map as JSON. */
	void push(String phone, Map<String, String> body) {
		send(push, phone, body);
	}

	void push(Collection<String> phones, Map<String, String> body) {
		for (String phone : phones) {
			send(push, phone, body);
		}
	}

	/** A message from the dispatcher account (type 14). */
	void dispatch(String phone, Map<String, String> body) {
		send(dispatch, phone, body);
	}

	private void send(final XMPPTCPConnection from, final String phone, Map<String, String> body) {
		final String text = JSON.toJSONString(body);
		sender.execute(() -> {
			try {
				Message message = new Message(phone + "@" + domain, Message.Type.chat);
				message.setBody(text);
				from.sendStanza(message);
				Backend.log("XMPP " + from.getUser() + " -> " + phone + ": " + text);
			} catch (Exception e) {
				Backend.log("XMPP to " + phone + " not sent: " + e);
			}
		});
	}

	private static String admin(String method, String path, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(ADMIN + path).openConnection();
		try {
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = conn.getResponseCode();
			if (code != 200) {
				throw new IOException("HTTP " + code + " from prosody " + path);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				in.transferTo(bytes);
				return bytes.toString(StandardCharsets.UTF_8);
			}
		} finally {
			conn.disconnect();
		}
	}
}
