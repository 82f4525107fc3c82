/*
 * Collects a free-broker application (real name, ID number and three pictures) and submits it.
 * Each picture button records the wanted picture in currentPicTag and opens the picker.
 * onActivityResult saves the chosen image and uploads it with that tag. The handler uses the tag
 * that comes back with the reply to store the returned server path in frontPicUrl, backPicUrl or
 * busCardPicUrl through showUploaded. submit sends only when all fields are filled, all three
 * paths are non-empty and the agreement box is checked, and its reply (tag 134) ends the screen
 * with result 2. An empty path ("") means the picture was not uploaded.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.http.HttpUtils;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.image.ImageHelper;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;

import java.io.File;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 自由经纪人(中间人)注册资料填写：真实姓名、身份证号、身份证正反面和名片照片
 * <p>
 * Started by AgentRecommendCustomerActivity with request code 123. Extra "flag" "1" brings the
 * rejected application back (name, id, front, back, post, reason) to be edited. Result 2 means the
 * application was submitted, result 1 that the form was left.
 */
public class ApplyAgentInfoActivity extends BaseActivity {

	/** 上传身份证正面 */
	private static final int TAG_UPLOAD_FRONT = 131;
	/** 上传身份证反面 */
	private static final int TAG_UPLOAD_BACK = 132;
	/** 上传名片 */
	private static final int TAG_UPLOAD_POST = 133;
	/** 提交注册资料 */
	private static final int TAG_REGIST = 134;

	private LinearLayout apply_info_layout;
	private EditText apply_agent_name, apply_agent_number;
	private View zheng_upload_btn, fan_upload_btn, mingpian_upload_btn;
	private ImageView front_upload_ok, back_upload_ok, post_card_upload_ok;
	private ImageView identity_card_front, identity_card_back, post_card;
	private CheckBox mCheckBox;
	private TextView protocol_tip_show;
	private Button submit_apply_agent_btn;
	private LinearLayout reason_layout;
	private TextView reason_text;

	/** 已上传图片在服务器上的相对路径 */
	private String frontPicUrl = "", backPicUrl = "", busCardPicUrl = "";

	/** 正在选择的图片：TAG_UPLOAD_FRONT / BACK / POST */
	private int currentPicTag;

	/**
	 * Replaced on every submit; its reply reaches handler tagged TAG_REGIST.
	 */
	private AsyncHttpReq asyncHttpReq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_agent_set_info_activity);
		// Must run before showOldInfo, which displays earlier pictures through mImageLoader and
		// options.
		initUniversalImage();
		findViews();
		// Runs after findViews because it writes into the views found there.
		showOldInfo();
	}

	private void findViews() {
		getTitleViews();
		// The title bar shows a text title in place of the second button and the title icon.
		imageButton2.setVisibility(View.GONE);
		imageTitleIcon.setVisibility(View.GONE);
		textActionBarTitle.setVisibility(View.VISIBLE);
		textActionBarTitle.setText("自由经纪人注册");

		apply_info_layout = (LinearLayout) findViewById(R.id.apply_info_layout);
		apply_agent_name = (EditText) findViewById(R.id.apply_agent_name);
		apply_agent_number = (EditText) findViewById(R.id.apply_agent_number);
		zheng_upload_btn = findViewById(R.id.zheng_upload_btn);
		front_upload_ok = (ImageView) findViewById(R.id.front_upload_ok);
		identity_card_front = (ImageView) findViewById(R.id.identity_card_front);
		fan_upload_btn = findViewById(R.id.fan_upload_btn);
		back_upload_ok = (ImageView) findViewById(R.id.back_upload_ok);
		identity_card_back = (ImageView) findViewById(R.id.identity_card_back);
		mingpian_upload_btn = findViewById(R.id.mingpian_upload_btn);
		post_card_upload_ok = (ImageView) findViewById(R.id.post_card_upload_ok);
		post_card = (ImageView) findViewById(R.id.post_card);
		mCheckBox = (CheckBox) findViewById(R.id.mCheckBox);
		protocol_tip_show = (TextView) findViewById(R.id.protocol_tip_show);
		submit_apply_agent_btn = (Button) findViewById(R.id.submit_apply_agent_btn);
		reason_layout = (LinearLayout) findViewById(R.id.reason_layout);
		reason_text = (TextView) findViewById(R.id.reason_text);

		zheng_upload_btn.setOnClickListener(this);
		fan_upload_btn.setOnClickListener(this);
		mingpian_upload_btn.setOnClickListener(this);
		protocol_tip_show.setOnClickListener(this);
		submit_apply_agent_btn.setOnClickListener(this);
	}

	/**
	 * Flag "1" fills the form with the rejected application and shows the audit remark; otherwise
	 * the form starts empty and the remark is hidden.
	 */
	private void showOldInfo() {
		Intent intent = getIntent();
		if ("1".equals(intent.getStringExtra("flag"))) {
			apply_agent_name.setText(intent.getStringExtra("name"));
			apply_agent_number.setText(intent.getStringExtra("id"));
			// Each returned path becomes the stored path, so a reopened application can be sent
			// again without uploading unchanged pictures.
			frontPicUrl = showUploaded(intent.getStringExtra("front"), identity_card_front, front_upload_ok);
			backPicUrl = showUploaded(intent.getStringExtra("back"), identity_card_back, back_upload_ok);
			busCardPicUrl = showUploaded(intent.getStringExtra("post"), post_card, post_card_upload_ok);
			reason_layout.setVisibility(View.VISIBLE);
			reason_text.setText(intent.getStringExtra("reason"));
		} else {
			reason_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows an uploaded picture from its server path and marks it done. An empty path leaves the
	 * picture unset. Returns the path, "" for none.
	 */
	private String showUploaded(String url, ImageView imageView, ImageView okView) {
		// Both null and "" count as no picture: the done mark is hidden and the image view is left
		// as it was.
		if (url == null || url.equals("")) {
			okView.setVisibility(View.GONE);
			return "";
		}
		// Only the display URL gets the WEB_IMAGE prefix; the relative path is what is stored and
		// submitted.
		mImageLoader.displayImage(HttpUtils.WEB_IMAGE + url, imageView, options);
		okView.setVisibility(View.VISIBLE);
		return url;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButton1:
			setResult(1);
			finish();
			break;
		case R.id.zheng_upload_btn:
			selectPicture(TAG_UPLOAD_FRONT);
			break;
		case R.id.fan_upload_btn:
			selectPicture(TAG_UPLOAD_BACK);
			break;
		case R.id.mingpian_upload_btn:
			selectPicture(TAG_UPLOAD_POST);
			break;
		case R.id.protocol_tip_show:
			// 查看注册自由经纪人电子协议
			startActivity(new Intent(this, ShowProtocolActivity.class));
			break;
		case R.id.submit_apply_agent_btn:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(1);
		finish();
	}

	/**
	 * 选择图片来源：相册或拍照
	 */
	private void selectPicture(int picTag) {
		// The tag must be stored before the picker opens, because onActivityResult only gets
		// ImageHelper's request code, not which of the three pictures was asked for.
		currentPicTag = picTag;
		ImageHelper.selectPicture(this, apply_info_layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the earlier picture and path unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// The chosen picture is first written to a file in the image directory, then uploaded.
		try {
			// A failure while saving shows a toast and uploads nothing.
			File file = ImageHelper.savePicture(this, requestCode, data);
			uploadPicture(file, currentPicTag);
		} catch (Exception e) {
			ToastUtils.showToast("读取图片失败");
		}
	}

	/**
	 * 上传档案图片，成功后 data.ResultMsg 为图片在服务器上的路径
	 */
	private void uploadPicture(File file, int tag) {
		if (!NetworkUtil.isNetworkConnected(this)) {
			ToastUtils.showToast(getString(R.string.netError));
			return;
		}
		// The dialog is closed by handler when any reply arrives, or below when the request cannot
		// be started.
		LoadingDialog.createLoadingDialog(this, "图片上传中...", false);
		try {
			AjaxParams params = new AjaxParams();
			params.put("Filestream", file);
			// The tag travels with the request and comes back as tagId, which tells handler which
			// picture the returned path belongs to.
			HttpClientUtils.httpPostRequest(HttpUtils.UPLOAD, params, handler, this, tag);
		} catch (Exception e) {
			LoadingDialog.cancelDialog();
			ToastUtils.showToast("图片上传失败");
		}
	}

	/**
	 * 提交注册资料 RegisterMiddleman
	 */
	private void submit() {
		// Both values are trimmed, so input of only spaces counts as empty.
		String name = apply_agent_name.getText().toString().trim();
		String number = apply_agent_number.getText().toString().trim();
		if (name.equals("")) {
			ToastUtils.showToast("请输入真实姓名");
			return;
		}
		if (number.equals("")) {
			ToastUtils.showToast("请输入身份证号码");
			return;
		}
		// The checks run in order and stop at the first failure, so one tap shows only one
		// message.
		if (frontPicUrl.equals("")) {
			ToastUtils.showToast("请上传身份证正面照片");
			return;
		}
		if (backPicUrl.equals("")) {
			ToastUtils.showToast("请上传身份证反面照片");
			return;
		}
		if (busCardPicUrl.equals("")) {
			ToastUtils.showToast("请上传名片照片");
			return;
		}
		if (!mCheckBox.isChecked()) {
			ToastUtils.showToast("请阅读并同意注册自由经纪人电子协议");
			return;
		}
		if (!NetworkUtil.isNetworkConnected(this)) {
			ToastUtils.showToast(getString(R.string.netError));
			return;
		}
		LoadingDialog.createLoadingDialog(this, "提交中...", false);
		// Cleared first so keys left from an earlier request are not sent with this one.
		map.clear();
		map.put("TelePhone", loginAccount.getTelePhone());
		map.put("RealName", name);
		map.put("IDCard", number);
		map.put("FrontPicUrl", frontPicUrl);
		map.put("BackPicUrl", backPicUrl);
		map.put("BusCardPicUrl", busCardPicUrl);
		String reqRes = JsonJoint.httpReqDataJoint("RegisterMiddleman", map);
		asyncHttpReq = new AsyncHttpReq(handler, reqRes);
		asyncHttpReq.setTagId(TAG_REGIST);
		asyncHttpReq.execute("");
	}

	// Replies of the picture uploads (tags 131-133) and of the registration (tag 134).
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HTTP_REQ_RESULT:
				// Every reply closes the dialog that its request opened, whether the request
				// succeeded or not.
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					int tag = bundle.getInt("tagId");
					if (bundle.getString("req_state").equals("success")) {
						String res = bundle.getString("req_msg");
						// When isSuccess rejects the reply, nothing more happens here and the
						// stored paths stay as they were.
						if (isSuccess(res)) {
							if (tag == TAG_REGIST) {
								ToastUtils.showToast("资料已提交,请等待审核");
								setResult(2);
								finish();
							} else {
								try {
									// A reply without a data object makes optJSONObject return
									// null, and the call on it throws into the catch below. An
									// empty ResultMsg is stored as "", so that picture still
									// counts as missing.
									String url = new JSONObject(res).optJSONObject("data").optString("ResultMsg");
									if (tag == TAG_UPLOAD_FRONT) {
										frontPicUrl = showUploaded(url, identity_card_front, front_upload_ok);
									} else if (tag == TAG_UPLOAD_BACK) {
										backPicUrl = showUploaded(url, identity_card_back, back_upload_ok);
									} else if (tag == TAG_UPLOAD_POST) {
										busCardPicUrl = showUploaded(url, post_card, post_card_upload_ok);
									}
								} catch (Exception e) {
									ToastUtils.showToast("图片上传失败");
								}
							}
						}
					} else {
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
