/*
 * Drives the agent screens of the app under Robolectric against servers that are started once for
 * the class. The flows covered are applying to be an agent, seeing a rejection, recommending
 * customers, listing and deleting them, reading a customer's deals, and an approval push that
 * turns a customer into an agent. Each test arranges server state first with MeFixture.send or
 * MeFixture.admin, logs in through TestSupport and builds the screen, so the screen shows data it
 * fetched itself. Replies arrive asynchronously, so the tests poll with TestSupport.waitFor.
 * Chains of screens are followed by taking the next started intent from a shadow and building the
 * target activity with it.
 */
package com.netease.sixteenhours.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.TestSupport;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Agents: applying, recommending customers, my customers and their deals, the approval push. */
@RunWith(RobolectricTestRunner.class)
public class RecommendJobsTest {

	@BeforeClass
	public static void servers() {
		// The servers are shared by every test in the class, so tests that add data use fresh
		// phone numbers to avoid clashing with one another.
		TestSupport.startServers();
	}

	@After
	public void dropXmpp() {
		// The app keeps its XMPP session in a singleton; the next test's app logs in anew.
		XmppConnectionManager.getInstance().desotryXmpp();
		// Destroying the session alone would leave the static field holding the dead manager, so
		// the field is cleared by reflection.
		ReflectionHelpers.setStaticField(XmppConnectionManager.class, "xmppConnectionManager", null);
	}

	private static AgentRecommendCustomerActivity recommendScreen() {
		// setup runs create, start and resume, so the screen's first request to the server is
		// already under way when this returns.
		return Robolectric.buildActivity(AgentRecommendCustomerActivity.class).setup().get();
	}

	private static boolean toastIs(String text) {
		// Returns whatever waitFor returns instead of failing, so callers wrap it in assertTrue.
		return TestSupport.waitFor(() -> text.equals(TestSupport.lastToast()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialogText(int id) {
		// Reads the most recent dialog without waiting, so it only suits checks the screen makes
		// synchronously. If no dialog was shown, the call below throws.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static boolean dialogShows(int id, String text) {
		return TestSupport.waitFor(() -> {
			// The dialog may not exist yet or may lack the view while the reply is pending, hence
			// the null check before the cast.
			View view = ShadowDialog.getLatestDialog().findViewById(id);
			return view != null && text.equals(((TextView) view).getText().toString());
		});
	}

	/** Picks a picture from the gallery for one of the form's upload buttons and waits for the upload. */
	private static void upload(ApplyAgentInfoActivity apply, int button, int done) throws Exception {
		// The upload button opens a popup window, and its gallery entry starts a picker for a
		// result.
		apply.findViewById(button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textGallery).performClick();
		Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
		// A temporary file stands for the picked image; its Uri is handed back as if the gallery
		// had returned it.
		File picture = File.createTempFile("card", ".jpg");
		Files.write(picture.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The done marker becomes visible only after the form has finished uploading the picture.
		assertTrue(TestSupport.waitFor(() -> apply.findViewById(done).getVisibility() == View.VISIBLE));
	}

	@Test
	public void applyToBecomeAnAgentAndWaitForTheReview() throws Exception {
		TestSupport.login(MeFixture.newCustomer("申请人"), "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabUserMoreActivity more = Robolectric.buildActivity(TabUserMoreActivity.class).setup().get();
		// With main as parent, the activity started from the tab is recorded on main's shadow,
		// which is where the next line reads it.
		shadowOf(more).setParent(main);
		more.findViewById(R.id.relativeRecommend).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		AgentRecommendCustomerActivity recommend = Robolectric.buildActivity(AgentRecommendCustomerActivity.class, open).setup().get();
		// A customer who never applied sees the registration background, while the add-customer
		// form stays hidden.
		assertTrue(TestSupport.waitFor(() -> recommend.findViewById(R.id.regist_bg_layout).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, recommend.findViewById(R.id.add_customer_layout).getVisibility());

		recommend.findViewById(R.id.start_regist_btn).performClick();
		Intent form = shadowOf(recommend).getNextStartedActivityForResult().intent;
		// The recommend screen passes flag "0" when it opens the form for a first application.
		assertEquals("0", form.getStringExtra("flag"));
		ApplyAgentInfoActivity apply = Robolectric.buildActivity(ApplyAgentInfoActivity.class, form).setup().get();
		((EditText) apply.findViewById(R.id.apply_agent_name)).setText("申请人");
		((EditText) apply.findViewById(R.id.apply_agent_number)).setText("510100199001011234");
		upload(apply, R.id.zheng_upload_btn, R.id.front_upload_ok);
		upload(apply, R.id.fan_upload_btn, R.id.back_upload_ok);
		upload(apply, R.id.mingpian_upload_btn, R.id.post_card_upload_ok);
		((CheckBox) apply.findViewById(R.id.mCheckBox)).setChecked(true);
		apply.findViewById(R.id.submit_apply_agent_btn).performClick();
		assertTrue(toastIs("资料已提交,请等待审核"));
		// The form finishes with result code 2. Robolectric does not deliver results, so the next
		// line hands the result to the recommend screen, and that screen finishes on it.
		assertEquals(2, shadowOf(apply).getResultCode());
		shadowOf(recommend).receiveResult(form, 2, null);
		assertTrue(recommend.isFinishing());

		// A new screen asks for the status again and now finds the application waiting for review.
		AgentRecommendCustomerActivity again = recommendScreen();
		assertTrue(TestSupport.waitFor(() -> again.findViewById(R.id.wait_check_layout).getVisibility() == View.VISIBLE));
	}

	@Test
	public void rejectedApplicationShowsTheReasonAndTheFormChecksItsFields() {
		String phone = MeFixture.newCustomer("被拒人");
		// Registering and then auditing with status "2" and a remark leaves this account with a
		// rejected application.
		MeFixture.send("RegisterMiddleman", "TelePhone", phone, "RealName", "被拒人", "IDCard", "510100199001011234",
				"FrontPicUrl", "/upload/f.jpg", "BackPicUrl", "/upload/b.jpg", "BusCardPicUrl", "/upload/p.jpg");
		MeFixture.admin("AuditMiddleman", "{\"TelePhone\":\"" + phone + "\",\"AuditStatus\":\"2\",\"AuditRemark\":\"照片不清晰\"}");
		TestSupport.login(phone, "123456");
		AgentRecommendCustomerActivity recommend = recommendScreen();
		assertTrue(TestSupport.waitFor(() -> recommend.findViewById(R.id.check_bg_layout).getVisibility() == View.VISIBLE));
		// The screen shows the audit remark after a fixed prefix.
		assertEquals("原因：照片不清晰", text(recommend, R.id.check_no_pass_textview));
		assertEquals("修改资料", text(recommend, R.id.start_regist_btn));

		recommend.findViewById(R.id.start_regist_btn).performClick();
		Intent form = shadowOf(recommend).getNextStartedActivityForResult().intent;
		ApplyAgentInfoActivity apply = Robolectric.buildActivity(ApplyAgentInfoActivity.class, form).setup().get();
		// On a rejected application, the form is prefilled with the earlier name and shows the
		// reason.
		assertEquals("被拒人", text(apply, R.id.apply_agent_name));
		assertEquals("照片不清晰", text(apply, R.id.reason_text));
		View submit = apply.findViewById(R.id.submit_apply_agent_btn);
		// With the name filled and the checkbox unticked, the agreement message is shown.
		submit.performClick();
		assertEquals("请阅读并同意注册自由经纪人电子协议", TestSupport.lastToast());
		((EditText) apply.findViewById(R.id.apply_agent_name)).setText("");
		// Once the name is emptied, the name message wins over the still-unticked agreement, so
		// the name is checked first. Both checks are synchronous, which is why the toast is read
		// without waiting.
		submit.performClick();
		assertEquals("请输入真实姓名", TestSupport.lastToast());
	}

	@Test
	public void recommendACustomer() {
		// An account that is already an agent sees the add-customer form at once.
		TestSupport.login(MeFixture.newAgent("推荐人", ""), "123456");
		AgentRecommendCustomerActivity recommend = recommendScreen();
		assertEquals(View.VISIBLE, recommend.findViewById(R.id.add_customer_layout).getVisibility());
		// Builds an 11-digit number from "16" and the last nine digits of nanoTime. For example,
		// nanoTime 12345678901234 gives 678901234, so the number is "16678901234".
		String customer = "16" + String.format("%09d", System.nanoTime() % 1000000000L);
		((EditText) recommend.findViewById(R.id.add_custom_name)).setText("周先生");
		((EditText) recommend.findViewById(R.id.add_custom_phone)).setText(customer);
		// Opens a dialog whose list of buildings comes from the server, so the test waits until
		// the list view exists.
		recommend.findViewById(R.id.add_custom_info_layout).performClick();
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.bank_list) != null));
		ListView buildings = ShadowDialog.getLatestDialog().findViewById(R.id.bank_list);
		String first = (String) buildings.getAdapter().getItem(0);
		shadowOf(buildings).performItemClick(0);
		// Clicking a row copies that building's text into the form field.
		assertEquals(first, text(recommend, R.id.add_custom_info));
		recommend.findViewById(R.id.submit_add_custom_btn).performClick();
		assertTrue(dialogShows(R.id.show_dialog_title, "添加成功!"));
		ShadowDialog.getLatestDialog().findViewById(R.id.show_dialog_sure).performClick();
		// Confirming the success dialog clears the form, including the phone.
		assertEquals("", text(recommend, R.id.add_custom_phone));

		((EditText) recommend.findViewById(R.id.add_custom_name)).setText("周先生");
		((EditText) recommend.findViewById(R.id.add_custom_phone)).setText(customer);
		((TextView) recommend.findViewById(R.id.add_custom_info)).setText(first);
		recommend.findViewById(R.id.submit_add_custom_btn).performClick();
		assertTrue(dialogShows(R.id.show_dialog_title, "添加失败!"));
		assertEquals("您已经推荐了此用户", dialogText(R.id.show_dialog_content));
	}

	@Test
	public void recommendingChecksNamePhoneAndBuilding() {
		TestSupport.login("13800000002", "123456");
		AgentRecommendCustomerActivity recommend = recommendScreen();
		View submit = recommend.findViewById(R.id.submit_add_custom_btn);
		submit.performClick();
		// These checks run on the device before any request, so each dialog title is read without
		// waiting. The order is name, then phone, then building.
		assertEquals("请输入客户姓名", dialogText(R.id.chat_dialog_title));
		((EditText) recommend.findViewById(R.id.add_custom_name)).setText("郑女士");
		((EditText) recommend.findViewById(R.id.add_custom_phone)).setText("1360000000");
		submit.performClick();
		// A 10-digit number is rejected and the 11-digit one below passes.
		assertEquals("请输入正确的客户电话", dialogText(R.id.chat_dialog_title));
		((EditText) recommend.findViewById(R.id.add_custom_phone)).setText("13600000000");
		submit.performClick();
		assertEquals("请选择意向楼盘", dialogText(R.id.chat_dialog_title));
	}

	@Test
	public void myCustomersAreListedAndDeletedOnlyAfterYes() {
		String agent = MeFixture.newAgent("客户多", "");
		String first = "16" + String.format("%09d", System.nanoTime() % 1000000000L);
		// The recommendation is created on the server before the screen opens, so the list must
		// show exactly this one entry.
		MeFixture.send("AddRecommend", "ReferrerTelePhone", agent, "UserTelePhone", first, "RealName", "钱先生", "Remarks", "锦江花园");
		TestSupport.login(agent, "123456");
		MyCustomerActivity customers = Robolectric.buildActivity(MyCustomerActivity.class).setup().get();
		ListView list = customers.findViewById(R.id.my_recommend_custom_listview);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
		// populateItems makes the list build its row views, so getChildAt returns a row.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("钱先生", ((TextView) row.findViewById(R.id.rc_show_name)).getText().toString());
		assertEquals(first, ((TextView) row.findViewById(R.id.rc_show_phone)).getText().toString());
		assertEquals("有效", ((TextView) row.findViewById(R.id.rc_show_datetime)).getText().toString());

		// The long-click listener is called directly with the first row. It asks for confirmation
		// with the customer's name in the title.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		assertEquals("是否要删除  钱先生", dialogText(R.id.chat_dialog_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_cancel).performClick();
		// Cancelling must leave the server list at one entry, which a direct request confirms.
		assertEquals(1, MeFixture.send("GetRecommendList", "ReferrerTelePhone", agent).getJSONArray("RecommendList").size());

		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_sure).performClick();
		assertTrue(toastIs("删除成功"));
		// Deleting the only customer switches the screen to its empty layout.
		assertTrue(TestSupport.waitFor(() -> customers.findViewById(R.id.no_custom_layout).getVisibility() == View.VISIBLE));
	}

	@Test
	public void aCustomersDetailShowsDealsAndCommission() {
		String agent = MeFixture.newAgent("有成交", "");
		String buyer = "16" + String.format("%09d", System.nanoTime() % 1000000000L);
		MeFixture.send("AddRecommend", "ReferrerTelePhone", agent, "UserTelePhone", buyer, "RealName", "冯女士", "Remarks", "天府新城");
		// The deal is added through the admin call with commission 1500, and the detail's money
		// row must begin with that amount.
		MeFixture.admin("AddDeal", "{\"ReferrerTelePhone\":\"" + agent + "\",\"UserTelePhone\":\"" + buyer
				+ "\",\"BuildingID\":\"2\",\"Commission\":\"1500\"}");
		TestSupport.login(agent, "123456");
		MyCustomerActivity customers = Robolectric.buildActivity(MyCustomerActivity.class).setup().get();
		ListView list = customers.findViewById(R.id.my_recommend_custom_listview);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		// Clicking a row starts the detail screen; its intent carries the customer that the detail
		// fields show.
		Intent open = shadowOf(customers).getNextStartedActivity();
		MyCustomerDetailActivity detail = Robolectric.buildActivity(MyCustomerDetailActivity.class, open).setup().get();
		assertEquals("冯女士", text(detail, R.id.detail_name));
		assertEquals("天府新城", text(detail, R.id.detail_purpose));
		ListView deals = detail.findViewById(R.id.money_from_custom_listview);
		// The adapter stays null until the deals reply arrives, so the wait checks for null first.
		assertTrue(TestSupport.waitFor(() -> deals.getAdapter() != null && deals.getAdapter().getCount() == 1));
		shadowOf(deals).populateItems();
		assertEquals("天府新城", ((TextView) deals.getChildAt(0).findViewById(R.id.get_money_detail_housename)).getText().toString());
		assertTrue(((TextView) deals.getChildAt(0).findViewById(R.id.get_money_detail_money)).getText().toString().startsWith("获得佣金¥1500"));
	}

	@Test
	public void approvalPushMakesTheCustomerAnAgent() {
		String phone = MeFixture.newCustomer("待批人");
		// The application is registered but never audited, so the account stays a customer with a
		// pending application.
		MeFixture.send("RegisterMiddleman", "TelePhone", phone, "RealName", "待批人", "IDCard", "510100199001011234");
		TestSupport.login(phone, "123456");
		// Connects the XMPP session for the logged-in account directly, so the server's push can
		// reach the app.
		XmppConnectionManager.getInstance().reconnectionService(RuntimeEnvironment.getApplication());
		assertTrue(XmppConnectionManager.getInstance().isLoginSuccess());
		PersonalCenterActivity me = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		assertEquals(View.GONE, me.findViewById(R.id.my_account_layout).getVisibility());

		// Audit status "1" approves the application. The screen is not rebuilt, so its layouts can
		// only change because of the pushed message.
		MeFixture.admin("AuditMiddleman", "{\"TelePhone\":\"" + phone + "\",\"AuditStatus\":\"1\"}");
		assertTrue(TestSupport.waitFor(() -> me.findViewById(R.id.my_account_layout).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, me.findViewById(R.id.my_custom_layout).getVisibility());
	}
}
