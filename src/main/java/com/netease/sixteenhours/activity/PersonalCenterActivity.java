/*
 * Personal-center tab that shows the user's name and avatar plus rows linking to other screens,
 * choosing which rows are visible and which background to use from login state and user type.
 * findViews is rerun on every onResume and on the "action.register.freedom.broker" broadcast, so
 * changes to the account show up. It also sets isLogin, which onClick reads to either open the
 * screen for the tapped row or send the user to LoginActivity. onRestart clears the application's
 * exit flag for user type 1 and broadcasts an unread-message refresh.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.base.TabBaseActivity;
import com.netease.sixteenhours.view.RoundImageView;

public class PersonalCenterActivity extends TabBaseActivity {

	private TextView personal_center_username;
	/**
	 * 我的头像信息
	 */
	private RoundImageView roundImageView;
	/**
	 * 我的车辆信息
	 */
	private RelativeLayout my_car_layout;
	/**
	 * 我的客户信息
	 */
	private RelativeLayout my_custom_layout;
	/**
	 * 我的帐户信息
	 */
	private RelativeLayout my_account_layout;
	/**
	 * 宇航员提意见layout
	 */
	private RelativeLayout my_opinion_layout;
	/**
	 * 设置
	 */
	private RelativeLayout my_setttings_layout;
	
	/**
	 * 用户是否登录
	 */
	private boolean isLogin;
	
	/**
	 * Frame whose background is picked by user type in findViews.
	 */
	private FrameLayout linearCenterBg;
	
	@Override
	protected void onRestart() {
		//宇航员且有退出标记时,清除标记并通知刷新未读消息
		if((LoginAccount.getInstance().getUserType() == 1)&&SixteenHoursApplication.getInstance().isExitFlag()){
			// The flag is cleared before broadcasting, so the refresh is sent once for each time
			// the flag is set.
			SixteenHoursApplication.getInstance().setExitFlag(false);
			Intent unIntent = new Intent(
					"action.update.unread.message");
			sendBroadcast(unIntent);
		}
		super.onRestart();
	}

	@Override
	public void onClick(View arg0) {
		// When logged out, any tap, including on a row or the username, opens LoginActivity; when
		// logged in, a tap on the username matches no case and does nothing.
		if (isLogin == true) {
			switch (arg0.getId()) {
			/* 我的车辆 */
			case R.id.my_car_layout:
				// My car is started from this activity itself, while the other rows go through the
				// parent.
				Intent intent = new Intent(this, MyCarActivity.class);
				startActivity(intent);
				break;
			/* 我的客户 */
			case R.id.my_custom_layout:	
				
				Intent intent1=new Intent(this, MyCustomerActivity.class);
				// Started through getParent() with request code 134, so the result is delivered to
				// the parent activity's onActivityResult, not to this one.
				getParent().startActivityForResult(intent1,134);
				break;
			/* 我的帐户 */
			case R.id.my_account_layout:
			
				Intent intent2=new Intent(this, MyAccountActivity.class);
				
				getParent().startActivityForResult(intent2,134);
			
				break;
			/* 宇航员提意见和c端一样 */
			case R.id.my_opinion_layout:
				
				Intent intent3=new Intent(this, Setting_ReportActivity.class);
				
				getParent().startActivityForResult(intent3,134);
				break;
			/* 设置 */
			case R.id.my_setttings_layout:

				Intent intent4=new Intent(this, PersonSettingActivity.class);
				
				getParent().startActivityForResult(intent4,134);
				break;
			}
		} else {
			
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUniversalImage(
				R.drawable.default_16img,
				R.drawable.default_16img,
				R.drawable.default_16img);

		setContentView(R.layout.personnal_center_activity);
		// After a broker registration broadcast, broadcastReceiver reruns findViews to refresh the
		// rows.
		addBroadcast("action.register.freedom.broker");

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so views are looked up again and listeners reattached each time.
		findViews();
		super.onResume();
	}

	@Override
	public void broadcastReceiver(String action, Intent intent) {
		if (action.equals("action.register.freedom.broker")) {
			findViews();
		}
		super.broadcastReceiver(action, intent);
	}
	/** 判断用户登录注册后显示的界面类型 */

	public void findViews() {
		linearCenterBg=(FrameLayout)findViewById(R.id.linearCenterBg);
		roundImageView = (RoundImageView) findViewById(R.id.personal_center_img);
		my_car_layout = (RelativeLayout) findViewById(R.id.my_car_layout);
		my_custom_layout = (RelativeLayout) findViewById(R.id.my_custom_layout);
		my_account_layout = (RelativeLayout) findViewById(R.id.my_account_layout);
		my_opinion_layout = (RelativeLayout) findViewById(R.id.my_opinion_layout);
		my_setttings_layout = (RelativeLayout) findViewById(R.id.my_setttings_layout);
		personal_center_username = (TextView) findViewById(R.id.personal_center_username);
		my_car_layout.setOnClickListener(this);
		my_custom_layout.setOnClickListener(this);
		my_account_layout.setOnClickListener(this);
		my_opinion_layout.setOnClickListener(this);
		my_setttings_layout.setOnClickListener(this);
		personal_center_username.setOnClickListener(this);

		// Logged out: underlined register/login text, with car, opinion and settings visible and
		// customer and account hidden.
		if (!SixteenHoursApplication.getInstance().isLoginState()) {
			// 未注册登录
			isLogin = false;

			personal_center_username.setText(Html
					.fromHtml("<u>注册/登录</u>"));
			my_car_layout.setVisibility(View.VISIBLE);
			
			my_opinion_layout.setVisibility(View.VISIBLE);
			my_setttings_layout.setVisibility(View.VISIBLE);
			my_custom_layout.setVisibility(View.GONE);
			my_account_layout.setVisibility(View.GONE);
		} else {
			// The logged-in branch only ever sets rows to VISIBLE, so a row hidden earlier stays
			// hidden unless its type branch shows it; type 1 never touches car or account, and
			// type 2 touches no row.
			isLogin = true;
			// 注册登录
			personal_center_username.setText(loginAccount
					.getRealName());

			if (loginAccount.getUserType() == 1) {
				/* 宇航员 */
				my_opinion_layout.setVisibility(View.VISIBLE);
				my_setttings_layout.setVisibility(View.VISIBLE);
				my_custom_layout.setVisibility(View.VISIBLE);
			} else if (loginAccount.getUserType() == 0) {
				/* 普通用户 */
				my_car_layout.setVisibility(View.VISIBLE);
				/* 宇航员提意见和c端一样 */
				my_opinion_layout.setVisibility(View.VISIBLE);
				/* 设置 */
				my_setttings_layout.setVisibility(View.VISIBLE);

				// For type 0, customer and account are shown only when the general user is a
				// middleman.
				if (loginAccount.getGeneralUser().isMiddleman()) {
					my_custom_layout.setVisibility(View.VISIBLE);
					my_account_layout.setVisibility(View.VISIBLE);
				}

			}

			
			// Type 1 gets bg_setting2, type 0 bg_setting and type 2 bg_setting3; any other type
			// keeps the current background.
			if(loginAccount.getUserType()==1){
				linearCenterBg.setBackgroundResource(R.drawable.bg_setting2);
			}else if(loginAccount.getUserType()==0){
				linearCenterBg.setBackgroundResource(R.drawable.bg_setting);
			}else if(loginAccount.getUserType()==2){
				linearCenterBg.setBackgroundResource(R.drawable.bg_setting3);
			}
			/**
			 * 显示个人头像
			 */
			mImageLoader.displayImage(loginAccount.getHeadUrl(),
					roundImageView, options);
		}

	}
}
