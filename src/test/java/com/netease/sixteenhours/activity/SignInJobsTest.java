/*
 * Runs the real activities under Robolectric against servers started once for the class. The flows
 * covered are logging in, registering in two steps, resetting the password, showing the agent
 * agreement and being signed out when the same account logs in elsewhere. A helper endpoint on the
 * test server returns the SMS code the backend issued for a phone, which lets the tests finish the
 * code steps. Accounts for the reset and conflict tests are created through the same HTTP actions
 * the app sends. The logged-in account is process-wide, so each test starts as a guest, and
 * teardown destroys the service, the XMPP session and any second connection.
 */
package com.netease.sixteenhours.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.TestSupport;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.http.HttpUtils;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.service.SixteenHoursService;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Log in, register, reset the password, be signed out on a conflict. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	/**
	 * Only the conflict test builds this service; in every other test it stays null, which is why
	 * teardown checks it.
	 */
	private ServiceController<SixteenHoursService> service;
	/**
	 * A second XMPP client that logs in as the same account, playing the other phone in the
	 * conflict test.
	 */
	private XMPPTCPConnection otherPhone;

	@BeforeClass
	public static void servers() {
		TestSupport.startServers();
	}

	@Before
	public void guest() {
		// the account is process-wide: a guest, whatever an earlier test left
		LoginAccount.getInstance().clearLoginInfo();
	}

	@After
	public void disconnect() {
		if (service != null) {
			service.destroy();
		}
		// Runs after every test, because the XMPP manager is a singleton shared across tests.
		XmppConnectionManager.getInstance().desotryXmpp();
		if (otherPhone != null) {
			otherPhone.disconnect();
		}
	}

	private static String freshPhone() {
		// Builds "186" followed by eight digits taken from nanoTime in microseconds. For example,
		// nanoTime 5000123456789 gives 5000123456, whose remainder is 123456, so the number is
		// "18600123456".
		return "186" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
	}

	private static String smsCode(String phone) throws Exception {
		String reply = HttpClientUtils.sendPost("http://service.example:9527/StandIn/SmsCode",
				"{\"TelePhone\":\"" + phone + "\"}");
		// The reply is a JSON object whose data member holds the code under SMSCode.
		return new JSONObject(reply).getJSONObject("data").getString("SMSCode");
	}

	private static String post(String action, Map<String, String> data) throws Exception {
		// Wraps the action and fields with JsonJoint, the same way the app does, and posts the
		// result to the app's own host.
		return HttpClientUtils.sendPost(HttpUtils.WEB_HOST, JsonJoint.httpReqDataJoint(action, data));
	}

	/** A new account, made as another phone would make it. */
	private static String registered(String password) throws Exception {
		String phone = freshPhone();
		Map<String, String> data = new HashMap<String, String>();
		data.put("TelePhone", phone);
		// The order matters: the code is requested, then checked, then used for registration. The
		// server refuses registration for a phone whose code was never accepted.
		post("GetRegisterCode", data);
		data.put("SMSCode", smsCode(phone));
		post("CheckRegisterCode", data);
		data.put("UserName", "新用户");
		data.put("UserPassword", password);
		post("UserRegister", data);
		return phone;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String next(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Returns null when nothing was started, which lets tests assert that no navigation
		// happened.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Clicks and waits until the app shows a new toast; returns its text. */
	private static String clickForToast(Activity a, int id) {
		// The previous toast is captured first, so the wait below ends only on a different toast.
		// If nothing new appears, the old text is returned.
		String before = TestSupport.lastToast();
		a.findViewById(id).performClick();
		TestSupport.waitFor(() -> TestSupport.lastToast() != before && TestSupport.lastToast() != null);
		return TestSupport.lastToast();
	}

	// ------------------------------------------------------------------ log in

	@Test
	public void login_keepsTheUser_andOpensTheMainScreenOfTheirType() {
		// This account already exists on the test server, with driver data attached.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("登录", ((TextView) login.findViewById(R.id.app_title)).getText().toString());
		type(login, R.id.login_username, "13900000001");
		type(login, R.id.user_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// On success, the login screen finishes itself and starts the main screen.
		assertTrue(TestSupport.waitFor(login::isFinishing));
		assertEquals(MainActivity.class.getName(), next(login));

		LoginAccount account = LoginAccount.getInstance();
		// User type 1 comes with driver details, and for this type the main screen's first tab
		// carries the label asserted below.
		assertEquals(1, account.getUserType());
		assertEquals("王师傅", account.getUserName());
		assertEquals("川A12345", account.getDriveUser().getCarNo());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("接单", ((TextView) main.findViewById(R.id.radio_button0)).getText().toString());

		// already logged in: the login screen goes straight on
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// When a login is already stored, a new login screen starts the main screen without any
		// input.
		assertEquals(MainActivity.class.getName(), next(again));
	}

	@Test
	public void login_checksTheFields_andShowsTheServersRefusal() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Local checks run in this order: account, password present, at least 6 characters, at
		// most 16. Only a password that passes all of them reaches the server.
		assertEquals("请输入账号", clickForToast(login, R.id.btn_login));
		type(login, R.id.login_username, "13800000001");
		assertEquals("请输入密码!", clickForToast(login, R.id.btn_login));
		type(login, R.id.user_password, "12345");
		assertEquals("您的密码不能小于6位", clickForToast(login, R.id.btn_login));
		type(login, R.id.user_password, "12345678901234567");
		assertEquals("您的密码不能大于16位", clickForToast(login, R.id.btn_login));
		type(login, R.id.user_password, "1234567");
		// A 7-character password passes the local checks, so this message is the server's refusal
		// of a wrong password.
		assertEquals("密码错误", clickForToast(login, R.id.btn_login));
		// A failed login leaves the app logged out and opens no screen.
		assertFalse(SixteenHoursApplication.getInstance().isLoginState());
		assertNull(next(login));
	}

	// ------------------------------------------------------------------ register

	@Test
	public void register_codeByText_thenNameAndPassword_thenLogin() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_new_users).performClick();
		Activity one = Robolectric.buildActivity(RegistOneActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		String phone = freshPhone();
		type(one, R.id.editPhoneNum, phone);
		// A code exists only after this request, so the helper can fetch it on the next line.
		assertEquals("验证码已发送，请查看手机短信！", clickForToast(one, R.id.btnGetYan));
		type(one, R.id.editYanCode, smsCode(phone));
		one.findViewById(R.id.next_step).performClick();
		// Step one finishes once the code is accepted. Step two expects the phone in the extra
		// TelePhone.
		assertTrue(TestSupport.waitFor(one::isFinishing));

		Activity two = Robolectric.buildActivity(RegistTwoActivity.class, shadowOf(one).getNextStartedActivity())
				.setup().get();
		type(two, R.id.editUserName, "王小二");
		type(two, R.id.editPassword1, "abc12345");
		type(two, R.id.editPassword2, "abc12345");
		assertEquals("恭喜您！注册成功！", clickForToast(two, R.id.regist_sure));
		// Registration returns to the login screen without logging the user in.
		assertEquals(LoginActivity.class.getName(), next(two));
		assertFalse(SixteenHoursApplication.getInstance().isLoginState());

		// Logging in with the chosen password shows the account was really created.
		TestSupport.login(phone, "abc12345");
		assertEquals("王小二", LoginAccount.getInstance().getUserName());
	}

	@Test
	public void register_checksPhoneCodeNameAndPasswords() throws Exception {
		Activity one = Robolectric.buildActivity(RegistOneActivity.class).setup().get();
		// A code cannot be requested without a phone number.
		assertEquals("请输入手机号!", clickForToast(one, R.id.btnGetYan));
		String phone = freshPhone();
		type(one, R.id.editPhoneNum, phone);
		assertEquals("请输入验证码!", clickForToast(one, R.id.next_step));
		clickForToast(one, R.id.btnGetYan);
		// Picks whichever of two fixed codes differs from the real one, so the entered code is
		// always wrong.
		String wrong = smsCode(phone).equals("000000") ? "111111" : "000000";
		type(one, R.id.editYanCode, wrong);
		assertEquals("验证码错误", clickForToast(one, R.id.next_step));
		// A wrong code must not lead on to step two.
		assertNull(next(one));

		Activity two = Robolectric.buildActivity(RegistTwoActivity.class,
				new Intent().putExtra("TelePhone", phone)).setup().get();
		type(two, R.id.editUserName, "王@二");
		type(two, R.id.editPassword1, "abc12345");
		type(two, R.id.editPassword2, "abc12345");
		// Step two checks characters in the name first, then that the passwords match, then the 6
		// to 16 length limit, and only then asks the server.
		assertEquals("姓名不允许输入特殊符号", clickForToast(two, R.id.regist_sure));
		type(two, R.id.editUserName, "王二");
		type(two, R.id.editPassword2, "abc12346");
		assertEquals("两次密码输入不一致!", clickForToast(two, R.id.regist_sure));
		type(two, R.id.editPassword1, "abc12");
		type(two, R.id.editPassword2, "abc12");
		assertEquals("请输入6-16位 的密码", clickForToast(two, R.id.regist_sure));
		// the code was never accepted: the server refuses
		type(two, R.id.editPassword1, "abc12345");
		type(two, R.id.editPassword2, "abc12345");
		assertEquals("请先验证手机号", clickForToast(two, R.id.regist_sure));
	}

	@Test
	public void agreement_ofTheAgentApplication_isShown() {
		TestSupport.login("13800000001", "123456");
		// The agent form is opened directly, without going through the recommend screen.
		Activity apply = Robolectric.buildActivity(ApplyAgentInfoActivity.class).setup().get();
		apply.findViewById(R.id.protocol_tip_show).performClick();
		Activity protocol = Robolectric.buildActivity(ShowProtocolActivity.class,
				shadowOf(apply).getNextStartedActivity()).setup().get();
		assertEquals("注册自由经纪人电子协议",
				((TextView) protocol.findViewById(R.id.textActionBarTitle)).getText().toString());
		WebView web = (WebView) protocol.findViewById(R.id.protocol_content_webview);
		// The agreement is loaded into the WebView asynchronously through loadDataWithBaseURL, so
		// the test waits for the last loaded data.
		assertTrue(TestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("自由经纪人"));
		protocol.onBackPressed();
		// Pressing back sets the result code that is asserted here.
		assertEquals(321, shadowOf(protocol).getResultCode());
	}

	// ------------------------------------------------------------------ reset the password

	@Test
	public void resetPassword_withTheTextedCode_thenLoginWithTheNewOne() throws Exception {
		// The account is created over HTTP with password 123456, as another phone would create it.
		String phone = registered("123456");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.txt_found_mypassword).performClick();
		Activity found = Robolectric.buildActivity(FoundmyPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		type(found, R.id.fd_phonenumber_txt, phone);
		assertEquals("获取验证码成功,请注意查收短信", clickForToast(found, R.id.fd_yanzhengma_btn));
		// After a successful request, the code button counts down instead of allowing another
		// request.
		assertTrue(((TextView) found.findViewById(R.id.fd_yanzhengma_btn)).getText().toString().endsWith("秒后重新获取"));
		type(found, R.id.fd_yanzhengma_txt, smsCode(phone));
		type(found, R.id.fd_newpassword_txt, "newpass1");
		assertEquals("恭喜你,成功找回密码!", clickForToast(found, R.id.fd_sure_btn));
		assertEquals(LoginActivity.class.getName(), next(found));

		// Logs in with the new password to show the reset reached the server.
		TestSupport.login(phone, "newpass1");
	}

	@Test
	public void resetPassword_checksTheFields_andTheCode() throws Exception {
		String phone = registered("123456");
		Activity found = Robolectric.buildActivity(FoundmyPasswordActivity.class).setup().get();
		// The code button and the confirm button each check the phone with their own message.
		assertEquals("请输入手机号", clickForToast(found, R.id.fd_yanzhengma_btn));
		assertEquals("请输入手机号!", clickForToast(found, R.id.fd_sure_btn));
		type(found, R.id.fd_phonenumber_txt, phone);
		assertEquals("请输入验证码!", clickForToast(found, R.id.fd_sure_btn));
		// Any code passes the presence check. Both password length checks run before the code is
		// ever sent to the server.
		type(found, R.id.fd_yanzhengma_txt, "000000");
		assertEquals("请输入新的密码!", clickForToast(found, R.id.fd_sure_btn));
		type(found, R.id.fd_newpassword_txt, "abcde");
		assertEquals("新的密码不能少于6位", clickForToast(found, R.id.fd_sure_btn));
		type(found, R.id.fd_newpassword_txt, "abcdefghijklmnopq");
		assertEquals("新的密码不能多于16位", clickForToast(found, R.id.fd_sure_btn));
		// A code is requested so that one really exists and the wrong one below is refused by the
		// server.
		clickForToast(found, R.id.fd_yanzhengma_btn);
		type(found, R.id.fd_yanzhengma_txt, smsCode(phone).equals("000000") ? "111111" : "000000");
		type(found, R.id.fd_newpassword_txt, "newpass1");
		assertEquals("验证码错误", clickForToast(found, R.id.fd_sure_btn));
		assertNull(next(found));
	}

	// ------------------------------------------------------------------ account conflict

	@Test
	public void sameAccountOnAnotherPhone_signsThisOneOut() throws Exception {
		String phone = registered("123456");
		TestSupport.login(phone, "123456");
		// Logging in starts the app's service. Robolectric does not run it, so the test builds and
		// creates it from the recorded intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = Robolectric.buildService(SixteenHoursService.class, started).create();
		// The service performs the XMPP login, and the conflict can only be detected once that
		// login has succeeded.
		assertTrue(TestSupport.waitFor(XmppConnectionManager.getInstance()::isLoginSuccess));
		// Drains every activity started so far, so the later peek sees only what the conflict
		// opens.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the screens opened so far
		}

		// the other phone logs in: the backend keeps its MachineID, the XMPP server keeps its session
		Map<String, String> data = new HashMap<String, String>();
		data.put("UserName", phone);
		data.put("UserPassword", "123456");
		data.put("MachineID", "another-phone");
		// A backend login with a different MachineID, done as another phone would do it.
		post("UserLogin", data);
		otherPhone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName("service.example").setHost("service.example").setPort(5222)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
		otherPhone.connect();
		// The second XMPP login for the same user is what the app notices as a conflict.
		otherPhone.login(phone, "123456", "16hour");

		assertTrue(TestSupport.waitFor(
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		assertFalse(SixteenHoursApplication.getInstance().isLoginState());
		Intent conflict = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AccountConflictActivity.class.getName(), conflict.getComponent().getClassName());
		// Signing out clears the stored phone to an empty string.
		assertEquals("", LoginAccount.getInstance().getTelePhone());

		Activity notice = Robolectric.buildActivity(AccountConflictActivity.class, conflict).setup().get();
		assertTrue(notice.getWindow().isFloating()); // a dialog over the app
		assertEquals("您的帐号在其它地方登录,若非本人操作,请及时修改密码",
				((TextView) notice.findViewById(R.id.chat_dialog_title)).getText().toString());
		// back cannot close it, only the button
		assertTrue(notice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(notice.isFinishing());
		notice.findViewById(R.id.custom_chat_sure).performClick();
		assertTrue(notice.isFinishing());
		// The notice's button leads back to the main screen.
		assertEquals(MainActivity.class.getName(), next(notice));
	}
}
