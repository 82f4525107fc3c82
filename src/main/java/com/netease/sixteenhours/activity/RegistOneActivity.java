/*
 * Collects a phone number, asks the server to text a registration code, then submits the number
 * and the typed code for checking. A correct code opens RegistTwoActivity with the number. Both
 * requests are built from the inherited map through JsonJoint and sent with AsyncHttpReq, tagged
 * 104 (send code) or 105 (check code). Their replies come back to the single Handler, which reads
 * the tag to decide whether to show a toast or move to the next step. TimeCount is built in
 * onCreate to drive a sixty-second resend countdown on the code button.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;

// 注册第一步：填写手机号并校验短信验证码
public class RegistOneActivity extends BaseActivity {

	/**
	 * A new request object is created on every click, so this only ever refers to the latest
	 * request.
	 */
	private AsyncHttpReq asyncHttpReq;
	private EditText editPhoneNum, editYanCode, editUserName;
	private Button  btnGetYan;
	private TextView nextstep;
	/**
	 * phoneNumStr is rewritten on each click and read again by the handler when a tag-105 reply
	 * succeeds, so step two receives the number from the most recent click.
	 */
	private String phoneNumStr, yanCodeStr, userNameStr;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_stepone_activity);
		getTitleViews();
		imageTitleIcon.setText("注册");
        
		// The total is 60000 ms with a tick every 1000 ms, so the button label counts down in
		// whole seconds from about sixty.
		time = new TimeCount(60000, 1000);
		
		editPhoneNum = (EditText) findViewById(R.id.editPhoneNum);
		editYanCode = (EditText) findViewById(R.id.editYanCode);
		editUserName = (EditText) findViewById(R.id.editUserName);
		
		btnGetYan = (Button) findViewById(R.id.btnGetYan);
		nextstep = (TextView) findViewById(R.id.next_step);
		nextstep.setOnClickListener(this);
		btnGetYan.setOnClickListener(this);

		imageButton1.setImageDrawable(getResources().getDrawable(R.drawable.image_return));
		imageButton2.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The title back button simply closes this step.
		case R.id.imageButton1:
			finish();
			break;
		case R.id.btnGetYan:
			phoneNumStr = editPhoneNum.getText().toString();
			// Only emptiness is checked here; the number's format is left to the server.
			if (!phoneNumStr.equals("")) {
				if(NetworkUtil.isNetworkConnected(this)){
					LoadingDialog.createLoadingDialog(this,
							"请求中...", false);
					// The inherited map is not cleared first; put only replaces the TelePhone
					// entry and leaves any other keys in place.
					map.put("TelePhone", phoneNumStr);
					String reqJson = JsonJoint.httpReqDataJoint(
							"GetRegisterCode", map);
					asyncHttpReq = new AsyncHttpReq(handler, reqJson);
					// The tag travels back in the reply bundle as tagId, which is how the handler
					// tells this reply apart from the tag-105 check.
					asyncHttpReq.setTagId(104);//注册获取验证码
					asyncHttpReq.execute("");
				}else{
					ToastUtils.showToast(getString(R.string.netError));
				}
				
			} else {
				ToastUtils.showToast("请输入手机号!");
			}
			break;
		case R.id.next_step:
			// Both fields are read fresh on each click, so the pair sent for checking matches what
			// is on screen.
			phoneNumStr = editPhoneNum.getText().toString();
			yanCodeStr = editYanCode.getText().toString();
			// 检查手机验证码 tagId 为 105
			if (phoneNumStr.equals("")) {
				ToastUtils.showToast("请输入手机号!");
			} else if (yanCodeStr.equals("")) {
				ToastUtils.showToast("请输入验证码!");
			} else {
				// 检验验证码
				if(NetworkUtil.isNetworkConnected(this)){
					LoadingDialog.createLoadingDialog(this, "校验验证码中...", false);
					map.put("TelePhone", phoneNumStr);
					map.put("SMSCode", yanCodeStr);
					String reqJson = JsonJoint.httpReqDataJoint("CheckRegisterCode", map);
					asyncHttpReq = new AsyncHttpReq(handler, reqJson);
					asyncHttpReq.setTagId(105);
					Log.e("river", "验证，验证码");
					asyncHttpReq.execute("");
					
				}else{
					ToastUtils.showToast(getString(R.string.netError));
				}
			
			}
			 
			break;
		default:
			break;
		}
	}

	/**
	 * what 100 carries an AsyncHttpReq reply; the handler acts only when req_state is "success"
	 * and isSuccess accepts the body, and any other outcome just closes the loading dialog without
	 * a message.
	 */
	Handler handler = new Handler() {
		String resultMsg = null;
		@Override
		public void handleMessage(Message msg) {
			Log.e("river", "处理message");
			switch (msg.what) {
			case 100:

				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					if (bundle.getString("req_state").equals("success")) {
						int tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						if (isSuccess(res)) {
							
							// After a successful code check this screen is finished, so Back from
							// step two does not return here.
							if (tag == 105) {
								Intent intent = new Intent(RegistOneActivity.this, RegistTwoActivity.class);
								intent.putExtra("TelePhone", phoneNumStr);
								startActivity(intent);
								finish();
							} else if (tag == 104) {
								ToastUtils.showToast("验证码已发送，请查看手机短信！");
								
							}
							
						}
					}
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * While ticking it keeps the code button unclickable and shows the remaining seconds; onFinish
	 * restores the label and makes the button clickable again.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetYan.setText("重新获取验证码");
			btnGetYan.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetYan.setClickable(false);
			// Integer division drops the remainder, e.g. 42999 ms left gives 42 and the label
			// "42秒后重新获取".
			btnGetYan.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}
