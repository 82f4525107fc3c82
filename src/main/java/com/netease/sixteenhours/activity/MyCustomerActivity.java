/*
 * Lists the customers recommended under the phone number from LoginAccount.getInstance() and lets
 * the user open or delete them. getListData sends a GetRecommendList request tagged 125, and a
 * long press followed by a confirmation sends DelRecommend tagged 127. Both replies reach the
 * handler as message 100 and are routed by their tag. Parsed customers come back as message 104
 * and replace dataList. Between the long press and the delete reply, delePosition and KeyID hold
 * the chosen row, and either way out of the screen sets result code 431.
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
import android.widget.AdapterView;
import android.widget.Button;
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
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCustomerActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	// 推荐客户数据
	private List<RecommendCustomInfoEntity> dataList = new ArrayList<RecommendCustomInfoEntity>();
	// 布局
	private LinearLayout customer_list_layout, no_custom_layout;
	// 网络和json
	private AsyncHttpReq asyncHttpReq;
	/**
	 * A new parser is created for each successful list reply; this field only holds the latest
	 * one.
	 */
	private AppJsonParse appJsonParse;
	// 推荐客户listview
	private ListView my_recommend_custom_listview;
	// 推荐客户适配器
	private RecommendCustomAdapter adapter;
	//提示对话框
	private Dialog mDialog;
	//删除对应客户的KeyID
	private String KeyID = "";
	//删除对应行
	private int delePosition = -1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageButton1:// 返回键
				// Uses the same result code as onBackPressed, so both ways out of the screen
				// report 431 to the caller.
				setResult(431);
				finish();
				break;

			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(431);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myrecommend_customer_activity);
		super.getTitleViews();
		findViews();
	}
	
	public void findViews() {
		//初始化title
		imageButton1.setOnClickListener(this);
		imageButton2.setVisibility(View.GONE);
		imageTitleIcon.setVisibility(View.GONE);
		textActionBarTitle.setVisibility(View.VISIBLE);
		textActionBarTitle.setText("我的客户");
		
		
		customer_list_layout = (LinearLayout) findViewById(R.id.customer_list_layout);
		no_custom_layout = (LinearLayout) findViewById(R.id.no_custom_layout);
		
		my_recommend_custom_listview = (ListView) findViewById(R.id.my_recommend_custom_listview);
		//设置适配器
		adapter = new RecommendCustomAdapter(this, dataList);
		
		// The adapter starts on the initial empty list; later results reach it through
		// updateListView because case 104 reassigns dataList.
		my_recommend_custom_listview.setAdapter(adapter);
		
		//获取客户数据
		getListData();
		
		// Both listeners act on the same rows; onItemLongClick returns true, so a long press does
		// not also open the detail screen.
		my_recommend_custom_listview.setOnItemLongClickListener(this);
		my_recommend_custom_listview.setOnItemClickListener(this);

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The entity is passed as the customdetail extra, and MyCustomerDetailActivity reads it
		// back with getSerializable.
		RecommendCustomInfoEntity customInfoEntity = dataList.get(position);
		Intent intent = new Intent();
		intent.setClass(this, MyCustomerDetailActivity.class);
		intent.putExtra("customdetail", customInfoEntity);
		startActivity(intent);
		
	}
	
	// 处理网络请求和解析结果
	Handler handler = new Handler() {
		int tag;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: // 网络请求返回数据
				// Any reply closes whichever loading dialog is open, whether it came from the list
				// fetch or from the delete.
				LoadingDialog.cancelDialog();
				Bundle state = msg.getData();
				if (state != null) {
					if (state.getString("req_state").equals("success")) {
						tag = state.getInt("tagId");
						String result = state.getString("req_msg");
						if (isSuccess(result)) {
							if (tag == 125) {//获取推荐客户数据，完成后，发送给消息过去
								appJsonParse = new AppJsonParse("parseRecommendCustom", result, handler);
								// The parser reports back with what=104, which case 104 below
								// treats as the customer list.
								appJsonParse.setWhat(104);
								appJsonParse.start();
							}else if (tag == 127) {
								ToastUtils.showToast("删除成功");
								// A successful delete reloads the whole list instead of removing
								// the row locally, and the rows refresh when the reload's 104
								// message arrives.
								getListData();
								//删除提示list，删除成功后，delePosition置为-1，标识删除完成
								if (delePosition != -1) {
									delePosition = -1;
									KeyID = "";
								}
								// This tests the list as it stood before the reload answers; the
								// reload's own case 104 sets the layouts again.
								if(dataList.size() == 0) {
									customer_list_layout.setVisibility(View.GONE);
									no_custom_layout.setVisibility(View.VISIBLE);
								}
							}
						}else {
							if (tag == 125) {
								// A rejected list reply empties the rows shown but leaves the
								// layout visibility as it was.
								dataList.clear();
								adapter.updateListView(dataList);
							}
						}
					}else{
						ToastUtils.showToast("网络故障");
					}
				}
			
				break;
			case 104://接收到推荐客户
				// 成功获取数据
				dataList = (List<RecommendCustomInfoEntity>) msg.obj;
				// 判断dataList是否有数据
				if (dataList != null) {
					// dataList now holds the parser's list object, so the adapter is handed the
					// new reference; a null result changes nothing.
					if (dataList.size() != 0) {
						adapter.updateListView(dataList);
						customer_list_layout.setVisibility(View.VISIBLE);
						no_custom_layout.setVisibility(View.GONE);
					}else {
						customer_list_layout.setVisibility(View.GONE);
						no_custom_layout.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Log.d("add_custom", "arg2 = " + position);
		//弹出是否要删除对话框
		delePosition = position;
		KeyID = dataList.get(position).getKeyID();
		// KeyID is stored before the dialog opens because the confirm button reads the field, not
		// the row.
		showDialog("是否要删除  "+ dataList.get(position).getRealName(), "是", "否");
		return true;
	}
	
	public void showDialog(String title, String text_sure, String text_cancel) {
		mDialog = new Dialog(this, R.style.Translucent_NoTitle);
		
		mDialog.setContentView(R.layout.chat_dialog);
		mDialog.setCancelable(true);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Dialog width is the value from DisplayUtil.getWidth less 40, so 1080 becomes 1040.
		lp.width = DisplayUtil.getWidth(this) - 40;//窗口宽度
		
		dialogWindow.setAttributes(lp);
		mDialog.show();
		
		TextView ttitle = (TextView) mDialog.findViewById(R.id.chat_dialog_title);
		Button sure = (Button) mDialog.findViewById(R.id.chat_dialog_sure);
		Button cancel = (Button) mDialog.findViewById(R.id.chat_dialog_cancel);
		RelativeLayout cancelBtn = (RelativeLayout) mDialog.findViewById(R.id.chat_dialog_layout);
		// This dialog hides chat_dialog_layout and uses only the title and the two buttons.
		cancelBtn.setVisibility(View.GONE);
		
		ttitle.setText(title);
		sure.setText(text_sure);
		cancel.setText(text_cancel);
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The confirmation closes before the request starts, so only the loading dialog is
				// on screen during the delete.
				mDialog.cancel();
				//第一步，找到删除的记录号，进行删除记录操作
				Map<String, String> deletedRC = new HashMap<String, String>();
				deletedRC.put("KeyID", KeyID);
				LoadingDialog.createLoadingDialog(MyCustomerActivity.this, "删除中...", false);
				String reqJson = JsonJoint.httpReqDataJoint("DelRecommend", deletedRC);
				asyncHttpReq = new AsyncHttpReq(handler, reqJson);
				// Tag 127 routes the reply to the delete branch of case 100.
				asyncHttpReq.setTagId(127);
				asyncHttpReq.execute("");
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.cancel();
				
			}
		});

	}

	public void getListData() {
		//第一步，获取列表数据，进行下一步必要操作
		LoadingDialog.createLoadingDialog(this, "获取中...", false);
		// put overwrites ReferrerTelePhone on each call, so every reload sends the current
		// account's number.
		map.put("ReferrerTelePhone", LoginAccount.getInstance().getTelePhone());
		String reqJson = JsonJoint.httpReqDataJoint("GetRecommendList", map);
		asyncHttpReq = new AsyncHttpReq(handler, reqJson);
		// Tag 125 routes the reply to the list branch, which starts the parser.
		asyncHttpReq.setTagId(125);
		asyncHttpReq.execute("");
	}

}
