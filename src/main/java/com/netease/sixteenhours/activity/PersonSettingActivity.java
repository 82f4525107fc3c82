/*
 * Shows the logged-in user's profile and lets the user change the name, email or car plate, city,
 * password and head picture, open feedback, or log out. Each edit fills the inherited map from
 * loginAccount, stores the pending new values in changeMap, and sends a request tagged with its
 * own id. Replies and the parsed city list come back on handler, which picks a branch by tagId. On
 * success it writes changeMap into the stored login info. Because map and changeMap are shared
 * fields that every request clears and refills, the handler always applies the values of the most
 * recent request. A head picture takes two requests in turn: the file upload, then UploadHeadPic
 * with the returned path.
 */
package com.netease.sixteenhours.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.dialog.SettingDialog;
import com.netease.sixteenhours.entity.CallRecord;
import com.netease.sixteenhours.entity.CityEntity;
import com.netease.sixteenhours.http.HttpUtils;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.image.ImageHelper;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.utils.Utils;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 个人设置：头像、姓名、城市、邮箱(司机为车牌号)、修改密码、意见反馈和退出登录
 * <p>
 * Profile changes are saved on the server first; only a successful reply writes them into the
 * stored login info, so the screens that read LoginAccount show them too.
 */
public class PersonSettingActivity extends BaseActivity {

	/** 修改个人信息 */
	private static final int TAG_MODIFY_INFO = 141;
	/** 修改密码 */
	private static final int TAG_MODIFY_PASSWORD = 142;
	/** 上传头像图片 */
	private static final int TAG_UPLOAD_PIC = 143;
	/** 保存头像地址 */
	private static final int TAG_UPLOAD_HEAD = 144;
	/** 城市列表解析完成 */
	private static final int PARSE_CITY = 145;

	private LinearLayout setting_background;
	private ImageView set_back;
	private TextView psetting_show_name;
	private RelativeLayout set_name;
	private ImageView set_head_img;
	private TextView phone;
	private RelativeLayout relativeCitySelect;
	private TextView city;
	private RelativeLayout chepai_rel;
	private TextView email_or_carplate;
	private TextView email;
	private RelativeLayout set_password_img;
	private TextView textVersionName;
	private RelativeLayout set_report_img;
	private Button setting_exit;

	/**
	 * Rebuilt for each name, email, car plate or password edit; the confirm listener belongs to
	 * whichever dialog was created last.
	 */
	private SettingDialog settingDialog;
	/**
	 * Shared by the city list and the exit confirmation; their listeners dismiss it through this
	 * field, so it refers to whichever dialog was shown last.
	 */
	private Dialog mDialog;

	/** 等待服务器确认后写入登录信息的修改 */
	private Map<String, String> changeMap = new HashMap<String, String>();

	/**
	 * Holds only the latest request.
	 */
	private AsyncHttpReq asyncHttpReq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personsetting);
		// Prepares the inherited image loader with the default head picture before showInfo asks
		// it to display the head URL.
		initUniversalImage(R.drawable.default_headpic, R.drawable.default_headpic, R.drawable.default_headpic);
		// The views must be found before showInfo writes into them.
		findViews();
		showInfo();
	}

	private void findViews() {
		setting_background = (LinearLayout) findViewById(R.id.setting_background);
		set_back = (ImageView) findViewById(R.id.set_back);
		psetting_show_name = (TextView) findViewById(R.id.psetting_show_name);
		set_name = (RelativeLayout) findViewById(R.id.set_name);
		set_head_img = (ImageView) findViewById(R.id.set_head_img);
		phone = (TextView) findViewById(R.id.phone);
		relativeCitySelect = (RelativeLayout) findViewById(R.id.relativeCitySelect);
		city = (TextView) findViewById(R.id.city);
		chepai_rel = (RelativeLayout) findViewById(R.id.chepai_rel);
		email_or_carplate = (TextView) findViewById(R.id.email_or_carplate);
		email = (TextView) findViewById(R.id.email);
		set_password_img = (RelativeLayout) findViewById(R.id.set_password_img);
		textVersionName = (TextView) findViewById(R.id.textVersionName);
		set_report_img = (RelativeLayout) findViewById(R.id.set_report_img);
		setting_exit = (Button) findViewById(R.id.setting_exit);

		// Every clickable row sends its click to this activity's onClick, which tells them apart
		// by view id.
		set_back.setOnClickListener(this);
		set_name.setOnClickListener(this);
		set_head_img.setOnClickListener(this);
		relativeCitySelect.setOnClickListener(this);
		chepai_rel.setOnClickListener(this);
		set_password_img.setOnClickListener(this);
		set_report_img.setOnClickListener(this);
		setting_exit.setOnClickListener(this);
	}

	/**
	 * 显示当前登录用户的信息；司机显示车牌号，其他用户显示邮箱
	 */
	private void showInfo() {
		psetting_show_name.setText(loginAccount.getRealName());
		phone.setText(loginAccount.getTelePhone());
		city.setText(loginAccount.getCity());
		// User type 1 is the driver. That type reads the car number from getDriveUser, and the row
		// label switches to match; every other type shows the email.
		if (loginAccount.getUserType() == 1) {
			email_or_carplate.setText("车牌号");
			email.setText(loginAccount.getDriveUser().getCarNo());
		} else {
			email_or_carplate.setText("邮箱");
			email.setText(loginAccount.getEmail());
		}
		textVersionName.setText("当前版本:" + Utils.getVersion());
		// If the head URL is empty or fails to load, the default picture set in onCreate is shown
		// instead.
		mImageLoader.displayImage(loginAccount.getHeadUrl(), set_head_img, options);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.set_back:
			finish();
			break;
		case R.id.set_name:
			// The key matches the field name sent to ModifyPersonalInfo and the key that
			// setLoginInfo later stores.
			modifyText("RealName", loginAccount.getRealName());
			break;
		case R.id.chepai_rel:
			// The same row edits the car number for drivers and the email for everyone else,
			// matching the label set in showInfo.
			if (loginAccount.getUserType() == 1) {
				modifyText("CarNo", loginAccount.getDriveUser().getCarNo());
			} else {
				modifyText("Email", loginAccount.getEmail());
			}
			break;
		case R.id.set_head_img:
			// The picked picture returns through onActivityResult, where ImageHelper.savePicture
			// reads it using the request code.
			ImageHelper.selectPicture(this, setting_background);
			break;
		case R.id.relativeCitySelect:
			// 城市列表来自程序内的城市数据，解析完成后显示选择列表
			LoadingDialog.createLoadingDialog(this, "加载中...", true);
			// The parse result is posted to handler with what set to PARSE_CITY, and that case
			// closes the loading dialog.
			AppJsonParse appJsonParse = new AppJsonParse("parseCity", "", handler);
			appJsonParse.setWhat(PARSE_CITY);
			appJsonParse.start();
			break;
		case R.id.set_password_img:
			modifyPassword();
			break;
		case R.id.set_report_img:
			startActivity(new Intent(this, Setting_ReportActivity.class));
			break;
		case R.id.setting_exit:
			showExitDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改姓名、邮箱或车牌号，key 为个人信息里对应的字段
	 */
	private void modifyText(final String key, String oldText) {
		View view = getLayoutInflater().inflate(R.layout.alter_dialog_edittext, null);
		final EditText setting_show_message = (EditText) view.findViewById(R.id.setting_show_message);
		setting_show_message.setText(oldText);
		Spannable spanText = setting_show_message.getText();
		// Puts the cursor at the end of the prefilled text.
		Selection.setSelection(spanText, spanText.length());
		settingDialog = new SettingDialog(this, view);
		settingDialog.createSettingDialog(true, true);
		settingDialog.setOnSettingChinkListener(new SettingDialog.OnSettingChinkListener() {
			@Override
			public void onChickButton1() {
				String text = setting_show_message.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces is rejected too.
				if (text.equals("")) {
					ToastUtils.showToast("内容不能为空!");
					return;
				}
				// A fresh map per confirm means changeMap holds only this one field when
				// modifyPersonalInfo copies it.
				Map<String, String> change = new HashMap<String, String>();
				change.put(key, text);
				modifyPersonalInfo(change);
			}
		});
	}

	/**
	 * 提交个人信息 ModifyPersonalInfo：发送完整的个人信息，其中 change 里的字段为新值
	 */
	private void modifyPersonalInfo(Map<String, String> change) {
		// When there is no network, neither changeMap nor map is touched.
		if (!NetworkUtil.isNetworkConnected(this)) {
			ToastUtils.showToast(getString(R.string.netError));
			return;
		}
		changeMap.clear();
		changeMap.putAll(change);
		// The server takes the whole profile. Current values go in first, and the changed fields
		// are laid over them at the end; for example, a driver changing City sends TelePhone,
		// UserType, RealName, CarNo and the new City.
		map.clear();
		map.put("TelePhone", loginAccount.getTelePhone());
		map.put("UserType", String.valueOf(loginAccount.getUserType()));
		// notNull sends missing fields as empty strings, not nulls.
		map.put("RealName", notNull(loginAccount.getRealName()));
		map.put("City", notNull(loginAccount.getCity()));
		if (loginAccount.getUserType() == 1) {
			map.put("CarNo", notNull(loginAccount.getDriveUser().getCarNo()));
		} else {
			map.put("Email", notNull(loginAccount.getEmail()));
		}
		map.putAll(changeMap);
		LoadingDialog.createLoadingDialog(this, "正在修改,请稍后", false);
		// JsonJoint wraps the method name and fields into the request body that AsyncHttpReq
		// posts.
		String reqRes = JsonJoint.httpReqDataJoint("ModifyPersonalInfo", map);
		asyncHttpReq = new AsyncHttpReq(handler, reqRes);
		// The tag comes back in the reply bundle as tagId, and that is how handler knows which
		// request answered.
		asyncHttpReq.setTagId(TAG_MODIFY_INFO);
		asyncHttpReq.execute("");
	}

	private String notNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * 修改密码 ModifyPassword：原密码、新密码和确认密码
	 */
	private void modifyPassword() {
		View view = getLayoutInflater().inflate(R.layout.alter_dialog_update_password, null);
		TextView username = (TextView) view.findViewById(R.id.username);
		final EditText password_one = (EditText) view.findViewById(R.id.password_one);
		final EditText password_one_two = (EditText) view.findViewById(R.id.password_one_two);
		final EditText password_two = (EditText) view.findViewById(R.id.password_two);
		username.setText(loginAccount.getTelePhone());
		settingDialog = new SettingDialog(this, view);
		settingDialog.createSettingDialog(true, true);
		settingDialog.setOnSettingChinkListener(new SettingDialog.OnSettingChinkListener() {
			@Override
			public void onChickButton1() {
				// The checks run in order and only the first failure is toasted. For example, a
				// 5-character new password fails the length test even when the confirmation
				// differs.
				String oldPassword = password_one.getText().toString().trim();
				String newPassword = password_one_two.getText().toString().trim();
				String surePassword = password_two.getText().toString().trim();
				// Same 6 to 16 rule as login and registration.
				if (oldPassword.equals("")) {
					ToastUtils.showToast("请输入原密码!");
				} else if (newPassword.equals("")) {
					ToastUtils.showToast("请输入新的密码!");
				} else if (newPassword.length() < 6 || newPassword.length() > 16) {
					ToastUtils.showToast("请输入6-16位 的密码");
				} else if (!newPassword.equals(surePassword)) {
					ToastUtils.showToast("两次密码输入不一致!");
				} else if (!NetworkUtil.isNetworkConnected(PersonSettingActivity.this)) {
					ToastUtils.showToast(getString(R.string.netError));
				} else {
					// Only the new password is kept for setLoginInfo, under UserPassword. The
					// request itself carries the old and new passwords.
					changeMap.clear();
					changeMap.put("UserPassword", newPassword);
					map.clear();
					map.put("TelePhone", loginAccount.getTelePhone());
					map.put("OldPassword", oldPassword);
					map.put("NewPassword", newPassword);
					LoadingDialog.createLoadingDialog(PersonSettingActivity.this, "正在修改,请稍后", false);
					String reqRes = JsonJoint.httpReqDataJoint("ModifyPassword", map);
					asyncHttpReq = new AsyncHttpReq(handler, reqRes);
					asyncHttpReq.setTagId(TAG_MODIFY_PASSWORD);
					asyncHttpReq.execute("");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a missing result leaves everything unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// The chosen picture is first written to a file in the image directory, then uploaded.
		File file;
		try {
			// Any failure to read or write the picture stops here, before the network check and
			// the loading dialog.
			file = ImageHelper.savePicture(this, requestCode, data);
		} catch (Exception e) {
			ToastUtils.showToast("读取图片失败");
			return;
		}
		if (!NetworkUtil.isNetworkConnected(this)) {
			ToastUtils.showToast(getString(R.string.netError));
			return;
		}
		// 先上传图片，得到服务器上的路径后再用 UploadHeadPic 保存为头像
		LoadingDialog.createLoadingDialog(this, "头像上传中...", false);
		try {
			AjaxParams params = new AjaxParams();
			// The file goes as the Filestream field. The reply reaches handler with
			// TAG_UPLOAD_PIC.
			params.put("Filestream", file);
			HttpClientUtils.httpPostRequest(HttpUtils.AddressAction.UPLOADING_PIC, params, handler, this, TAG_UPLOAD_PIC);
		} catch (Exception e) {
			// If the call throws, no reply will reach handler, so the dialog has to be closed
			// here.
			LoadingDialog.cancelDialog();
			ToastUtils.showToast("头像上传失败");
		}
	}

	/**
	 * 城市选择列表，选中后保存到个人信息
	 */
	private void showCityDialog(List<CityEntity> cityList) {
		// The names keep the list's order, so the clicked position indexes the same city.
		final List<String> cityNames = new ArrayList<String>();
		for (int i = 0; i < cityList.size(); i++) {
			cityNames.add(cityList.get(i).getCityName());
		}
		mDialog = new Dialog(this, R.style.Translucent_NoTitle);
		mDialog.setContentView(R.layout.bank_listview);
		mDialog.setCancelable(true);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Stretches the list dialog to the width DisplayUtil reports.
		lp.width = DisplayUtil.getWidth(this);
		dialogWindow.setAttributes(lp);
		mDialog.show();
		ListView list = (ListView) mDialog.findViewById(R.id.bank_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.dialog_list_item, cityNames));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The dialog closes before the request starts. If there is no network,
				// modifyPersonalInfo returns and the city is unchanged.
				mDialog.dismiss();
				Map<String, String> change = new HashMap<String, String>();
				change.put("City", cityNames.get(position));
				modifyPersonalInfo(change);
			}
		});
	}

	/**
	 * 退出登录确认
	 */
	private void showExitDialog() {
		mDialog = new Dialog(this, R.style.Translucent_NoTitle);
		mDialog.setContentView(R.layout.chat_dialog);
		mDialog.setCancelable(true);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 40 less than the reported width, so the confirmation leaves a margin.
		lp.width = DisplayUtil.getWidth(this) - 40;
		dialogWindow.setAttributes(lp);
		mDialog.show();
		TextView ttitle = (TextView) mDialog.findViewById(R.id.chat_dialog_title);
		Button sure = (Button) mDialog.findViewById(R.id.chat_dialog_sure);
		Button cancel = (Button) mDialog.findViewById(R.id.chat_dialog_cancel);
		RelativeLayout chat_dialog_layout = (RelativeLayout) mDialog.findViewById(R.id.chat_dialog_layout);
		// Hides this layout's extra block so only the title and the two buttons remain.
		chat_dialog_layout.setVisibility(View.GONE);
		ttitle.setText("您确定要退出登录吗");
		sure.setText("是");
		cancel.setText("否");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				logout();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
	}

	/**
	 * 退出登录：清空登录信息和聊天记录缓存，断开xmpp，回到主界面按普通用户重建
	 */
	private void logout() {
		// Login info, the chat record cache and the preferences are cleared before MainActivity is
		// started, so the new screen finds no logged-in user.
		loginAccount.clearLoginInfo();
		CallRecord.getInstance().clearChatReocrd();
		PreferenceUtils.clearPreference(this);
		// Disconnecting writes to the socket, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				XmppConnectionManager.getInstance().desotryXmpp();
			}
		}).start();
		Intent intent = new Intent(this, MainActivity.class);
		// MainActivity below this screen is recreated, so its tabs are built for a guest.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Finishing here as well takes this screen off the stack even apart from the clear-top
		// flag.
		finish();
	}

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and can update views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HTTP_REQ_RESULT:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					int tag = bundle.getInt("tagId");
					// A req_state other than success shows the network error. A reply that
					// isSuccess rejects changes nothing, and the dialog is only closed.
					if (bundle.getString("req_state").equals("success")) {
						String res = bundle.getString("req_msg");
						if (isSuccess(res)) {
							if (tag == TAG_UPLOAD_PIC) {
								// The loading dialog stays up while the path is saved as the head.
								try {
									// The server path of the uploaded file is in data.ResultMsg.
									// If data is missing, optJSONObject returns null and the call
									// throws, which the catch turns into the failure toast.
									String url = new JSONObject(res).optJSONObject("data").optString("ResultMsg");
									changeMap.clear();
									changeMap.put("HeadUrl", url);
									map.clear();
									map.put("TelePhone", loginAccount.getTelePhone());
									map.put("UserType", String.valueOf(loginAccount.getUserType()));
									map.put("HeadUrl", url);
									String reqRes = JsonJoint.httpReqDataJoint("UploadHeadPic", map);
									asyncHttpReq = new AsyncHttpReq(handler, reqRes);
									asyncHttpReq.setTagId(TAG_UPLOAD_HEAD);
									asyncHttpReq.execute("");
									// This break leaves the switch before cancelDialog, so the
									// dialog stays up until the TAG_UPLOAD_HEAD reply arrives.
									// That reply goes through the else branch, saving HeadUrl and
									// redrawing.
									break;
								} catch (Exception e) {
									ToastUtils.showToast("头像上传失败");
								}
							} else if (tag == TAG_MODIFY_PASSWORD) {
								// Nothing the screen shows changes with the password, so there is
								// no showInfo here.
								loginAccount.setLoginInfo(changeMap);
								ToastUtils.showToast("密码修改成功");
							} else {
								// ModifyPersonalInfo or UploadHeadPic: the stored login info takes the
								// new values and the screen shows them.
								loginAccount.setLoginInfo(changeMap);
								showInfo();
								ToastUtils.showToast("修改成功");
							}
						}
					} else {
						ToastUtils.showToast(getString(R.string.netError));
					}
				}
				// Reached by every HTTP reply except a successful upload step that went on to
				// UploadHeadPic.
				LoadingDialog.cancelDialog();
				break;
			case PARSE_CITY:
				LoadingDialog.cancelDialog();
				// A null or empty list only closes the loading dialog, and no choice is shown.
				List<CityEntity> cityList = (List<CityEntity>) msg.obj;
				if (cityList != null && cityList.size() > 0) {
					showCityDialog(cityList);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
