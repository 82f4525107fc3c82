/*
 * Final registration step: it reads a user name and a password typed twice, validates them
 * locally, and sends a UserRegister request with the phone number passed from RegistOneActivity.
 * The reply comes back to the Handler, which parses data.UserInfo and data.Token. If UserInfo
 * holds at least one entry, it shows a success toast and returns to LoginActivity, clearing
 * activities above it.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.entity.PassWordTextChange;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

// 设置 密码页面
public class RegistTwoActivity extends BaseActivity {

	private EditText editPassword1, editPassword2, editUserName;
	private Button regist_sure;
	/**
	 * TelePhone comes from the "TelePhone" extra that RegistOneActivity puts on its Intent; this
	 * screen must be started with extras, because onCreate reads it through getExtras().
	 */
	private String password1, password2, username_txt, TelePhone;

	private PassWordTextChange textchange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		getTitleViews();
		imageTitleIcon.setText("注册");
		TelePhone = getIntent().getExtras().getString("TelePhone");
		regist_sure = (Button) findViewById(R.id.regist_sure);
		editPassword1 = (EditText) findViewById(R.id.editPassword1);
		editPassword2 = (EditText) findViewById(R.id.editPassword2);
		editUserName = (EditText) findViewById(R.id.editUserName);

		imageButton1.setImageDrawable(getResources().getDrawable(R.drawable.image_return));
		imageButton2.setVisibility(View.GONE);
		regist_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imageButton1:
			finish();
			break;
		case R.id.regist_sure:
			// The network check runs before any field checks, so when offline only the network
			// error is shown, even for invalid input.
			if (NetworkUtil.isNetworkConnected(this)) {

				username_txt = editUserName.getText().toString();
				password1 = editPassword1.getText().toString();
				password2 = editPassword2.getText().toString();

				// 过滤 用户名中特殊符号 禁止输入特殊符号
				String regEx = "[`～~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(username_txt);
				if (m.find()) {
					ToastUtils.showToast("姓名不允许输入特殊符号");
				} else {
					// Checks run in order and only the first failure is shown. The 6–16 length
					// rule is tested last, once both entries match, e.g. "abc12" typed twice is
					// five characters and gets the length toast.
					if (password1.equals("")) {
						ToastUtils.showToast("请输入密码!");
					} else if (password2.equals("")) {
						ToastUtils.showToast("请再次输入密码!");
					} else if (username_txt.equals("")) {
						ToastUtils.showToast("请输入一个用户名");
					} else if (!password1.equals(password2)) {
						ToastUtils.showToast("两次密码输入不一致!");
					} else if (password1.length() >= 6
							&& password1.length() <= 16) {

						map.put("TelePhone", TelePhone);
						map.put("UserName", username_txt);
						map.put("UserPassword", password1);
						// Email is sent with a null value rather than left out.
						map.put("Email", null);

						LoadingDialog
								.createLoadingDialog(this, "注册中...", false);
						String reqJson = JsonJoint.httpReqDataJoint(
								"UserRegister", map);
						// This request is created without setting a tag; the handler proceeds only
						// when the reply's tagId is 100.
						new AsyncHttpReq(handler, reqJson).execute("");

					} else {
						ToastUtils.showToast("请输入6-16位 的密码");
					}
				}
			}else{
				ToastUtils.showToast(getString(R.string.netError));
			}

			break;
		default:
			break;
		}

	}

	Handler handler = new Handler() {
		@Override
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
								// Any exception in this block shows the same error toast,
								// including a failed parse, a missing data object or a UserInfo
								// value that is not a string map.
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(res);
									String userInfo = jsonObject.optJSONObject(
											"data").optString("UserInfo");
									String token = jsonObject.optJSONObject(
                                           "data").optString("Token");   

									@SuppressWarnings("unchecked")
									Map<String, String> userInfoMap = (Map<String, String>) JSON
											.parse(userInfo);

									// An empty or unparsable UserInfo leaves the user on this
									// screen without a message.
									if (userInfoMap != null
											&& userInfoMap.size() > 0) {
                                        userInfoMap.put("Token", token);
										ToastUtils.showToast("恭喜您！注册成功！");
										Intent intent = new Intent(RegistTwoActivity.this,
												LoginActivity.class);
										// CLEAR_TOP closes any activities above an existing
										// LoginActivity in the task, so the registration screens
										// are dropped from the back stack.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
								} catch (Exception e) {
									ToastUtils.showToast("登录出错!，请重新登录");
								}
							}
						}
					} else {
						// Unlike the first step, a reply whose req_state is not "success" shows
						// the network error here.
						ToastUtils.showToast(getString(R.string.netError));
					}
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
