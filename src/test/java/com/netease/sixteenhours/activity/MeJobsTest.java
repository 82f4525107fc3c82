/*
 * Robolectric tests of the "Me" screens, driven against the servers started once for the class.
 * Each test logs in a seeded user or one created through MeFixture, builds the activity, waits for
 * asynchronous loads through TestSupport.waitFor, then clicks views and checks started activities,
 * toasts, row views or the server's own data. Because the XMPP manager is a singleton, every test
 * ends by destroying its session and clearing the static instance.
 */
package com.netease.sixteenhours.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.TestSupport;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** "Me": the tab's entries, my cars and their rating, my brokers. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

	/**
	 * Runs once before every test in the class, so all tests share the same servers.
	 */
	@BeforeClass
	public static void servers() {
		TestSupport.startServers();
	}

	@After
	public void dropXmpp() {
		// The app keeps its XMPP session in a singleton; the next test's app logs in anew.
		XmppConnectionManager.getInstance().desotryXmpp();
		// Clearing the static instance makes the next getInstance build a new manager instead of
		// reusing the one that was just destroyed.
		ReflectionHelpers.setStaticField(XmppConnectionManager.class, "xmppConnectionManager", null);
	}

	/** The "Me" tab standing in its tab host, as MainActivity holds it. */
	private static PersonalCenterActivity meTab(MainActivity main) {
		PersonalCenterActivity me = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		shadowOf(me).setParent(main);
		return me;
	}

	/**
	 * populateItems lays out the adapter's rows, so getChildAt returns real row views that can be
	 * read or clicked.
	 */
	private static ListView rows(Activity activity, int list) {
		ListView view = activity.findViewById(list);
		shadowOf(view).populateItems();
		return view;
	}

	@Test
	public void meTabShowsEntriesByRoleAndSendsGuestsToLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PersonalCenterActivity me = meTab(main);
		assertEquals("注册/登录", ((TextView) me.findViewById(R.id.personal_center_username)).getText().toString());
		assertEquals(View.GONE, me.findViewById(R.id.my_account_layout).getVisibility());
		me.findViewById(R.id.my_car_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

		TestSupport.login("13800000002", "123456");
		// The tab is built again after login so it reads the new session instead of the guest
		// state.
		me = meTab(main);
		assertEquals("李四", ((TextView) me.findViewById(R.id.personal_center_username)).getText().toString());
		assertEquals(View.VISIBLE, me.findViewById(R.id.my_custom_layout).getVisibility());
		me.findViewById(R.id.my_account_layout).performClick();
		assertEquals(MyAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void customerSeesNoAgentEntries() {
		// 13800000001 is a plain customer: only the car entry shows, and it opens MyCarActivity.
		TestSupport.login("13800000001", "123456");
		PersonalCenterActivity me = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		assertEquals(View.VISIBLE, me.findViewById(R.id.my_car_layout).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.my_custom_layout).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.my_account_layout).getVisibility());
		me.findViewById(R.id.my_car_layout).performClick();
		assertEquals(MyCarActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void brokersMeGridOpensSettingsAndIdentity() {
		TestSupport.login("13700000001", "123456");
		PersonalMenuActicity me = Robolectric.buildActivity(PersonalMenuActicity.class).setup().get();
		assertEquals("陈顾问", ((TextView) me.findViewById(R.id.person_center_name)).getText().toString());
		GridView grid = me.findViewById(R.id.gview);
		// Grid position 1 opens the identity screen and position 0 opens settings.
		shadowOf(grid).performItemClick(1);
		assertEquals(MyIdentityActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		shadowOf(grid).performItemClick(0);
		assertEquals(PersonSettingActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myCarsListsRidesAndRatesADriver() {
		String phone = MeFixture.newCustomer("车友");
		MeFixture.finishedRide(phone);
		TestSupport.login(phone, "123456");
		MyCarActivity cars = Robolectric.buildActivity(MyCarActivity.class).setup().get();
		ListView list = cars.findViewById(R.id.mycar_list);
		// The ride list loads asynchronously, so the test waits until exactly the one finished
		// ride is in the adapter.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
		View row = rows(cars, R.id.mycar_list).getChildAt(0);
		assertEquals("王师傅", ((TextView) row.findViewById(R.id.mycar_name)).getText().toString());
		assertEquals("川A12345", ((TextView) row.findViewById(R.id.mycar_plate)).getText().toString());
		// An unrated ride hides the evaluation mark; rating the ride must make it visible.
		assertEquals(View.GONE, row.findViewById(R.id.mycar_evaluation).getVisibility());

		row.findViewById(R.id.mycar_unevaluation).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(4);
		((EditText) dialog.findViewById(R.id.editText)).setText("很准时");
		dialog.findViewById(R.id.btnDetermine).performClick();
		assertTrue(TestSupport.waitFor(() -> "评价成功,谢谢".equals(TestSupport.lastToast())));
		// The rows are laid out again inside the wait, so the check reads the refreshed row views.
		assertTrue(TestSupport.waitFor(() -> rows(cars, R.id.mycar_list).getChildAt(0)
				.findViewById(R.id.mycar_evaluation).getVisibility() == View.VISIBLE));
	}

	@Test
	public void ratingWithoutStarsSendsNothingAndNoRidesShowTheHint() {
		String phone = MeFixture.newCustomer("新客");
		TestSupport.login(phone, "123456");
		MyCarActivity cars = Robolectric.buildActivity(MyCarActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> cars.findViewById(R.id.mycar_list_empty).getVisibility() == View.VISIBLE));

		MeFixture.finishedRide(phone);
		// The ride is created after the screen has loaded, so the list is reloaded by hand.
		cars.updateList();
		assertTrue(TestSupport.waitFor(() -> ((ListView) cars.findViewById(R.id.mycar_list)).getAdapter().getCount() == 1));
		rows(cars, R.id.mycar_list).getChildAt(0).findViewById(R.id.mycar_unevaluation).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnDetermine).performClick();
		// Running the main looper's pending work first means the two asserts below see any posted
		// result of the click.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertNull(TestSupport.lastToast());
	}

	@Test
	public void myBrokersListsFiltersAndOpensTheChat() {
		String phone = MeFixture.newCustomer("看房人");
		// The broker list shows one contact in its header while its adapter holds two entries; the
		// filter then narrows the header count to zero.
		MeFixture.brokerRelation(phone);
		TestSupport.login(phone, "123456");
		// MainActivity is built first because the chat click is checked through its static
		// radio_button1.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyBrokerActivity brokers = Robolectric.buildActivity(MyBrokerActivity.class).setup().get();
		ListView list = brokers.findViewById(R.id.country_lvcountry);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
		View row = rows(brokers, R.id.country_lvcountry).getChildAt(0);
		assertEquals("陈顾问", ((TextView) row.findViewById(R.id.textClientName)).getText().toString());
		assertEquals("锦江花园", ((TextView) row.findViewById(R.id.textBuildingName)).getText().toString());
		assertEquals("1位联系人", ((TextView) brokers.findViewById(R.id.textClientNum)).getText().toString());

		((EditText) brokers.findViewById(R.id.filter_edit)).setText("无此人");
		assertTrue(TestSupport.waitFor(() -> "0位联系人".equals(((TextView) brokers.findViewById(R.id.textClientNum)).getText().toString())));
		((EditText) brokers.findViewById(R.id.filter_edit)).setText("");

		rows(brokers, R.id.country_lvcountry).getChildAt(0).findViewById(R.id.textOrdersChat).performClick();
		// Opening the chat stores the broker's phone in the default preferences, finishes the list
		// and checks the first radio button of the main screen.
		assertEquals("13700000001", PreferenceManager.getDefaultSharedPreferences(brokers).getString("CurrentObjTelePhone", ""));
		assertTrue(brokers.isFinishing());
		assertTrue(MainActivity.radio_button1.isChecked());
	}

	@Test
	public void rateABroker() {
		String phone = MeFixture.newCustomer("评价人");
		MeFixture.brokerRelation(phone);
		TestSupport.login(phone, "123456");
		MyBrokerActivity brokers = Robolectric.buildActivity(MyBrokerActivity.class).setup().get();
		ListView list = brokers.findViewById(R.id.country_lvcountry);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
		// The state view of the row opens the rating dialog; after five stars it should read
		// "已评价".
		rows(brokers, R.id.country_lvcountry).getChildAt(0).findViewById(R.id.textOrdersState).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(5);
		dialog.findViewById(R.id.btnDetermine).performClick();
		assertTrue(TestSupport.waitFor(() -> "评价成功,谢谢".equals(TestSupport.lastToast())));
		assertTrue(TestSupport.waitFor(() -> "已评价".equals(((TextView) rows(brokers, R.id.country_lvcountry).getChildAt(0)
				.findViewById(R.id.textOrdersState)).getText().toString())));
	}

	@Test
	public void removeABrokerOnlyAfterYes() {
		String phone = MeFixture.newCustomer("解除人");
		MeFixture.brokerRelation(phone);
		TestSupport.login(phone, "123456");
		// The XMPP session is started for the logged-in customer before the broker screen is
		// built.
		XmppConnectionManager.getInstance().reconnectionService(RuntimeEnvironment.getApplication());
		MyBrokerActivity brokers = Robolectric.buildActivity(MyBrokerActivity.class).setup().get();
		ListView list = brokers.findViewById(R.id.country_lvcountry);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));

		longPressFirst(brokers, list);
		// Cancel in the confirm dialog must leave the relation on the server, so the server is
		// queried directly and still returns one broker order.
		ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_cancel).performClick();
		assertEquals(1, MeFixture.send("CustomGetAllBrokers", "GeneralUserPhone", phone).getJSONArray("BrokerOrders").size());

		longPressFirst(brokers, list);
		// Only the confirm button removes the broker: the toast, the header count of zero and the
		// server's empty list all follow.
		ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_sure).performClick();
		assertTrue(TestSupport.waitFor(() -> "删除成功!".equals(TestSupport.lastToast())));
		assertTrue(TestSupport.waitFor(() -> "0位联系人".equals(((TextView) brokers.findViewById(R.id.textClientNum)).getText().toString())));
		assertEquals(0, MeFixture.send("CustomGetAllBrokers", "GeneralUserPhone", phone).getJSONArray("BrokerOrders").size());
	}

	private static void longPressFirst(MyBrokerActivity brokers, ListView list) {
		View row = rows(brokers, R.id.country_lvcountry).getChildAt(0);
		// The long-click listener is called directly with position 0 and the first laid-out row,
		// the same arguments a real long press on that row would pass.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
	}
}
