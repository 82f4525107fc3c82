/*
 * Signs a user in. onClick checks the typed account and password, then posts a UserLogin request
 * that includes the device id, and the reply comes back to the handler as message 100. On success,
 * the map parsed from data.UserInfo plus data.Token is stored through loginAccount and message 2
 * is sent. Message 2 starts the group line on the XMPP connection manager, clears other
 * preferences and opens MainActivity with CLEAR_TOP before finishing. onResume sends message 2
 * directly when the application already reports a logged-in state, so a signed-in user skips the
 * form.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.notify.NotifyManage;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.utils.Utils;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;

import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText username, userpassword;
	private TextView login_new_users, text_found_mypassword;
	private Button btn_login;
	private AsyncHttpReq asyncHttpReq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		getTitleViews();
		imageButton2.setVisibility(View.GONE);
		imageTitleIcon.setText("登录");
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		username = (EditText) findViewById(R.id.login_username);
		userpassword = (EditText) findViewById(R.id.user_password);
		login_new_users = (TextView) findViewById(R.id.login_new_users);
		login_new_users.setOnClickListener(this);
		text_found_mypassword = (TextView) findViewById(R.id.txt_found_mypassword);
		text_found_mypassword.setOnClickListener(this);
		// Clears every pending notification each time the login screen is created.
		NotifyManage.getInstance(this).cancelAllNotify();
	}

	@Override
	public void onClick(View v) {
		String username_txt;
		String userpassword_txt;
		switch (v.getId()) {
		case R.id.imageButton1:
			Utils.keyboardHide(this);
			finish();
			break;
		case R.id.txt_found_mypassword:
			Intent intent_found_pass = new Intent(LoginActivity.this,
					FoundmyPasswordActivity.class);
			startActivity(intent_found_pass);
			break;
		case R.id.login_new_users:
			Intent intent_new_users = new Intent(LoginActivity.this,
					RegistOneActivity.class);
			startActivity(intent_new_users);
			break;
		case R.id.btn_login:
			if (NetworkUtil.isNetworkConnected(LoginActivity.this)) {
				username_txt = username.getText().toString().trim();
				userpassword_txt = userpassword.getText().toString().trim();
				// Both fields are trimmed first, so input made only of spaces counts as empty.
				if (username_txt.equals("")) {
					ToastUtils.showToast("请输入账号");
					return;
				}
				if (userpassword_txt.equals("")) {
					ToastUtils.showToast("请输入密码!");
					return;
				}

				// The accepted password length is 6 to 16 characters inclusive: 5 is rejected
				// here, 16 passes and 17 is rejected by the next check.
				if (userpassword_txt.length() < 6) {
					ToastUtils.showToast("您的密码不能小于6位");
					return;
				}
				if (userpassword_txt.length() > 16) {
					ToastUtils.showToast("您的密码不能大于16位");
					return;
				}

				// The dialog is not cancelable and is dismissed only when message 100 arrives.
				LoadingDialog.createLoadingDialog(LoginActivity.this, "登录中...",
						false);
				// map is shared with the base activity; these three keys form the body of the
				// UserLogin request.
				map.put("UserName", username_txt);
				map.put("UserPassword", userpassword_txt);
				map.put("MachineID", Utils.getDeviceId(LoginActivity.this));
				String reqRes = JsonJoint.httpReqDataJoint("UserLogin", map);
				asyncHttpReq = new AsyncHttpReq(handler, reqRes);
				asyncHttpReq.execute("");
			} else {
				ToastUtils.showToast(getString(R.string.netError));
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// A session that is already active skips the form and goes straight to the same path that
		// a successful login takes.
		if (SixteenHoursApplication.getInstance().isLoginState()) {
			handler.sendEmptyMessage(2);
		}
		super.onResume();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					if (bundle.getString("req_state").equals("success")) {
						int tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						// The reply must pass isSuccess and carry tagId 100; otherwise nothing
						// more happens after the dialog closes.
						if (isSuccess(res) && tag == 100) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(res);
								String userInfo = jsonObject.optJSONObject(
										"data").optString("UserInfo");
								String token = jsonObject.optJSONObject("data")
										.optString("Token");
								// fastjson turns the UserInfo string into a map. A null or empty
								// result breaks out of the switch without any toast or navigation.
								Map<String, String> userInfoMap = (Map<String, String>) JSON
										.parse(userInfo);
								if (userInfoMap == null
										|| userInfoMap.size() <= 0) {
									break;
								}
								// The token is kept in the same map, so the stored login info
								// carries it together with the user fields.
								userInfoMap.put("Token", token);
								loginAccount.setLoginInfo(userInfoMap);
								handler.sendEmptyMessage(2);
							} catch (Exception e) {
								ToastUtils.showToast("登录失败!");
							}
						}
					} else {
						// Any req_state other than "success" is reported as a network error.
						ToastUtils.showToast(getString(R.string.netError));
					}
				}
				break;
			case 2:
				XmppConnectionManager.getInstance().getGroupLine();
				PreferenceUtils.clearOtherPreferences(LoginActivity.this);
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				// CLEAR_TOP together with finish() keeps the login screen from staying on the back
				// stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
