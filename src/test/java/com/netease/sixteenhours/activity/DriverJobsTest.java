/*
 * Drives the driver's screens end to end against the test servers. Each test first logs the driver
 * in and opens his XMPP session through driverOnline, then uses api to play the other side:
 * registering customers who call cars, accepting orders for the other driver, or reading back what
 * the server holds. The helpers build on each other: customerCallsACar makes a call, incomingCall
 * waits for its row on the calls screen, acceptedCall taps accept and waits for the chat tab, and
 * the dialog and popup helpers read the views that follow. Helpers share state through app
 * singletons and read whatever dialog, popup or toast came last.
 */
package com.netease.sixteenhours.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapTap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.TestSupport;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.ChatObjEntity;
import com.netease.sixteenhours.entity.CityDistrict;
import com.netease.sixteenhours.http.HttpUtils;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The driver's jobs: car calls, the order, the trip, his position. The test plays the
 * customers who call and the other driver.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverJobsTest {

	/** drivers of these tests only (stubs/backend/data.json), so that no other test's session meets theirs */
	static final String DRIVER = "13900000011";
	/**
	 * A second driver account: handTheCustomerToANearbyDriver logs it into XMPP directly, and
	 * aCallTakenOrGoneIsRemovedWithTheServersWord names it as the driver who accepted the order.
	 */
	static final String OTHER_DRIVER = "13900000012";

	@BeforeClass
	public static void servers() {
		// Runs once, before any test of the class; the api helper and the app's own requests post
		// to HttpUtils.WEB_HOST, so every test depends on this.
		TestSupport.startServers();
	}

	/** The driver's XMPP session ends with the test: no later test meets it. */
	@After
	public void offline() {
		XmppConnectionManager.getInstance().desotryXmpp();
	}

	/**
	 * Posts one request as the app does: the action plus pairs from kv, which must alternate key
	 * and value, since an odd count throws ArrayIndexOutOfBoundsException at kv[i + 1]. The whole
	 * reply is returned, so callers reach into its data object themselves.
	 */
	static JSONObject api(String action, String... kv) throws Exception {
		// A LinkedHashMap keeps the pairs in the order given, so the joined request lists its
		// fields as written.
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return new JSONObject(HttpClientUtils.sendPost(HttpUtils.WEB_HOST, JsonJoint.httpReqDataJoint(action, m)));
	}

	/** A new customer calls a car near the driver: {his phone, the call's sign}. */
	static String[] customerCallsACar() throws Exception {
		// An 11-digit number fresh for each call: a nanoTime whose remainder is 123456789 gives
		// 16123456789, and %09d pads short remainders with zeros, so 42 gives 16000000042.
		String phone = "16" + String.format("%09d", System.nanoTime() % 1000000000L);
		api("GetRegisterCode", "TelePhone", phone);
		// The verification code is read back from another path on the same host, with
		// AppInterface.ashx swapped for StandIn/SmsCode, so registration can finish without a
		// phone receiving the message.
		String code = new JSONObject(HttpClientUtils.sendPost(HttpUtils.WEB_HOST.replace("AppInterface.ashx", "StandIn/SmsCode"),
				"{\"TelePhone\":\"" + phone + "\"}")).getJSONObject("data").getString("SMSCode");
		// The server requires the steps in this order: request a code, check it, then create the
		// account with a password and a display name built from the phone.
		api("CheckRegisterCode", "TelePhone", phone, "SMSCode", code);
		api("UserRegister", "TelePhone", phone, "UserPassword", "123456", "UserName", name(phone));
		// The call is placed slightly south-east of the fix driverOnline gives the driver
		// (29.8200, 106.4000). The reply's CallSign is what later CancelCall, AcceptOrder and
		// JudgeCallAccepted requests use to name this call.
		String sign = api("CalloutCar", "TelePhone", phone, "Lon", "106.4050", "Lat", "29.8150", "City", "重庆市",
				"DestinationType", "2", "DestinationID", "0", "DestinationName", "郫县", "AreaLine", "北碚线")
				.getJSONObject("data").getString("CallSign");
		return new String[] { phone, sign };
	}

	/**
	 * Takes the last four digits of an 11-digit phone, so 16123456789 becomes 乘客6789; tests
	 * compare this against the names the app shows.
	 */
	static String name(String customer) {
		return "乘客" + customer.substring(7);
	}

	/** The driver logged in, his tab host, and the XMPP session that the app's service keeps. */
	static MainActivity driverOnline() {
		// The fix the app reads as its location: latitude, longitude, city, address. It is set
		// before login and before the main screen is built, so both see it.
		System.setProperty("baidu.location", "29.8200,106.4000,重庆市,重庆市北碚区");
		TestSupport.login(DRIVER, "123456");
		// setup() takes the main screen through create, start and resume, so its tabs and badge
		// exist before any call is pushed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XmppConnectionManager xmpp = XmppConnectionManager.getInstance();
		// Destroying before reconnecting gives each test a fresh session for DRIVER, whatever a
		// previous test left behind; the assertion stops the test at once if the login did not
		// succeed.
		xmpp.desotryXmpp();
		xmpp.reconnectionService(RuntimeEnvironment.getApplication());
		assertTrue("driver not on XMPP", xmpp.isLoginSuccess());
		return main;
	}

	/** The row of the customer's call on the calls screen, or null. */
	static View callRow(CarCallsActivity calls, String customer) {
		// Rows are built from the adapter rather than read from the ListView's children, so rows
		// off screen are found too. A call is matched by the phone number its row shows.
		ListView list = calls.findViewById(R.id.mass_calls_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (customer.equals(((TextView) row.findViewById(R.id.textPhoneNum)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** A customer's call that has reached the driver's calls screen: {phone, sign}. */
	static String[] incomingCall(CarCallsActivity calls) throws Exception {
		String[] call = customerCallsACar();
		// The call goes to the server, so its row appears only once the push reaches the driver's
		// session; the wait covers that delay.
		assertTrue("no call row", TestSupport.waitFor(() -> callRow(calls, call[0]) != null));
		return call;
	}

	/** The driver accepts a new call, and the app turns to the chat tab: {customer's phone, sign}. */
	static String[] acceptedCall() throws Exception {
		// Needs driverOnline to have run first, because the call reaches this screen only through
		// the driver's XMPP session.
		CarCallsActivity calls = Robolectric.buildActivity(CarCallsActivity.class).setup().get();
		String[] call = incomingCall(calls);
		// Tapping btnDetermine on the row accepts the call.
		callRow(calls, call[0]).findViewById(R.id.btnDetermine).performClick();
		// Page tag 2 is what the application holds once the chat tab is shown. Waiting on it
		// covers the accept's round trip before the caller builds the chat screen.
		assertTrue(TestSupport.waitFor(() -> SixteenHoursApplication.getInstance().getPageTag() == 2));
		return call;
	}

	static boolean hasConversation(DriverChatActivity chat, String customer) {
		// Reads the chat partners stored in the app's database, so the check sees what was saved
		// rather than what is on screen.
		for (ChatObjEntity o : new DBManage(chat).queryChatObj()) {
			if (customer.equals(o.getTelephone())) {
				return true;
			}
		}
		return false;
	}

	static Dialog dialog() {
		// Only the newest dialog is returned, so each tap must come right after the click that
		// opened the dialog it means.
		return ShadowDialog.getLatestDialog();
	}

	static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	static int icon(CarCallsActivity calls) {
		// Compares icons by the resource they were created from, such as R.drawable.driver_full or
		// driver_unfull, since the drawable objects cannot be compared directly.
		return shadowOf(((ImageView) calls.findViewById(R.id.imageButton2)).getDrawable()).getCreatedFromResId();
	}

	/** The destination buttons of the trip. */
	static Button destination(DriverChatActivity chat, int i) {
		GridView grid = chat.findViewById(R.id.chat_driver_destination);
		// Index i is a position in the grid's adapter, which holds destinations in the order they
		// were added.
		return grid.getAdapter().getView(i, null, grid).findViewById(R.id.chat_btn_area_title);
	}

	static int destinations(DriverChatActivity chat) {
		return ((GridView) chat.findViewById(R.id.chat_driver_destination)).getAdapter().getCount();
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Types in the search box and taps the first building found. */
	static void addDestination(DriverChatActivity chat, String text) {
		// The count and the popup are taken before typing, so the waits below can tell the new
		// result list from an older popup that is still recorded as latest.
		int before = destinations(chat);
		PopupWindow old = latestPopup();
		((TextView) chat.findViewById(R.id.chat_driver_search)).setText(text);
		// Typing alone starts the search. The wait needs a popup that differs from old and is
		// showing, since the previous search's popup stays the latest until the new one appears.
		assertTrue(TestSupport.waitFor(() -> latestPopup() != null && latestPopup() != old && latestPopup().isShowing()));
		ListView results = latestPopup().getContentView().findViewById(R.id.property_list);
		// Always picks row 0, the first building the search returned.
		results.getAdapter().getView(0, null, results).findViewById(R.id.property_layout).performClick();
		// The outcome is not asserted here; each test checks the count or the title itself.
		TestSupport.waitFor(() -> destinations(chat) > before);
	}

	@Test
	public void receiveACarCall() throws Exception {
		// The calls screen is built and the first tab is clicked before the call is made, so the
		// push finds both the list and the unread badge already in place.
		MainActivity main = driverOnline();
		CarCallsActivity calls = Robolectric.buildActivity(CarCallsActivity.class).setup().get();
		main.findViewById(R.id.radio_button1).performClick();
		String[] call = customerCallsACar();
		// The badge becoming visible marks the push as handled. The row's name, the count of 1 and
		// the hidden empty-state view are then all checked against this same call.
		assertTrue(TestSupport.waitFor(() -> main.textUnreadMessage1.getVisibility() == View.VISIBLE));
		View row = callRow(calls, call[0]);
		assertEquals(name(call[0]), ((TextView) row.findViewById(R.id.textName)).getText().toString());
		assertEquals("1", main.textUnreadMessage1.getText().toString());
		assertEquals(View.GONE, calls.findViewById(R.id.no_call_linear).getVisibility());
		// Cancels the call on the server, so later tests do not see it still open.
		api("CancelCall", "TelePhone", call[0], "CallSign", call[1]);
	}

	@Test
	public void acceptACarCall() throws Exception {
		driverOnline();
		String[] call = acceptedCall();
		DriverChatActivity chat = Robolectric.buildActivity(DriverChatActivity.class).setup().get();
		// Once the call is accepted, the chat screen names the customer in its header and in the
		// tip line below.
		assertEquals(name(call[0]), ((TextView) chat.findViewById(R.id.custom_name_textview)).getText().toString());
		assertEquals("您正在为客户" + name(call[0]) + "服务", ((TextView) chat.findViewById(R.id.show_tip_to_driver)).getText().toString());
		// what the customer's app, asking after its call, is told
		assertEquals(DRIVER, api("JudgeCallAccepted", "TelePhone", call[0], "CallSign", call[1], "BuildingID", "", "CallType", "0")
				.getJSONObject("data").getString("TelePhone"));
	}

	/** A key pressed, or a call pushed while the accept is on its way, leaves the tapped call the one taken. */
	@Test
	public void theTappedCallIsTheOneTaken() throws Exception {
		// Follows the same order as acceptedCall, but with a key press before the tap and a push
		// after it.
		driverOnline();
		CarCallsActivity calls = Robolectric.buildActivity(CarCallsActivity.class).setup().get();
		String customer = incomingCall(calls)[0];
		// A volume key press on the calls screen, made before the tap, must not change which call
		// the accept applies to.
		calls.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		callRow(calls, customer).findViewById(R.id.btnDetermine).performClick();
		// A second call, for a different number, is broadcast while the accept is still in flight.
		calls.sendBroadcast(TestSupport.pushedCall("action.xmpp.call.car.receive", "16000000000", name("16000000000")));
		assertTrue(TestSupport.waitFor(() -> SixteenHoursApplication.getInstance().getPageTag() == 2));
		// The app stores its current chat partner under CurrentObjTelePhone in the default shared
		// preferences. The empty default would show that nothing was saved.
		assertEquals(customer, PreferenceManager.getDefaultSharedPreferences(calls).getString("CurrentObjTelePhone", ""));
	}

	@Test
	public void refuseACarCall() throws Exception {
		driverOnline();
		CarCallsActivity calls = Robolectric.buildActivity(CarCallsActivity.class).setup().get();
		String customer = incomingCall(calls)[0];
		// Refusing uses btnCancel. callRow is evaluated again on every poll, so the wait ends when
		// the list no longer holds the customer.
		callRow(calls, customer).findViewById(R.id.btnCancel).performClick();
		assertTrue(TestSupport.waitFor(() -> callRow(calls, customer) == null));
	}

	@Test
	public void switchCarFullOnAndOff() throws Exception {
		driverOnline();
		CarCallsActivity calls = Robolectric.buildActivity(CarCallsActivity.class).setup().get();
		// Each press of imageButton2 first asks for confirmation, and the dialog title says which
		// way the full state will switch.
		calls.findViewById(R.id.imageButton2).performClick();
		assertEquals("开启后您将不会再接收到新订单", ((TextView) dialog().findViewById(R.id.chat_dialog_title)).getText().toString());
		// The wait for the toast comes before the icon check, so the icon is read only after the
		// switch has been applied.
		tap(dialog(), R.id.chat_dialog_sure);
		assertTrue(TestSupport.waitFor(() -> "您将暂时不能收到新的订单信息".equals(TestSupport.lastToast())));
		assertEquals(R.drawable.driver_full, icon(calls));
		// This press starts from the full state, so the dialog now offers to turn it off, and
		// confirming restores driver_unfull.
		calls.findViewById(R.id.imageButton2).performClick();
		assertEquals("关闭后您将会接收到新订单", ((TextView) dialog().findViewById(R.id.chat_dialog_title)).getText().toString());
		tap(dialog(), R.id.chat_dialog_sure);
		assertTrue(TestSupport.waitFor(() -> "您现在可以收到新的订单信息啦".equals(TestSupport.lastToast())));
		assertEquals(R.drawable.driver_unfull, icon(calls));
	}

	@Test
	public void reportThePositionInTheBackground() throws Exception {
		driverOnline();
		// A new fix, set after login. Building the calls screen again makes the app read it and
		// send it.
		System.setProperty("baidu.location", "29.8000,106.4200,重庆市,重庆市北碚区");
		Robolectric.buildActivity(CarCallsActivity.class).setup();
		// another driver, near there, sees this one where the app says he is
		assertTrue(TestSupport.waitFor(() -> {
			JSONObject d = nearbyDriver(DRIVER, "106.4200", "29.8000");
			// optDouble gives NaN for a missing key, and NaN equals nothing, so when nearbyDriver
			// returns an empty object the condition fails and the wait continues.
			return d.optDouble("Lat") == 29.8 && d.optDouble("Lon") == 106.42;
		}));
	}

	/** The driver as drivers near a place see him (GetDriversClosestUser), or an empty object. */
	static JSONObject nearbyDriver(String phone, String lon, String lat) {
		try {
			// Asks for up to five drivers around the point, then scans them for the given phone.
			JSONArray near = api("GetDriversClosestUser", "Lon", lon, "Lat", lat, "DriverNum", "5").getJSONObject("data")
					.getJSONArray("DriverLocations");
			for (int i = 0; i < near.length(); i++) {
				if (phone.equals(near.getJSONObject(i).getString("TelePhone"))) {
					return near.getJSONObject(i);
				}
			}
			// An empty object when the phone is not among the drivers returned.
			return new JSONObject();
		} catch (Exception e) {
			// Rethrown as an unchecked exception, so the method declares no checked exception and
			// can be called inside the waitFor lambdas.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void addHouseDestinationsToTheTrip() throws Exception {
		driverOnline();
		acceptedCall();
		DriverChatActivity chat = Robolectric.buildActivity(DriverChatActivity.class).setup().get();
		// The first way to add a destination: searching 渝中 adds its first match as the only
		// destination.
		addDestination(chat, "渝中");
		assertEquals(1, destinations(chat));
		assertEquals("渝中半岛", destination(chat, 0).getText().toString());
		// or by district: 区域, a district of the driver's city, a building of it
		CityDistrict.getInstance().onDes(); // as in a new run of the app: no districts fetched yet
		// The area button opens a popup of the city's districts once they have been fetched. The
		// wait polls until the latest popup holds the district grid.
		chat.findViewById(R.id.chat_driver_button_area).performClick();
		assertTrue(TestSupport.waitFor(() -> latestPopup().getContentView().findViewById(R.id.chat_driver_grid) != null));
		GridView districts = latestPopup().getContentView().findViewById(R.id.chat_driver_grid);
		// Every district cell is checked, and the one reading 江北区 is clicked; the loop does not
		// stop at the match.
		for (int i = 0; i < districts.getAdapter().getCount(); i++) {
			Button district = districts.getAdapter().getView(i, null, districts).findViewById(R.id.chat_btn_area_title);
			if ("江北区".equals(district.getText().toString())) {
				district.performClick();
			}
		}
		TextView found = chat.findViewById(R.id.chat_property_size);
		// The building count becomes visible once the district's buildings have loaded, and one
		// building is expected for 江北区.
		assertTrue(TestSupport.waitFor(() -> found.getVisibility() == View.VISIBLE));
		assertEquals("共1个楼盘", found.getText().toString());
		ListView buildings = chat.findViewById(R.id.chat_property_list);
		// Tapping that building appends it as the second destination, after 渝中半岛 at index 0.
		buildings.getAdapter().getView(0, null, buildings).findViewById(R.id.chat_property_layout).performClick();
		assertTrue(TestSupport.waitFor(() -> destinations(chat) == 2));
		assertEquals("江北嘴", destination(chat, 1).getText().toString());
	}

	@Test
	public void markADestinationVisitedOrDropIt() throws Exception {
		driverOnline();
		acceptedCall();
		DriverChatActivity chat = Robolectric.buildActivity(DriverChatActivity.class).setup().get();
		addDestination(chat, "渝中");
		addDestination(chat, "江北");
		// Tapping a destination opens a dialog titled with its name. Pressing sure marks it
		// visited, which disables its button but keeps it in the grid.
		destination(chat, 0).performClick();
		assertEquals("渝中半岛", ((TextView) dialog().findViewById(R.id.chat_dialog_title)).getText().toString());
		tap(dialog(), R.id.chat_dialog_sure);
		assertTrue(TestSupport.waitFor(() -> !destination(chat, 0).isEnabled()));
		// Pressing cancel on the second destination's dialog drops that destination, so only the
		// first remains.
		destination(chat, 1).performClick();
		tap(dialog(), R.id.chat_dialog_cancel);
		assertTrue(TestSupport.waitFor(() -> destinations(chat) == 1));
		assertEquals("渝中半岛", destination(chat, 0).getText().toString());
	}

	@Test
	public void phoneTheCustomer() throws Exception {
		driverOnline();
		String customer = acceptedCall()[0];
		DriverChatActivity chat = Robolectric.buildActivity(DriverChatActivity.class).setup().get();
		// The phone button asks for confirmation and shows the number; only the sure button starts
		// the dial.
		chat.findViewById(R.id.chat_call_user).performClick();
		assertEquals(customer, ((TextView) dialog().findViewById(R.id.chat_dialog_title)).getText().toString());
		tap(dialog(), R.id.chat_dialog_sure);
		// Intents started earlier by screens set up in this test are still queued. The loop skips
		// them and stops at the first ACTION_CALL, or when the queue is empty.
		Intent call = shadowOf(chat).getNextStartedActivity();
		while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) {
			call = shadowOf(chat).getNextStartedActivity(); // the screens opened before
		}
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial URI is tel: followed by the customer's phone exactly as registered.
		assertEquals("tel:" + customer, call.getDataString());
	}

	@Test
	public void finishTheOrder() throws Exception {
		driverOnline();
		String customer = acceptedCall()[0];
		DriverChatActivity chat = Robolectric.buildActivity(DriverChatActivity.class).setup().get();
		// The cancel-order button ends the order once the dialog is confirmed.
		chat.findViewById(R.id.chat_cancel_order).performClick();
		assertEquals("您是否要结束该订单", ((TextView) dialog().findViewById(R.id.chat_dialog_title)).getText().toString());
		tap(dialog(), R.id.chat_dialog_sure);
		// Success is read from the local chat database: the customer's conversation entry is gone,
		// and the header no longer shows his name.
		assertTrue(TestSupport.waitFor(() -> !hasConversation(chat, customer)));
		assertFalse(name(customer).equals(((TextView) chat.findViewById(R.id.custom_name_textview)).getText().toString()));
	}

	@Test
	public void handTheCustomerToANearbyDriver() throws Exception {
		// The other driver logs in with Smack directly against the local server, with security
		// disabled, so the app has someone to send the customer to. The connection is closed in
		// finally however the test ends.
		XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("service.example")
				.setHost("127.0.0.1").setPort(5222).setSecurityMode(SecurityMode.disabled)
				.setUsernameAndPassword(OTHER_DRIVER, "123456").setResource("test").build());
		other.connect();
		other.login();
		try {
			// His position is uploaded just north-east of the customer's call point (29.8150,
			// 106.4050), so he is among the drivers the map shows near the customer.
			api("UploadDriverLocation", "TelePhone", OTHER_DRIVER, "Lon", "106.4080", "Lat", "29.8180", "AreaLine", "北碚线");
			MainActivity main = driverOnline();
			acceptedCall();
			DriverChatActivity chat = Robolectric.buildActivity(DriverChatActivity.class).setup().get();
			// the chat tab tapped again: the chat window goes, the map shows the drivers near the customer
			main.findViewById(R.id.radio_button1).performClick();
			assertEquals(View.GONE, chat.findViewById(R.id.custom_to_people_relativelayout).getVisibility());
			MapView map = chat.findViewById(R.id.mapview);
			// The marker is tapped again on every poll, because it exists only after the nearby
			// drivers have loaded. operate_layout1 in the popup marks it as the driver card.
			assertTrue(TestSupport.waitFor(() -> {
				MapTap.marker(map, new LatLng(29.8180, 106.4080));
				return latestPopup() != null && latestPopup().getContentView().findViewById(R.id.operate_layout1) != null;
			}));
			View card = latestPopup().getContentView();
			assertEquals("钱师傅", ((TextView) card.findViewById(R.id.driver_name)).getText().toString());
			assertEquals("(" + OTHER_DRIVER + ")", ((TextView) card.findViewById(R.id.driver_phone)).getText().toString());
			// operate_layout1 sends the customer over to that driver, and the toast confirms that
			// the message went out.
			card.findViewById(R.id.operate_layout1).performClick();
			assertTrue(TestSupport.waitFor(() -> "信息已经发送".equals(TestSupport.lastToast())));
		} finally {
			other.disconnect();
		}
	}

	@Test
	public void aCallTakenOrGoneIsRemovedWithTheServersWord() throws Exception {
		driverOnline();
		CarCallsActivity calls = Robolectric.buildActivity(CarCallsActivity.class).setup().get();
		// Two calls are queued: the older one must survive while the newer one is removed.
		String[] older = incomingCall(calls);
		TestSupport.settle(); // each push's check against the server answers before the next call
		String[] call = incomingCall(calls);
		TestSupport.settle(); // the newest stays on top
		ListView list = calls.findViewById(R.id.mass_calls_listview);
		View top = list.getAdapter().getView(0, null, list);
		assertEquals(call[0], ((TextView) top.findViewById(R.id.textPhoneNum)).getText().toString());
		// The other driver accepts the newer call through the server before this driver taps it.
		api("AcceptOrder", "CustomPhone", call[0], "DriverPhone", OTHER_DRIVER, "Lon", "106.4100", "Lat", "29.8100",
				"DestinationType", "2", "DestinationID", "0", "DestinationName", "郫县", "CallSign", call[1]);
		// Tapping the call that is already taken brings the toast saying the order was grabbed.
		// That call's row goes, while the older call's row stays.
		top.findViewById(R.id.btnDetermine).performClick();
		assertTrue(TestSupport.waitFor(() -> "订单已被抢".equals(TestSupport.lastToast())));
		assertNull(callRow(calls, call[0]));
		assertNotNull(callRow(calls, older[0]));
		// The older call is cancelled on the server. Page tag 1 then shows that the app never
		// switched to the chat tab.
		api("CancelCall", "TelePhone", older[0], "CallSign", older[1]);
		assertEquals(1, SixteenHoursApplication.getInstance().getPageTag());
	}

	@Test
	public void withoutAFixNoPositionIsReported() throws Exception {
		driverOnline();
		// With the property cleared the app gets no fix, and building the calls screen then shows
		// the location-permission toast.
		System.clearProperty("baidu.location");
		Robolectric.buildActivity(CarCallsActivity.class).setup();
		assertTrue(TestSupport.waitFor(() -> "定位失败,请打开定位权限!".equals(TestSupport.lastToast())));
		// no position sent: the others still see him where he was
		assertTrue(nearbyDriver(DRIVER, "106.4000", "29.8200").getDouble("Lat") > 1);
	}

	@Test
	public void destinationSearchRules() throws Exception {
		driverOnline();
		acceptedCall();
		DriverChatActivity chat = Robolectric.buildActivity(DriverChatActivity.class).setup().get();
		// One destination exists before the rules are checked.
		addDestination(chat, "渝中");
		// the same building again
		PopupWindow old = latestPopup();
		((TextView) chat.findViewById(R.id.chat_driver_search)).setText("渝中");
		// Unlike in addDestination, there is no null check here, because a popup already exists
		// from the first search.
		assertTrue(TestSupport.waitFor(() -> latestPopup() != old && latestPopup().isShowing()));
		ListView results = latestPopup().getContentView().findViewById(R.id.property_list);
		results.getAdapter().getView(0, null, results).findViewById(R.id.property_layout).performClick();
		// Picking the same building again is refused with a toast, and the grid still holds one
		// destination.
		assertEquals("目的地已存在,请勿重复添加", TestSupport.lastToast());
		assertEquals(1, destinations(chat));
		// a name no building has
		PopupWindow before = latestPopup();
		((TextView) chat.findViewById(R.id.chat_driver_search)).setText("无此楼盘");
		assertTrue(TestSupport.waitFor(() -> latestPopup() != before && latestPopup().isShowing()));
		ListView none = latestPopup().getContentView().findViewById(R.id.property_list);
		// A search with no match still gives one row, and that row carries the no-results text.
		assertEquals(1, none.getAdapter().getCount());
		assertEquals("没有搜索结果", ((TextView) none.getAdapter().getView(0, null, none).findViewById(R.id.property_name)).getText().toString());
	}

	@Test
	public void dialogsTurnedDownSendNothing() throws Exception {
		driverOnline();
		String customer = acceptedCall()[0];
		DriverChatActivity chat = Robolectric.buildActivity(DriverChatActivity.class).setup().get();
		// A destination is added so that its dialog can be turned down as well.
		addDestination(chat, "渝中");
		// each request would first show its loading dialog
		chat.findViewById(R.id.chat_cancel_order).performClick();
		// Each dialog is kept, and after cancel assertSame checks that no newer dialog was
		// created.
		Dialog finish = dialog();
		tap(finish, R.id.chat_dialog_cancel);
		assertSame(finish, dialog());
		chat.findViewById(R.id.chat_call_user).performClick();
		tap(dialog(), R.id.chat_dialog_cancel);
		// Drains every started intent; none of them may be a dial.
		for (Intent started; (started = shadowOf(chat).getNextStartedActivity()) != null;) {
			assertNotEquals(Intent.ACTION_CALL, started.getAction());
		}
		// imageButton2 opens another confirmation, kept here as full, which is likewise turned
		// down.
		chat.findViewById(R.id.imageButton2).performClick();
		Dialog full = dialog();
		tap(full, R.id.chat_dialog_cancel);
		assertSame(full, dialog());
		destination(chat, 0).performClick();
		Dialog trip = dialog();
		// This dialog is closed with chat_dialog_close rather than cancel, because on a
		// destination dialog cancel drops the destination, as markADestinationVisitedOrDropIt
		// shows.
		tap(trip, R.id.chat_dialog_close);
		assertSame(trip, dialog());
		assertFalse(trip.isShowing());
		// The conversation is still stored and the destination still enabled, so neither the
		// finish nor the visit was sent.
		assertTrue(hasConversation(chat, customer));
		assertTrue(destination(chat, 0).isEnabled());
	}

	@Test
	public void offlineNoDriversAreShown() throws Exception {
		MainActivity main = driverOnline();
		acceptedCall();
		DriverChatActivity chat = Robolectric.buildActivity(DriverChatActivity.class).setup().get();
		// With no active network the app sees itself offline. Tapping the chat tab again, which
		// otherwise shows the nearby drivers, now brings only the no-network toast.
		shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.radio_button1).performClick();
		assertTrue(TestSupport.waitFor(() -> "网络未连接".equals(TestSupport.lastToast())));
	}
}
