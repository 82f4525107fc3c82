/*
 * A feedback chat screen. The user's text is added at once to the data list as a "custom" entry
 * shown through ShowOpinionAdapter, then sent as a Feedback request tagged 125. When the server
 * accepts it, a fixed "server" entry holding serverstring is appended. The Handler serves both
 * local refresh messages (1 after the user's entry, 2 after the server entry) and network replies
 * (100). The data list is shared by the click handler, the Handler and the adapter.
 */
package com.netease.sixteenhours.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.adapter.ShowOpinionAdapter;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Setting_ReportActivity extends BaseActivity {

	private ListView opinion_show_listview;
	private EditText opinion_operate_edit;
	private Button opinion_operate_send;
	private String opinionContent;
	private ShowOpinionAdapter adapter;
     /**
      * Fixed text shown as the server's reply bubble; it is not read from the server's response.
      */
     private String serverstring="亲爱的用户,\n"
     		+ "您的反馈我们已经收到了!\n如有疑问请咨询\n(000)55501234\n感谢您的支持!";
	private AsyncHttpReq asyncHttpReq;
	 /**
	  * The adapter is given this same list, so entries added here appear once notifyDataSetChanged
	  * runs. Each entry has the keys datetime, content and type ("custom" or "server").
	  */
	 private ArrayList<Map<String, String>> data=new ArrayList<Map<String,String>>(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion_activity);
		super.getTitleViews();
		// The adapter must exist before findViews, because findViews attaches it to the list view.
		adapter=new ShowOpinionAdapter(this, data);
		findViews();
	}

	/* 初始化所有的必要 控件 */
	public void findViews() {
		imageButton1.setOnClickListener(this);
		imageButton2.setVisibility(View.GONE);
		imageTitleIcon.setVisibility(View.GONE);
		textActionBarTitle.setVisibility(View.VISIBLE);
		textActionBarTitle.setText("意见反馈");
		opinion_show_listview = (ListView) findViewById(R.id.opinion_show_listview);
		opinion_operate_edit = (EditText) findViewById(R.id.opinion_operate_edit);
		opinion_operate_send = (Button) findViewById(R.id.opinion_operate_send);
		opinion_show_listview.setAdapter(adapter);
		opinion_operate_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton1:
			Utils.keyboardHide(this);
			finish();
			break;
		case R.id.opinion_operate_send:
			// Send is disabled only until message 1 is handled, which is queued right below, so it
			// does not wait for the network reply.
			opinion_operate_send.setClickable(false);
			opinionContent = opinion_operate_edit.getText()
					.toString();
			if (!opinionContent.equals("")) {
				Map<String, String> datamap = new HashMap<String, String>();
				// Timestamps are kept to the minute, in the same format for user and server
				// entries.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				datamap.put("datetime", str);
				datamap.put("content", opinionContent);
				datamap.put("type", "custom");
				data.add(datamap);
				handler.sendEmptyMessage(1);
				// 提交反馈请求
				map.clear();
				map.put("TelePhone", LoginAccount.getInstance().getTelePhone());
				map.put("RealName", LoginAccount.getInstance().getRealName());
				map.put("UserType", String.valueOf(LoginAccount.getInstance().getUserType()));
				map.put("Content", opinionContent);
				String reqRes1 = JsonJoint.httpReqDataJoint("Feedback",map);
				asyncHttpReq = new AsyncHttpReq(handler,reqRes1);
				asyncHttpReq.setTagId(125);
				asyncHttpReq.execute("");
				
			} else {
				ToastUtils.showToast("请输入您想反馈的内容");
				opinion_operate_send.setClickable(true);
			}
			break;
		default:
			break;
		}
	}
	Handler handler = new Handler() {
		// 刷新反馈列表并处理请求结果
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 follows the user's own entry: it re-enables Send, clears the input and
			// scrolls to the new row. Message 2 only refreshes and scrolls.
			if (msg.what == 1) {
				opinion_operate_send.setClickable(true);
				adapter.notifyDataSetChanged();
				// data.size() - 1 is the index of the entry just added, so the newest bubble is
				// scrolled into view.
				opinion_show_listview.setSelection(data.size() - 1);
				opinion_operate_edit.setText("");
				opinion_operate_edit.setHint("输入您想要反馈的问题");

			}else if(msg.what == 2){
				adapter.notifyDataSetChanged();
				opinion_show_listview.setSelection(data.size() - 1);
			}
			 else if(msg.what==100){
					
					LoadingDialog.cancelDialog();
					Bundle bundle = msg.getData();
					if (bundle != null) {
						if(bundle.getString("req_state").equals("success")){
							int tag=bundle.getInt("tagId");
							String res = bundle.getString("req_msg");
							if(isSuccess(res)){
								if(tag==125){
									Map<String, String> datamap = new HashMap<String, String>();
									SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
									Date curDate = new Date(System.currentTimeMillis());
									String str = formatter.format(curDate);
									datamap.put("datetime", str);
									datamap.put("content", serverstring);
									datamap.put("type", "server");
									data.add(datamap);
									// The bubble is added here, but the refresh goes through
									// message 2, which also scrolls to it.
									handler.sendEmptyMessage(2);
								}
							}else{
								if(tag == 125){
									ToastUtils.showToast("发送失败");
								}
							}
						}else{
							ToastUtils.showToast("网络故障");
						}

					}
			 
      }
			 
		}
	};
}
