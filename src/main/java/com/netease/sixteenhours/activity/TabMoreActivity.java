/*
 * Tab screen that can fetch the user's effective calls from the server and show their count on the
 * main screen's unread badges. getCurrentCalls sends a GetAllEffectiveCall request tagged 1.
 * AsyncHttpReq reports back to the handler with message 100, whose bundle carries req_state, tagId
 * and req_msg. A successful tag-1 reply stores the call count in the UnhandleCall preference and
 * updates the badges on MainActivity's instance.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.TabBaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.preference.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabMoreActivity extends TabBaseActivity {

	private AsyncHttpReq asyncHttpReq = null;
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 100:
				// The loading dialog is cancelled before any checks, so it also closes on failed
				// or unsuccessful replies.
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String state = bundle.getString("req_state");
					int tag = bundle.getInt("tagId");
					if (state.equals("success")) {
						String res = bundle.getString("req_msg");
						if (isSuccess(res)) {
							switch (tag) {
							case 1:
								try {
									JSONArray arraytele = new JSONObject(res)
											.getJSONObject("data").optJSONArray(
													"EffectiveCalls");
									// An empty EffectiveCalls array leaves the stored count and
									// both badges as they were.
									if (arraytele.length() != 0) {
										int unacepte = arraytele.length();
										PreferenceUtils.setPrefInt(
												TabMoreActivity.this,
												"UnhandleCall", unacepte);
										MainActivity.getMainActivity().textUnreadMessage1.setText(unacepte+"");
										// The second badge follows the UnreadMessage preference:
										// hidden at 0, shown otherwise.
										if(PreferenceUtils.getPrefInt(TabMoreActivity.this, "UnreadMessage", 0) == 0){
											MainActivity.getMainActivity().textUnreadMessage2.setVisibility(View.GONE);
										}else{
											MainActivity.getMainActivity().textUnreadMessage2.setVisibility(View.VISIBLE);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							default:
								break;
							}
						}
					}
				}
				break;

			default:
				break;
			}
		}

	};
	
	@Override
	public void onClick(View v) {
		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.more_main_layout);
		super.getTitleViews();
		super.initUniversalImage(R.drawable.default_16img,
				R.drawable.default_16img, R.drawable.default_16img);
		super.initDBManage();
		// super.onCreate runs only after the layout, title views, image loader and DBManage are
		// set up here.
		super.onCreate(savedInstanceState);
		imageButton1.setVisibility(View.GONE);
		imageButton2.setVisibility(View.GONE);
		super.addBroadcast("action.xmpp.chat.message",
				"action.xmpp.call.car.receive");
	}

	@Override
	public void broadcastReceiver(String action, Intent intent) {
		super.broadcastReceiver(action, intent);
		
	}
	public void getCurrentCalls(){
		Map<String, String> map = new HashMap<String, String>();
		String reqJson = JsonJoint.httpReqDataJoint("GetAllEffectiveCall", map);
		asyncHttpReq = new AsyncHttpReq(handler, reqJson);
		// Tag 1 routes the reply to case 1 of the handler, and the parameter map is sent empty.
		asyncHttpReq.setTagId(1);
		asyncHttpReq.execute("");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
