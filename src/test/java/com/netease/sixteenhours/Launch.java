/*
 * Drives the app under Robolectric the way the system would. launch creates a service the
 * application asked for, then runs start twice. start builds the launcher activity, then up to
 * five times lets three simulated seconds pass, follows the next started activity, waits for
 * replies and prints the screen. For a tab host it also builds and prints the chosen tab's screen.
 * dialogsShown is shared across prints, so each dialog is printed at most once.
 */
package com.netease.sixteenhours;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.sixteenhours.activity.StartActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start: the host's part and no more. It launches the manifest's launcher activity as the
 * system does, starts what the app asks the system to start (its service, its next screens), lets
 * time pass, and prints what each screen shows. It launches the app twice: a fresh start, then a
 * later start. Not a test (no *Test name); run by
 * mvn -q -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 * with the backend stand-in and the XMPP server running.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	private static int dialogsShown;

	@Test
	public void launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Only the first started service is taken; null when the application started none.
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			// the application asked for its background service in onCreate: the host creates it
			Robolectric.buildService(classOf(service, Service.class), service).create();
		}
		System.out.println("\n######## first start");
		start();
		System.out.println("\n######## later start");
		start();
	}

	/** One launch from the launcher icon: the splash, then each screen the app opens. */
	private static void start() {
		// The same action, category and component a launcher sends, so code that reads the start
		// intent sees a normal launch.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
		Activity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
		print(activity);
		// At most five hops; the loop stops when a screen opens nothing within its three seconds.
		for (int i = 0; i < 5 && activity != null; i++) {
			// idleFor advances the looper's clock, so delayed posts such as a splash timer run
			// without waiting in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Taking the intent consumes it, so each started activity is followed once.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			activity = Robolectric.buildActivity(classOf(next, Activity.class), next).setup().get();
			settle();
			print(activity);
			if (activity instanceof TabActivity) {
				// the host shows the chosen tab's screen inside the main screen
				Activity tab = tabScreen((TabActivity) activity);
				settle();
				System.out.println("-- in its chosen tab:");
				print(tab);
			}
		}
	}

	private static <T> Class<? extends T> classOf(Intent intent, Class<T> kind) {
		try {
			// The intent must name a component; asSubclass throws ClassCastException when the
			// class is not of kind, and a missing class becomes IllegalStateException.
			return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The screen of the current tab, created as the host creates it (Robolectric does not). */
	static Activity tabScreen(TabActivity main) {
		// The shadows keep each tab spec's content intent, which the real TabHost does not expose.
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getCurrentTabSpec());
		Intent intent = spec.getContentAsIntent();
		return Robolectric.buildActivity(classOf(intent, Activity.class), intent).setup().get();
	}

	/** Lets the app's background replies reach the screen. */
	private static void settle() {
		// Fifteen rounds of idle plus 100 ms of real sleep, about 1.5 s, so replies from real
		// background threads are posted and then run.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName()
				+ (activity.isFinishing() ? " (closing)" : ""));
		StringBuilder out = new StringBuilder();
		dump(activity.getWindow().getDecorView(), out);
		// An empty buffer means no visible view produced a line.
		System.out.print(out.length() == 0 ? "   (a picture, no text)\n" : out);
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Dialogs closed by now are skipped for good, because the counter passes them too.
		for (; dialogsShown < dialogs.size(); dialogsShown++) {
			Dialog dialog = dialogs.get(dialogsShown);
			if (dialog.isShowing()) {
				StringBuilder over = new StringBuilder();
				dump(dialog.getWindow().getDecorView(), over);
				System.out.print("-- over it, a dialog:\n" + (over.length() == 0 ? "   (a picture, no text)\n" : over));
			}
		}
	}

	/** The visible texts, fields and buttons, in screen order. */
	private static void dump(View view, StringBuilder out) {
		// An invisible or gone view is skipped with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The order of the checks matters: EditText and Button are TextViews, and CompoundButton
		// is a Button, so the narrower cases come first; a matched view's children are not
		// visited.
		if (view instanceof EditText) {
			EditText e = (EditText) view;
			// An empty field shows its hint in parentheses.
			out.append("   [field] ").append(e.getText().length() > 0 ? e.getText() : "(" + e.getHint() + ")")
					.append('\n');
		} else if (view instanceof CompoundButton) {
			CompoundButton b = (CompoundButton) view;
			out.append("   [tab").append(b.isChecked() ? ", chosen" : "").append("] ").append(b.getText())
					.append('\n');
		} else if (view instanceof Button) {
			out.append("   [button] ").append(((Button) view).getText()).append('\n');
		} else if (view instanceof ViewPager) {
			ViewPager pager = (ViewPager) view;
			// Page numbers are 1-based: current item 0 of 3 prints "page 1 of 3".
			out.append("   [pictures to swipe] page ").append(pager.getCurrentItem() + 1).append(" of ")
					.append(pager.getAdapter().getCount()).append('\n');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("   ").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), out);
			}
		}
	}
}
