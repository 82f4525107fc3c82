/*
 * Exercises the More tab: the home-purchase calculator page in WebActivity, the identity card with
 * its QR code, and the version check with its update. Screens are started through
 * MessagesSettingsJobsTest.start, so each click's intent is checked against the expected class.
 * publish sets the newest version through the admin action and lowers the installed versionCode,
 * so MainActivity's startup check finds an update. Its MinVersion argument decides whether the
 * prompt offers a later reminder or exit.
 */
package com.netease.sixteenhours.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.webkit.WebView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.TestSupport;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.preference.PreferenceUtils;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The "More" tab: calculator, my card and QR code, version check and update. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabJobsTest {

	@BeforeClass
	public static void servers() {
		TestSupport.startServers();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void homePurchaseCalculator() {
		TabUserMoreActivity more = Robolectric.buildActivity(TabUserMoreActivity.class).setup().get();
		more.findViewById(R.id.purchaseCalculator).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		WebActivity web = MessagesSettingsJobsTest.start(WebActivity.class, intent);
		WebView page = web.findViewById(R.id.webView);
		assertEquals("购房计算器", text(web, R.id.textActionBarTitle));
		// The calculator loads a fixed URL in the screen's WebView.
		assertEquals("http://calc.example/app/counter/counter.html", shadowOf(page).getLastLoadedUrl());
		// A progress dialog shows while the page loads. Reporting 100 through the page's
		// WebChromeClient and idling the looper dismisses it.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		shadowOf(web.getMainLooper()).idle();
		assertFalse(progress.isShowing());

		// back with no page history closes the screen
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}

	@Test
	public void myCardShowsTheQrCodeAndSavesIt() {
		TabUserMoreActivity more = Robolectric.buildActivity(TabUserMoreActivity.class).setup().get();
		more.findViewById(R.id.relativeIdentity).performClick();
		// Without a login, the card entry opens LoginActivity instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		TestSupport.login("13800000001", "123456");
		more.findViewById(R.id.relativeIdentity).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		// offline: no code to save
		ConnectivityManager network = (ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected NetworkInfo is kept so the same object can be restored after the offline
		// case.
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		MyIdentityActivity offline = MessagesSettingsJobsTest.start(MyIdentityActivity.class, intent);
		// Started offline, the card screen toasts the network error and loads no code.
		assertEquals(offline.getString(R.string.netError), TestSupport.lastToast());
		offline.findViewById(R.id.imageButton2).performClick();
		// The menu is opened through the more button, and its save item is then handed straight to
		// onMenuItemClick.
		offline.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.savePhone));
		assertEquals("二维码不存在", TestSupport.lastToast());

		shadowOf(network).setActiveNetworkInfo(connected);
		MyIdentityActivity card = MessagesSettingsJobsTest.start(MyIdentityActivity.class, intent);
		assertEquals("张三", text(card, R.id.textName));
		card.findViewById(R.id.imageButton2).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		ImageView code = card.findViewById(R.id.imageIdentity);
		// The QR bitmap loads asynchronously, so the test waits until the image holds a
		// BitmapDrawable.
		assertTrue(TestSupport.waitFor(() -> code.getDrawable() instanceof BitmapDrawable));
		assertEquals(400, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
		card.onMenuItemClick(menu.getMenu().findItem(R.id.savePhone));
		// The code is saved under the public Downloads directory as the phone number plus ".jpg",
		// and the toast ends with that path.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"13800000001.jpg");
		assertEquals("保存成功" + saved.getPath(), TestSupport.lastToast());
		assertTrue(saved.length() > 0);
	}

	/** The stand-in offers version 1 as the newest; this client says it is 0. */
	private static void publish(String minVersion) {
		MessagesSettingsJobsTest.admin("PublishVersion", "NewVersion", "1", "MinVersion", minVersion, "VersionName",
				"1.0", "NewModifyContent", "修复了叫车的问题", "VersionSize", "5");
		SixteenHoursApplication app = SixteenHoursApplication.getInstance();
		// The installed versionCode is changed through the shadow's internal mutable package info,
		// so later PackageManager lookups for this package see it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
	}

	@Test
	public void promptedToUpdateOnStartThenUpdateByHand() {
		publish("0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The update prompt appears asynchronously as an AlertDialog.
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("修复了叫车的问题", shadowOf(prompt).getMessage().toString());
		assertEquals("以后再说", prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(main.getMainLooper()).idle();
		// With MinVersion "0" the neutral button postpones the prompt and writes "2" under
		// "dialog1", whose default is "1".
		assertEquals("2", PreferenceUtils.getOtherPreferences(main, "dialog1", "1"));
		// not asked again for this version
		SixteenHoursApplication.getInstance().setNewVersion(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(TestSupport.waitFor(() -> SixteenHoursApplication.getInstance().isNewVersion()));
		assertEquals(prompt, ShadowDialog.getLatestDialog());

		TabUserMoreActivity more = Robolectric.buildActivity(TabUserMoreActivity.class).setup().get();
		// The update dot on the More tab shows.
		assertEquals(android.view.View.VISIBLE, more.findViewById(R.id.imageRound).getVisibility());
		more.findViewById(R.id.versionUpdate).performClick();
		VersionExplninActivity version = MessagesSettingsJobsTest.start(VersionExplninActivity.class,
				shadowOf(more).getNextStartedActivity());
		// VersionSize "5" is shown as "5MB".
		assertEquals("5MB", text(version, R.id.textFileSize));
		assertEquals("修复了叫车的问题", text(version, R.id.textUPdateContent));
		version.findViewById(R.id.btnUPdate).performClick();
		// The download runs in the background. peekNextStartedActivity waits without consuming the
		// intent, so the install intent can then be taken.
		assertTrue(TestSupport.waitFor(() -> shadowOf(version).peekNextStartedActivity() != null));
		Intent install = shadowOf(version).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data path must name a file that is not empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void aVersionBelowTheMinimumMustUpdateOrExit() {
		publish("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// With MinVersion "1", above the installed 0, the neutral button means exit, and pressing
		// it finishes MainActivity.
		assertEquals("退出", prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
