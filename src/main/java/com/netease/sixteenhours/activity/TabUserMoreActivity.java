/*
 * Builds the user's settings tab, with rows for identity, recommending customers, server messages,
 * a purchase calculator and version updates, some of them gated behind login. A badge for unread
 * server messages is refreshed through handler message 1, which reads the servermessage
 * preference. Resume, the action.unread.server.message broadcast and a 421 result from the
 * recommend screen all send that message. The recommend screen is started on the parent activity,
 * so its result arrives through onTabActivityResult from MainActivity.OnTabActivityResultListener.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.base.TabBaseActivity;
import com.netease.sixteenhours.preference.PreferenceUtils;

public class TabUserMoreActivity extends TabBaseActivity implements MainActivity.OnTabActivityResultListener{

	private RelativeLayout relativeIdentity = null, relativeRecommend = null,
			relativeMessage = null, purchaseCalculator = null, versionUpdate = null;
	private ImageView imageRound = null;
	private TextView unread_servermessage = null;
	
	@Override
	protected void onRestart() {
		// For user type 1 only, a set exit flag is cleared and an action.update.unread.message
		// broadcast is sent, so each set flag triggers one broadcast.
		if(LoginAccount.getInstance().getUserType() == 1){
			if(SixteenHoursApplication.getInstance().isExitFlag()){
				SixteenHoursApplication.getInstance().setExitFlag(false);
				Intent unIntent = new Intent("action.update.unread.message");
				sendBroadcast(unIntent);
			}
		}
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tab_user_more_activity);
		super.initDBManage();
		super.addBroadcast("action.unread.server.message");
		findViews();
	}

	@Override
	public void broadcastReceiver(String action, Intent intent) {
		super.broadcastReceiver(action, intent);
		if(action.equals("action.unread.server.message")){
			handler.sendEmptyMessage(1);
		}
	}

	private void findViews() {
		getTitleViews();
		imageRound = (ImageView) findViewById(R.id.imageRound);
		relativeIdentity = (RelativeLayout) findViewById(R.id.relativeIdentity);
		relativeRecommend = (RelativeLayout) findViewById(R.id.relativeRecommend);
		relativeMessage = (RelativeLayout) findViewById(R.id.relativeMessage);
		purchaseCalculator = (RelativeLayout) findViewById(R.id.purchaseCalculator);
		versionUpdate = (RelativeLayout) findViewById(R.id.versionUpdate);
		unread_servermessage = (TextView) findViewById(R.id.unread_servermessage);
		
		relativeIdentity.setOnClickListener(this);
		relativeRecommend.setOnClickListener(this);
		relativeMessage.setOnClickListener(this);
		purchaseCalculator.setOnClickListener(this);
		versionUpdate.setOnClickListener(this);
		
		imageButton1.setVisibility(View.GONE);
		imageButton2.setVisibility(View.GONE);
		
		// The recommend row is shown only to user types 0 and 1.
		if (LoginAccount.getInstance().getUserType() == 0
				|| LoginAccount.getInstance().getUserType() == 1)
			relativeRecommend.setVisibility(View.VISIBLE);
		else
			relativeRecommend.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.relativeIdentity:
			// Without login the tap opens LoginActivity and break skips the target screen, and the
			// same check guards the next two rows.
			if (!SixteenHoursApplication.getInstance().isLoginState()) {
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}
			intent.setClass(this, MyIdentityActivity.class);
			startActivity(intent);
			break;
		case R.id.relativeRecommend:
			if (!SixteenHoursApplication.getInstance().isLoginState()) {
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}
			intent.setClass(this, AgentRecommendCustomerActivity.class);
			// Request code 124 is the code onTabActivityResult checks for.
			getParent().startActivityForResult(intent, 124);
			break;
		case R.id.relativeMessage:
			if (!SixteenHoursApplication.getInstance().isLoginState()) {
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}
			intent.setClass(this, MessageFromServerActivity.class);
			startActivity(intent);
			break;

		case R.id.purchaseCalculator:
			// Opens the calculator page in WebActivity, which reads the titleName and url extras,
			// and no login is needed.
			intent.setClass(this, WebActivity.class).putExtra("titleName", "购房计算器");
			intent.putExtra("url", "http://calc.example/app/counter/counter.html");
			startActivity(intent);
			break;
		case R.id.versionUpdate:
			intent.setClass(this, VersionExplninActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume refreshes the badge, stores servermessageShow as false and stores
		// knowVersion as 1.
		handler.sendEmptyMessage(1);
		PreferenceUtils.setPrefBoolean(this, "servermessageShow", false);
		PreferenceUtils.setPrefInt(this, "knowVersion", 1);

		// imageRound marks a pending update and follows the application's new-version flag.
		if (SixteenHoursApplication.getInstance().isNewVersion())
			imageRound.setVisibility(View.VISIBLE);
		else
			imageRound.setVisibility(View.GONE);
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				int count = PreferenceUtils.getPrefInt(TabUserMoreActivity.this, "servermessage", 0);
				// Any non-zero stored count shows the badge, and other message codes are ignored.
				if(count != 0){
					unread_servermessage.setVisibility(View.VISIBLE);
				}else{
					unread_servermessage.setVisibility(View.GONE);
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 124:
			// Only result code 421 from request 124 refreshes the badge.
			if(resultCode == 421){
				handler.sendEmptyMessage(1);
			}
			break;
		default:
			break;
		}
	}
	
}
