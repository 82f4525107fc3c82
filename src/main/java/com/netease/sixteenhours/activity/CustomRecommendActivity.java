/*
 * Shows the logged-in user's recommended customers and lets them add or delete one, switching
 * between a list pane and an add-form pane with two tab buttons. Each server call goes through
 * AsyncHttpReq with a tag (125 fetch list, 123 add, 127 delete), and the one handler routes
 * responses by that tag. A fetched list is handed to AppJsonParse, which posts the parsed entities
 * back to the same handler as message 104. Deletion takes two steps: a long press records the row
 * position and KeyID, and the confirm button built in showDialog sends the request using those
 * fields.
 */
package com.netease.sixteenhours.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.adapter.RecommendCustomAdapter;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.entity.RecommendCustomInfoEntity;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the two tab buttons and the submit button, and as the
 * long-click listener for list rows.
 */
public class CustomRecommendActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	private Button add_custom_btn, show_custom_btn, submit_add_custom_btn;
	private LinearLayout add_custom_layout, show_custom_layout;
	private EditText add_custom_name, add_custom_phone, add_custom_info;
	private ListView recommend_custom_listview;
	/**
	 * Shared with the adapter at creation; it is replaced by the parsed list on message 104 and
	 * cleared on a failed fetch, and delePosition indexes into it.
	 */
	private List<RecommendCustomInfoEntity> rcInfoList = new ArrayList<RecommendCustomInfoEntity>();
	private RecommendCustomAdapter adapter;
	private AppJsonParse appJsonParse;
	private AsyncHttpReq asyncHttpReq;
	/**
	 * KeyID and delePosition hold the row picked by the last long press until a delete succeeds;
	 * an empty KeyID and -1 mean no deletion is pending.
	 */
	private String KeyID = "";
	private Dialog mDialog;
	private int delePosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_recommend_activity);
		super.getTitleViews();
		imageButton2.setVisibility(View.GONE);
		add_custom_btn = (Button) findViewById(R.id.add_custom_btn);
		show_custom_btn = (Button) findViewById(R.id.show_custom_btn);
		add_custom_layout = (LinearLayout) findViewById(R.id.add_custom_layout);
		show_custom_layout = (LinearLayout) findViewById(R.id.show_custom_layout);
		add_custom_name = (EditText) findViewById(R.id.add_custom_name);
		add_custom_phone = (EditText) findViewById(R.id.add_custom_phone);
		add_custom_info = (EditText) findViewById(R.id.add_custom_info);
		submit_add_custom_btn = (Button) findViewById(R.id.submit_add_custom_btn);
		recommend_custom_listview = (ListView) findViewById(R.id.recommend_custom_listview);
		adapter = new RecommendCustomAdapter(CustomRecommendActivity.this,
				rcInfoList);
		recommend_custom_listview.setAdapter(adapter);
		add_custom_btn.setOnClickListener(this);
		show_custom_btn.setOnClickListener(this);
		submit_add_custom_btn.setOnClickListener(this);
		recommend_custom_listview.setOnItemLongClickListener(this);
		// Runs the list-tab branch of onClick, which both selects that tab and starts the first
		// fetch, so the list loads as soon as the screen opens.
		show_custom_btn.performClick();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Log.d("add_custom", "arg2 = " + position);
		// Kept for the delete response: on success the row at this index is removed locally
		// instead of fetching the list again.
		delePosition = position;
		KeyID = rcInfoList.get(position).getKeyID();
		showDialog("您是否要删除" + rcInfoList.get(position).getRealName(), "是", "否");
		// Returning true consumes the long press.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton1:
			finish();
			break;
		case R.id.add_custom_btn:
			add_custom_btn
					.setBackgroundResource(R.drawable.add_custom_btn_select);
			show_custom_btn
					.setBackgroundResource(R.drawable.show_customlist_bnt_no_select);
			show_custom_layout.setVisibility(View.GONE);
			add_custom_layout.setVisibility(View.VISIBLE);
			// Clearing the fields lets the hints show again each time the add tab is opened.
			add_custom_name.setText("");
			add_custom_phone.setText("");
			add_custom_info.setText("");
			add_custom_name.setHint("请输入客户姓名");
			add_custom_phone.setHint("请输入客户电话");
			add_custom_info.setHint("请输入客户意向楼盘/区域  (必填)");
			break;
		case R.id.show_custom_btn:
			add_custom_btn
					.setBackgroundResource(R.drawable.add_custom_btn_no_select);
			show_custom_btn
					.setBackgroundResource(R.drawable.show_customlist_bnt_select);
			show_custom_layout.setVisibility(View.VISIBLE);
			add_custom_layout.setVisibility(View.GONE);
			// The loading dialog stays up until the handler receives the message 100 response and
			// cancels it.
			LoadingDialog.createLoadingDialog(this, "获取中...", false);
			Map<String, String> getRC = new HashMap<String, String>();
			getRC.put("ReferrerTelePhone",
					LoginAccount.getInstance().getTelePhone());
			String reqRes = JsonJoint.httpReqDataJoint("GetRecommendList",
					getRC);
			// A new AsyncHttpReq is made per request; the tag set next comes back in the response
			// bundle and is how the handler tells the three calls apart.
			asyncHttpReq = new AsyncHttpReq(handler, reqRes);
			asyncHttpReq.setTagId(125);
			asyncHttpReq.execute(new String[] { "" });
			break;
		case R.id.submit_add_custom_btn:
			String name = add_custom_name.getText().toString();
			String phone = add_custom_phone.getText().toString();
			String info = add_custom_info.getText().toString();
			Log.e("add_custom", name);
			Log.e("add_custom", phone);
			// 姓名中不允许出现的特殊符号（含中文标点）
			String regEx = "[`～~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(name);
			// Checked before emptiness, so a name fails on symbols first, then empty, then length.
			// For example, "李四!" fails here, while "李四" passes all three name checks; length
			// counts characters, so six is the most allowed.
			if (m.find()) {
				ToastUtils.showToast("姓名不允许输入特殊符号");
				return;
			}
			if (name.equals("")) {
				ToastUtils.showToast("姓名不能为空");
				return;
			}
			if (name.length() > 6) {
				ToastUtils.showToast("姓名不能超过六位");
				return;
			}
			if (phone.equals("")) {
				ToastUtils.showToast("电话号码不能为空");
				return;
			}
			// Only the character count is checked: a 10-digit entry is rejected here, and the
			// characters themselves are not validated.
			if (phone.length() != 11) {
				ToastUtils.showToast("请输入11位手机号码");
				return;
			}
			// Only the project/area text is trimmed for this check; all three values are sent as
			// typed.
			if (info.trim().equals("")) {
				ToastUtils.showToast("楼盘名称不能为空");
				return;
			}
			if (NetworkUtil.isNetworkConnected(this)) {
				Map<String, String> sendRC = new HashMap<String, String>();
				sendRC.put("ReferrerTelePhone",
						LoginAccount.getInstance().getTelePhone());
				sendRC.put("UserTelePhone", phone);
				sendRC.put("RealName", name);
				sendRC.put("Remarks", info);
				// 根据当前选择城市发送推荐客户
				sendRC.put("City", PreferenceUtils.getPrefString(this,
						"curCitiy", "成都市"));
				LoadingDialog.createLoadingDialog(this, "提交中...", false);
				reqRes = JsonJoint.httpReqDataJoint("AddRecommend", sendRC);
				asyncHttpReq = new AsyncHttpReq(handler, reqRes);
				asyncHttpReq.setTagId(123);
				asyncHttpReq.execute(new String[] { "" });
			} else {
				ToastUtils.showToast("网络未连接");
			}
			break;

		default:
			break;
		}
	}

	Handler handler = new Handler() {
		int tag;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 104:
				// 解析响应数据，显示列表
				rcInfoList = (List<RecommendCustomInfoEntity>) msg.obj;
				if (rcInfoList != null) {
					adapter.updateListView(rcInfoList);
				}
				break;
			// 添加/获取/删除推荐客户异步返回
			case 100:
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					if (bundle.getString("req_state").equals("success")) {
						// tag is a handler field that is only updated here, so in the
						// network-failure branch below it still holds the tag of the last
						// successful response.
						tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						if (isSuccess(res)) {
							if (tag == 123) {
								add_custom_name.setText("");
								add_custom_phone.setText("");
								add_custom_info.setText("");
								add_custom_name.setHint("请输入客户姓名");
								add_custom_phone.setHint("请输入客户电话");
								add_custom_info
										.setHint("请输入客户意向楼盘/区域  (必填)");
								ToastUtils.showToast("提交成功");
							} else if (tag == 125) {
								// Parsing runs through AppJsonParse, which reports back to this
								// handler with what 104.
								appJsonParse = new AppJsonParse(
										"parseRecommendCustom", res, handler);
								appJsonParse.setWhat(104);
								appJsonParse.start();
							} else if (tag == 127) {
								ToastUtils.showToast("删除成功");
								// The guard skips removal when no row is pending, and resetting
								// afterwards marks nothing as pending.
								if (delePosition != -1) {
									rcInfoList.remove(delePosition);
									adapter.updateListView(rcInfoList);
									delePosition = -1;
									KeyID = "";
								}
							}
						} else {
							if (tag == 123) {
								try {
									// On a failed add, the server's data.ResultMsg is shown; a
									// body that does not parse as such JSON is only logged.
									String str = new JSONObject(res)
											.getJSONObject("data").optString(
													"ResultMsg");
									ToastUtils.showToast(str);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (tag == 125) {
								ToastUtils.showToast("列表获取失败");
								// Clearing on failure keeps rows from an earlier fetch from being
								// shown.
								rcInfoList.clear();
								adapter.updateListView(rcInfoList);
							} else if (tag == 127) {
								ToastUtils.showToast("删除失败");
							}
						}
					} else {
						ToastUtils.showToast("网络故障");
						if (tag == 123) {
						} else if (tag == 125) {
							rcInfoList.clear();
							adapter.updateListView(rcInfoList);
						}
					}
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	public void showDialog(String title, String text_sure, String text_cancel) {
		mDialog = new Dialog(this, R.style.Translucent_NoTitle);
		mDialog.setContentView(R.layout.chat_dialog);
		mDialog.setCancelable(true);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();// 获取对话框当前的参数值
		lp.width = (int) (DisplayUtil.getWidth(this) - 40); // 宽度为屏幕宽度减40
		dialogWindow.setAttributes(lp);
		mDialog.show();
		TextView ttitle = (TextView) mDialog
				.findViewById(R.id.chat_dialog_title);
		Button sure = (Button) mDialog.findViewById(R.id.chat_dialog_sure);
		Button cancel = (Button) mDialog.findViewById(R.id.chat_dialog_cancel);
		RelativeLayout layout = (RelativeLayout) mDialog
				.findViewById(R.id.chat_dialog_layout);
		// Hides the chat_dialog_layout part of the shared dialog, leaving the title and the two
		// buttons.
		layout.setVisibility(View.GONE);
		ttitle.setText(title);
		sure.setText(text_sure);
		cancel.setText(text_cancel);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the KeyID stored by the last long press; this dialog closes first, and the
				// loading dialog is closed by the handler when the tag 127 response arrives.
				mDialog.cancel();
				Map<String, String> deletedRC = new HashMap<String, String>();
				deletedRC.put("KeyID", KeyID);
				LoadingDialog.createLoadingDialog(CustomRecommendActivity.this, "删除中...", false);
				String reqRes = JsonJoint.httpReqDataJoint("DelRecommend",
						deletedRC);
				asyncHttpReq = new AsyncHttpReq(handler, reqRes);
				asyncHttpReq.setTagId(127);
				asyncHttpReq.execute(new String[] { "" });
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
	}
}
