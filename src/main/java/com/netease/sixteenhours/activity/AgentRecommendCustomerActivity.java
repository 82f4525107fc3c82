/*
 * Runs the customer-recommendation screen and gates it on the user's agent registration state.
 * onCreate either shows the add-customer form at once (user type 1 or a middleman) or sends a
 * GetMiddlemanInfo request, and the reply's AuditStatus picks which of four layouts is visible.
 * Every reply reaches `handler` as message 100, and its tagId tells the three requests apart: 123
 * for AddRecommend, 400 for the building list, 200 for audit status. Message 1 starts the
 * building-list fetch. The registration fields and `regFlag`, filled from an AuditStatus "2"
 * reply, are later passed to ApplyAgentInfoActivity when start_regist_btn is pressed.
 */
package com.netease.sixteenhours.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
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
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.utils.Utils;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows exactly one of four panels at a time (add_customer_layout, law_info_layout,
 * wait_check_layout, regist_agent_layout), and onClick, onActivityResult and the handler switch
 * between them.
 */
public class AgentRecommendCustomerActivity extends BaseActivity
{
	private RelativeLayout regist_agent_layout, law_info_layout;
	private LinearLayout add_customer_layout;
	private Dialog mDialog;
	private Button start_regist_btn, submit_add_custom_btn;
	/**
	 * Set to true only by an AuditStatus "2" reply; start_regist_btn then sends the stored
	 * registration data with flag "1" instead of a bare flag "0".
	 */
	private boolean regFlag;
	/**
	 * Copied from the "data" object of an AuditStatus "2" reply; optString stores "" for a missing
	 * key, never null.
	 */
	private String registerRealName, registerIDCard, FrontPicUrl, BackPicUrl,
			BusCardPicUrl, AuditRemark;
	private ImageView regist_bg;
	private LinearLayout regist_bg_layout, wait_check_layout, check_bg_layout,
			add_custom_info_layout;
	private WebView servermessage_content_webview;
	private TextView check_no_pass_textview, add_custom_info,
			disagree_law_btn, agree_law_btn;
	private EditText add_custom_name, add_custom_phone;
	/**
	 * Last building picked from the list dialog; the same text is written into add_custom_info.
	 */
	private String default_name = "";
	private Dialog houseDialog;
	private ArrayAdapter<String> adapter;
	/**
	 * Backs `adapter`. Message 1 clears it before each fetch, so opening the picker twice does not
	 * show duplicate entries.
	 */
	private ArrayList<String> loupanList = new ArrayList<String>();
	/**
	 * Replaced on every request, so only the latest request object is kept.
	 */
	private AsyncHttpReq asyncHttpReq;
	@Override
	public void onBackPressed()
	{
		// 421 is the result code returned to the caller, both here and from the title bar back
		// button.
		setResult(421);
		finish();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.start_regist_btn:
			Intent intent = new Intent();
			// regFlag is true after an AuditStatus "2" reply, so the form reopens with earlier
			// data and the audit remark under flag "1"; otherwise it opens empty with flag "0".
			if (regFlag)
			{
				intent.putExtra("name", registerRealName);
				intent.putExtra("id", registerIDCard);
				intent.putExtra("front", FrontPicUrl);
				intent.putExtra("back", BackPicUrl);
				intent.putExtra("post", BusCardPicUrl);
				intent.putExtra("flag", "1");
				intent.putExtra("reason", AuditRemark);
				intent.setClass(this, ApplyAgentInfoActivity.class);
				// Request code 123 is matched in onActivityResult, where result code 2 switches to
				// the waiting-for-review panel.
				startActivityForResult(intent, 123);
			}
			else
			{
				intent.putExtra("flag", "0");
				intent.setClass(this, ApplyAgentInfoActivity.class);
				startActivityForResult(intent, 123);
			}
			break;

		// Leaves the terms panel and returns to the registration panel, resetting the title.
		case R.id.disagree_law_btn:
			textActionBarTitle.setText("客户推荐");
			regist_agent_layout.setVisibility(View.VISIBLE);
			law_info_layout.setVisibility(View.GONE);
			break;

		case R.id.agree_law_btn:
			// Opens the apply form with no extras at all, not even a "flag" value.
			Intent intent2 = new Intent();
			intent2.setClass(this, ApplyAgentInfoActivity.class);
			startActivityForResult(intent2, 123);
			break;
		case R.id.add_custom_info_layout:
			// The handler's case 1 clears the building list and fetches the cooperating buildings
			// for the current city.
			handler.sendEmptyMessage(1);
			break;
		case R.id.submit_add_custom_btn:
			String name = add_custom_name.getText().toString();
			String phone = add_custom_phone.getText().toString();
			String info = add_custom_info.getText().toString();
			Log.e("add_custom", name);
			Log.e("add_custom", phone);
			// Checks run in order and the first failure shows a dialog and returns. For example,
			// name "张三" with phone "1380013800" (10 characters) passes the name check and stops at
			// the length check. Only the length is tested, not whether the characters are digits.
			if (name.equals(""))
			{
				showToastDialog("请输入客户姓名");
				return;
			}
			else if (phone.equals(""))
			{
				showToastDialog("请输入正确的客户电话");
				return;
			}
			else if (phone.length() != 11)
			{
				showToastDialog("请输入正确的客户电话");
				return;
			}
			else if (info.equals(""))
			{
				// add_custom_info is only filled by picking from the building dialog, so an empty
				// value means no building was chosen.
				showToastDialog("请选择意向楼盘");
				return;
			}
			if (NetworkUtil.isNetworkConnected(this) == true)
			{
				Map<String, String> sendRC = new HashMap<String, String>();
				// The referrer is the logged-in account's phone, and the customer's phone, name
				// and chosen building form the rest of the request.
				sendRC.put("ReferrerTelePhone", LoginAccount.getInstance().getTelePhone());
				sendRC.put("UserTelePhone", phone);
				sendRC.put("RealName", name);
				sendRC.put("Remarks", info);
				// Uses the same "curCitiy" preference key and default as the building fetch, so
				// the recommendation and the offered buildings refer to the same city.
				String city = PreferenceUtils.getPrefString(this, "curCitiy", "成都市");
				sendRC.put("City", city);
				// Cancelled by LoadingDialog.cancelDialog at the start of the handler's message
				// 100 case.
				LoadingDialog.createLoadingDialog(this, "提交中...", false);
				String reqRes2 = JsonJoint.httpReqDataJoint("AddRecommend", sendRC);
				asyncHttpReq = new AsyncHttpReq(handler, reqRes2);
				// Tag 123 routes the reply to the add-recommendation success and failure branches.
				asyncHttpReq.setTagId(123);
				asyncHttpReq.execute("");
			}
			else
			{
				ToastUtils.showToast("网络未连接");
			}
			break;
		case R.id.imageButton1:
			// Hides the soft keyboard before leaving, since the form's EditTexts may hold focus.
			Utils.keyboardHide(this);
			setResult(421);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Builds a new non-cancelable dialog on every call and overwrites mDialog. Its width is 40
	 * less than DisplayUtil.getWidth, and it closes only through its confirm button.
	 */
	public void showToastDialog(String msg)
	{
		mDialog = new Dialog(this, R.style.Translucent_NoTitle);
		mDialog.setContentView(R.layout.chat_dialog_for_custom);
		mDialog.setCancelable(false);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = DisplayUtil.getWidth(this) - 40;
		dialogWindow.setAttributes(lp);
		mDialog.show();
		TextView ttitle = (TextView) mDialog.findViewById(R.id.chat_dialog_title);
		Button sure = (Button) mDialog.findViewById(R.id.custom_chat_sure);
		ttitle.setText(msg);
		sure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is ignored. Result code 2 finishes this activity; finish() does not stop
		// this method, so the panel changes after it still run.
		if (requestCode == 123 && resultCode == 1)
		{
		}
		else if (requestCode == 123 && resultCode == 2)
		{
			finish();
			add_customer_layout.setVisibility(View.GONE);
			law_info_layout.setVisibility(View.GONE);
			wait_check_layout.setVisibility(View.VISIBLE);
			regist_agent_layout.setVisibility(View.GONE);
			textActionBarTitle.setText("客户推荐");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_regist_recommend);
		super.getTitleViews();
		findViews();
		// Users of type 1 or middlemen skip the status lookup and see the form directly. Everyone
		// else waits for the tag 200 reply to choose a panel.
		if (loginAccount.getUserType() == 1
				|| loginAccount.getGeneralUser().isMiddleman())
		{
			add_customer_layout.setVisibility(View.VISIBLE);
			law_info_layout.setVisibility(View.GONE);
			wait_check_layout.setVisibility(View.GONE);
			regist_agent_layout.setVisibility(View.GONE);
		}
		else
		{
			LoadingDialog.createLoadingDialog(this, "请稍后...", false);
			Map<String, String> getRC = new HashMap<String, String>();
			getRC.put("TelePhone", LoginAccount.getInstance().getTelePhone());
			String reqRes1 = JsonJoint.httpReqDataJoint("GetMiddlemanInfo", getRC);
			asyncHttpReq = new AsyncHttpReq(handler, reqRes1);
			// Tag 200 sends the reply to the AuditStatus branch of the handler.
			asyncHttpReq.setTagId(200);
			asyncHttpReq.execute("");
		}
	}

	/**
	 * Uses the title widgets inherited from BaseActivity, so onCreate calls getTitleViews before
	 * this method.
	 */
	public void findViews()
	{
		imageButton1.setOnClickListener(this);
		imageButton2.setVisibility(View.GONE);
		imageTitleIcon.setVisibility(View.GONE);
		textActionBarTitle.setVisibility(View.VISIBLE);
		textActionBarTitle.setText("客户推荐");

		regist_agent_layout = (RelativeLayout) findViewById(R.id.regist_agent_layout);
		add_customer_layout = (LinearLayout) findViewById(R.id.add_customer_layout);
		law_info_layout = (RelativeLayout) findViewById(R.id.law_info_layout);
		wait_check_layout = (LinearLayout) findViewById(R.id.wait_check_layout);
		servermessage_content_webview = (WebView) findViewById(R.id.servermessage_content_webview);
		regist_bg = (ImageView) findViewById(R.id.regist_bg);
		regist_bg_layout = (LinearLayout) findViewById(R.id.regist_bg_layout);
		check_bg_layout = (LinearLayout) findViewById(R.id.check_bg_layout);
		add_custom_info_layout = (LinearLayout) findViewById(R.id.add_custom_info_layout);
		check_no_pass_textview = (TextView) findViewById(R.id.check_no_pass_textview);
		add_custom_name = (EditText) findViewById(R.id.add_custom_name);
		add_custom_phone = (EditText) findViewById(R.id.add_custom_phone);
		add_custom_info = (TextView) findViewById(R.id.add_custom_info);
		submit_add_custom_btn = (Button) findViewById(R.id.submit_add_custom_btn);
		start_regist_btn = (Button) findViewById(R.id.start_regist_btn);
		disagree_law_btn = (TextView) findViewById(R.id.disagree_law_btn);
		agree_law_btn = (TextView) findViewById(R.id.agree_law_btn);
		// Every clickable view uses the activity as its listener, so each click lands in the
		// onClick switch by view id.
		submit_add_custom_btn.setOnClickListener(this);
		start_regist_btn.setOnClickListener(this);
		disagree_law_btn.setOnClickListener(this);
		agree_law_btn.setOnClickListener(this);
		add_custom_info_layout.setOnClickListener(this);
	}
	
	// Request tags: 123 = add recommendation, 400 = building list, 200 = middleman audit status
	Handler handler = new Handler()
	{
		// Message 1 starts the building fetch. Message 100 carries a finished request in its
		// Bundle under "req_state", "tagId" and "req_msg".
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				// Emptied before the new list arrives, because the tag 400 branch appends to it.
				loupanList.clear();
				LoadingDialog.createLoadingDialog(AgentRecommendCustomerActivity.this, "正在获取楼盘数据...", true);
				Map<String, String> getRC = new HashMap<String, String>();
				String city = PreferenceUtils.getPrefString(
						AgentRecommendCustomerActivity.this, "curCitiy", "成都市"); 
				getRC.put("City", city);
				String reqRes = JsonJoint.httpReqDataJoint("GetCooBuildingsByCity", getRC);
				asyncHttpReq = new AsyncHttpReq(handler, reqRes);
				asyncHttpReq.setTagId(400);
				asyncHttpReq.execute("");
				break;
			case 100:
				// Dismisses any loading dialog first, whatever the outcome of the request.
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null)
				{
					String state = bundle.getString("req_state");
					// Any state other than "success" skips all tag handling and shows only the
					// connection-failure toast.
					if (state.equals("success"))
					{
						int tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						Log.e("AgentRecommendCustomerActivity", "res = "+res);
						// When isSuccess fails, only tag 123 shows a message to the user. Failed
						// building-list and status replies change nothing on screen.
						if (isSuccess(res))
						{
							if (tag == 123)
							{
								// Success dialog for an added customer. Its confirm button clears
								// all three inputs and restores their hints, so the form is ready
								// for the next customer.
								mDialog = new Dialog(AgentRecommendCustomerActivity.this);
								mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								mDialog.setContentView(R.layout.commit_customer_dialog);
								mDialog.setCancelable(false);
								Window dialogWindow = mDialog.getWindow();
								WindowManager.LayoutParams lp = dialogWindow.getAttributes();
								lp.width = DisplayUtil.getWidth(AgentRecommendCustomerActivity.this) - 40;
								dialogWindow.setAttributes(lp);
								mDialog.show();
								TextView ttitle = (TextView) mDialog.findViewById(R.id.show_dialog_title);
								TextView content = (TextView) mDialog.findViewById(R.id.show_dialog_content);
								Button sure = (Button) mDialog.findViewById(R.id.show_dialog_sure);
								ttitle.setText("添加成功!");
								content.setText("请到 \"个人中心-我的客户\" 中查看客户情况");
								sure.setText("确定");
								sure.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										mDialog.cancel();
										add_custom_name.setText("");
										add_custom_phone.setText("");
										add_custom_info.setText("");
										add_custom_name.setHint("请输入客户姓名");
										add_custom_phone.setHint("请输入客户电话");
										add_custom_info.setHint("请选择意向楼盘");
									}
								});
							}
							else if (tag == 400)
							{
								try
								{
									JSONObject jsonObject = new JSONObject(res);
									// "CooBuildings" holds the array as text, so it is read as a
									// string and then parsed again into a JSONArray.
									String louPan = jsonObject.optJSONObject("data").optString("CooBuildings");
									JSONArray jsonArray = new JSONArray(louPan);
									for (int i=0;i<jsonArray.length();i++)
									{
										// Each element is turned into display text with toString,
										// so string elements appear as they are.
										String item = jsonArray.get(i).toString();
										loupanList.add(item);
									}
									// A new picker dialog, as wide as the screen, is built for
									// every fetch.
									houseDialog = new Dialog(AgentRecommendCustomerActivity.this, R.style.Translucent_NoTitle);
									houseDialog.setContentView(R.layout.bank_listview);
									houseDialog.setCancelable(true);
									Window dialogWindow = houseDialog.getWindow();
									WindowManager.LayoutParams lp = dialogWindow.getAttributes();
									lp.width = DisplayUtil.getWidth(AgentRecommendCustomerActivity.this);
									dialogWindow.setAttributes(lp);
									houseDialog.show();
									ListView list = (ListView) houseDialog.findViewById(R.id.bank_list);
									adapter = new ArrayAdapter<String>(AgentRecommendCustomerActivity.this, R.layout.dialog_list_item, loupanList);
									list.setAdapter(adapter);
									list.setOnItemClickListener(new AdapterView.OnItemClickListener()
									{
										@Override
										public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
										{
											// position indexes loupanList directly, because the
											// adapter shows that same list in the same order.
											default_name = loupanList.get(position);
											houseDialog.dismiss();
											add_custom_info.setText(default_name);
										}
									});
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							else if (tag == 200)
							{
								try
								{
									JSONObject jsonObject = new JSONObject(res);
									String auditStatus = jsonObject.optJSONObject("data").optString("AuditStatus");
									// "0" shows the waiting panel, "1" the form, "2" the
									// registration panel with the stored data and reason, and "3"
									// the plain registration panel. Any other value leaves the
									// panels unchanged.
									if (auditStatus.equals("0"))
									{
										add_customer_layout.setVisibility(View.GONE);
										law_info_layout.setVisibility(View.GONE);
										wait_check_layout.setVisibility(View.VISIBLE);
										regist_agent_layout.setVisibility(View.GONE);
									}
									else if (auditStatus.equals("1"))
									{
										add_customer_layout.setVisibility(View.VISIBLE);
										law_info_layout.setVisibility(View.GONE);
										wait_check_layout.setVisibility(View.GONE);
										regist_agent_layout.setVisibility(View.GONE);
									}
									else if (auditStatus.equals("2"))
									{
										// Each value is kept so that start_regist_btn can pre-fill
										// ApplyAgentInfoActivity with them.
										registerRealName = jsonObject.optJSONObject("data").optString("RealName");
										registerIDCard = jsonObject.optJSONObject("data").optString("IDCard");
										FrontPicUrl = jsonObject.optJSONObject("data").optString("FrontPicUrl");
										BackPicUrl = jsonObject.optJSONObject("data").optString("BackPicUrl");
										BusCardPicUrl = jsonObject.optJSONObject("data").optString("BusCardPicUrl");
										AuditRemark = jsonObject.optJSONObject("data").optString("AuditRemark");
										regFlag = true;
										add_customer_layout.setVisibility(View.GONE);
										law_info_layout.setVisibility(View.GONE);
										wait_check_layout.setVisibility(View.GONE);
										regist_agent_layout.setVisibility(View.VISIBLE);
										check_bg_layout.setVisibility(View.VISIBLE);
										// The reason line is set only for a non-empty remark, so
										// an empty remark leaves the text view's existing content
										// as it is.
										if (AuditRemark != null  && !AuditRemark.equals(""))
										{
											check_no_pass_textview.setText("原因：" + AuditRemark);
										}
										textActionBarTitle.setText("客户推荐");
										// With regFlag set, the same button now reopens the form
										// pre-filled instead of starting a new one.
										start_regist_btn.setText("修改资料");
									}
									else if (auditStatus.equals("3"))
									{
										add_customer_layout.setVisibility(View.GONE);
										law_info_layout.setVisibility(View.GONE);
										wait_check_layout.setVisibility(View.GONE);
										regist_agent_layout.setVisibility(View.VISIBLE);
										// Status "3" shows regist_bg_layout, while status "2"
										// shows check_bg_layout with the reason instead.
										regist_bg_layout.setVisibility(View.VISIBLE);
										textActionBarTitle.setText("客户推荐");
									}
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}
						else
						{
							if (tag == 123)
							{
								try
								{
									JSONObject jsonObject = new JSONObject(res);
									// The server's "ResultMsg" text is shown unchanged as the
									// failure reason.
									String str = jsonObject.optJSONObject("data").optString("ResultMsg");
									
									mDialog = new Dialog(AgentRecommendCustomerActivity.this);
									mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									mDialog.setContentView(R.layout.commit_customer_dialog);
									mDialog.setCancelable(false);
									Window dialogWindow = mDialog.getWindow();
									WindowManager.LayoutParams lp = dialogWindow.getAttributes();
									lp.width = DisplayUtil.getWidth(AgentRecommendCustomerActivity.this) - 40;
									dialogWindow.setAttributes(lp);
									mDialog.show();
									TextView ttitle = (TextView) mDialog.findViewById(R.id.show_dialog_title);
									TextView content = (TextView) mDialog.findViewById(R.id.show_dialog_content);
									Button sure = (Button) mDialog.findViewById(R.id.show_dialog_sure);
									ttitle.setText("添加失败!");
									content.setText(str); 
									// TextView.setTextSize with one argument uses sp units, which
									// makes room for a longer server message.
									content.setTextSize(13);
									sure.setText("确定"); 
									sure.setOnClickListener(new View.OnClickListener()
									{ 
										@Override
										public void onClick(View v)
										{
											mDialog.cancel();
										}
									});
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}
					}
					else
					{
						// Reached when the request's state is not "success", meaning the request
						// itself failed rather than being refused by the server.
						ToastUtils.showToast("网络连接失败");
					}
				}
				break;
			}
		}
	};
}
