/*
 * Binds a list of BrokerOrder entries to rows that show an avatar, a display name, an unread count
 * and a visit status, with a letter header only on the first row of each sort-letter group.
 * getView reads the row's order and uses getSectionForPosition together with getPositionForSection
 * to decide whether that row shows the header. When the logged-in user type is 2, tapping the
 * unread area makes that row's person the current chat target. It updates or inserts the chat
 * object through DBManage, writes the CurrentObj keys into the default SharedPreferences, and then
 * asks MainActivity to jump to tab "2".
 */
package com.netease.sixteenhours.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.activity.MainActivity;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.BrokerOrder;
import com.netease.sixteenhours.entity.ChatObjEntity;
import com.netease.sixteenhours.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 买房人个人中心列表.
 */
public class BrokerCustomerListAdapter extends BaseAdapter implements SectionIndexer {

	private Activity activity = null;
	/**
	 * updateListView replaces this list as a whole, and every method, including the click
	 * handlers, reads it live, so a position always refers to whichever list is current.
	 */
	private List<BrokerOrder> list = null;
	public ImageLoader mImageLoader;
	public DisplayImageOptions options;
	/**
	 * Overwritten on every getView call, so it only describes the row being bound during that
	 * call.
	 */
	private BrokerOrder mBrokerOrder;
	/**
	 * Set inside the click handler from list.get(position) at tap time, not from the order seen
	 * when the row was bound.
	 */
	private BrokerOrder currentBrokerOrder;
	private DBManage dbManage;

	public BrokerCustomerListAdapter(List<BrokerOrder> list, Activity activity,ImageLoader mImageLoader,DisplayImageOptions options,DBManage dbManage) {
		this.dbManage = dbManage;
		this.list = list;
		this.activity = activity;
		this.mImageLoader = mImageLoader;
		this.options = options;

	}

	/**
	 * 更新列表.
	 */
	public void updateListView(List<BrokerOrder> list) {
		this.list = list;
		// Makes the ListView query getCount and getView again against the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever updateListView reorders or replaces
		// the list.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		mBrokerOrder = this.list.get(position);
		// Recycled rows keep their old content, so every field below is set again on each call.
		if (view == null) {
			LayoutInflater inflater = this.activity.getLayoutInflater();
			view = inflater.inflate(R.layout.broker_customer_list_item, null);
		}
		TextView tvLetter = (TextView) view.findViewById(R.id.catalog);
		RelativeLayout relativeUnreadMessage = (RelativeLayout)view.findViewById(R.id.relativeUnreadMessage);
		RoundImageView roundImageView = (RoundImageView) view.findViewById(R.id.roundImageView1);
		TextView textClientName = (TextView)view.findViewById(R.id.textClientName);
		TextView textOrdersState = (TextView)view.findViewById(R.id.textOrdersState);
		TextView textClientUnreadMessage = (TextView)view.findViewById(R.id.textClientUnreadMessage);
		
		mImageLoader.displayImage("http://service.example:9527"+mBrokerOrder.getGeneralHeadUrl(), roundImageView,options);
		
		String realName = mBrokerOrder.getGeneralRealName();
		String remarkName = mBrokerOrder.getGeneralRemarkName();
		// A non-empty remark name takes priority over the real name; equals is called on it
		// directly, so the remark name must not be null.
		if(!remarkName.equals("")){
			textClientName.setText(remarkName);
		}
		else{
			textClientName.setText(realName);
		}
		
		String unreadMessageNum = mBrokerOrder.getUnreadMessageNum();
		// The badge is hidden for null or "0"; any other string, e.g. "3", is shown exactly as it
		// is.
		if(unreadMessageNum==null || unreadMessageNum.equals("0")){
			textClientUnreadMessage.setVisibility(View.GONE);
		}
		else{
			textClientUnreadMessage.setVisibility(View.VISIBLE);
			textClientUnreadMessage.setText(unreadMessageNum);
		}
		
		int ordersState = mBrokerOrder.getOrderStatus();
		// Only status 0 shows "未带看"; every other value, e.g. 1 or 2, shows "已带看".
		if(ordersState == 0){
			textOrdersState.setText("未带看");
			textOrdersState.setTextColor(this.activity.getResources().getColor(R.color.color_999999));
		}
		else{
			textOrdersState.setText("已带看");
			textOrdersState.setTextColor(this.activity.getResources().getColor(R.color.color_37b1ff));
		}
		
		// Example with sort letters A, A, B: positions 0 and 2 each map back to themselves and
		// show a header, while position 1 maps to 0 and hides it.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(mBrokerOrder.getSortLetters());
		} else {
			tvLetter.setVisibility(View.GONE);
		}
		
		//聊买房人
		if(LoginAccount.getInstance().getUserType() == 2){
			relativeUnreadMessage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// position is captured as final, and the order is read from the list at the
					// moment of the tap.
					currentBrokerOrder = list.get(position);
					//查询是否存在该聊天对象
					if(dbManage.queryObjByTelephone(currentBrokerOrder.getGeneralUserPhone())){
						dbManage.updateChatState(currentBrokerOrder.getGeneralUserPhone(), "2");
						
						SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(activity);  
	        	         
		           		Editor editor = share.edit();  
		           		editor.putString("CurrentObjTelePhone", String.valueOf(currentBrokerOrder.getGeneralUserPhone()));//买房人/经纪人电话
		           		if(!currentBrokerOrder.getGeneralRemarkName().equals("")){
		           			editor.putString("CurrentObjRealName", currentBrokerOrder.getGeneralRemarkName());//买房人/经纪人姓名
		           		}
		           		else{
		           			editor.putString("CurrentObjRealName", currentBrokerOrder.getGeneralRealName());//买房人/经纪人姓名
		           		}
		           		editor.putString("CurrentObjCallsign", "");//驻外身份标识
		           		editor.putString("CurrentObjOrderid", currentBrokerOrder.getOrderID());//订单id
		           		editor.putString("CurrentObjRoletype", "0");//丢给聊天界面的角色类型（0买房人，2经纪人,3驻外）
		           		editor.putString("CurrentObjUnread", "0");//未读消息数量
		           		editor.putString("CurrentObjHeadurl", currentBrokerOrder.getGeneralHeadUrl());//头像url
		           		editor.putString("CurrentObjCarNumber", "");//车牌号
		           		editor.putString("CurrentObjHouseName", "");//楼盘名字
		           		editor.putString("CurrentObjHouseId", "");//楼盘id
		        	            
		           		// commit writes synchronously, so the values are stored before
		           		// setJumpToNextTab runs.
		           		editor.commit(); 
					}
					else{
						//不存在该聊天对象
						/**
						 * 数据库插入聊天对象
						 */
						ChatObjEntity chatobj = new ChatObjEntity();
						chatobj.setRoletype("0");
						chatobj.setTelephone(String.valueOf(currentBrokerOrder.getGeneralUserPhone()));
						chatobj.setCallsign("");
						chatobj.setHousename("");
						chatobj.setHouseid("");
						chatobj.setRealname(currentBrokerOrder.getGeneralRealName());
						chatobj.setHeadurl(currentBrokerOrder.getGeneralHeadUrl());
						chatobj.setOrderid(currentBrokerOrder.getOrderID());
						chatobj.setUnread("0");
						chatobj.setCarnumber("");
						chatobj.setLon("");
						chatobj.setLat("");
						dbManage.addChatObj(chatobj);
						
						SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(activity);  
	        	         
		           		Editor editor = share.edit();  
		           		editor.putString("CurrentObjTelePhone", String.valueOf(currentBrokerOrder.getGeneralUserPhone()));//买房人/经纪人电话
		           		editor.putString("CurrentObjRealName", currentBrokerOrder.getGeneralRealName());//买房人/经纪人姓名
		           		editor.putString("CurrentObjCallsign", "");//驻外身份标识
		           		editor.putString("CurrentObjOrderid", currentBrokerOrder.getOrderID());//订单id
		           		editor.putString("CurrentObjRoletype", "0");//丢给聊天界面的角色类型（0买房人，2经纪人,3驻外）
		           		editor.putString("CurrentObjUnread", "0");//未读消息数量
		           		editor.putString("CurrentObjHeadurl", currentBrokerOrder.getGeneralHeadUrl());//头像url
		           		editor.putString("CurrentObjCarNumber", "");//车牌号
		           		editor.putString("CurrentObjHouseName", "");//楼盘名字
		           		editor.putString("CurrentObjHouseId", "");//楼盘id
		        	            
		           		editor.commit(); 
					}
					// Runs after either branch has saved the current chat target.
					MainActivity.getMainActivity().setJumpToNextTab("2");
				}
			
			});
		}
		return view;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的char ascii值.
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort letter, e.g. 'A' gives 65, with no case change;
		// an empty sort string throws here.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置.
	 */
	public int getPositionForSection(int section) {
		// Linear scan that returns the first index whose uppercased first letter equals section,
		// or -1 if none matches; getView runs it once per row it binds.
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
	 * 提取英文的首字母，非英文字母用#代替.
	 */
	@SuppressLint("DefaultLocale")
	private String getAlpha(String str) {
		// Trims, takes the first character and uppercases it: "apple" gives "A" and "3b" gives
		// "#"; a string that is empty after trimming throws.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		// No section array is supplied.
		return null;
	}
}
