/*
 * Binds a list of BrokerOrder entries to list rows, one per broker, showing avatar, name,
 * building, unread badge, an evaluation control and an alphabetical group header. Tapping a row's
 * chat area records that broker as the current chat contact, both in the database and in the
 * default SharedPreferences, then asks MainActivity to switch to tab "2" and finishes the host
 * activity. Tapping the evaluation control on an unevaluated order opens a rating dialog. A
 * confirmed rating goes out as an "EvaluateBroker" request through AsyncHttpReq, and the reply
 * reaches mHandler, which closes the loading dialog and on success refreshes the host through
 * MyBrokerActivity.updateData.
 */
package com.netease.sixteenhours.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.activity.MainActivity;
import com.netease.sixteenhours.activity.MyBrokerActivity;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.dialog.CommentDialog;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.entity.BrokerOrder;
import com.netease.sixteenhours.entity.ChatObjEntity;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.json.JsonParse;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host passed in must be a MyBrokerActivity, because mHandler casts it to that type after a
 * successful evaluation.
 */
public class MyBrokerAdapter extends BaseAdapter implements SectionIndexer {
	
	/**
	 * Must not be null, since getCount calls size on it; updateListView replaces it wholesale.
	 */
	private List<BrokerOrder> list = null;
	
	private Activity activity;
		
	private AsyncHttpReq asyncHttpReq;
	
	public ImageLoader mImageLoader;
	
	private DisplayImageOptions options;
	
	/**
	 * Used only by the chat click handler, to look up, update or insert the broker's chat record.
	 */
	private DBManage dbManage=null;
	
	/**
	 * Shared by every evaluation submission from this adapter and cleared before each one, so it
	 * only ever holds the fields of the latest request.
	 */
	private  Map<String,String> map = new HashMap<String,String>(); 
	
	public MyBrokerAdapter(List<BrokerOrder> list,Activity mContext,ImageLoader mImageLoader,DisplayImageOptions options,DBManage mDbManage) {
		this.list = list;
		this.activity = mContext;
		this.mImageLoader = mImageLoader;
		this.options = options;
		this.dbManage = mDbManage;
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<BrokerOrder> list){
		this.list = list;
		// Makes the ListView call getCount and getView again against the new list.
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is just the row position, so it changes when the list is reordered or replaced.
		return position;
	}
	
	public View getView(final int position, View view, ViewGroup arg2) {
		// Final so the click listeners below can capture this row's order.
		final BrokerOrder mBrokerOrder = list.get(position);
		// Rows are reused without a view holder, so every bind repeats the lookups below and
		// reassigns every listener, replacing any left over from the row's previous entry.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.my_broker_list_item, null);
		}
		TextView tvLetter = (TextView)view.findViewById(R.id.catalog);
		RoundImageView ivClientIcon = (RoundImageView)view.findViewById(R.id.roundImageView1);
		TextView tvClientName = (TextView)view.findViewById(R.id.textClientName);
		TextView tvOrdersState = (TextView)view.findViewById(R.id.textOrdersState);
		TextView tvClientBuildingName = (TextView)view.findViewById(R.id.textBuildingName);
		TextView tvClientUnreadMessage = (TextView)view.findViewById(R.id.textClientUnreadMessage);
		LinearLayout textOrdersChat = (LinearLayout)view.findViewById(R.id.textOrdersChat);
		textOrdersChat.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				try
				{
					// Re-reads the entry by position at click time, so after updateListView the
					// click acts on whatever entry now sits at that position.
					BrokerOrder mBrokerOrder = list.get(position);
					SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(activity);  
					SharedPreferences.Editor editor = share.edit();
					// An existing chat record only has its state set to "2"; otherwise a new
					// ChatObjEntity is stored with unread "0" and empty call sign, car number and
					// coordinates. Both branches write the same preference values.
					if(dbManage.queryObjByTelephone(mBrokerOrder.getBrokerPhone())){
						dbManage.updateChatState(mBrokerOrder.getBrokerPhone(),"2");
						editor.putString("CurrentObjTelePhone",String.valueOf(mBrokerOrder.getBrokerPhone()));
						editor.putString("CurrentObjRealName", mBrokerOrder.getBrokerRealName());
						editor.putString("CurrentObjCallsign","");
						editor.putString("CurrentObjOrderid", mBrokerOrder.getOrderID());
						editor.putString("CurrentObjRoletype", "2");
						editor.putString("CurrentObjUnread", "0");
						editor.putString("CurrentObjHeadurl", mBrokerOrder.getBrokerHeadUrl());
						editor.putString("CurrentObjCarNumber", "");
						editor.putString("CurrentObjHouseName", mBrokerOrder.getBuildingName());
						editor.putString("CurrentObjHouseId", mBrokerOrder.getBuildingID());
					}else{
						ChatObjEntity chatobj = new ChatObjEntity();
						chatobj.setRoletype("2");
						chatobj.setTelephone(String.valueOf(mBrokerOrder.getBrokerPhone()));
						chatobj.setCallsign("");
						chatobj.setHousename(mBrokerOrder.getBuildingName());
						chatobj.setHouseid(mBrokerOrder.getBuildingID());
						chatobj.setRealname(mBrokerOrder.getBrokerRealName());
						chatobj.setHeadurl(mBrokerOrder.getBrokerHeadUrl());
						chatobj.setOrderid(mBrokerOrder.getOrderID());
						chatobj.setUnread("0");
						chatobj.setCarnumber("");
						chatobj.setLon("");
						chatobj.setLat("");
						dbManage.addChatObj(chatobj);
						editor.putString("CurrentObjTelePhone",String.valueOf(mBrokerOrder.getBrokerPhone()));
						editor.putString("CurrentObjRealName", mBrokerOrder.getBrokerRealName());
						editor.putString("CurrentObjCallsign","");
						editor.putString("CurrentObjOrderid", mBrokerOrder.getOrderID());
						editor.putString("CurrentObjRoletype", "2");
						editor.putString("CurrentObjUnread", "0");
						editor.putString("CurrentObjHeadurl", mBrokerOrder.getBrokerHeadUrl());
						editor.putString("CurrentObjCarNumber", "");
						editor.putString("CurrentObjHouseName", mBrokerOrder.getBuildingName());
						editor.putString("CurrentObjHouseId", mBrokerOrder.getBuildingID());
					}
					// commit writes synchronously, so the preferences are saved before the tab
					// switch and finish that follow.
					editor.commit();
					MainActivity.getMainActivity().setJumpToNextTab("2");
					activity.finish();
				}
				catch(Exception e)
				{
					
				}
			}
		});
		// The stored head URL is a path appended to the fixed server base.
		mImageLoader.displayImage("http://service.app-host.example:9527"+mBrokerOrder.getBrokerHeadUrl(), ivClientIcon, options);
		tvClientName.setText(mBrokerOrder.getBrokerRealName());
		tvClientBuildingName.setText(mBrokerOrder.getBuildingName());
		String unreadMessageNum = mBrokerOrder.getUnreadMessageNum();
		// The badge shows only for a non-null count other than "0"; for example "3" shows 3, while
		// null or "0" hides it.
		if(unreadMessageNum!=null && !unreadMessageNum.equals("0")){
			tvClientUnreadMessage.setVisibility(View.VISIBLE);
			tvClientUnreadMessage.setText(unreadMessageNum);
		}else{
			tvClientUnreadMessage.setVisibility(View.GONE);
		}
		
		// Status 0 gets the clickable evaluation icon; any other value shows the evaluated label
		// with its listener removed.
		final int evaluateStatus = mBrokerOrder.getEvaluateStatus();
		if(evaluateStatus==0){
			tvOrdersState.setText("");
			tvOrdersState.setTextColor(activity.getResources().getColor(R.color.color_white));
			tvOrdersState.setBackgroundColor(activity.getResources().getColor(R.color.color_blue2));
			tvOrdersState.setBackgroundResource(R.drawable.evaluation);
			tvOrdersState.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					View commentView = activity
							.getLayoutInflater()
							.inflate(
									R.layout.comment_dialog,
									null);
					final RoundImageView imageHead = (RoundImageView) commentView
							.findViewById(R.id.roundImageView1);
					final TextView textName = (TextView) commentView
							.findViewById(R.id.textName);
					final TextView textCarCode = (TextView) commentView
							.findViewById(R.id.textCarCode);
					final RatingBar ratingBar = (RatingBar) commentView
							.findViewById(R.id.ratingbar);
					final EditText editText = (EditText) commentView
							.findViewById(R.id.editText);
					final Button btnDetermine = (Button) commentView
							.findViewById(R.id.btnDetermine);
					Button btnCancel = (Button) commentView
							.findViewById(R.id.btn_cancel);
					// The confirm button starts grey; the touch listener below enables and colours
					// it according to the rating, and the confirm handler checks the rating again
					// before sending anything.
					btnDetermine
							.setBackgroundColor(activity
									.getResources()
									.getColor(R.color.color_999999));
					// Returning false lets the RatingBar still handle the touch itself. A rating
					// of 0 turns into the string "0.0", which disables the button.
					ratingBar.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							String star = String.valueOf(ratingBar.getRating());
							if ("0.0".equals(star)) {
								btnDetermine
								.setEnabled(false);
								btnDetermine
										.setBackgroundColor(activity
												.getResources()
												.getColor(
														R.color.color_999999));
							}else
							{
								btnDetermine
								.setEnabled(true);
								btnDetermine
										.setBackgroundColor(activity
												.getResources()
												.getColor(
														R.color.color_277DB2));
							}
							return false;
						}
					});
					textName.setText(mBrokerOrder.getBrokerRealName());
					textCarCode.setText(mBrokerOrder.getBuildingName());
					mImageLoader
							.displayImage(
									"http://service.app-host.example:9527"+mBrokerOrder.getBrokerHeadUrl(),
									imageHead, options);
					final CommentDialog commentDialog = new CommentDialog();
					// The dialog wraps commentView, so the views found above are the ones shown to
					// the user.
					commentDialog.createCommentDialog(activity,
							true, commentView);
					btnDetermine.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String star = String.valueOf(ratingBar.getRating());
							// Only a non-zero rating submits; for example 3.5 stars sends
							// EvaluateScore "3.5" along with the typed text and this order's id.
							if (!"0.0".equals(star)) {
								commentDialog.cancelDialog();
								LoadingDialog.createLoadingDialog(
										activity,
										"正在提交评价", false);
								map.clear();
								map.put("OrderID", mBrokerOrder.getOrderID());
								map.put("EvaluateScore",String.valueOf(ratingBar.getRating()));
								map.put("EvaluateContent",editText.getText().toString());
								String reqJson = JsonJoint.httpReqDataJoint("EvaluateBroker",map);
								// Each submission gets a new request object whose reply is posted
								// to mHandler.
								asyncHttpReq = new AsyncHttpReq(mHandler,reqJson);
								asyncHttpReq.execute("");
							}
						}
					});
					btnCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							commentDialog.cancelDialog();
						}
					});
				}
			});
		}else{
			// Removing the listener stops a recycled row from opening the dialog for an order that
			// was already evaluated.
			tvOrdersState.setOnClickListener(null);
			tvOrdersState.setText("已评价");
			tvOrdersState.setTextColor(activity.getResources().getColor(R.color.color_999999));
			tvOrdersState.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
		}
		
		// The section is the character code of the first sort letter. The header shows only on the
		// first row whose uppercased first letter equals it, so for sort letters "A","A","B" the
		// headers appear on rows 0 and 2.
		int section = getSectionForPosition(position);
		if(position == getPositionForSection(section)){
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(mBrokerOrder.getSortLetters());
		}else{
			tvLetter.setVisibility(View.GONE);
		}
		return view;
	}

public Object[] getSections() {
	return null;
}

public int getSectionForPosition(int position) {
	// Throws if the sort letters string is empty.
	return list.get(position).getSortLetters().charAt(0);
}

public int getPositionForSection(int section) {
	// A linear scan that returns the first matching index, or -1 when no entry matches.
	for (int i = 0; i < getCount(); i++) {
		String sortStr = list.get(i).getSortLetters();
		char firstChar = sortStr.toUpperCase().charAt(0);
		if (firstChar == section) {
			return i;
		}
	}
	return -1;
}

/**
 * 提取英文的首字母，非英文字母用#代替。
 */
private String getAlpha(String str) {
	// Takes the first non-blank character in upper case, so "bob" gives "B" and "3rd" gives "#".
	// An empty or all-blank string throws.
	String sortStr = str.trim().substring(0, 1).toUpperCase();
	if (sortStr.matches("[A-Z]")) {
		return sortStr;
	} else {
		return "#";
	}
}

/**
 * Created without a Looper argument, so it runs on the looper of the thread that constructs the
 * adapter.
 */
@SuppressLint("HandlerLeak")
Handler mHandler = new Handler() {
@Override
public void handleMessage(Message msg) {
	switch (msg.what) {
	// 100 is the only code handled here; every other message goes straight to the base handler.
	case 100:
		LoadingDialog.cancelDialog();
		Bundle bundle = msg.getData();
		if (bundle != null
				&& bundle.getString("req_state").equals(
						"success")) {
			String res = bundle.getString("req_msg");
			// A successful reply shows a thank-you toast and reloads the host's data, which
			// refreshes the row's evaluation state.
			if (JsonParse.isSuccess(res)) {
				ToastUtils.showToast("评价成功,谢谢");
				((MyBrokerActivity) activity).updateData();
			} 
		}
		break;
	}
	super.handleMessage(msg);
}
	};
}
