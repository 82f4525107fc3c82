/*
 * Shows a full-screen splash background, then after two seconds opens either the guidance screen
 * or the main screen and closes itself. If it is not the task root, it finishes at once instead.
 * Every resume also purges old group history rows through DBManage.
 */
package com.netease.sixteenhours.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.dateUtil.DateUtil;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.preference.PreferenceUtils;

public class StartActivity extends Activity {

	private static final int START_MAIN = 1;
	private DBManage dbManage = null;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_MAIN:
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// First launch shows the guide, later launches go straight to the main screen
				if (PreferenceUtils.getLaunchCount(StartActivity.this).equals("0")) {
					intent.setClass(StartActivity.this, GuidanceActivity.class);
				}else {
					intent.setClass(StartActivity.this, MainActivity.class);
				}
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // Created before the task-root check because onResume still runs when this instance
		 // finishes immediately.
		 dbManage = new DBManage(this);

		if (!isTaskRoot()) {
			finish();
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			LinearLayout layout = new LinearLayout(StartActivity.this);
			layout.setBackgroundResource(R.drawable.start_bg);
			super.setContentView(layout);

			// The handler's START_MAIN case does the routing, and the 2000 ms delay is how long
			// the splash stays up.
			handler.sendEmptyMessageDelayed(START_MAIN, 2000);
		}
	}
	
	@Override
	protected void onResume() {
		// Purges group history on each resume, using the date DateUtil.getAgainDate(-3) returns as
		// the cutoff.
		dbManage.delGroupHistoryMsg(DateUtil.getAgainDate(-3));
		super.onResume();
	}
}
