/*
 * Drives the customer app end to end under Robolectric against running HTTP and XMPP servers. Each
 * test registers a fresh customer, logs the app in and plays the other side, a driver or a broker,
 * through a Peer that holds its own XMPP connection and collects incoming JSON bodies. App actions
 * go to the server through api and apiReply, and back-office actions such as reading an SMS code
 * or dispatching go through admin. The main looper is advanced with seconds() and
 * TestSupport.waitFor, so timers and polls fire without real waiting. The XmppConnectionManager
 * singleton, the app database and the peer field carry state between steps, and tearDown resets
 * them after each test.
 */
package com.netease.sixteenhours.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.TestSupport;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.PropertyList;
import com.netease.sixteenhours.http.HttpUtils;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.json.JsonParse;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A customer calls a car or a broker, hangs up, cancels the trip, shares the trip. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCallJobsTest {

	/** The driver of these tests (南线, near HERE); the other drivers' tests use their own. */
	static final String DRIVER = "13900000002";
	/**
	 * Latitude, longitude, city and district of the fix handed to the app through a system
	 * property; the trip test expects the first field back as the latitude the app sends.
	 */
	static final String HERE = "30.60,104.06,成都市,武侯区";

	/**
	 * Runs once for the class, so the servers are up before any test registers a customer.
	 */
	@BeforeClass
	public static void servers() {
		TestSupport.startServers();
	}

	/**
	 * The connection opened by the current test, or null when it opens none; tearDown disconnects
	 * it.
	 */
	private Peer peer;

	@After
	public void tearDown() throws Exception {
		// Without this, a test that sets no fix would still get the previous test's position.
		System.clearProperty("baidu.location");
		if (peer != null) {
			peer.connection.disconnect();
		}
		// The app keeps its XMPP session in a singleton; the next test's app logs in anew.
		XmppConnectionManager.getInstance().desotryXmpp();
		// Clearing the static instance makes the next getInstance build a new manager; destroying
		// the session first closes the old connection before the reference is dropped.
		Field f = XmppConnectionManager.class.getDeclaredField("xmppConnectionManager");
		f.setAccessible(true);
		f.set(null, null);
	}

	// ------------------------------------------------------------ the servers and the other side

	static String apiReply(String action, String... kv) throws Exception {
		// Arguments are read as key/value pairs in order, so an odd count throws at kv[i + 1]; for
		// example ("TelePhone", p) becomes {TelePhone=p}. The LinkedHashMap keeps that order in
		// the joined request.
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return HttpClientUtils.sendPost(HttpUtils.WEB_HOST, JsonJoint.httpReqDataJoint(action, m));
	}

	static JSONObject api(String action, String... kv) throws Exception {
		// Unwraps the "data" object of the reply and throws a JSONException when the reply has
		// none.
		return new JSONObject(apiReply(action, kv)).getJSONObject("data");
	}

	static JSONObject admin(String action, String... kv) throws Exception {
		// Builds the JSON body directly and posts it to a path made from WEB_HOST by swapping its
		// AppInterface.ashx segment for one named after the action.
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return new JSONObject(HttpClientUtils.sendPost(
				HttpUtils.WEB_HOST.replace("AppInterface.ashx", "StandIn/" + action), o.toString()))
				.getJSONObject("data");
	}

	/** A customer of its own, so that no other test's calls or orders meet this one's. */
	static String newCustomer() throws Exception {
		// "15" plus nine zero-padded digits from nanoTime: nanoTime 12345678901234 gives remainder
		// 678901234 and phone 15678901234, always eleven digits.
		String phone = "15" + String.format("%09d", System.nanoTime() % 1000000000L);
		// Each step needs the previous one: a code is requested, read back through admin, checked,
		// and only then is the account registered with the password the tests log in with.
		api("GetRegisterCode", "TelePhone", phone);
		String code = admin("SmsCode", "TelePhone", phone).getString("SMSCode");
		api("CheckRegisterCode", "TelePhone", phone, "SMSCode", code);
		api("UserRegister", "TelePhone", phone, "UserPassword", "123456", "UserName", "顾客");
		return phone;
	}

	/** The other side's phone on the XMPP server: what it receives, and what it sends. */
	static final class Peer {
		final XMPPTCPConnection connection;
		/**
		 * Holds every message whose body parses as JSON; nothing removes entries except a test's
		 * clear(), so a later await can match an older message unless the inbox is cleared first.
		 */
		final LinkedBlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<JSONObject>();

		Peer(String phone) throws Exception {
			// Logs in as the given phone with the shared test password; security is off and the
			// resource carries nanoTime so each connection gets its own.
			connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setServiceName("service.example").setHost("service.example").setPort(5222)
					.setSecurityMode(SecurityMode.disabled).setUsernameAndPassword(phone, "123456")
					.setResource("customer-test" + System.nanoTime()).build());
			connection.connect();
			connection.login();
			// The filter admits only Message stanzas, so the cast holds; bodies that fail to parse
			// are dropped.
			connection.addAsyncStanzaListener(p -> {
				try {
					inbox.add(new JSONObject(((Message) p).getBody()));
				} catch (Exception e) {
					// not a JSON body
				}
			}, new StanzaTypeFilter(Message.class));
		}

		/** Waits (running the app's main looper) for a message with these key/value pairs. */
		JSONObject await(String... kv) {
			// A one-slot array lets the lambda hand the match back, since it cannot assign a
			// local.
			JSONObject[] found = new JSONObject[1];
			TestSupport.waitFor(() -> {
				for (JSONObject m : inbox) {
					boolean all = true;
					for (int i = 0; i < kv.length; i += 2) {
						// A message matches when every key's optString equals the value; a missing
						// key gives "" and fails unless "" was asked for. With no pairs, the first
						// message in the inbox matches.
						all &= kv[i + 1].equals(m.optString(kv[i]));
					}
					if (all) {
						found[0] = m;
						return true;
					}
				}
				return false;
			});
			// The result of waitFor is ignored; a null slot means the wait ran out, and the error
			// lists the pairs and the whole inbox.
			if (found[0] == null) {
				throw new AssertionError("no message " + String.join(",", kv) + " in " + inbox);
			}
			return found[0];
		}

		void send(String to, JSONObject body) throws Exception {
			// The bare phone is turned into a full address on the same service domain, sent as a
			// chat message.
			Message m = new Message(to + "@service.example", Message.Type.chat);
			m.setBody(body.toString());
			connection.sendStanza(m);
		}
	}

	/** The driver takes the call as his app does: AcceptOrder, then type 5 to the customer. */
	static String driverAccepts(Peer driver, String customer, String callSign) throws Exception {
		// The server accepts first and returns the OrderID, which the message then carries with
		// the same CallSign. With a null driver only the server knows of the acceptance, which is
		// how the polling tests get it.
		String orderId = api("AcceptOrder", "CustomPhone", customer, "DriverPhone", DRIVER, "Lon", "104.066",
				"Lat", "30.58", "DestinationType", "2", "DestinationID", "0", "DestinationName", "",
				"CallSign", callSign).getString("OrderID");
		if (driver != null) {
			driver.send(customer, new JSONObject().put("type", "5").put("TelePhone", DRIVER).put("RealName", "赵师傅")
					.put("CarNo", "川A67890").put("OrderID", orderId).put("HeadUrl", "/upload/head/13900000002.jpg")
					.put("CallSign", callSign).put("Lon", "104.066").put("Lat", "30.58"));
		}
		return orderId;
	}

	// ------------------------------------------------------------ the app

	private String customer;

	/** A fresh customer logged in, the main screen built and, if asked, XMPP logged in as the service does. */
	private void customerLogsIn(boolean xmpp) throws Exception {
		// Stored in the field, because the helpers and the assertions on incoming messages both
		// need this phone.
		customer = newCustomer();
		TestSupport.login(customer, "123456");
		Robolectric.buildActivity(MainActivity.class).setup();
		if (xmpp) {
			// Logs the app's XMPP session in directly and asserts success; tests passing false get
			// no XMPP and must learn of answers by polling.
			XmppConnectionManager.getInstance().reconnectionService(RuntimeEnvironment.getApplication());
			assertTrue(XmppConnectionManager.getInstance().isLoginSuccess());
		}
	}

	/** Tab 1 with a location fix. */
	private MapMassCallActivity mapWithFix() {
		// The property is set before the activity is built so its first fix is HERE, and the wait
		// ensures a location exists before any call.
		System.setProperty("baidu.location", HERE);
		MapMassCallActivity map = Robolectric.buildActivity(MapMassCallActivity.class).setup().get();
		TestSupport.waitFor(() -> map.location != null);
		return map;
	}

	private static Dialog callDialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static boolean noCallDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// True when there is no dialog, it is hidden, or the latest dialog has no hang-up button,
		// so a notice dialog counts as no call dialog.
		return d == null || !d.isShowing() || d.findViewById(R.id.hangupBtn) == null;
	}

	private boolean onChatTab() {
		return MainActivity.radio_button1.isChecked();
	}

	private static void seconds(int n) {
		// Moves the main looper's clock forward n seconds, running every delayed task that falls
		// due, such as polls and time-outs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	// ------------------------------------------------------------ jobs

	/** Call a car from where I am; a driver takes it and the chat tab shows him. */
	@Test
	public void callCarFromWhereIAmJoinsTheDriverWhoAccepts() throws Exception {
		customerLogsIn(true);
		peer = new Peer(DRIVER);
		MapMassCallActivity map = mapWithFix();

		map.findViewById(R.id.btnCallCar).performClick();
		Dialog dialog = callDialog();
		assertTrue(dialog.isShowing());
		// The call reaches the peer as a type 4 message from this customer, carrying the
		// destination the app chose for a call from the current position.
		JSONObject call = peer.await("type", "4", "TelePhone", customer);
		assertEquals("郫县", call.getString("DestinationName"));
		assertTrue(TestSupport.waitFor(() -> dialog.findViewById(R.id.textTips_layout).getVisibility() == View.VISIBLE));
		assertTrue(text(dialog, R.id.textTips).startsWith("已通知附近"));

		// The CallSign from the call ties the acceptance to this call.
		String orderId = driverAccepts(peer, customer, call.getString("CallSign"));
		assertTrue(TestSupport.waitFor(this::onChatTab));
		assertFalse(dialog.isShowing());
		CustomerChatActivity chat = Robolectric.buildActivity(CustomerChatActivity.class).setup().get();
		assertEquals("赵师傅", ((TextView) chat.findViewById(R.id.chat_name_textview)).getText().toString());

		// the trip ends; the next call waits for a driver of its own
		api("FinishOrder", "OrderID", orderId);
		peer.send(customer, new JSONObject().put("type", "6").put("TelePhone", DRIVER).put("OrderID", orderId));
		DBManage db = new DBManage(map);
		assertTrue(TestSupport.waitFor(() -> !db.queryCarObj()));
		MainActivity.getMainActivity().setJumpToNextTab("1");
		// Clearing the inbox keeps await from matching the first call's message.
		peer.inbox.clear();
		map.findViewById(R.id.btnCallCar).performClick();
		String second = peer.await("type", "4", "TelePhone", customer).getString("CallSign");
		// While the second call waits, a poll must not bring back the first trip's accepted order:
		// the chat tab stays off and no car is stored.
		seconds(6); // a poll
		TestSupport.settle();
		assertFalse(onChatTab());
		assertFalse(db.queryCarObj());
		assertTrue(callDialog().isShowing());
		driverAccepts(peer, customer, second);
		assertTrue(TestSupport.waitFor(this::onChatTab));
		// The stored conversation holds the second call's sign, so the new acceptance was matched
		// to the new call.
		assertTrue(db.queryChatObj().stream().anyMatch(o -> second.equals(o.getCallsign())));
	}

	/** Call a car to view a house found on the map; the acceptance comes in by polling. */
	@Test
	public void callCarToViewAHouseFromTheMapCard() throws Exception {
		// No XMPP here, so the app can only learn of the acceptance by polling.
		customerLogsIn(false);
		peer = new Peer(DRIVER);
		MapMassCallActivity map = mapWithFix();
		((EditText) map.findViewById(R.id.filter_edit)).setText("天府新城");
		assertTrue(TestSupport.waitFor(() -> latestPopup() != null && latestPopup().isShowing()));
		ListView results = latestPopup().getContentView().findViewById(R.id.property_list);
		// Builds row 0 straight from the adapter and clicks it, opening the house card as a newer
		// popup.
		results.getAdapter().getView(0, null, results).findViewById(R.id.property_layout).performClick();
		View card = latestPopup().getContentView();
		assertEquals("天府新城", ((TextView) card.findViewById(R.id.search_property_name)).getText().toString());

		card.findViewById(R.id.property_layout_call_car).performClick();
		JSONObject call = peer.await("type", "4", "TelePhone", customer);
		// Destination type and name come from the house card, not from the current position.
		assertEquals("1", call.getString("DestinationType"));
		assertEquals("天府新城", call.getString("DestinationName"));
		assertTrue(TestSupport.waitFor(() -> callDialog().findViewById(R.id.textTips_layout).getVisibility() == View.VISIBLE));

		// Passing null sends no XMPP message, so only the server records the acceptance.
		driverAccepts(null, customer, call.getString("CallSign"));
		seconds(6); // the next poll
		assertTrue(TestSupport.waitFor(this::onChatTab));
		assertFalse(callDialog().isShowing());
		assertTrue(new DBManage(map).queryCarObj());
	}

	/**
	 * Fetched anew on each call, so after a click it returns the newest popup rather than the one
	 * held before.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private HousesDetailActivity detailOf(String name) throws Exception {
		// Takes the first building the fuzzy search returns for the city, failing with an index
		// error when none match, and passes it under the extra key the detail screen is built
		// with.
		PropertyList house = new JsonParse().parsePropertyList(
				apiReply("QueryBuildingsByFuzzyName", "BuildingName", name, "City", "成都市")).get(0);
		return Robolectric.buildActivity(HousesDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HousesDetailActivity.class)
						.putExtra("hoursedetail", house)).setup().get();
	}

	/** Hanging up cancels the call on the server; a driver who took it just before is told (type 9). */
	@Test
	public void hangUpCancelsTheCallAndTellsADriverWhoTookIt() throws Exception {
		customerLogsIn(true);
		peer = new Peer(DRIVER);
		MapMassCallActivity map = mapWithFix();
		map.findViewById(R.id.btnCallCar).performClick();
		Dialog dialog = callDialog();
		String sign = peer.await("type", "4", "TelePhone", customer).getString("CallSign");
		assertTrue(TestSupport.waitFor(() -> dialog.findViewById(R.id.textTips_layout).getVisibility() == View.VISIBLE));

		// Hanging up must dismiss the dialog and free the call button, and the server then refuses
		// a late acceptance as cancelled.
		dialog.findViewById(R.id.hangupBtn).performClick();
		assertTrue(TestSupport.waitFor(() -> !dialog.isShowing()));
		assertTrue(map.btnCallCar.isClickable());
		JSONObject taken = api("AcceptOrder", "CustomPhone", customer, "DriverPhone", DRIVER, "CallSign", sign);
		assertEquals("订单已被取消", taken.getString("ResultMsg"));

		peer.inbox.clear();
		map.findViewById(R.id.btnCallCar).performClick();
		Dialog again = callDialog();
		String second = peer.await("type", "4", "TelePhone", customer).getString("CallSign");
		assertTrue(TestSupport.waitFor(() -> again.findViewById(R.id.textTips_layout).getVisibility() == View.VISIBLE));
		// This time the acceptance lands on the server just before the hang-up, so hanging up
		// sends type 9 with the customer's phone and this CallSign.
		driverAccepts(null, customer, second);
		again.findViewById(R.id.hangupBtn).performClick();
		assertEquals(customer, peer.await("type", "9", "CallSign", second).getString("TelePhone"));
		assertFalse(again.isShowing());
	}

	/** A car call nobody takes ends after 60 s, a broker call too. */
	@Test
	public void unansweredCallsTimeOutAfterAMinute() throws Exception {
		customerLogsIn(false);
		peer = new Peer(DRIVER);
		MapMassCallActivity map = mapWithFix();
		map.findViewById(R.id.btnCallCar).performClick();
		Dialog dialog = callDialog();
		String sign = peer.await("type", "4", "TelePhone", customer).getString("CallSign");
		assertTrue(TestSupport.waitFor(() -> dialog.findViewById(R.id.textTips_layout).getVisibility() == View.VISIBLE));
		// Sixty seconds of looper time with no answer closes the call dialog and shows a notice in
		// its place.
		seconds(60);
		assertFalse(dialog.isShowing());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("16小时直通车已接单,我们将尽快与您联系,请保持电话畅通", text(notice, R.id.chat_dialog_title));
		Thread.sleep(1500); // CallCarTimeout reaches the server
		// After the time-out the server refuses an acceptance with its time-out message.
		assertEquals("你动作太慢了，响应超时", api("AcceptOrder", "CustomPhone", customer, "DriverPhone", DRIVER,
				"CallSign", sign).getString("ResultMsg"));

		HousesDetailActivity detail = detailOf("天府新城");
		// A broker call with no answer also ends after sixty seconds, here with a toast instead of
		// a notice dialog.
		detail.findViewById(R.id.apartment_call_broker_layout).performClick();
		Dialog brokerDialog = callDialog();
		assertTrue(brokerDialog.isShowing());
		seconds(60);
		assertFalse(brokerDialog.isShowing());
		assertEquals("经纪人繁忙,请稍候重试!", TestSupport.lastToast());
	}

	/** Call the house's broker; the broker accepts (type 12) and the chat tab shows the broker. */
	@Test
	public void callTheBrokerOfAHouse() throws Exception {
		customerLogsIn(true);
		// The peer logs in as a broker this time, and the broker's call arrives as type 11.
		peer = new Peer("13700000002");
		mapWithFix();
		HousesDetailActivity detail = detailOf("天府新城");

		detail.findViewById(R.id.apartment_call_broker_layout).performClick();
		assertTrue(callDialog().isShowing());
		String sign = peer.await("type", "11", "TelePhone", customer).getString("CallSign");
		// The server acceptance gives the OrderID the type 12 message carries with the same
		// CallSign.
		JSONObject order = api("AcceptBrokerOrder", "CustomPhone", customer, "BrokerPhone", "13700000002",
				"BuildingID", "2", "CallSign", sign);
		peer.send(customer, new JSONObject().put("type", "12").put("BuildingID", "2").put("BuildingName", "天府新城")
				.put("TelePhone", "13700000002").put("RealName", "刘顾问").put("OrderID", order.getString("OrderID"))
				.put("TripOrderID", "").put("HeadUrl", "/upload/head/13700000002.jpg").put("CallSign", sign));
		assertTrue(TestSupport.waitFor(this::onChatTab));
		assertTrue(noCallDialog());
		// Answering closes the house detail screen as well as the call dialog.
		assertTrue(detail.isFinishing());
		seconds(60); // the call is over: no time-out after the answer
		assertFalse("经纪人繁忙,请稍候重试!".equals(TestSupport.lastToast()));
		CustomerChatActivity chat = Robolectric.buildActivity(CustomerChatActivity.class).setup().get();
		assertEquals("刘顾问", ((TextView) chat.findViewById(R.id.chat_name_textview)).getText().toString());
	}

	/** The dispatcher sends a car: the app calls it without a dialog, the driver's answer joins. */
	@Test
	public void carSentByTheDispatcher() throws Exception {
		customerLogsIn(true);
		peer = new Peer(DRIVER);
		mapWithFix();
		// The dispatch comes from the back office, yet the app still sends its own type 4 call,
		// with the dispatched destination.
		admin("Dispatch", "TelePhone", customer, "DestinationID", "3", "DestinationName", "青羊苑");
		JSONObject call = peer.await("type", "4", "TelePhone", customer);
		assertEquals("青羊苑", call.getString("DestinationName"));
		assertTrue(noCallDialog());

		driverAccepts(peer, customer, call.getString("CallSign"));
		assertTrue(TestSupport.waitFor(this::onChatTab));
	}

	/** A trip with the driver, as an accepted call leaves it: the order taken and the conversation stored. */
	private String tripWithDriver() throws Exception {
		customerLogsIn(true);
		peer = new Peer(DRIVER);
		// Calls out through the server directly instead of the map screen; once the driver's type
		// 5 arrives, the app stores the car object the wait checks for.
		String sign = api("CalloutCar", "Lon", "104.06", "Lat", "30.60", "TelePhone", customer, "City", "成都市",
				"DestinationType", "2", "DestinationID", "0", "DestinationName", "", "AreaLine", "").getString("CallSign");
		String orderId = driverAccepts(peer, customer, sign);
		DBManage db = new DBManage(RuntimeEnvironment.getApplication());
		assertTrue(TestSupport.waitFor(db::queryCarObj));
		return orderId;
	}

	/** Cancel the trip (not while offline); the driver is told (type 10), the conversation is gone. */
	@Test
	public void cancelTheTripWithTheDriver() throws Exception {
		String orderId = tripWithDriver();
		CustomerChatActivity chat = Robolectric.buildActivity(CustomerChatActivity.class).setup().get();
		// The active network is saved so it can be restored after the offline attempt.
		android.net.ConnectivityManager cm = chat.getSystemService(android.net.ConnectivityManager.class);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		chat.findViewById(R.id.custom_cancle_car).performClick();
		// Offline, confirming shows the network toast and the stored trip stays.
		ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_sure).performClick();
		assertEquals("网络连接失败，请检查网络设置", TestSupport.lastToast());
		assertTrue(new DBManage(chat).queryCarObj());

		shadowOf(cm).setActiveNetworkInfo(network);
		chat.findViewById(R.id.custom_cancle_car).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您是否要取消行程", text(confirm, R.id.chat_dialog_title));
		confirm.findViewById(R.id.chat_dialog_sure).performClick();

		assertTrue(TestSupport.waitFor(() -> "取消成功".equals(TestSupport.lastToast())));
		// The driver receives type 10 with this trip's OrderID, and the chat screen falls back to
		// its empty view.
		assertEquals(orderId, peer.await("type", "10", "TelePhone", customer).getString("OrderID"));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.custom_no_chatobj).getVisibility());
		assertFalse(new DBManage(chat).queryCarObj());
	}

	/** During a trip my fixes go to the driver, and his position draws the route on my map. */
	@Test
	public void tripSharesLocationsAndDrawsTheRoute() throws Exception {
		tripWithDriver();
		MapMassCallActivity map = mapWithFix();
		assertEquals(View.GONE, map.btnCallCar.getVisibility()); // no second car while on a trip
		Robolectric.buildActivity(CustomerChatActivity.class).setup();
		seconds(10); // the next fix
		// The fix goes out as the text of a number, so HERE's "30.60" arrives as "30.6".
		JSONObject mine = peer.await("type", "3");
		assertEquals("30.6", mine.getString("latitude"));

		// The driver's position is 0.10 below the customer's, so the centre between them is at
		// 30.55; the check allows 0.01 either way.
		peer.send(customer, new JSONObject().put("type", "3").put("latitude", "30.50").put("longitude", "104.06"));
		com.baidu.mapapi.map.BaiduMap baiduMap = ((com.baidu.mapapi.map.MapView) map.findViewById(R.id.mapview)).getMap();
		// the route from me (30.60) to the driver (30.50) fills the view: the map centres between us
		assertTrue(TestSupport.waitFor(() -> Math.abs(baiduMap.getMapStatus().target.latitude - 30.55) < 0.01));
	}

	/** Calling a car: no position (location permission off), no network. */
	@Test
	public void callCarNeedsAPositionAndTheNetwork() throws Exception {
		customerLogsIn(false);
		// No fix property is set here, and the wait's result is ignored, so the call is tried
		// without a position.
		MapMassCallActivity map = Robolectric.buildActivity(MapMassCallActivity.class).setup().get();
		TestSupport.waitFor(() -> map.location != null);
		map.findViewById(R.id.btnCallCar).performClick();
		assertEquals("呼叫失败!请开启定位权限", TestSupport.lastToast());

		// With the network removed the call fails with the network toast and opens no call dialog.
		shadowOf(map.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		map.findViewById(R.id.btnCallCar).performClick();
		assertEquals("网络连接失败", TestSupport.lastToast());
		assertTrue(noCallDialog());
	}
}
