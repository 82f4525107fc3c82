/*
 * Drives the broker's screens under Robolectric against the running test servers. Helpers register
 * throwaway customers and place, accept or cancel their calls through the HTTP API, and a second
 * XMPP connection acts as the customer's phone. Each test logs the broker in with brokerLogsIn,
 * builds the activity it checks and acts on its views. It then waits with TestSupport.waitFor for
 * the asynchronous replies to reach lists, toasts and preferences. The XMPP singleton and the peer
 * connection outlive a test, so tearDown disconnects the peer and nulls the singleton's static
 * field. Calls placed through callArrives keep their CallSign in signs, so later API steps can
 * name them.
 */
package com.netease.sixteenhours.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.TestSupport;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.http.HttpUtils;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A broker's incoming customer calls and customers. */
@RunWith(RobolectricTestRunner.class)
public class BrokerJobsTest {

	/** The broker of building 5 (武侯名邸); the other test classes use the brokers of buildings 1 and 2. */
	static final String BROKER = "13700000003";
	/**
	 * Building id sent with every call, acceptance and customer registration step that needs one;
	 * the visit-record test expects this building's record to read the name given in BROKER's
	 * comment.
	 */
	static final String BUILDING = "5";

	@BeforeClass
	public static void servers() {
		// Started once for the class; every test then talks to the same servers over HTTP and
		// XMPP.
		TestSupport.startServers();
	}

	/**
	 * Set only by customerOnline; tests that never call it leave it null, which tearDown checks
	 * before disconnecting.
	 */
	private XMPPTCPConnection peer;

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.disconnect();
		}
		// The app keeps its XMPP session in a singleton; the next test's app logs in anew.
		XmppConnectionManager.getInstance().desotryXmpp();
		// Resetting the private static field to null drops the manager object itself, not only its
		// session, so nothing of this test's manager reaches the next test.
		Field f = XmppConnectionManager.class.getDeclaredField("xmppConnectionManager");
		f.setAccessible(true);
		f.set(null, null);
	}

	// ------------------------------------------------------------ the servers and the customer's side

	static JSONObject api(String action, String... kv) throws Exception {
		// kv is read as key, value, key, value; an odd count throws ArrayIndexOutOfBoundsException
		// at the last key. LinkedHashMap keeps the pairs in the order given.
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		// Only the reply's data object is returned; a reply without it throws JSONException and
		// fails the test.
		return new JSONObject(HttpClientUtils.sendPost(HttpUtils.WEB_HOST, JsonJoint.httpReqDataJoint(action, m)))
				.getJSONObject("data");
	}

	/** A customer of its own (named 客户 + the phone's last six digits), so no other test's calls meet it. */
	static String newCustomer() throws Exception {
		// 17 followed by the low nine digits of nanoTime, zero-padded to nine: a remainder of 42
		// gives 17000000042, eleven digits, so each test gets a customer no other test uses.
		String phone = "17" + String.format("%09d", System.nanoTime() % 1000000000L);
		api("GetRegisterCode", "TelePhone", phone);
		// The SMS code is read back from the server's StandIn/SmsCode action, reached by swapping
		// AppInterface.ashx out of WEB_HOST, with the phone sent as a JSON body.
		String code = new JSONObject(HttpClientUtils.sendPost(HttpUtils.WEB_HOST.replace("AppInterface.ashx", "StandIn/SmsCode"),
				new JSONObject().put("TelePhone", phone).toString())).getJSONObject("data").getString("SMSCode");
		// The code must be checked before UserRegister; the password 123456 is the one online and
		// TestSupport.login use later.
		api("CheckRegisterCode", "TelePhone", phone, "SMSCode", code);
		api("UserRegister", "TelePhone", phone, "UserPassword", "123456", "UserName", name(phone));
		return phone;
	}

	static String name(String phone) {
		// substring(5) keeps the last six of the eleven digits: 17000000042 gives 客户000042, the
		// name the list rows are matched against.
		return "客户" + phone.substring(5);
	}

	/** The customer calls the broker of BUILDING from the map; returns the CallSign. */
	static String calls(String customer) throws Exception {
		// The CallSign names this call in the later AcceptBrokerOrder and CancelCallBroker
		// requests.
		return api("CalloutBroker", "TelePhone", customer, "BuildingID", BUILDING).getString("CallSign");
	}

	/** A new customer whose call the broker has taken (on another phone): one of the broker's customers. */
	static String newClient() throws Exception {
		String customer = newCustomer();
		// calls(customer) runs while the arguments are built, so the call exists on the server
		// before BROKER accepts it.
		api("AcceptBrokerOrder", "CustomPhone", customer, "BrokerPhone", BROKER, "BuildingID", BUILDING, "CallSign", calls(customer));
		return customer;
	}

	static XMPPTCPConnection online(String phone) throws Exception {
		// Plain connection with security disabled and a fixed resource; login only works after
		// connect.
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("service.example")
				.setHost("service.example").setPort(5222).setSecurityMode(SecurityMode.disabled)
				.setUsernameAndPassword(phone, "123456").setResource("broker-test").build());
		c.connect();
		c.login();
		return c;
	}

	/**
	 * The phone was online a moment ago: the server holds none of the pushes sent while it was off
	 * (the calls of the other tests), which it would hand over at the app's login.
	 */
	static void nothingWaiting(String phone) throws Exception {
		XMPPTCPConnection c = online(phone);
		// The ping waits for a reply from the server, so the disconnect comes only after the
		// server has answered this session.
		PingManager.getInstanceFor(c).pingMyServer();
		c.disconnect();
	}

	/** The customer's phone on the XMPP server; what it receives goes to inbox. */
	void customerOnline(String phone, LinkedBlockingQueue<JSONObject> inbox) throws Exception {
		// Kept in peer so tearDown closes it even when the test fails.
		peer = online(phone);
		// The listener runs on a Smack thread and the queue is thread-safe, so the test thread can
		// poll it; a null or non-JSON body throws and is dropped by the catch.
		peer.addAsyncStanzaListener(p -> {
			try {
				inbox.add(new JSONObject(((Message) p).getBody()));
			} catch (Exception e) {
				// not a JSON body
			}
		}, new StanzaTypeFilter(Message.class));
	}

	// ------------------------------------------------------------ the broker's app

	private MainActivity main;
	/** customer -> CallSign of the calls made in this test */
	private final Map<String, String> signs = new LinkedHashMap<String, String>();

	private String signOf(String customer) {
		// null for a customer whose call was not placed through callArrives.
		return signs.get(customer);
	}

	/** The broker logged in, with the main screen built and, if asked, XMPP logged in. */
	private void brokerLogsIn(boolean xmpp) throws Exception {
		TestSupport.login(BROKER, "123456");
		// The main screen is built after the HTTP login; main is kept so tests can click its tabs
		// and read its badge.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (xmpp) {
			// Emptying the server's held pushes first keeps other tests' calls out of the broker's
			// call list.
			nothingWaiting(BROKER);
			// Whatever session the main screen's setup began is destroyed and a new one started;
			// the assertion right after needs the login finished when reconnectionService returns.
			XmppConnectionManager.getInstance().desotryXmpp();
			XmppConnectionManager.getInstance().reconnectionService(RuntimeEnvironment.getApplication());
			assertTrue(XmppConnectionManager.getInstance().isLoginSuccess());
		}
	}

	/** The position of the row of the list whose text view nameId shows name, or -1. */
	static int position(ListView list, int nameId, String name) {
		// Rows are built through the adapter, not read from on-screen children, so rows scrolled
		// out of view are found too; a row without the nameId view, such as a footer, is skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView text = list.getAdapter().getView(i, null, list).findViewById(nameId);
			if (text != null && name.equals(text.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** The row of the list whose text view nameId shows name, or null. */
	static View row(ListView list, int nameId, String name) {
		int i = position(list, nameId, name);
		// Builds the row once more from the adapter, so the view returned is fresh and carries the
		// adapter's current data and listeners.
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	static String text(View parent, int id) {
		// A missing id or a view that is not a TextView throws and fails the test.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		// The default preferences hold the CurrentObjTelePhone and CurrentObjRoletype keys the
		// tests check.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Tab 1 with a call of a new customer in it; returns the customer. */
	private String callArrives(CounselorCallsActivity calls) throws Exception {
		String customer = newCustomer();
		// The call is placed through the API and its sign kept; it reaches the list only as a push
		// over the broker's XMPP session.
		signs.put(customer, calls(customer));
		ListView list = calls.findViewById(R.id.mass_calls_listview);
		assertTrue("no call of " + customer, TestSupport.waitFor(() -> row(list, R.id.textName, name(customer)) != null));
		// the list asks the server for the open calls at each push: its reply comes before the next call
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return customer;
	}

	private static View callRow(CounselorCallsActivity calls, String customer) {
		return row(calls.findViewById(R.id.mass_calls_listview), R.id.textName, name(customer));
	}

	// ------------------------------------------------------------ calls

	@Test
	public void receiveACustomerCall() throws Exception {
		brokerLogsIn(true);
		CounselorCallsActivity calls = Robolectric.buildActivity(CounselorCallsActivity.class).setup().get();
		String customer = callArrives(calls);
		// A non-empty time shows the row was filled from the pushed call, and the empty-state
		// layout is hidden once any call is listed.
		assertFalse(text(callRow(calls, customer), R.id.textTime).isEmpty());
		assertEquals(View.GONE, calls.findViewById(R.id.no_call_linear).getVisibility());
	}

	@Test
	public void acceptACall() throws Exception {
		brokerLogsIn(true);
		CounselorCallsActivity calls = Robolectric.buildActivity(CounselorCallsActivity.class).setup().get();
		String customer = callArrives(calls);
		LinkedBlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<JSONObject>();
		// The customer comes online only after the call is listed, so its inbox holds only later
		// pushes, among them the acceptance.
		customerOnline(customer, inbox);
		// Accepting switches main to tab 1, stores the customer as chat partner with role type 0
		// and sets page tag 2.
		callRow(calls, customer).findViewById(R.id.btnDetermine).performClick();
		assertTrue(TestSupport.waitFor(() -> MainActivity.radio_button1.isChecked()));
		assertEquals(customer, prefs().getString("CurrentObjTelePhone", ""));
		assertEquals("0", prefs().getString("CurrentObjRoletype", ""));
		assertEquals(2, SixteenHoursApplication.getInstance().getPageTag());
		// the customer's app learns who took the call
		assertTrue(TestSupport.waitFor(() -> inbox.stream().anyMatch(m -> "12".equals(m.optString("type")))));
		JSONObject taken = inbox.stream().filter(m -> "12".equals(m.optString("type"))).findFirst().get();
		assertEquals(BROKER, taken.getString("TelePhone"));
		assertFalse(taken.getString("OrderID").isEmpty());
	}

	/** A key pressed, or a call pushed while the accept is on its way, leaves the tapped call the one taken. */
	@Test
	public void theTappedCallIsTheOneTaken() throws Exception {
		brokerLogsIn(true);
		CounselorCallsActivity calls = Robolectric.buildActivity(CounselorCallsActivity.class).setup().get();
		String customer = callArrives(calls);
		// A volume key before the tap and a pushed call of another number right after it must not
		// change which customer is stored as the partner.
		calls.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		callRow(calls, customer).findViewById(R.id.btnDetermine).performClick();
		calls.sendBroadcast(TestSupport.pushedCall("action.xmpp.call.counselor.message", "16000000000", name("16000000000")));
		assertTrue(TestSupport.waitFor(() -> MainActivity.radio_button1.isChecked()));
		assertEquals(customer, prefs().getString("CurrentObjTelePhone", ""));
	}

	@Test
	public void refuseACall() throws Exception {
		brokerLogsIn(true);
		CounselorCallsActivity calls = Robolectric.buildActivity(CounselorCallsActivity.class).setup().get();
		String customer = callArrives(calls);
		// The progress dialog reading 取消中... shows at once and is read through its decor view; the
		// row goes only once the server's reply arrives.
		callRow(calls, customer).findViewById(R.id.btnCancel).performClick();
		assertEquals("取消中...", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tipTextView));
		assertTrue(TestSupport.waitFor(() -> callRow(calls, customer) == null));
	}

	/** A call taken already or withdrawn by the customer is dropped when accepted too late. */
	@Test
	public void acceptingATakenOrCancelledCallDropsIt() throws Exception {
		brokerLogsIn(true);
		CounselorCallsActivity calls = Robolectric.buildActivity(CounselorCallsActivity.class).setup().get();
		String taken = callArrives(calls);
		String cancelled = callArrives(calls);
		// after the server's list of open calls the newest is still on top
		assertEquals(0, position(calls.findViewById(R.id.mass_calls_listview), R.id.textName, name(cancelled)));
		// the first is taken (on the broker's other phone), the second withdrawn, before this phone's tap
		api("AcceptBrokerOrder", "CustomPhone", taken, "BrokerPhone", BROKER, "BuildingID", BUILDING,
				"CallSign", signOf(taken));
		api("CancelCallBroker", "CallSign", signOf(cancelled));
		// Each late tap drops its own row and toasts why: 订单已被抢 when taken already, 订单已被取消 when
		// withdrawn. Neither switches main to tab 1.
		callRow(calls, taken).findViewById(R.id.btnDetermine).performClick();
		assertTrue(TestSupport.waitFor(() -> callRow(calls, taken) == null));
		assertEquals("订单已被抢", TestSupport.lastToast());
		callRow(calls, cancelled).findViewById(R.id.btnDetermine).performClick();
		assertTrue(TestSupport.waitFor(() -> callRow(calls, cancelled) == null));
		assertEquals("订单已被取消", TestSupport.lastToast());
		assertFalse(MainActivity.radio_button1.isChecked());
	}

	/** The next push makes the list ask for the open calls: the ones no longer open go; the badge counts them. */
	@Test
	public void aNewCallDropsTheCallsNoLongerOpen() throws Exception {
		brokerLogsIn(true);
		CounselorCallsActivity calls = Robolectric.buildActivity(CounselorCallsActivity.class).setup().get();
		String gone = callArrives(calls);
		// The cancel goes through the API with no push to the broker, so the row stays until the
		// next push makes the list refresh.
		api("CancelCallBroker", "CallSign", signOf(gone));
		// The second call then arrives while main shows tab 2, and the test expects the tab-1
		// unread badge shown.
		main.findViewById(R.id.radio_button2).performClick();
		String open = callArrives(calls);
		assertTrue(TestSupport.waitFor(() -> callRow(calls, gone) == null));
		assertNotNull(callRow(calls, open));
		assertEquals(View.VISIBLE, main.textUnreadMessage1.getVisibility());
	}

	// ------------------------------------------------------------ customers

	/** Tab 3, once the list holds the customer. */
	private ListView customersWith(String customer) {
		// A new list activity is built each time, so its rows are loaded from the server afresh;
		// the wait covers that request.
		ListView list = Robolectric.buildActivity(BrokerCustomerListActivity.class).setup().get()
				.findViewById(R.id.country_lvcountry);
		assertTrue("no " + customer, TestSupport.waitFor(() -> clientRow(list, customer) != null));
		return list;
	}

	private static View clientRow(ListView list, String customer) {
		return row(list, R.id.textClientName, name(customer));
	}

	/** The footer under the last row. */
	private static String footer(ListView list) {
		// The footer is the adapter's last row, so the customer count is getCount() - 1: with 6
		// rows the footer reads 5位联系人.
		return text(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), R.id.textClientNum);
	}

	/** Taps the customer's row: the detail screen the list starts, built from the list's intent. */
	private BrokerCustomerDetailActivity openDetail(ListView list, String customer) {
		int i = position(list, R.id.textClientName, name(customer));
		// Clicking a freshly built row fires the list's item listener; Robolectric only records
		// the started intent, so the detail activity is built from that intent here.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Intent intent = shadowOf((BrokerCustomerListActivity) list.getContext()).getNextStartedActivity();
		assertEquals(BrokerCustomerDetailActivity.class.getName(), intent.getComponent().getClassName());
		BrokerCustomerDetailActivity detail = Robolectric.buildActivity(BrokerCustomerDetailActivity.class, intent)
				.setup().get();
		ListView records = detail.findViewById(R.id.customer_detail_record_list);
		// Ready once the record list has rows and the latest dialog has been built and closed
		// again.
		assertTrue(TestSupport.waitFor(() -> records.getAdapter().getCount() > 0 && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing()));
		return detail;
	}

	@Test
	public void seeMyCustomersAndOpenAChat() throws Exception {
		String client = newClient();
		// The client's call was accepted before login; XMPP is not needed because the customer
		// list comes over HTTP.
		brokerLogsIn(false);
		ListView list = customersWith(client);
		assertEquals("未带看", text(clientRow(list, client), R.id.textOrdersState));
		assertEquals((list.getAdapter().getCount() - 1) + "位联系人", footer(list));
		// The unread area opens the chat with this customer: main on tab 1, partner stored with
		// role 0.
		clientRow(list, client).findViewById(R.id.relativeUnreadMessage).performClick();
		assertTrue(MainActivity.radio_button1.isChecked());
		assertEquals(client, prefs().getString("CurrentObjTelePhone", ""));
		assertEquals("0", prefs().getString("CurrentObjRoletype", ""));
	}

	@Test
	public void theFilterKeepsTheMatchingCustomers() throws Exception {
		String client = newClient();
		brokerLogsIn(false);
		ListView list = customersWith(client);
		EditText filter = ((BrokerCustomerListActivity) list.getContext()).findViewById(R.id.filter_edit);
		// The exact name matches one customer, so the adapter holds that row plus the footer, 2 in
		// all. A name matching nobody leaves only the footer at 0. Each setText needs the main
		// looper idled before the filtered rows reach the adapter.
		filter.setText(name(client));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("1位联系人", footer(list));
		filter.setText("没有这个人");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0位联系人", footer(list));
		filter.setText("");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(clientRow(list, client));
	}

	@Test
	public void viewACustomersVisitRecord() throws Exception {
		String client = newClient();
		brokerLogsIn(false);
		BrokerCustomerDetailActivity detail = openDetail(customersWith(client), client);
		assertEquals(name(client), text(detail.getWindow().getDecorView(), R.id.customer_detail_user_name));
		// The phone is masked as its first two digits, seven stars and its last two: 17000000042
		// shows as 17*******42.
		assertEquals(client.substring(0, 2) + "*******" + client.substring(9),
				text(detail.getWindow().getDecorView(), R.id.customer_detail_user_phone));
		ListView records = detail.findViewById(R.id.customer_detail_record_list);
		View visit = records.getAdapter().getView(0, null, records);
		// The record names the property of building 5, where every call of this class goes.
		assertEquals("武侯名邸", text(visit, R.id.customer_detail_property_name));
		assertFalse(text(visit, R.id.customer_detail_record_time).isEmpty());
	}

	@Test
	public void renameACustomer() throws Exception {
		String client = newClient();
		brokerLogsIn(false);
		ListView list = customersWith(client);
		BrokerCustomerDetailActivity detail = openDetail(list, client);
		detail.findViewById(R.id.customer_detail_modify).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The phone's last four digits keep the remark unique: substring(7) of 17000000042 gives
		// 0042.
		String remark = "王先生" + client.substring(7);
		((EditText) dialog.findViewById(R.id.setting_show_message)).setText(remark);
		dialog.findViewById(R.id.btnDetermine).performClick();
		assertTrue(TestSupport.waitFor(() -> "修改成功!".equals(TestSupport.lastToast())));
		// The new name shows on the detail screen at once, and as the row's name once the list
		// reloads.
		assertEquals(remark, text(detail.getWindow().getDecorView(), R.id.customer_detail_user_name));
		assertTrue(TestSupport.waitFor(() -> row(list, R.id.textClientName, remark) != null));
	}

	@Test
	public void confirmAViewing() throws Exception {
		String client = newClient();
		brokerLogsIn(false);
		ListView list = customersWith(client);
		BrokerCustomerDetailActivity detail = openDetail(list, client);
		detail.findViewById(R.id.customer_detail_take).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认带看", text(dialog.getWindow().getDecorView(), R.id.chat_dialog_title));
		dialog.findViewById(R.id.chat_dialog_sure).performClick();
		assertTrue(TestSupport.waitFor(() -> "提交成功!".equals(TestSupport.lastToast())));
		// Confirming closes the detail screen, and the reloaded list shows the order as 已带看.
		assertTrue(detail.isFinishing());
		assertTrue(TestSupport.waitFor(() -> clientRow(list, client) != null
				&& "已带看".equals(text(clientRow(list, client), R.id.textOrdersState))));
	}

	@Test
	public void removeACustomer() throws Exception {
		String client = newClient();
		LinkedBlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<JSONObject>();
		// The customer is online before the broker logs in, and XMPP is logged in, because the
		// test expects the customer's app to be told of the removal.
		customerOnline(client, inbox);
		brokerLogsIn(true);
		ListView list = customersWith(client);
		// removed while the filter shows this customer only
		((EditText) ((BrokerCustomerListActivity) list.getContext()).findViewById(R.id.filter_edit)).setText(name(client));
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the chat first makes this customer the stored partner, so the removal can be
		// seen to clear CurrentObjTelePhone.
		clientRow(list, client).findViewById(R.id.relativeUnreadMessage).performClick();
		int i = position(list, R.id.textClientName, name(client));
		// The long-press listener is called directly with the row's position as both position and
		// id.
		list.getOnItemLongClickListener().onItemLongClick(list, clientRow(list, client), i, i);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("删除后将不会再收到客户的消息", text(dialog.getWindow().getDecorView(), R.id.chat_dialog_content));
		dialog.findViewById(R.id.chat_dialog_sure).performClick();
		assertTrue(TestSupport.waitFor(() -> "删除成功!".equals(TestSupport.lastToast())));
		assertNull(clientRow(list, client));
		// the customer's app is told, and the broker's chat with the customer is closed
		assertTrue(TestSupport.waitFor(() -> inbox.stream().anyMatch(m -> "13".equals(m.optString("type"))
				&& BROKER.equals(m.optString("TelePhone")))));
		// After removal the stored partner is the empty string.
		assertEquals("", prefs().getString("CurrentObjTelePhone", ""));
	}

	/** An empty name and "否" send nothing; a customer whose viewing is confirmed shows in full. */
	@Test
	public void detailChecks() throws Exception {
		String client = newClient();
		brokerLogsIn(false);
		BrokerCustomerDetailActivity detail = openDetail(customersWith(client), client);
		detail.findViewById(R.id.customer_detail_modify).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.setting_show_message)).setText("");
		dialog.findViewById(R.id.btnDetermine).performClick();
		assertEquals("姓名不能为空!", TestSupport.lastToast());
		assertEquals(name(client), text(detail.getWindow().getDecorView(), R.id.customer_detail_user_name));
		detail.findViewById(R.id.customer_detail_take).performClick();
		// Cancel on the confirm dialog leaves the screen open and the order 未带看 in a freshly
		// loaded list.
		ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_cancel).performClick();
		assertFalse(detail.isFinishing());
		assertEquals("未带看", text(clientRow(customersWith(client), client), R.id.textOrdersState));

		// The viewing is confirmed through the API with the OrderID the list put in the detail
		// intent; a new detail screen then shows the full phone, the taken label, and hides the
		// take button while keeping its space.
		api("TakeSeeBrokerOrder", "OrderID", detail.getIntent().getStringExtra("OrderID"));
		BrokerCustomerDetailActivity seen = openDetail(customersWith(client), client);
		assertEquals(client, text(seen.getWindow().getDecorView(), R.id.customer_detail_user_phone));
		assertEquals(View.VISIBLE, seen.findViewById(R.id.customer_detail_take_text).getVisibility());
		assertEquals(View.INVISIBLE, seen.findViewById(R.id.customer_detail_take).getVisibility());
	}
}
