/*
 * Runs a check that reschedules itself on a private HandlerThread. onCreate starts the thread and
 * posts the first check, each check posts the next one after CHECK_INTERVAL, and onDestroy removes
 * the pending check and quits the thread.
 */
package com.netease.sixteenhours.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;

/**
 * 后台服务: keeps the XMPP session up. Every CHECK_INTERVAL, and whenever the network changes,
 * XmppConnectionManager.reconnectionService connects and logs in when the user is logged in and
 * online (and disconnects after a logout). A presence is sent first, which drops a dead
 * connection so the same check connects again. The work runs on a thread of its own, because
 * connecting and logging in are blocking network calls.
 */
public class SixteenHoursService extends Service {

	/**
	 * In milliseconds, as postDelayed expects: one check every 10 seconds, plus the time each
	 * check itself takes.
	 */
	private static final long CHECK_INTERVAL = 10000;

	private HandlerThread thread;
	private Handler handler;

	private Runnable checkRunnable = new Runnable() {
		@Override
		public void run() {
			XmppConnectionManager manager = XmppConnectionManager.getInstance();
			if (manager.isLoginSuccess()) {
				manager.sendAvailable();
			}
			manager.reconnectionService(SixteenHoursService.this);
			// The next check is posted only after the blocking calls return, so checks never
			// overlap and a slow connect delays the next one.
			handler.postDelayed(checkRunnable, CHECK_INTERVAL);
		}
	};

	/**
	 * 网络变化时立即检查连接
	 */
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removing the pending check first keeps a single chain running. Posting without it
			// would start a second repeating loop.
			handler.removeCallbacks(checkRunnable);
			handler.post(checkRunnable);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		thread = new HandlerThread("16hour-xmpp");
		thread.start();
		handler = new Handler(thread.getLooper());
		handler.post(checkRunnable);
		// Registered only after the handler exists, because onReceive posts to it.
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Restarted by the system if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(netReceiver);
		handler.removeCallbacks(checkRunnable);
		// quit discards checks still queued, but a check that is already running is not
		// interrupted.
		thread.quit();
		super.onDestroy();
	}
}
