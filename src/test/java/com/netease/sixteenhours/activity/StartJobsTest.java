/*
 * Drives the app's start-up flow under Robolectric: the splash leading to the guide or the main
 * screen, a second launch while the app runs, the background service connecting to XMPP and
 * joining group rooms, the disconnect after logout, the main tabs of each user type, and the
 * launch advertisement dialog. The servers start once for the whole class. The process-wide
 * LoginAccount is reset before each test, and the service and the XMPP manager are torn down after
 * it. startServiceAsTheHostDoes needs a service start already queued on the application, so tests
 * log in (and may build MainActivity) before calling it.
 */
package com.netease.sixteenhours.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.TestSupport;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.service.SixteenHoursService;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;

import java.time.Duration;

import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/** Open the app, stay connected, move between the main tabs, the launch advertisement. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/**
	 * Set only by startServiceAsTheHostDoes, so it stays null in tests that never start the
	 * service; stopService checks for that.
	 */
	private ServiceController<SixteenHoursService> service;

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
	public void stopService() {
		// Only onCreate ran on the service, so destroy is all that is needed to undo it.
		if (service != null) {
			service.destroy();
		}
		// Always runs, so a connection made in one test can't carry over into the next through the
		// singleton.
		XmppConnectionManager.getInstance().desotryXmpp();
	}

	/**
	 * Moves the main looper's clock two seconds ahead so delayed posts run, then takes the next
	 * activity the splash started, or null if it started none; each intent is taken once.
	 */
	private static Intent afterSplash(Activity splash) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Throws on a null intent, which is why the repeat-launch test checks afterSplash with
	 * assertNull instead of calling this.
	 */
	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void openTheApp_firstStartShowsTheGuide_laterStartTheMainScreen() {
		// Each Robolectric test begins with fresh application storage, so this launch counts as
		// the first one and goes to the guide.
		Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = afterSplash(splash);
		assertEquals(GuidanceActivity.class.getName(), screen(next));
		assertTrue(splash.isFinishing());

		Activity guide = Robolectric.buildActivity(GuidanceActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumping to index 4 without animation lands on the last of the five pages; the idle lets
		// the pager build that page before its button is looked up.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Looked up through the pager, not the activity, because the button belongs to a page
		// view.
		TextView enter = (TextView) pager.findViewById(R.id.button1);
		assertEquals("立即体验", enter.getText().toString());
		enter.performClick();
		assertEquals(MainActivity.class.getName(), screen(shadowOf(guide).getNextStartedActivity()));

		// Same test, so whatever the guide stored on entering still holds: the splash now skips
		// the guide.
		Activity later = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), screen(afterSplash(later)));
	}

	@Test
	public void startingAgainWhileRunning_onlyClosesTheSplash() {
		ActivityController<StartActivity> again = Robolectric.buildActivity(StartActivity.class);
		// Must be set before setup, so StartActivity already sees during creation that it isn't
		// the root of its task, as when the app is running.
		shadowOf(again.get()).setIsTaskRoot(false);
		again.setup();
		assertTrue(again.get().isFinishing());
		// Even after the two-second wait no activity was started: the splash only finished itself.
		assertNull(afterSplash(again.get()));
	}

	private void startServiceAsTheHostDoes() throws InterruptedException {
		// the groups asked for at login come back first, as on a device where the service starts later
		Thread.sleep(1000);
		// Null if no service start was recorded, which would fail on the next line.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SixteenHoursService.class.getName(), started.getComponent().getClassName());
		// create() runs only onCreate, not onStartCommand; the controller is kept so stopService
		// can destroy it.
		service = Robolectric.buildService(SixteenHoursService.class, started).create();
	}

	@Test
	public void loggedInUser_isConnected_joinsTheGroupRooms_andGetsPushes() throws Exception {
		TestSupport.login("13800000021", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		startServiceAsTheHostDoes();
		XmppConnectionManager xmpp = XmppConnectionManager.getInstance();
		// waitFor has to return true, so both the login and the room join must happen within its
		// wait.
		assertTrue(TestSupport.waitFor(() -> xmpp.isLoginSuccess() && MultiUserChatManager
				.getInstanceFor(xmpp.getConnection()).getJoinedRooms()
				.contains("tianfuxincheng@conference.service.example")));
		// The first group line of the account comes from the group request made at login.
		assertEquals("天府新城看房群", LoginAccount.getInstance().getmLines().get(0).getGroupLineName());

		// a server notice for this user: the badge of the "more" tab shows
		View badge = main.findViewById(R.id.textUnreadMessage4);
		assertEquals(View.GONE, badge.getVisibility());
		// Addressed to this user's phone; the badge can only change once the notice reaches the
		// service's connection and the main screen.
		HttpClientUtils.sendPost("http://service.example:9527/StandIn/AddPushMessage",
				"{\"Title\":\"看房团通知\",\"Content\":\"周六看房\",\"TelePhone\":\"13800000021\"}");
		assertTrue(TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE));
	}

	@Test
	public void afterLogout_theServiceDisconnects() throws Exception {
		TestSupport.login("13800000021", "123456");
		startServiceAsTheHostDoes();
		XmppConnectionManager xmpp = XmppConnectionManager.getInstance();
		assertTrue(TestSupport.waitFor(xmpp::isLoginSuccess));
		// Only the local account is cleared; no logout request is sent, so the disconnect has to
		// come from the service checking the account again.
		LoginAccount.getInstance().clearLoginInfo();
		// a network change makes the service check at once
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(TestSupport.waitFor(() -> xmpp.getConnection() == null));
	}

	private static String tabScreen(MainActivity main) {
		// Robolectric's tab shadows expose the intent a tab was given as its content; a tab with
		// view content would give a null intent and fail in screen.
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getCurrentTabSpec());
		return screen(spec.getContentAsIntent());
	}

	/**
	 * Joins the four radio-button labels with single spaces and trims the last one, giving a
	 * string such as "A B C D" for chatTabOf to compare.
	 */
	private static String tabTexts(MainActivity main) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3 }) {
			s.append(((TextView) main.findViewById(id)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	/** Logs in as the user, opens the main screen, taps the chat tab: returns what it shows. */
	private static String chatTabOf(String phone, String tabs) {
		// chatTabOf runs several times in one test, once per user, so the previous login has to be
		// dropped first.
		LoginAccount.getInstance().clearLoginInfo();
		TestSupport.login(phone, "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(tabs, tabTexts(main));
		// Before the tap the main screen is on the tab tagged "1".
		assertEquals("1", main.getTabHost().getCurrentTabTag());
		((RadioButton) main.findViewById(R.id.radio_button1)).performClick();
		assertEquals(2, SixteenHoursApplication.getInstance().getPageTag());
		assertTrue(SixteenHoursApplication.getInstance().isTopChat());
		// Read after the tap, so this is the activity of the chat tab.
		return tabScreen(main);
	}

	@Test
	public void mainTabs_ofEachUserType_tab2IsTheirChat() {
		// No login here: @Before left a guest, whose first tab is the map screen.
		MainActivity guestMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MapMassCallActivity.class.getName(), tabScreen(guestMain));
		((RadioButton) guestMain.findViewById(R.id.radio_button3)).performClick();
		assertEquals(TabUserMoreActivity.class.getName(), tabScreen(guestMain));

		// Each user type has its own tab labels and its own chat activity; the third set has no
		// "more" tab at the end.
		assertEquals(CustomerChatActivity.class.getName(), chatTabOf("13800000001", "首页 消息 我的 更多"));
		assertEquals(DriverChatActivity.class.getName(), chatTabOf("13900000001", "接单 消息 我的 更多"));
		assertEquals(AgentChatActivity.class.getName(), chatTabOf("13700000001", "接单 消息 客户 我的"));
	}

	private static Dialog adDialog() {
		// Scans every dialog recorded as shown in this test and picks the one holding the
		// countdown view; null if none, and the callers' isShowing call would then throw.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.textShowTime) != null) {
				return d;
			}
		}
		return null;
	}

	/** The first launch fetches the advertisement; the next launch shows it. */
	private static Dialog nextLaunchAd() {
		// The first main screen fetches the advertisement; polling the database waits until it is
		// stored.
		Robolectric.buildActivity(MainActivity.class).setup();
		DBManage db = new DBManage(RuntimeEnvironment.getApplication());
		assertTrue(TestSupport.waitFor(() -> db.queryCurrentAd().size() > 0));
		// a new process: the advertisement shows once per run of the app
		SixteenHoursApplication.getInstance().setShowHomeAd(false);
		// This second main screen finds the stored advertisement and shows its dialog.
		Robolectric.buildActivity(MainActivity.class).setup();
		return adDialog();
	}

	@Test
	public void launchAdvertisement_countsDownAndClosesItself() {
		Dialog ad = nextLaunchAd();
		assertTrue(ad.isShowing());
		// Runs the first countdown update the dialog posted.
		shadowOf(Looper.getMainLooper()).idle();
		// ShowTime 3 s of the activity, plus one
		assertEquals("4", ((TextView) ad.findViewById(R.id.textShowTime)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// One step per second: 4, then 3 after one second, then 2 after two.
		assertEquals("2", ((TextView) ad.findViewById(R.id.textShowTime)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three more seconds take the count past its end, and the dialog dismisses itself.
		assertFalse(ad.isShowing());
	}

	@Test
	public void launchAdvertisement_backKeyKeepsIt_tapClosesIt() {
		Dialog ad = nextLaunchAd();
		// The back key leaves the dialog showing, so it doesn't cancel on back.
		ad.onBackPressed();
		assertTrue(ad.isShowing());
		// Tapping the picture view is what closes it.
		ad.findViewById(R.id.imageAdPrice).performClick();
		assertFalse(ad.isShowing());
	}
}
