/*
 * Drives the message inbox, feedback and personal-settings screens end to end under Robolectric,
 * against servers started once for the class, and holds helpers that the other job tests reuse.
 * send and admin post a request and return the reply's "data" object, and any exception becomes a
 * test failure. newCustomer chains them to register and log in a fresh phone number. start checks
 * that a recorded intent targets the expected activity before building it. Server replies arrive
 * asynchronously, so assertions on toasts, views and dialogs follow a TestSupport.waitFor poll.
 */
package com.netease.sixteenhours.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.TestSupport;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.entity.MessageFromServerListEntity;
import com.netease.sixteenhours.http.HttpUtils;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Messages, feedback and personal settings. */
@RunWith(RobolectricTestRunner.class)
public class MessagesSettingsJobsTest {

	/**
	 * Runs once before any test in the class, so every test talks to the same running servers.
	 */
	@BeforeClass
	public static void servers() {
		TestSupport.startServers();
	}

	/** Sends one app action (the other side of a job) and returns the reply's data. */
	public static JSONObject send(String action, String... keyValues) {
		// keyValues is read in pairs, key then value; an odd count makes keyValues[i + 1] throw.
		// For example, ("TelePhone", p) gives {TelePhone=p}, and a repeated key keeps only its
		// last value.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		try {
			// JsonJoint wraps the action and map into the request body posted to
			// HttpUtils.WEB_HOST. Only the reply's "data" object comes back, so callers read
			// fields such as Result or MessageID from it directly.
			return JSON.parseObject(HttpClientUtils.sendPost(HttpUtils.WEB_HOST, JsonJoint.httpReqDataJoint(action, map)))
					.getJSONObject("data");
		} catch (Exception e) {
			// Network and parse failures become an AssertionError whose message is the action
			// name, so callers need not declare checked exceptions and a failed call names its
			// action.
			throw new AssertionError(action, e);
		}
	}

	/** One of the stand-in's operator actions (what no app screen causes). */
	public static JSONObject admin(String action, String... keyValues) {
		// Unlike send, the pairs go straight into a fastjson object that is the whole post body,
		// and the action is appended to a fixed URL path.
		JSONObject body = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.put(keyValues[i], keyValues[i + 1]);
		}
		try {
			return JSON.parseObject(HttpClientUtils.sendPost("http://service.app.example:9527/StandIn/" + action,
					body.toJSONString())).getJSONObject("data");
		} catch (Exception e) {
			throw new AssertionError(action, e);
		}
	}

	/** A new customer with password 123456, logged in. */
	public static String newCustomer() {
		// Builds an 11-digit number from "16" and the last nine digits of System.nanoTime,
		// zero-padded. For example, nanoTime 123456789012 gives 456789012 and so "16456789012",
		// which keeps repeated runs from reusing a registered phone.
		String phone = "16" + String.format("%09d", System.nanoTime() % 1000000000L);
		// The steps run in this order: request a code, read it back through the admin SmsCode
		// action, check it, and only then register.
		send("GetRegisterCode", "TelePhone", phone);
		String code = admin("SmsCode", "TelePhone", phone).getString("SMSCode");
		send("CheckRegisterCode", "TelePhone", phone, "SMSCode", code);
		JSONObject registered = send("UserRegister", "TelePhone", phone, "UserPassword", "123456", "UserName", "新用户");
		// Result must be 1. The whole reply is the failure message, so a server rejection shows
		// its reason.
		assertEquals(registered.toString(), 1, registered.getIntValue("Result"));
		TestSupport.login(phone, "123456");
		return phone;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Comparing the intent's target with type stops a click that started some other screen
		// from being built as the wrong activity. An intent with no component would throw here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The "Me" tab in its tab host, which starts the settings screens. */
	private static MainActivity meTab(int entry) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PersonalCenterActivity me = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// With main as the shadow parent, activities started from the tab are recorded on main, so
		// callers read getNextStartedActivity from the returned MainActivity.
		shadowOf(me).setParent(main);
		me.findViewById(entry).performClick();
		return main;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void readTheMessagesAndOneMessage() {
		String phone = newCustomer();
		XmppConnectionManager xmpp = XmppConnectionManager.getInstance();
		// Tearing down and reconnecting XMPP logs it in for the customer just created, whose phone
		// is the push's target.
		xmpp.desotryXmpp();
		xmpp.reconnectionService(RuntimeEnvironment.getApplication());
		assertTrue("not on XMPP", xmpp.isLoginSuccess());
		TabUserMoreActivity more = Robolectric.buildActivity(TabUserMoreActivity.class).setup().get();
		// The unread badge starts hidden, so its later appearance can only come from the push
		// below.
		assertEquals(View.GONE, more.findViewById(R.id.unread_servermessage).getVisibility());
		// the server's push (type 18) marks the "More" tab
		String id = admin("AddPushMessage", "Title", "只给" + phone, "Content", "<p>正文</p>", "TelePhone", phone)
				.getString("MessageID");
		// Polls until the push has arrived over XMPP and made the badge visible.
		assertTrue(TestSupport.waitFor(() -> more.findViewById(R.id.unread_servermessage).getVisibility() == View.VISIBLE));
		// XMPP is dropped once the badge is seen, so the rest of the test runs over HTTP only.
		xmpp.desotryXmpp();
		more.findViewById(R.id.relativeMessage).performClick();
		MessageFromServerActivity list = start(MessageFromServerActivity.class, shadowOf(more).getNextStartedActivity());
		ListView rows = list.findViewById(R.id.list);
		// The adapter count includes a header row, so a count above one means at least one message
		// has loaded.
		assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getCount() > 1));
		// Opening the list writes 0 to the "servermessage" unread counter; the default -1 would
		// mean it was never written. The badge on the More tab is hidden as a result.
		assertEquals(0, PreferenceUtils.getPrefInt(list, "servermessage", -1));
		assertEquals(View.GONE, more.findViewById(R.id.unread_servermessage).getVisibility());
		// newest first, below the list's header
		MessageFromServerListEntity first = (MessageFromServerListEntity) rows.getAdapter().getItem(1);
		assertEquals("只给" + phone, first.getTitle());

		// Clicking position 1 opens the newest message, and the started intent must carry the
		// MessageID that the admin call returned.
		shadowOf(rows).performItemClick(1);
		Intent show = shadowOf(list).getNextStartedActivity();
		assertEquals(id, show.getStringExtra("MessageID"));
		MessageFromServerShowActivity detail = start(MessageFromServerShowActivity.class, show);
		assertTrue(TestSupport.waitFor(() -> text(detail, R.id.servermessage_title_textview).length() > 0));
		assertEquals("只给" + phone, text(detail, R.id.servermessage_title_textview));
		// The date line is the message's push time followed by a fixed suffix.
		assertEquals(first.getPushTime() + " 16小时网", text(detail, R.id.servermessage_datetime_textview));

		// a message the server does not know
		show.putExtra("MessageID", "0");
		// The same intent, now with ID "0", builds a second detail screen. That screen must toast
		// the load failure and leave its title empty.
		MessageFromServerShowActivity missing = start(MessageFromServerShowActivity.class, show);
		assertTrue(TestSupport.waitFor(() -> "加载失败".equals(TestSupport.lastToast())));
		assertEquals("", text(missing, R.id.servermessage_title_textview));
	}

	@Test
	public void sendFeedback() {
		// Feedback needs no fresh user, so an existing account is enough.
		TestSupport.login("13800000001", "123456");
		MainActivity main = meTab(R.id.my_opinion_layout);
		Setting_ReportActivity report = start(Setting_ReportActivity.class, shadowOf(main).getNextStartedActivity());
		ListView bubbles = report.findViewById(R.id.opinion_show_listview);
		// Sending with empty input only toasts, and no bubble is added.
		report.findViewById(R.id.opinion_operate_send).performClick();
		assertEquals("请输入您想反馈的内容", TestSupport.lastToast());
		assertEquals(0, bubbles.getAdapter().getCount());

		((EditText) report.findViewById(R.id.opinion_operate_edit)).setText("地图上找不到我的楼盘");
		report.findViewById(R.id.opinion_operate_send).performClick();
		// A single send adds two rows, the customer's text and then the server's reply.
		assertTrue(TestSupport.waitFor(() -> bubbles.getAdapter().getCount() == 2));
		// populateItems makes the ListView create its row views, without which getChildAt returns
		// nothing to read.
		shadowOf(bubbles).populateItems();
		assertEquals("地图上找不到我的楼盘", ((TextView) bubbles.getChildAt(0)
				.findViewById(R.id.opinion_item_custom_content_textview)).getText().toString());
		assertTrue(((TextView) bubbles.getChildAt(1).findViewById(R.id.opinion_item_server_content_textview)).getText()
				.toString().contains("您的反馈我们已经收到了"));
		// After a successful send the input box is cleared.
		assertEquals("", text(report, R.id.opinion_operate_edit));
	}

	/**
	 * fillDialog and save act on whichever dialog was shown last, so each call must follow the
	 * click that opened that dialog.
	 */
	private static void fillDialog(int id, String value) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(value);
	}

	private static void save() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDetermine).performClick();
	}

	@Test
	public void personalSettingsChangeProfileCityPasswordAndLogOut() {
		String phone = newCustomer();
		MainActivity main = meTab(R.id.my_setttings_layout);
		PersonSettingActivity settings = start(PersonSettingActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals(phone, text(settings, R.id.phone));

		settings.findViewById(R.id.set_name).performClick();
		// A lone space counts as empty: the name dialog rejects it with a toast before anything is
		// sent, so no wait is needed.
		fillDialog(R.id.setting_show_message, " ");
		save();
		assertEquals("内容不能为空!", TestSupport.lastToast());
		settings.findViewById(R.id.set_name).performClick();
		fillDialog(R.id.setting_show_message, "王五");
		save();
		assertTrue(TestSupport.waitFor(() -> "修改成功".equals(TestSupport.lastToast())));
		assertEquals("王五", text(settings, R.id.psetting_show_name));
		// A successful rename updates both the visible name and the cached LoginAccount.
		assertEquals("王五", LoginAccount.getInstance().getRealName());

		// The current head URL is kept so the upload can be detected by the URL changing.
		String defaultHead = LoginAccount.getInstance().getHeadUrl();
		settings.findViewById(R.id.set_head_img).performClick();
		// Idling the main looper lets the photo-source popup window show before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(settings.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textGallery).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// A few bytes are registered for the picked URI so the screen can read the image through
		// its ContentResolver. receiveResult then delivers RESULT_OK with that URI, as the gallery
		// would.
		shadowOf(settings.getContentResolver()).registerInputStream(photo,
				new ByteArrayInputStream(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 }));
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// the new head is stored before the next change is made
		assertTrue(TestSupport.waitFor(() -> !defaultHead.equals(LoginAccount.getInstance().getHeadUrl())));
		// The stored head now points at the uploaded file.
		assertTrue(LoginAccount.getInstance().getHeadUrl().contains("/upload/"));
		assertEquals("修改成功", TestSupport.lastToast());

		settings.findViewById(R.id.relativeCitySelect).performClick();
		// The city dialog, which reuses the bank_list view id, fills asynchronously, so the test
		// waits for it before reading its list.
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bank_list) != null));
		ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.bank_list);
		shadowOf(cities).populateItems();
		// The text of item 1 is recorded before the click, and the settings screen must then show
		// exactly that city.
		String city = cities.getAdapter().getItem(1).toString();
		shadowOf(cities).performItemClick(1);
		assertTrue(TestSupport.waitFor(() -> city.equals(text(settings, R.id.city))));

		settings.findViewById(R.id.set_password_img).performClick();
		fillDialog(R.id.password_one, "123456");
		fillDialog(R.id.password_one_two, "654321");
		fillDialog(R.id.password_two, "654320");
		save();
		// A new password and confirmation that differ are rejected locally with an immediate
		// toast.
		assertEquals("两次密码输入不一致!", TestSupport.lastToast());
		settings.findViewById(R.id.set_password_img).performClick();
		fillDialog(R.id.password_one, "000000");
		fillDialog(R.id.password_one_two, "654321");
		fillDialog(R.id.password_two, "654321");
		save();
		// A wrong old password is only rejected by the server, so this toast has to be awaited.
		assertTrue(TestSupport.waitFor(() -> "原密码错误".equals(TestSupport.lastToast())));
		settings.findViewById(R.id.set_password_img).performClick();
		fillDialog(R.id.password_one, "123456");
		fillDialog(R.id.password_one_two, "654321");
		fillDialog(R.id.password_two, "654321");
		save();
		assertTrue(TestSupport.waitFor(() -> "密码修改成功".equals(TestSupport.lastToast())));

		settings.findViewById(R.id.setting_exit).performClick();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出登录吗", ((TextView) exit.findViewById(R.id.chat_dialog_title)).getText().toString());
		exit.findViewById(R.id.chat_dialog_sure).performClick();
		// Confirming logout clears the login state and returns to MainActivity. Logging in again
		// with 654321 proves the new password was stored on the server.
		assertFalse(SixteenHoursApplication.getInstance().isLoginState());
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		TestSupport.login(phone, "654321");
	}
}
