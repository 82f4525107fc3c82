/*
 * Shows the pending customer calls for the logged-in broker account and lets the user refuse or
 * accept each one. The calls live in callList, which mirrors a local call table reached through
 * dbManage. A push broadcast puts a new call at the top and then asks the server for the calls
 * that are still valid. That reply, handled under tag 13, rebuilds both the list and the table.
 * The row buttons send a refuse request (tag 10) or an accept request (tag 11), and Handler
 * message 100 applies each reply to callList, the table and the empty-list placeholder. A
 * successful accept also opens the chat, records the customer as the current chat target and
 * switches the main screen to tab "2".
 */
package com.netease.sixteenhours.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.base.TabBaseActivity;
import com.netease.sixteenhours.db.DBHelper;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.dialog.MessageListDialog;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.entity.ChatObjEntity;
import com.netease.sixteenhours.entity.SerializableMap;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.json.JsonParse;
import com.netease.sixteenhours.media.MediaPlayerUtils;
import com.netease.sixteenhours.notify.NotifyManage;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.RoundImageView;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.chat.Chat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * dbManage, loginAccount, map, mImageLoader, options and the image buttons are not declared in
 * this class, so they come from TabBaseActivity.
 */
public class CounselorCallsActivity extends TabBaseActivity{
	private ListView listView;
	private CallsAdapter adapter;    
    private Context mContext;
    private LinearLayout no_call_linear;
    /**
     * The logged-in account's phone, sent as BrokerPhone in both the refuse request and the accept
     * request.
     */
    private String driverPhone;
    /**
     * Each request replaces this reference with a new task, so only the latest one is kept here;
     * replies are told apart by their tag ID, not by this field.
     */
    private AsyncHttpReq asyncHttpReq;
    /**
     * Call of the row whose button was tapped last. Replies to tags 10 and 11 find their call
     * through this entry, so later changes to callList do not move it.
     */
    private Map<String,String> callNow;
    private MessageListDialog messageDialog;
    List<ChatMsgEntity> messageList ;
    private TextView nocalltext;
    
    /**
     * The request maps are reused on every tap and cleared before each fill, so no key from an
     * earlier tap is carried into a later request.
     */
    private Map<String,String> postmapCancle = new HashMap<String, String>();
    private Map<String,String> postmapDetermine= new HashMap<String, String>();
    private double mlatitude;
	private double mlongitude;
	/**
	 * The rows the adapter shows, newest push at index 0; each map holds CustomPhone, RealName,
	 * HeadUrl, BuildingID, CallSign, DateTime and SingleSign when it comes from the table.
	 */
	ArrayList<Map<String,String>> callList = new ArrayList<Map<String,String>>();

    /**
     * The handler is created while the activity is built on the main thread, so every reply below
     * touches views and callList on that thread; what 100 carries an HTTP reply and what 3 asks
     * for a location upload.
     */
    Handler handler = new Handler(){
    	public void handleMessage(android.os.Message msg){
    		switch (msg.what) {   		
    		case 100:{
						Bundle bundle = msg.getData();
						if (bundle != null) {
							// Only a req_state of "success" reaches the parsing branch; any other
							// state is handled as a network failure further down.
							String state = bundle.getString("req_state");
							int tag = bundle.getInt("tagId");
							if (state.equals("success")) {
								String res = bundle.getString("req_msg");
								Log.e("http","CounselorCallsActivity服务器返回 >>" + res);
								// JsonParse.isSuccess separates replies the server accepted from
								// replies it refused, and each side then switches on the same tag
								// IDs.
								if (JsonParse.isSuccess(res)) {
									switch (tag){
									case 10:{//经纪人订单取消请求
										LoadingDialog.cancelDialog();
										// SingleSign is the key of the row in the call table, so
										// deleting by it keeps the table in step with callList.
										dbManage.delectCall(DBHelper.getInstance(mContext).getWritableDatabase(), callNow.get("SingleSign"));
										Log.e("oscar","接收失败  司机取消订单成功= " + callNow.get("SingleSign"));
										// List.remove compares maps with equals, and HashMap
										// equality compares content, so the call is removed even
										// if a refresh has rebuilt callList with an equal map
										// since the tap.
										callList.remove(callNow);
										adapter.notifyDataSetChanged();
										if(callList.size() == 0){
											no_call_linear.setVisibility(View.VISIBLE);
										}
										Log.e("oscar","司机取消订单成功 , 删除");
									}										
											break;
											
									case 11:{//经纪人接收订单
										// Both IDs stay null if the reply has no data object, and
										// optString gives "" when a key is absent.
										String OrderID = null;
										String TripOrderID = null;
										try {
											JSONObject jsonserver = new JSONObject(res);
											OrderID = jsonserver.getJSONObject("data").optString("OrderID");
											TripOrderID = jsonserver.getJSONObject("data").optString("TripOrderID");
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
											
										String customtele = callNow.get("CustomPhone");
										// The chat is joined by the customer's phone, and the
										// accept message is sent only when the joint builds a
										// non-empty JSON string.
										Chat chat = XmppConnectionManager.getInstance().joinChat(customtele);
										String receiveOrdersJson = JsonJoint.receiveBrokerOrderJoint(callNow,OrderID,TripOrderID);
										if (receiveOrdersJson != null && !receiveOrdersJson.equals("")) {
											MessageUtil.sendMessage(chat,receiveOrdersJson);
										}
											
										LoadingDialog.cancelDialog();
										
										// Only the table row is deleted here; the call leaves
										// callList the next time the list is rebuilt from the
										// table, for example by initBackList in onResume.
										dbManage.delectCall(DBHelper.getInstance(mContext).getWritableDatabase(), callNow.get("SingleSign"));
										Log.e("oscar"," 经纪人订单= " +  callNow.get("SingleSign"));
										sendBroadcast(new Intent("action.broker.client.list"));
										try {
												// The customer becomes a chat object with role "0"
												// and unread "0"; if one already exists for this
												// phone it is updated with show state "2", otherwise
												// it is added with show state "1".
												ChatObjEntity chatobj = new ChatObjEntity();
												chatobj.setRoletype("0");
												chatobj.setTelephone(callNow.get("CustomPhone"));
												chatobj.setCallsign(callNow.get("CallSign"));
												chatobj.setUnread("0");
												chatobj.setHouseid(callNow.get("BuildingID"));
												chatobj.setRealname(callNow.get("RealName"));
												chatobj.setHeadurl(callNow.get("HeadUrl"));
												chatobj.setOrderid(OrderID);
												chatobj.setCarnumber("");
												if(dbManage.queryObjByTelephone(callNow.get("CustomPhone"))){
													chatobj.setShowstate("2");
													dbManage.update(chatobj);
												}else{													
													chatobj.setShowstate("1");
													dbManage.addChatObj(chatobj);
												}												
												
												// The same customer is stored as the current chat
												// target in the default preferences; house name and
												// house ID are written empty, and commit writes
												// synchronously before the tab switch.
												SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CounselorCallsActivity.this).edit();
												editor.putString("CurrentObjTelePhone", callNow.get("CustomPhone"));			                 	
							                 	editor.putString("CurrentObjRealName", callNow.get("RealName"));
							                 	editor.putString("CurrentObjCallsign", callNow.get("CallSign"));
							                 	editor.putString("CurrentObjOrderid", OrderID);
							                 	editor.putString("CurrentObjRoletype", "0");
							                 	editor.putString("CurrentObjUnread", "0");
							                 	editor.putString("CurrentObjHeadurl", callNow.get("HeadUrl"));
							                 	editor.putString("CurrentObjCarNumber", "");
							                 	editor.putString("CurrentObjHouseName", "");
							                 	editor.putString("CurrentObjHouseId", "");
							                 	editor.putString("CurrentObjShowState", chatobj.getShowstate());
							                 	
							                 	editor.commit();
												
							                 	// Moves the main screen to tab "2" and records page
							                 	// tag 2; any exception in this block only shows a
							                 	// toast with its message.
							                 	MainActivity.getMainActivity().setJumpToNextTab("2");
							                 	SixteenHoursApplication.getInstance().setPageTag(2);
											} catch (Exception e) {
												ToastUtils.showToast("失败!"+e.getMessage());
											}
									}
										break;
										
									case 13://获取当前有效的呼叫
										try {

											// The server's EffectiveCalls array is matched, entry
											// by entry, against the local table using CallSign and
											// TelePhone, so only calls that both sides know
											// survive.
											JSONObject callObject = new JSONObject(res);
											JSONArray arraytele = callObject.getJSONObject("data").optJSONArray("EffectiveCalls");
											
											if (arraytele.length() != 0) {								
												// The unread badge shows the number of server calls
												// unless page tag 1 is current; for example, 3 valid
												// calls while the user is on another tab show "3".
												if( SixteenHoursApplication.getInstance().getPageTag() != 1 ) {
													MainActivity.getMainActivity().textUnreadMessage1.setText(arraytele.length()+"");
													MainActivity.getMainActivity().textUnreadMessage1.setVisibility(View.VISIBLE);					
												}else{
													MainActivity.getMainActivity().textUnreadMessage1.setVisibility(View.GONE);	
												}
												ArrayList<Map<String,String>> currentlist = new ArrayList<Map<String,String>>(); //当前呼叫列表
												for (int i = 0; i < arraytele.length(); i++) {
													JSONObject telephonesign = arraytele.getJSONObject(i);
													String callsign = (String) telephonesign.get("CallSign");
													String tele = (String) telephonesign.get("TelePhone");
													// A query can return several rows, and every row it
													// returns is collected; each cursor is closed once
													// it has been read.
													Cursor cursor = dbManage.queryCurrentCall(callsign, tele);
													if (cursor != null) {
														if (cursor.getCount() != 0) {
															while (cursor.moveToNext()) {
																Map<String, String> currentmapfromdb = new HashMap<String, String>();
																currentmapfromdb.put("CustomPhone", cursor.getString(cursor.getColumnIndex("CustomPhone")));
																currentmapfromdb.put("RealName", cursor.getString(cursor.getColumnIndex("RealName")));
																currentmapfromdb.put("HeadUrl", cursor.getString(cursor.getColumnIndex("HeadUrl")));
												                currentmapfromdb.put("CallSign", cursor.getString(cursor.getColumnIndex("CallSign")));
												                currentmapfromdb.put("DateTime", cursor.getString(cursor.getColumnIndex("DateTime")));
												                currentmapfromdb.put("SingleSign", cursor.getString(cursor.getColumnIndex("SingleSign")));
												                currentmapfromdb.put("BuildingID",cursor.getString(cursor.getColumnIndex("BuildingID")));
												                currentlist.add(currentmapfromdb);
															}
														}
														cursor.close();
													}
												}
												// When matches exist, the list and the table are
												// both cleared and refilled from them; if the table
												// holds A, B and C and the server lists A and C,
												// both end up holding A and C.
												if (currentlist.size() !=0) {
													Log.e("oscar" , "  当前不为空");	
													callList.clear();
													dbManage.delectAllCall();
									 				for (int i = 0; i < currentlist.size(); i++) {
									 					callList.add(currentlist.get(i));
									 					dbManage.saveCall(currentlist.get(i));
									 				}
									 				adapter.notifyDataSetChanged();
									 				no_call_linear.setVisibility(View.GONE);
												}else{
													// No local match leaves the table untouched and
													// empties only the shown list.
													Log.e("oscar" , "  当前为空");
													callList.clear();
													adapter.notifyDataSetChanged();
													no_call_linear.setVisibility(View.VISIBLE);
												}							
											}else{
												// The server lists no valid calls, so the table and
												// the list are both emptied.
												dbManage.delectAllCall();
												callList.clear();
												adapter.notifyDataSetChanged();
												no_call_linear.setVisibility(View.VISIBLE);
											}

										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										break;
									}
								}else{
									switch (tag){
									// A refused cancel closes the dialog and keeps the call in the
									// list.
									case 10:
										Log.e("oscar", "经纪人取消订单失败");
										LoadingDialog.cancelDialog();
										break;
										
									case 11:
										LoadingDialog.cancelDialog();
										try {
											JSONObject jsonObject = new JSONObject(res);
											// Only these three ResultMsg texts remove the call
											// after a refused accept; any other message leaves it
											// listed, and the break inside each branch leaves the
											// switch early.
											if (jsonObject.optJSONObject("data").optString("ResultMsg").equals("订单已被抢")) {
												dbManage.delectCall(DBHelper.getInstance(mContext).getWritableDatabase(), callNow.get("SingleSign"));
												callList.remove(callNow);
												adapter.notifyDataSetChanged();
												if(callList.size() == 0){
													no_call_linear.setVisibility(View.VISIBLE);
												}
												Log.e("oscar", "订单已被抢 ,删除 ");
												break;
											}
											if (jsonObject.optJSONObject("data").optString("ResultMsg").equals("你动作太慢了，响应超时")) {
												dbManage.delectCall(DBHelper.getInstance(mContext).getWritableDatabase(), callNow.get("SingleSign"));
												callList.remove(callNow);
												adapter.notifyDataSetChanged();
												if(callList.size() == 0){
													no_call_linear.setVisibility(View.VISIBLE);
												}
												Log.e("oscar", "你动作太慢了，响应超时 ,删除 ");
												break;
											}
											if (jsonObject.optJSONObject("data").optString("ResultMsg").equals("订单已被取消")) {
												dbManage.delectCall(DBHelper.getInstance(mContext).getWritableDatabase(), callNow.get("SingleSign"));
												callList.remove(callNow);
												adapter.notifyDataSetChanged();
												if(callList.size() == 0){
													no_call_linear.setVisibility(View.VISIBLE);
												}
												Log.e("oscar", "订单已被取消 ,删除 ");
											}
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										break;
									}
								}
							}else {
								// The request itself failed: tags 10 and 11 only close their
								// dialog, and tag 201 reports the failed location upload.
								switch (tag){
								case 10:
									Log.e("river_callcar", "网络问题,订单取消失败");
									LoadingDialog.cancelDialog();
									break;

								case 11:
									Log.e("river_callcar", "网络问题，司机接收订单 失败");
									LoadingDialog.cancelDialog();
									break;
									
								case 201:
									ToastUtils.showToast("位置上传失败");
									break;
									
								}
							}	
						}
		    		   }																			
    		break;
    		
    		case 3://上传定位
    			// The upload reuses the inherited map and is tagged 201; a successful reply
    			// matches no case in the success switch, so only a failure is reported.
    			String reqJson = JsonJoint.httpReqDataJoint("UploadDriverLocation", map);
				asyncHttpReq = new AsyncHttpReq(handler, reqJson);
				asyncHttpReq.setTagId(201);
				asyncHttpReq.execute("");	
    			break;		
			default:
				break;
    		}
    		// The base Handler is called after every message, including those with no matching
    		// case.
    		super.handleMessage(msg);
    	}
    };


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        driverPhone = (String)loginAccount.getTelePhone();
        // dbManage must exist before initListView reads the call table.
        initDBManage();
        initUniversalImage(R.drawable.default_16img,R.drawable.default_16img,R.drawable.default_16img);
        // Registers the push action that broadcastReceiver handles below.
        addBroadcast("action.xmpp.call.counselor.message");
        super.setContentView(R.layout.custom_call);
        super.getTitleViews();    
        
        // initViews must run before initListView, because initListView sets the visibility of
        // no_call_linear, which initViews looks up.
        initViews();
		listView = (ListView) findViewById(R.id.mass_calls_listview);
		adapter = new CallsAdapter(mContext);
		initListView();
		
       // The adapter is attached after initListView has filled callList, so the first layout
       // already shows the stored calls.
       listView.setAdapter(adapter);
       imageButton2.setVisibility(View.GONE);
       nocalltext = (TextView) findViewById(R.id.nocalltext);
    }


	/**
	 * Loads the call table into callList without notifying the adapter, since it runs before the
	 * adapter is attached; an empty table shows the placeholder, and a null cursor leaves both
	 * unchanged.
	 */
	public void initListView(){

    	Cursor cursor = dbManage.queryAllCall();
		if( cursor != null ) {
			if( cursor.getCount() != 0 ) { // 读取数据库是否有记录暂存
				Map<String,String> mapfromdb; // 每个listItem
				callList.clear(); // 清空list
				while( cursor.moveToNext() ) { // 遍历集合cursor
					Log.e("oscar" ,  "数据库存在call");
					mapfromdb = new HashMap<String, String>();
					Log.e("oscar" ,  "id = " + cursor.getString(cursor.getColumnIndex("id")));
					mapfromdb.put("CustomPhone", cursor.getString(cursor.getColumnIndex("CustomPhone")));
					mapfromdb.put("RealName", cursor.getString(cursor.getColumnIndex("RealName")));
					mapfromdb.put("HeadUrl", cursor.getString(cursor.getColumnIndex("HeadUrl")));
					mapfromdb.put("BuildingID", cursor.getString(cursor.getColumnIndex("BuildingID")));
					mapfromdb.put("CallSign", cursor.getString(cursor.getColumnIndex("CallSign")));
					mapfromdb.put("DateTime", cursor.getString(cursor.getColumnIndex("DateTime")));
					mapfromdb.put("SingleSign", cursor.getString(cursor.getColumnIndex("SingleSign")));
					callList.add( mapfromdb );
				}
				Log.e("oscar" , "保存的数量 = " + callList.size());
				no_call_linear.setVisibility(View.GONE);

			}else{
				no_call_linear.setVisibility(View.VISIBLE);
			}
			cursor.close();
		}
    }
		
	

    public void initViews() {
        imageButton1.setVisibility(View.GONE);
        imageButton2.setImageResource(R.drawable.driver_unfull);
        no_call_linear = (LinearLayout) findViewById(R.id.no_call_linear);


    }
    
    //广播接收
    @Override
    public void broadcastReceiver(String action,Intent intent){
    	if (action.equals("action.xmpp.call.counselor.message")){
	    	Log.e("oscar","经纪人收到订单推送");
	    	
			// The pushed call arrives as a SerializableMap in the "pushMessageMap" extra and is
			// shown at the top at once, before the server check.
			SerializableMap serializableMap = (SerializableMap) intent.getExtras().get("pushMessageMap");
	    	Map<String,String> callmap = serializableMap.getMap();
	    	
	    	callList.add(0, callmap);
			adapter.notifyDataSetChanged();
			
			//如果列表不为空，去掉无计列表的文字提示
			if(callList.size() ==0){
				no_call_linear.setVisibility(View.VISIBLE);
			}else {
				no_call_linear.setVisibility(View.GONE);
			}
			
			// The tag 13 reply may then replace the whole list with the calls the server still
			// lists.
			getCurrentCalls();
	    }
    	super.broadcastReceiver(action,intent);
	}
    
    public void getCurrentCalls(){
    	// Clears the shared inherited map first, so the request carries only BuildingID, taken
    	// from the broker user.
    	map.clear();				
		map.put("BuildingID",loginAccount.getBrokerUser().getBuildingID());
		String reqJson = JsonJoint.httpReqDataJoint("GetAllEffectiveBrokerCall",map);
		Log.e("oscar" , "收到新订单 请求服务器 =" + reqJson);
		
		asyncHttpReq = new AsyncHttpReq(handler, reqJson);
		asyncHttpReq.setTagId(13);
		asyncHttpReq.execute("");
    }
    

    
    /**
     * Rebuilds callList from the table and notifies the adapter; with rows it leaves the
     * placeholder as it is, with no rows it shows the placeholder, and with a null cursor it only
     * empties the list.
     */
    public void initBackList(){    	
    	
    	Cursor cursor = dbManage.queryAllCall();
		if( cursor != null ) {
			if( cursor.getCount() != 0 ) { // 读取数据库是否有记录暂存
				Map<String,String> mapfromdb; // 每个listItem
				callList.clear(); // 清空list
				while( cursor.moveToNext() ) { // 遍历集合cursor
					mapfromdb = new HashMap<String, String>();
					Log.e("oscar" ,  "id = " + cursor.getString(cursor.getColumnIndex("id")));
					mapfromdb.put("CustomPhone", cursor.getString(cursor.getColumnIndex("CustomPhone")));
					mapfromdb.put("RealName", cursor.getString(cursor.getColumnIndex("RealName")));
					mapfromdb.put("HeadUrl", cursor.getString(cursor.getColumnIndex("HeadUrl")));
					mapfromdb.put("CallSign", cursor.getString(cursor.getColumnIndex("CallSign")));
					mapfromdb.put("BuildingID", cursor.getString(cursor.getColumnIndex("BuildingID")));
					mapfromdb.put("DateTime", cursor.getString(cursor.getColumnIndex("DateTime")));
					mapfromdb.put("SingleSign", cursor.getString(cursor.getColumnIndex("SingleSign")));
					callList.add( mapfromdb );
				}
				Log.e("oscar" , " 重新加载call的数量 = " + callList.size());
				adapter.notifyDataSetChanged();
			}else{
				no_call_linear.setVisibility(View.VISIBLE);
				callList.clear();
				adapter.notifyDataSetChanged();
			}
			cursor.close();
		}else{
			callList.clear();
			adapter.notifyDataSetChanged();
		}

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    
    
    /**
     * Reads callList directly, so every change to that list needs notifyDataSetChanged before the
     * ListView sees it; item IDs are simply positions.
     */
    private class CallsAdapter extends BaseAdapter{
    	Context mContext;
    	public CallsAdapter(Context context){
    		this.mContext=context;
    	}
    	
        @Override
        public int getCount() {
        	return callList.size();
        }

        @Override
        public Object getItem(int position) {
            return callList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
        	 ViewHolder holder;
	            // A new row is inflated only when there is no recycled view; otherwise the cached
	            // holder avoids repeated findViewById calls.
	            if(convertView==null){
	            	holder=new ViewHolder();
	    			convertView=LayoutInflater.from(mContext).inflate(R.layout.car_receive_dialog,null);
	    			holder.roundImageView1 = (RoundImageView) convertView.findViewById(R.id.roundImageView1);
	                holder.textName = (TextView) convertView.findViewById(R.id.textName);
	                holder.textTime = (TextView) convertView.findViewById(R.id.textTime);
	                holder.btnCancel = (Button) convertView.findViewById(R.id.btnCancel);
	                holder.btnDetermine = (Button) convertView.findViewById(R.id.btnDetermine);
					convertView.setTag(holder);	    			
	    		}else{
	    			holder=(ViewHolder)convertView.getTag();
	    		}
				
	            // The avatar address is a fixed server prefix followed by the call's HeadUrl.
	            mImageLoader.displayImage("http://service.example:9527" + 
	            		(String) callList.get(position).get("HeadUrl"),holder.roundImageView1, options);
	  
	            holder.textName.setText((String) callList.get(position).get("RealName"));
	            holder.textTime.setText((String) callList.get(position).get("DateTime"));
	            
	            // Listeners are set again on every bind, because each one captures the row
	            // position that was current when the view was bound.
	            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// callNow is taken from the list when the button is tapped, and the tag 10
						// and 11 replies act on that map.
						callNow = callList.get(position);
						Log.e("river", "取消订单  " + position );
						// Playback is stopped before the request so that it ends as soon as the
						// user answers.
						MediaPlayerUtils.getInstance(CounselorCallsActivity.this).stop();
						postmapCancle.clear();
						// String.valueOf turns a missing CustomPhone into the text "null" instead
						// of throwing.
						postmapCancle.put("CustomPhone", String.valueOf(callList.get(position).get("CustomPhone")));
						postmapCancle.put("BrokerPhone", driverPhone);
						
				    	String reqJson = JsonJoint.httpReqDataJoint("BrokerRefuseOrder",postmapCancle);
				    	Log.e("river", "reqJson = " + reqJson);
				    	// The dialog cannot be dismissed by the user; every tag 10 branch in the
				    	// handler closes it.
				    	LoadingDialog.createLoadingDialog(CounselorCallsActivity.this, "取消中...", false);
						asyncHttpReq = new AsyncHttpReq(handler, reqJson);
						asyncHttpReq.setTagId(10);
						asyncHttpReq.execute("");
					}
				});
	            
	            holder.btnDetermine.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						MediaPlayerUtils.getInstance(CounselorCallsActivity.this).stop();
						callNow = callList.get(position);
						Log.e("river", "接收订单  " + position);
						postmapDetermine.clear();
						postmapDetermine.put("CustomPhone", String.valueOf(callList.get(position).get("CustomPhone")));
						postmapDetermine.put("BrokerPhone", driverPhone);
						// Accepting also sends BuildingID and CallSign, which the refuse request
						// leaves out.
						postmapDetermine.put("BuildingID", String.valueOf(callList.get(position).get("BuildingID")));
						postmapDetermine.put("CallSign",  (String) callList.get(position).get("CallSign")); 
						
				    	String reqJson = JsonJoint.httpReqDataJoint("AcceptBrokerOrder",postmapDetermine);
				    	LoadingDialog.createLoadingDialog(CounselorCallsActivity.this, "接收中...", false);
						asyncHttpReq = new AsyncHttpReq(handler, reqJson);
						asyncHttpReq.setTagId(11);
						asyncHttpReq.execute("");		
					}
				});

			return convertView;
        }
    }
    
   /**
    * Holds the row's views so they are looked up only once per inflated row.
    */
   class ViewHolder {
       RoundImageView roundImageView1;
       TextView textName;
       TextView textPhoneNum;
       TextView textTime;
       Button btnCancel;
       Button btnDetermine;
   }
   
   //按键时清空呼叫列表
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Any key clears the list in memory, and initBackList reloads it from the table at once.
       callList.clear();
       initBackList();
       return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onResume() {    	
   	// Every return to the screen rebuilds the list from the table and cancels notification ID 1.
   	initBackList();
   	NotifyManage.getInstance(CounselorCallsActivity.this).cancelNotify(1);
   	super.onResume();
   }
   
   @Override
   protected void onDestroy() {
   	// The request maps are emptied and released before the base class tears the activity down.
   	postmapDetermine.clear();postmapDetermine = null; 
   	postmapCancle.clear();postmapCancle = null;
   	super.onDestroy();
   }
}
