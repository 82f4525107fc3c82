/*
 * Recovers a password in two server calls: one requests an SMS code for the entered phone number,
 * and the other submits the phone, code, new password and user type as FindPassword. Both requests
 * reuse the inherited map and post their responses to handler, which starts a 60-second countdown
 * on the code button when a code is sent and opens the login screen when recovery succeeds. A
 * second handler, resetResultHandler, reads a Result field from the response body and reports
 * success only when it equals 1.
 */
package com.netease.sixteenhours.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 找回密码界面
 * 
 */
public class FoundmyPasswordActivity extends BaseActivity {

	private Button fd_sure, fd_yanzhengma;
	private String editPhoneNumber;
	private EditText fd_number_txt, fa_yanzhengma_text, fd_newpassword_text;
	private String editYanCode, editNewPassword;
	private AsyncHttpReq asyncHttpReq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.found_mypassword_activity);
		// Created before any click so the handler can start it once a code is sent; it runs for 60
		// seconds and ticks every second.
		time = new TimeCount(60 * 1000, 1000);
		getTitleViews();
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton1:
			finish();
			break;
		case R.id.fd_yanzhengma_btn:
			editPhoneNumber = fd_number_txt.getText().toString();
			// Only emptiness is checked before a code is requested.
			if (!editPhoneNumber.equals("")) {
				if (NetworkUtil.isNetworkConnected(this)) {
					LoadingDialog.createLoadingDialog(this, "请求中", false);
					// map is the inherited field reused by both requests; put overwrites the
					// TelePhone entry each time.
					map.put("TelePhone", editPhoneNumber);
					String reqJson = JsonJoint.httpReqDataJoint(
							"GetRegisterCode", map);
					asyncHttpReq = new AsyncHttpReq(handler, reqJson);
					asyncHttpReq.execute(new String[] { "" });
				} else {
					ToastUtils.showToast(getString(R.string.netError));
				}
			} else {
				ToastUtils.showToast("请输入手机号");
			}
			break;
		case R.id.fd_sure_btn:
			editPhoneNumber = fd_number_txt.getText().toString();
			editYanCode = fa_yanzhengma_text.getText().toString();
			editNewPassword = fd_newpassword_text.getText().toString();
			// The else-if chain shows only the first failing check, and the request is sent only
			// when every check passes and the network is connected. For example, a 5-character
			// password stops at the minimum-length check, while any length from 6 to 16 inclusive
			// passes.
			if (editPhoneNumber.equals("")) {
				ToastUtils.showToast("请输入手机号!");
			} else if (editYanCode.equals("")) {
				ToastUtils.showToast("请输入验证码!");
			} else if (editNewPassword.equals("")) {
				ToastUtils.showToast("请输入新的密码!");
			} else if (editNewPassword.length() < 6) {
				ToastUtils.showToast("新的密码不能少于6位");
			} else if (editNewPassword.length() > 16) {
				ToastUtils.showToast("新的密码不能多于16位");
			} else if (NetworkUtil.isNetworkConnected(this)) {
				LoadingDialog.createLoadingDialog(this, "校验验证码中...", false);
				map.put("TelePhone", editPhoneNumber);
				map.put("SMSCode", editYanCode);
				map.put("NewPassword", editNewPassword);
				// UserType is sent as 1 only when the logged-in account's type is 1; any other
				// type sends 0.
				if (loginAccount.getUserType() == 1) {
					map.put("UserType", Integer.toString(1));
				} else {
					map.put("UserType", Integer.toString(0));
				}
				String reqJson = JsonJoint.httpReqDataJoint("FindPassword", map);
				asyncHttpReq = new AsyncHttpReq(handler, reqJson);
				asyncHttpReq.setTagId(107);
				asyncHttpReq.execute(new String[] { "" });
			}
			break;
		default:
			break;
		}
	}

	private void init() {
		imageTitleIcon.setText("找回密码");
		imageButton2.setVisibility(View.GONE);
		fd_sure = (Button) findViewById(R.id.fd_sure_btn);
		fd_sure.setOnClickListener(this);
		fd_yanzhengma = (Button) findViewById(R.id.fd_yanzhengma_btn);
		fd_yanzhengma.setOnClickListener(this);
		fd_number_txt = (EditText) findViewById(R.id.fd_phonenumber_txt);
		fa_yanzhengma_text = (EditText) findViewById(R.id.fd_yanzhengma_txt);
		fd_newpassword_text = (EditText) findViewById(R.id.fd_newpassword_txt);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					if (bundle.getString("req_state").equals("success")) {
						int tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						if (isSuccess(res)) {
							// Tag 100 starts the countdown, and tag 107, set on the FindPassword
							// request, opens the login screen. A failed result or req_state only
							// closes the loading dialog.
							if (tag == 100) {
								ToastUtils.showToast("获取验证码成功,请注意查收短信");
								time.start();
							}
							if (tag == 107) {
								ToastUtils.showToast("恭喜你,成功找回密码!");
								Intent intents = new Intent(
										FoundmyPasswordActivity.this,
										LoginActivity.class);
								startActivity(intents);
							}
						}
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 计时器
	 */
	private TimeCount time;

	/**
	 * Disables the code button and shows the seconds left while counting, then re-enables it with
	 * a retry label when the time runs out.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			fd_yanzhengma.setText("重新获取验证码");
			fd_yanzhengma.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			fd_yanzhengma.setClickable(false);
			// Integer division truncates the remaining time: 42500 ms left shows 42.
			fd_yanzhengma.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	/**
	 * Handles a successful response by reading data.Result. A missing data object or a non-numeric
	 * Result throws, and the catch shows the failure toast.
	 */
	Handler resetResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					if (bundle.getString("req_state").equals("success")) {
						int tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						if (isSuccess(res)) {
							if (tag == 100) {
								try {
									JSONObject jsonObject = new JSONObject(res);
									String userNameResult = jsonObject
											.optJSONObject("data").optString(
													"Result");
									String userNameResultMsg = jsonObject
											.optJSONObject("data").optString(
													"ResultMsg");
									// Only a Result of exactly 1 counts as success; any other
									// number shows the failure toast.
									if (Integer.parseInt(userNameResult) == 1) {
										ToastUtils.showToast("恭喜你成功找回密码！");

									} else {
										ToastUtils.showToast(" 修改失败！");
									}
								} catch (Exception e) {
									ToastUtils.showToast("修改失败");
								}
							}
						}
					} else {
						ToastUtils.showToast("修改失败");
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
