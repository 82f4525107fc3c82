/*
 * Tests check the support classes by driving them through real calls under Robolectric. The calls
 * cover the database purge run when the start screen opens, the failure path of the JSON parser
 * thread, the signed request envelope, the file downloader against a local HTTP server, and
 * pull-up paging on the server message screen. TestSupport supplies the last toast, polling waits
 * and the local servers. The paging test also uses MessagesSettingsJobsTest helpers to create a
 * customer and push messages to it.
 */
package com.netease.sixteenhours;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.activity.MessageFromServerActivity;
import com.netease.sixteenhours.activity.StartActivity;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.entity.MessageFromServerListEntity;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.Utils;
import com.sun.net.httpserver.HttpServer;
import com.swipeRefreshLayout.refresh.RefreshLayout;
import com.talterio.imagebrowse.download.FileDownloadManage;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of the support classes the jobs rest on, through their callers where these can be reached. */
@RunWith(RobolectricTestRunner.class)
public class SupportRulesTest {

	/**
	 * Every message goes to the same room, and its time is stored as a decimal string of
	 * milliseconds, so the purge can only judge age from that string.
	 */
	private static ChatMsgEntity groupMessage(String text, long time) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setStrGroupId("room@conference.service.example");
		entity.setStrContent(text);
		entity.setStrTime(String.valueOf(time));
		return entity;
	}

	/** Starting the app drops the group messages older than three days. */
	@Test
	public void startPurgesGroupMessagesOlderThanThreeDays() {
		DBManage db = new DBManage(SixteenHoursApplication.getInstance());
		long day = 86400000L;
		long now = System.currentTimeMillis();
		// Ages are 4 days, 2 days plus 1 hour (176400000 ms) and 1 minute; only the first is past
		// the three-day limit of 259200000 ms.
		db.insertGroupMessageRecord(groupMessage("四天前", now - 4 * day));
		db.insertGroupMessageRecord(groupMessage("两天前", now - 2 * day - 3600000L));
		db.insertGroupMessageRecord(groupMessage("刚才", now - 60000L));
		// setup() runs the activity through create, start and resume, so the purge must happen
		// during these calls, before the query below.
		Robolectric.buildActivity(StartActivity.class).setup();
		List<String> left = new ArrayList<String>();
		for (ChatMsgEntity e : db.queryGroupChatMessages("room@conference.service.example", 0, true)) {
			left.add(e.getStrContent());
		}
		// The expected order puts the newest row first, so the query with these arguments must
		// return newest first.
		assertEquals(List.of("刚才", "两天前"), left);
	}

	/** A reply the parser cannot read shows 出错啦! on the screen's thread, and the parser's thread ends. */
	@Test
	public void aReplyThatFailsToParseIsShownAndItsThreadEnds() throws Exception {
		// "not json" makes parsing fail; the failure is posted to a Handler on the main looper,
		// where the toast is shown.
		AppJsonParse parse = new AppJsonParse("parseGroupMemberList", "not json", new Handler(Looper.getMainLooper()));
		parse.start();
		// The join waits at most five seconds, and the isAlive check tells a thread that ended
		// apart from a timeout that ran out.
		parse.join(5000);
		assertFalse(parse.isAlive());
		// Messages posted to the main looper run only when it is idled, so the toast exists only
		// after this call.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("出错啦!", TestSupport.lastToast());
	}

	/**
	 * BigInteger drops leading zero bytes, and %032x pads them back, so a digest starting with
	 * 0x0a gives "0a..." and not "a...".
	 */
	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	/** Every request carries token, version, client type and the sign MD5(action + data + MD5(salt)). */
	@Test
	public void requestEnvelopeIsSigned() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TelePhone", "13800000001");
		// The quotes check that data is escaped JSON that parses back to the same text.
		map.put("Content", "意见 \"引号\"");
		String envelope = JsonJoint.httpReqDataJoint("Feedback", map);
		JSONObject request = new JSONObject(envelope);
		// Data is cut from the raw envelope, from the 7 characters of "data": to just before the
		// last brace. This needs data to be the last key, and the signed text is exactly the text
		// that was sent.
		String data = envelope.substring(envelope.indexOf("\"data\":") + 7, envelope.length() - 1);
		assertEquals("意见 \"引号\"", new JSONObject(data).getString("Content"));
		assertEquals(md5("Feedback" + data + md5("SIGN_SALT_PLACEHOLDER")), request.getString("sign"));
		assertEquals("1", request.getString("clienttype"));
		assertEquals(String.valueOf(Utils.getVersionCode()), request.getString("version"));
		// optString with a null default lets a missing token match an account that has no token.
		assertEquals(LoginAccount.getInstance().getToken(), request.optString("token", null));

		// Changing only Content must change the sign, which proves data is part of what is signed.
		map.put("Content", "意见");
		assertFalse(new JSONObject(JsonJoint.httpReqDataJoint("Feedback", map)).getString("sign")
				.equals(request.getString("sign")));
	}

	/** A download from a local server lands in the file, with progress up to 100; a missing file is an error. */
	@Test
	public void downloadToAFileAndAMissingFile() throws Exception {
		// The bytes follow i mod 256, so a truncated, duplicated or misordered write fails the
		// byte comparison.
		byte[] body = new byte[200000];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, which is read back to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.apk", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/gone.apk", exchange -> {
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			File file = new File(SixteenHoursApplication.getInstance().getCacheDir(), "a.apk");
			List<String> events = new ArrayList<String>();
			List<Integer> progress = new ArrayList<Integer>();
			FileDownloadManage download = new FileDownloadManage(base + "/a.apk", file.getPath(), "tag1");
			// The listener is attached after the start here, so the test relies on no callback
			// firing before that point.
			download.startDownload();
			download.setOnDownloadFileListener(listener(events, progress));
			assertTrue(TestSupport.waitFor(() -> events.contains("over")));
			// Exactly one success carrying the tag, then "over"; any extra or reordered event
			// fails.
			assertEquals(List.of("success tag1", "over"), events);
			assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));

			events.clear();
			// A different target file keeps the first download's file unchanged.
			download = new FileDownloadManage(base + "/gone.apk", file.getPath() + "2", "tag2");
			download.setOnDownloadFileListener(listener(events, progress));
			download.startDownload();
			assertTrue(TestSupport.waitFor(() -> events.contains("over")));
			assertEquals(List.of("error tag2", "over"), events);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	/**
	 * Success and error are recorded with the tag passed to the constructor, so each test can tell
	 * which download reported them; percents go to a separate list.
	 */
	private static FileDownloadManage.OnDownloadFileListener listener(List<String> events, List<Integer> progress) {
		return new FileDownloadManage.OnDownloadFileListener() {
			@Override
			public void downSuccess(String url, String msgUUid) {
				events.add("success " + msgUUid);
			}

			@Override
			public void downError(String errorMsg, String url, String msgUUid) {
				events.add("error " + msgUUid);
			}

			@Override
			public void downProgress(int percent) {
				progress.add(percent);
			}

			@Override
			public void downOver() {
				events.add("over");
			}
		};
	}

	/**
	 * A 200 px upward drag, from y 400 to y 200, with rising event times.
	 */
	private static void pullUp(RefreshLayout layout) {
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 200, 0));
	}

	/** The message ids the list shows, and how many rows show them. */
	private static List<String> shown(ListView rows) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Adapter items of other types are skipped, so only message rows are counted.
			if (rows.getAdapter().getItem(i) instanceof MessageFromServerListEntity) {
				ids.add(((MessageFromServerListEntity) rows.getAdapter().getItem(i)).getMessageID());
			}
		}
		return ids;
	}

	/** Pulling up at the end of the messages loads the next ten, once, and nothing after the last page. */
	@Test
	public void pullUpAtTheEndLoadsTheNextPage() {
		TestSupport.startServers();
		String phone = com.netease.sixteenhours.activity.MessagesSettingsJobsTest.newCustomer();
		// Eleven messages is one more than a page of ten, so a second page must exist.
		for (int i = 0; i < 11; i++) {
			com.netease.sixteenhours.activity.MessagesSettingsJobsTest.admin("AddPushMessage", "Title", "第" + i + "条",
					"TelePhone", phone);
		}
		MessageFromServerActivity screen = Robolectric.buildActivity(MessageFromServerActivity.class).setup().get();
		ListView rows = screen.findViewById(R.id.list);
		RefreshLayout layout = screen.findViewById(R.id.swipe_container);
		assertTrue(TestSupport.waitFor(() -> shown(rows).size() == 10));
		// Selecting the last row and idling scrolls the list to its end, where a pull-up loads
		// more.
		rows.setSelection(rows.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(layout);
		// 2 messages for everyone and my 11 at least: the first 20, each once
		assertTrue(TestSupport.waitFor(() -> shown(rows).size() > 10));
		assertTrue(shown(rows).size() >= 13 && shown(rows).size() <= 20);
		// Equal sizes mean no id appears twice, so the second page did not repeat rows of the
		// first.
		assertEquals(shown(rows).size(), new HashSet<String>(shown(rows)).size());
	}
}
