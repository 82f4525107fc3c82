/*
 * Helpers shared by the job tests, built around waitFor. The app's requests answer on real
 * threads, so the tests alternate between running the Robolectric main looper and short real
 * sleeps. login and settle build on waitFor, and pushedCall builds the intent a calls screen
 * receives.
 */
package com.netease.sixteenhours;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.activity.LoginActivity;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.entity.SerializableMap;
import java.util.HashMap;
import java.util.Map;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the job tests share: the servers, waiting for the app's background replies, logging in. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the backend stand-in and the XMPP server unless they run already. */
	public static void startServers() {
		backend.StandIn.ensureRunning();
	}

	/**
	 * Runs the main looper until the condition holds or about 15 s pass: the app's requests answer
	 * from background threads and post their replies to the main looper.
	 */
	public static boolean waitFor(BooleanSupplier condition) {
		// 750 rounds of 20 ms is about 15 s, plus the time the looper itself takes.
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Checked after each idle, so a reply posted in that round already counts.
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as failed and keeps the flag set for the caller.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Lets the requests in flight answer, so that no reply reaches a screen a test has closed. */
	public static void settle() {
		// Counts only tasks running on AsyncTask's shared pool; work on other threads is not
		// waited for.
		waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest toast, or null. */
	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the login screen, as a user does; the user's data is then kept by LoginAccount. */
	public static Activity login(String phone, String password) {
		// A second login in one test waits for its own reply, not the first one's state.
		SixteenHoursApplication.getInstance().setLoginState(false);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(phone);
		((EditText) login.findViewById(R.id.user_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// On timeout, the latest toast goes into the error to show why the login failed.
		if (!waitFor(() -> SixteenHoursApplication.getInstance().isLoginState())) {
			throw new AssertionError("no login for " + phone + ": " + lastToast());
		}
		return login;
	}

	/** A customer's call as the XMPP listener broadcasts it to a calls screen under the given action. */
	public static Intent pushedCall(String action, String customer, String name) {
		Map<String, String> call = new HashMap<String, String>();
		call.put("CustomPhone", customer);
		call.put("RealName", name);
		// The map is wrapped so it can travel as a Serializable extra under "pushMessageMap".
		SerializableMap map = new SerializableMap();
		map.setMap(call);
		return new Intent(action).putExtra("pushMessageMap", map);
	}
}
