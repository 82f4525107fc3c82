/*
 * Shows a driver's pending ride calls in a list and lets the driver accept or cancel each one.
 * Calls are string maps in callList, loaded from the local call table by initListView and
 * initBackList, pushed in at the head by the call-received broadcast, and then reconciled against
 * the server's effective-call list. Button taps, the full-status dialog and location uploads send
 * requests through AsyncHttpReq, and every reply returns to the handler as message 100 with a
 * tagId that picks the branch; callNow links a cancel or accept reply to the tapped call. The
 * inherited map is the shared request body for location uploads, call refreshes, broker pushes and
 * the status toggle, so what it holds at send time depends on which path last wrote it. MapManage
 * fixes update the driver's position and trigger an upload, while locationRunnable restarts
 * location every 30 seconds until a fix cancels it.
 */
package com.netease.sixteenhours.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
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
import com.netease.sixteenhours.map.MapManage;
import com.netease.sixteenhours.media.MediaPlayerUtils;
import com.netease.sixteenhours.notify.NotifyManage;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.utils.DisplayUtil;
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
import org.json.JSONObject;

/**
 * Implements MapManage.OnLocationChangeListener so that currentCoordinates receives each location
 * fix.
 */
@SuppressLint("ShowToast")
public class CarCallsActivity extends TabBaseActivity implements MapManage.OnLocationChangeListener  {
	/**
	 * Thirty seconds, used both as the delay of locationRunnable and as the scan interval given to
	 * MapManage after each fix.
	 */
	private static final int delayMillis = 30000;
	private Context mContext;
	private ListView listView;
	private String carno;
	private String driverPhone;
	/**
	 * Request bodies for CancelOrder and AcceptOrder; each tap clears and refills its map, so only
	 * the latest tap's values are sent.
	 */
	private Map<String, String> postmapCancle = new HashMap<String, String>();
	private Map<String, String> postmapDetermine = new HashMap<String, String>();
	/**
	 * Call of the row whose Cancel or Accept was tapped. The tag 10 and 11 replies read it, so later
	 * changes to callList do not move it.
	 */
	private Map<String, String> callNow;
	private CallsAdapter adapter;
	private LinearLayout no_call_linear;
	private AsyncHttpReq asyncHttpReq;
	private int indexD;
	/**
	 * Backing list of the adapter, with the newest pushed call at index 0; keys are the call-table
	 * column names such as CustomPhone, CallSign and SingleSign.
	 */
	ArrayList<Map<String , String>> callList = new ArrayList<Map<String , String>>();
	private long indexs;
	private MessageListDialog messageDialog;
	List<ChatMsgEntity> messageList;
	/**
	 * Copied from callNow and the AcceptOrder reply when an accept succeeds.
	 */
	private String bc_property_name,bc_property_id,bc_property_phone,bc_property_orderid;
	private MapManage mapManage;
	/**
	 * Latest valid fix from currentCoordinates; both stay 0.0 until the first one arrives, and
	 * AcceptOrder sends them as the driver's position.
	 */
	private double mlatitude;
	private double mlongitude;
	
	@Override
	protected void onRestart() {
		// Acts only for user type 1 with the application exit flag set; the flag is cleared first,
		// so the unread-message broadcast goes out once per exit.
		if (LoginAccount.getInstance().getUserType() == 1 && SixteenHoursApplication.getInstance().isExitFlag()) {
			SixteenHoursApplication.getInstance().setExitFlag(false);
			Intent unIntent = new Intent("action.update.unread.message");
			sendBroadcast(unIntent);
		}
		super.onRestart();
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings({"deprecation", "static-access"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		carno = loginAccount.getDriveUser().getCarNo();
		mContext = this;
		// driverPhone is the DriverPhone value sent with every cancel and accept request.
		driverPhone = loginAccount.getTelePhone();
		initDBManage();
		initUniversalImage(R.drawable.default_16img, 
				R.drawable.default_16img,
				R.drawable.default_16img);
		// Only the call-received action is handled in this class; the other four actions go to the
		// base class's broadcastReceiver.
		addBroadcast("action.xmpp.call.car.receive",
				"action.xmpp.unread.message",
				"action.xmpp.hang.up",
				"action.xmpp.custom.abolish.order.message",
				"action.xmpp.chat.message");
		// The layout must be set before getTitleViews and initViews look up views, and initViews
		// must run before initListView because initListView toggles no_call_linear.
		super.setContentView(R.layout.custom_call); 
		super.getTitleViews();
		initViews();
		listView = (ListView) findViewById(R.id.mass_calls_listview);
		adapter = new CallsAdapter(mContext);
		// The first load runs before setAdapter, so it needs no notifyDataSetChanged.
		initListView();
		listView.setAdapter(adapter);
		mapManage = MapManage.getInstance(getApplicationContext());
		// The listener is registered before location starts so that the first fix reaches
		// currentCoordinates.
		mapManage.setOnLocationChangeListener(this);
		mapManage.setMultiLocation(true);
		mapManage.startMapLocation();
		// Watchdog: unless a fix removes it within 30 s, locationRunnable restarts location.
		handler.postDelayed(locationRunnable, delayMillis);
	}
	
	/**
	 * Replaces callList with every row of the call table and shows the empty view when the table
	 * has no rows. A null cursor leaves both the list and the view unchanged. The adapter is not
	 * notified, so this suits only the load before setAdapter.
	 */
	public void initListView(){
		Cursor cursor = dbManage.queryAllCall();
		if(cursor != null){
			if(cursor.getCount() != 0){
				callList.clear();
				while(cursor.moveToNext()){
					Log.e("oscar", "数据库存在call");
					Map<String, String> mapfromdb = new HashMap<String, String>();
					Log.e("oscar","id = "+cursor.getString(cursor.getColumnIndex("id")));
					mapfromdb.put("CustomPhone", cursor.getString(cursor.getColumnIndex("CustomPhone")));
					mapfromdb.put("DriverPhone", cursor.getString(cursor.getColumnIndex("DriverPhone")));
					mapfromdb.put("Lon", cursor.getString(cursor.getColumnIndex("Lon")));
					mapfromdb.put("Lat", cursor.getString(cursor.getColumnIndex("Lat")));
					mapfromdb.put("RealName", cursor.getString(cursor.getColumnIndex("RealName")));
					mapfromdb.put("HeadUrl", cursor.getString(cursor.getColumnIndex("HeadUrl")));
					mapfromdb.put("CallSign", cursor.getString(cursor.getColumnIndex("CallSign")));
					mapfromdb.put("DateTime", cursor.getString(cursor.getColumnIndex("DateTime")));
					
					mapfromdb.put("DestinationID", cursor.getString(cursor.getColumnIndex("DestinationID")));
					mapfromdb.put("DestinationType", cursor.getString(cursor.getColumnIndex("DestinationType")));
					mapfromdb.put("DestinationName", cursor.getString(cursor.getColumnIndex("DestinationName")));
					mapfromdb.put("SingleSign", cursor.getString(cursor.getColumnIndex("SingleSign")));
					callList.add(mapfromdb);	
				}
				Log.e("oscar", "保存的数量 = "+callList.size());
				no_call_linear.setVisibility(View.GONE);
			}else{
				no_call_linear.setVisibility(View.VISIBLE);
			}
			cursor.close();
		}
	}
	
	/**
	 * Hides the first title button and sets the second to the not-full icon; onResume then sets
	 * the icon from the saved receive state.
	 */
	public void initViews(){
	imageButton1.setVisibility(View.GONE);
	imageButton2.setImageResource(R.drawable.driver_unfull);
	no_call_linear = (LinearLayout)findViewById(R.id.no_call_linear);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void broadcastReceiver(String action,Intent intent) {
		// A pushed call is shown at once at the head of the list, and getCurrentCalls then asks
		// the server which calls are still valid. The pushed map is not written to the DB here, so
		// after a successful tag 13 reply it stays only if the call table already has a matching
		// row.
		if (action.equals("action.xmpp.call.car.receive")) {
			Log.e("oscar", "司机收到订单推送");
			SerializableMap serializableMap = (SerializableMap) intent.getExtras().get("pushMessageMap");
			Map<String , String> callmap = serializableMap.getMap();
			callList.add(0, callmap);
			adapter.notifyDataSetChanged();
			// After the add the size is at least 1, so this check always hides the empty view.
			if(callList.size() == 0){
				no_call_linear.setVisibility(View.VISIBLE);
			}else{
				no_call_linear.setVisibility(View.GONE);
			}
			getCurrentCalls();
		}
		super.broadcastReceiver(action, intent);
	}
	
	/**
	 * Sends GetAllEffectiveCall with the shared map as it stands, last filled by a location fix, a
	 * broker push or the status dialog; the reply is handled in case 13.
	 */
	public void getCurrentCalls(){
		String reqJson = JsonJoint.httpReqDataJoint("GetAllEffectiveCall", map);
		Log.e("oscar", "收到新订单 请求服务器 ="+reqJson);
		asyncHttpReq = new AsyncHttpReq(handler, reqJson);
		asyncHttpReq.setTagId(13);
		asyncHttpReq.execute("");
	}
	
	/**
	 * Reloads callList from the call table and notifies the adapter. With rows it leaves
	 * no_call_linear as it is; with no rows it shows the empty view and empties the list; a null
	 * cursor empties the list but does not change the view.
	 */
	public void initBackList(){
	Cursor cursor = dbManage.queryAllCall();
	if(cursor != null){
		if(cursor.getCount() != 0){
			callList.clear();
			while(cursor.moveToNext()){
				Map<String, String> mapfromdb = new HashMap<String, String>();
				Log.e("oscar","id = "+cursor.getString(cursor.getColumnIndex("id")));
				mapfromdb.put("CustomPhone", cursor.getString(cursor.getColumnIndex("CustomPhone")));
				mapfromdb.put("DriverPhone", cursor.getString(cursor.getColumnIndex("DriverPhone")));
				mapfromdb.put("Lon", cursor.getString(cursor.getColumnIndex("Lon")));
				mapfromdb.put("Lat", cursor.getString(cursor.getColumnIndex("Lat")));
				mapfromdb.put("RealName", cursor.getString(cursor.getColumnIndex("RealName")));
				mapfromdb.put("HeadUrl", cursor.getString(cursor.getColumnIndex("HeadUrl")));
				mapfromdb.put("CallSign", cursor.getString(cursor.getColumnIndex("CallSign")));
				mapfromdb.put("DateTime", cursor.getString(cursor.getColumnIndex("DateTime")));
				mapfromdb.put("SingleSign", cursor.getString(cursor.getColumnIndex("SingleSign")));
				
				mapfromdb.put("DestinationID", cursor.getString(cursor.getColumnIndex("DestinationID")));
				mapfromdb.put("DestinationType", cursor.getString(cursor.getColumnIndex("DestinationType")));
				mapfromdb.put("DestinationName", cursor.getString(cursor.getColumnIndex("DestinationName")));
				callList.add(mapfromdb);	
			}
			Log.e("oscar", " 重新加载call的数量 = "+callList.size());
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
	public void onClick(View view) {
		// Only the second title button is handled; it opens the confirm dialog with the saved
		// receive state, which is "1" when nothing is saved.
		switch (view.getId()){
		case R.id.imageButton2:
			String orderReceiveState = PreferenceUtils.getPrefOtherString(this, "orderReceiveState", "1");
			SetDriverFullStatus(orderReceiveState);
			break;
		}
	}
	/**
	 * 适配器
	 */
	class CallsAdapter extends BaseAdapter {
		/**
		 * Used only to inflate row views.
		 */
		Context mContext;
		public CallsAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Reads callList directly, so every change to the list must be followed by
			// notifyDataSetChanged.
			return callList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; rows read callList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one call row and reuses the ViewHolder stored in a recycled view's tag. Both click
		 * listeners are set again on every bind, so a recycled row always acts on its current
		 * position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CarCallsActivity.ViewHolder holder = null;
			if (convertView == null) {
				holder = new CarCallsActivity.ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.car_receive_dialog, null);
				holder.roundImageView1 = (RoundImageView) convertView.findViewById(R.id.roundImageView1);
				holder.textName = (TextView) convertView.findViewById(R.id.textName);
				holder.textPhoneNum = (TextView) convertView.findViewById(R.id.textPhoneNum);
				holder.textTime = (TextView) convertView.findViewById(R.id.textTime);
				holder.btnCancel = (Button) convertView.findViewById(R.id.btnCancel);
				holder.btnDetermine = (Button) convertView.findViewById(R.id.btnDetermine);
				convertView.setTag(holder);
			} else {
				holder = (CarCallsActivity.ViewHolder) convertView.getTag();
			}
			// HeadUrl is a path appended to a fixed image host.
			mImageLoader.displayImage("http://images.example:9527" + callList.get(position).get("HeadUrl")
					,holder.roundImageView1, options);
			holder.textName.setText(callList.get(position).get("RealName"));
			holder.textPhoneNum.setText(callList.get(position).get("CustomPhone"));
			holder.textTime.setText(callList.get(position).get("DateTime"));
			holder.btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					callNow = callList.get(position);
					Log.e("river", "取消订单  "+position);
					// Any ring sound that is playing stops as soon as the driver answers either
					// way.
					MediaPlayerUtils.getInstance(CarCallsActivity.this).stop();
					postmapCancle.clear();
					// Cancel sends the customer's own Lon and Lat from the call, not the driver's
					// position; String.valueOf turns a missing key into the text "null".
					postmapCancle.put("CustomPhone", String.valueOf(callList.get(position).get("CustomPhone")));
					postmapCancle.put("DriverPhone", driverPhone);
					postmapCancle.put("Lon", String.valueOf(callList.get(position).get("Lon")));
					postmapCancle.put("Lat", String.valueOf(callList.get(position).get("Lat")));
					postmapCancle.put("RealName", callList.get(position).get("RealName"));
					String reqJson = JsonJoint.httpReqDataJoint("CancelOrder",postmapCancle);
					Log.e("river", "reqJson = "+reqJson);
					// The loading dialog cannot be dismissed by the user and stays until case 100
					// closes it on any reply.
					LoadingDialog.createLoadingDialog(CarCallsActivity.this, "取消中...", false);
					asyncHttpReq = new AsyncHttpReq(handler, reqJson);
					asyncHttpReq.setTagId(10);
					asyncHttpReq.execute("");
				}
			});
			holder.btnDetermine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MediaPlayerUtils.getInstance(CarCallsActivity.this).stop();
					callNow = callList.get(position);
					Log.e("river", "接收订单  "+position);
					postmapDetermine.clear();
					postmapDetermine.put("CustomPhone", String.valueOf(callList.get(position).get("CustomPhone")));
					postmapDetermine.put("DriverPhone", driverPhone);
					// Accept sends the driver's latest fix, which is 0.0, 0.0 if no valid fix has
					// arrived yet.
					postmapDetermine.put("Lon", String.valueOf(mlongitude));
					postmapDetermine.put("Lat", String.valueOf(mlatitude));
					postmapDetermine.put("DestinationType", String.valueOf(callList.get(position).get("DestinationType")));
					postmapDetermine.put("DestinationID", String.valueOf(callList.get(position).get("DestinationID")));
					// DestinationName and CallSign are put as they are, so they can be null,
					// unlike the String.valueOf fields.
					postmapDetermine.put("DestinationName", callList.get(position).get("DestinationName"));
					postmapDetermine.put("CallSign", callList.get(position).get("CallSign"));
					String reqJson = JsonJoint.httpReqDataJoint("AcceptOrder",postmapDetermine);
					LoadingDialog.createLoadingDialog(CarCallsActivity.this, "接收中...", false);
					asyncHttpReq = new AsyncHttpReq(handler, reqJson);
					asyncHttpReq.setTagId(11);
					asyncHttpReq.execute("");
				}
			});
			return convertView;
		}
	}
	
	/**
	 * 生命周期
	 */
	@Override
	protected void onDestroy() {
		// Pauses location and removes the restart runnable from the handler.
		handler.removeCallbacks(locationRunnable);
		mapManage.pauseMap();
		super.onDestroy();
	}

	@Override
	public void currentCoordinates(double latitude, double longitude, BDLocation location) {
		// Every fix, valid or not, cancels the pending restart, and nothing in this method posts
		// it again.
		handler.removeCallbacks(locationRunnable);
		// Fixes are ignored unless the application reports a logged-in state and the shared map
		// exists.
		if (SixteenHoursApplication.getInstance().isLoginState() && map!=null) {
			if(location != null){
				// A latitude whose text is exactly 4.9E-324 counts as a failed fix: nothing is
				// stored or uploaded, and a toast asks for location permission.
				if(!String.valueOf(location.getLatitude()).equals("4.9E-324")){
					Log.i("nnn", "坐标上传中"+latitude);
					mlatitude = latitude;
					mlongitude = longitude;
					// The shared map gets the driver's phone, position and area line; message 3
					// then sends it as UploadDriverLocation.
					map.put("TelePhone", loginAccount.getTelePhone());
					map.put("Lon", String.valueOf(longitude));
					map.put("Lat", String.valueOf(latitude));
					map.put("AreaLine", loginAccount.getDriveUser().getAreaLine());
					handler.sendEmptyMessage(3);
				}else{
					ToastUtils.showToast("定位失败,请打开定位权限!");
				}
				// Runs for valid and failed fixes alike and sets the scan interval to 30 s.
				mapManage.setLocationClientOptionScan(delayMillis);
			}
		}
	}
	
	/**
	 *  DIALOG 控件
	 */
	class ViewHolder{
		/**
		 * Views of one call row, stored in the row's tag by getView.
		 */
		Button btnCancel;
		Button btnDetermine;
		RoundImageView roundImageView1;
		TextView  textName;
		TextView textPhoneNum;
		TextView textTime;
	}
	
	/**
	 *  KEY LISTENER
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press empties the in-memory list before normal handling and reloads it from
		// the DB at once.
		callList.clear();
		initBackList();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		// The title icon follows the saved state: "1", or nothing saved, shows not-full, and any
		// other value shows full.
		String orderReceiveState = PreferenceUtils.getPrefOtherString(this, "orderReceiveState", "1");
		if("1".equals(orderReceiveState)){
			imageButton2.setImageResource(R.drawable.driver_unfull);
		}else{
			imageButton2.setImageResource(R.drawable.driver_full);
		}
		// The list is reloaded from the DB every time the screen returns, and notification 1 is
		// then cleared.
		initBackList();
		NotifyManage.getInstance(this).cancelNotify(1);
		super.onResume();
	}
	
	/**
	 * Runs on the main thread and handles three message kinds: 100 for every AsyncHttpReq reply,
	 * 12 to move to the next tab after an accept, and 3 to upload the location held in the shared
	 * map.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Closed first, so every reply, successful or not, ends the loading dialog.
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String state = bundle.getString("req_state");
					int tag = bundle.getInt("tagId");
					// A req_state other than success is treated as a network failure;
					// JsonParse.isSuccess then separates server success from server refusal.
					if (state.equals("success")) {
						String res = bundle.getString("req_msg");
						Log.e("http", "CarCallsActivity服务器返回 >>" + res);
						if (JsonParse.isSuccess(res)) {
							switch (tag) {
							case 10:
								LoadingDialog.cancelDialog();
								// Deletes the tapped call's row by SingleSign, then drops the call
								// from the list.
								indexD = dbManage.delectCall(DBHelper.getInstance(mContext).getWritableDatabase(),callNow.get("SingleSign"));
								Log.e("oscar", "接收失败  司机取消订单成功= "+ callNow.get("SingleSign"));
								// remove(callNow) matches by map equality, so the first entry
								// equal to the tapped call is removed.
								callList.remove(callNow);
								adapter.notifyDataSetChanged();
								if(callList.size() == 0){
									no_call_linear.setVisibility(View.VISIBLE);
								}
								indexD = 0;
								Log.e("oscar", "司机取消订单成功 , 删除");
								break;
							case 11:
								// Accept succeeded. The customer is told over XMPP, the call
								// leaves the DB, the customer becomes the current chat object, the
								// broker and passenger are introduced when the reply names a
								// broker, and message 12 switches tabs.
								JSONObject jsonserver = null;
								String OrderID = null;
								try {
									jsonserver = new JSONObject(res);
									// A missing OrderID key gives an empty string; a reply that
									// cannot be parsed leaves OrderID null.
									OrderID = jsonserver.getJSONObject("data").optString("OrderID");
								} catch (Exception e1) {
									System.err.println(e1);
								}
								String customtele = callNow.get("CustomPhone");
								// joinChat opens a chat with the customer's phone, and the accept
								// message built by receiveOrdersJoint is sent only when it is
								// non-empty.
								Chat chat = XmppConnectionManager.getInstance().joinChat(customtele);
								String receiveOrdersJson = JsonJoint.receiveOrdersJoint(callNow, OrderID);

								// 发送XMPP消息
								if (receiveOrdersJson != null && !receiveOrdersJson.equals("")) {
									MessageUtil.sendMessage(chat, receiveOrdersJson);
								}
								
								LoadingDialog.cancelDialog();
								// Only the call row is deleted, and callList is not changed here;
								// the call drops out of the list on the next initBackList reload.
								indexD = dbManage.delectCall(DBHelper.getInstance(mContext).getWritableDatabase(),callNow.get("SingleSign"));
								Log.e("oscar", " 司机接收订单= "+ callNow.get("SingleSign"));
								
								try {
								ChatObjEntity chatobj = new ChatObjEntity();
								chatobj.setRoletype("0");
								chatobj.setTelephone(callNow.get("CustomPhone"));
								chatobj.setCallsign(callNow.get("CallSign"));
								chatobj.setUnread("0");
								chatobj.setRealname(callNow.get("RealName"));
								chatobj.setHeadurl(callNow.get("HeadUrl"));
								chatobj.setOrderid(OrderID);
								chatobj.setLon(callNow.get("Lon"));
								chatobj.setLat(callNow.get("Lat"));
								chatobj.setHousename(callNow.get("DestinationName"));
								chatobj.setHouseid(callNow.get("DestinationID"));
								chatobj.setDestinationtype(callNow.get("DestinationType"));
								chatobj.setCarnumber("");
								chatobj.setGroup(false);
								// An existing chat object for this phone is updated with show
								// state 2; otherwise a new one is added with show state 1.
								if(dbManage.queryObjByTelephone(callNow.get("CustomPhone"))){
									chatobj.setShowstate("2");
									dbManage.update(chatobj);
								}else{
									chatobj.setShowstate("1");
									dbManage.addChatObj(chatobj);
								}
								// The CurrentObj preferences record this customer as the active
								// chat partner, with house name, house id and car number saved as
								// empty strings; commit writes them synchronously before the tab
								// switch below.
								SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CarCallsActivity.this).edit();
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
								editor.putString("CurrentObjLon", callNow.get("Lon"));
								editor.putString("CurrentObjLat", callNow.get("Lat"));
								editor.putBoolean("CurrentObjIsGroup", false);
								editor.commit();
								
								bc_property_name = callNow.get("DestinationName");
								bc_property_id = callNow.get("DestinationID");
								bc_property_phone = callNow.get("CustomPhone");
								bc_property_orderid = OrderID;
								// A non-empty BrokerPhone triggers two pushes built in the shared
								// map: type 16 tells the broker who the passenger is, and type 17
								// tells the passenger who the broker is. The map is cleared before
								// each push, which also removes the location fields it held.
								String brokerPhone = jsonserver.optJSONObject("data").getString("BrokerPhone");
								if(!brokerPhone.equals("")){
								String RealName = jsonserver.optJSONObject("data").getString("RealName");
								String HeadUrl = jsonserver.optJSONObject("data").getString("HeadUrl");
								String housename = jsonserver.optJSONObject("data").getString("BuildingName");
								//把乘客信息发给经纪人
								map.clear();
								map.put("TelePhone",bc_property_phone);
								map.put("RealName", callNow.get("RealName"));
								map.put("HeadUrl", callNow.get("HeadUrl"));
								map.put("type", "16");
								// fastjson serializes the map into a JSON object string.
								String pushJson = JSON.toJSONString(map);
								// 发送XMPP消息
								if (pushJson != null && !pushJson.equals("")) {
									MessageUtil.sendMessage(XmppConnectionManager.getInstance().joinChat(brokerPhone), pushJson);
								}
								

								//把经纪人信息发给乘客
								map.clear();
								map.put("BuildingName",housename);
								map.put("TelePhone",brokerPhone);
								map.put("RealName", RealName);
								map.put("HeadUrl", HeadUrl);
								map.put("type", "17");
								pushJson = JSON.toJSONString(map);
								// 发送XMPP消息
								if (pushJson != null && !pushJson.equals("")) {
									MessageUtil.sendMessage(XmppConnectionManager.getInstance().joinChat(bc_property_phone), pushJson);
								}
					            }
								// The broadcast announces the changed chat object; message 12,
								// sent with no delay, then makes MainActivity jump to tab 2.
								Intent intent = new Intent("action.update.driver.chat.obj");
								sendBroadcast(intent);
								handler.sendEmptyMessageDelayed(12, 0);
								} catch (Exception e2) {
									ToastUtils.showToast("失败!"+e2.getMessage());
								}
								break;
							// Reconciles with the server: the reply's EffectiveCalls entries are
							// matched to local rows by CallSign and TelePhone, and the matches
							// replace both callList and the call table. Example: 3 server entries
							// with 2 matching rows give a badge of 3 when page tag 1 is not
							// active, and a list and table of those 2 rows.
							case 13:
								try {
									JSONObject callObject = new JSONObject(res);
									JSONArray arraytele = callObject.getJSONObject("data").optJSONArray("EffectiveCalls");
									if(arraytele.length() != 0){
										
										// The unread badge on MainActivity shows the server's
										// count unless page tag 1 is active; there it is hidden.
										if(SixteenHoursApplication.getInstance().getPageTag() != 1){
											MainActivity.getMainActivity().textUnreadMessage1.setText(arraytele.length()+"");
											MainActivity.getMainActivity().textUnreadMessage1.setVisibility(View.VISIBLE);
										}else{
											MainActivity.getMainActivity().textUnreadMessage1.setVisibility(View.GONE);
										}
										ArrayList<Map<String , String>> currentlist = new ArrayList<Map<String , String>>();
										for(int i=0;i<arraytele.length();i++){
											JSONObject telephonesign = arraytele.getJSONObject(i);
											String callsign = (String) telephonesign.get("CallSign");
											String tele = (String) telephonesign.get("TelePhone");
											// A server entry with no matching local row adds
											// nothing.
											Cursor cursor = dbManage.queryCurrentCall(callsign,tele);
											if(cursor != null){
												if(cursor.getCount() != 0){
													while(cursor.moveToNext()){
														Map<String, String> currentmapfromdb = new HashMap<String, String>();
														Log.e("oscar","id = "+cursor.getString(cursor.getColumnIndex("id")));
														currentmapfromdb.put("CustomPhone", cursor.getString(cursor.getColumnIndex("CustomPhone")));
														currentmapfromdb.put("DriverPhone", cursor.getString(cursor.getColumnIndex("DriverPhone")));
														currentmapfromdb.put("Lon", cursor.getString(cursor.getColumnIndex("Lon")));
														currentmapfromdb.put("Lat", cursor.getString(cursor.getColumnIndex("Lat")));
														currentmapfromdb.put("RealName", cursor.getString(cursor.getColumnIndex("RealName")));
														currentmapfromdb.put("HeadUrl", cursor.getString(cursor.getColumnIndex("HeadUrl")));
														currentmapfromdb.put("CallSign", cursor.getString(cursor.getColumnIndex("CallSign")));
														currentmapfromdb.put("DateTime", cursor.getString(cursor.getColumnIndex("DateTime")));
														currentmapfromdb.put("SingleSign", cursor.getString(cursor.getColumnIndex("SingleSign")));
														currentmapfromdb.put("DestinationType", cursor.getString(cursor.getColumnIndex("DestinationType")));
														currentmapfromdb.put("DestinationID", cursor.getString(cursor.getColumnIndex("DestinationID")));
														currentmapfromdb.put("DestinationName", cursor.getString(cursor.getColumnIndex("DestinationName")));
														currentlist.add(currentmapfromdb);	
													}
												}
												cursor.close();
											}
										}
										if(currentlist.size() != 0){
											Log.e("oscar", "  当前不为空");
											// The table is emptied and rewritten from the matched
											// rows, so rows for calls the server no longer lists
											// are dropped.
											callList.clear();
											dbManage.delectAllCall();
											for(int i=0;i<currentlist.size();i++){
												callList.add(currentlist.get(i));
												dbManage.saveCall(currentlist.get(i));
											}
											adapter.notifyDataSetChanged();
											no_call_linear.setVisibility(View.GONE);
										}else{
											Log.e("oscar", "  当前为空");
											callList.clear();
											adapter.notifyDataSetChanged();
											no_call_linear.setVisibility(View.VISIBLE);
										}
									}else{
										// An empty server list clears both the table and the list.
										dbManage.delectAllCall();
										callList.clear();
										adapter.notifyDataSetChanged();
										no_call_linear.setVisibility(View.VISIBLE);
									}
								} catch (Exception e1) {
									System.err.println(e1);
								}
								break;
							// The status change was accepted, so the saved state flips between "1"
							// (receiving, not-full icon) and "2" (full icon), with a matching
							// toast.
							case 801:
								String orderReceiveState = PreferenceUtils.getPrefOtherString(CarCallsActivity.this, "orderReceiveState", "1");
								if("1".equals(orderReceiveState)){
									PreferenceUtils.setPrefOtherString(CarCallsActivity.this, "orderReceiveState", "2");
									imageButton2.setImageResource(R.drawable.driver_full);
									ToastUtils.showToast("您将暂时不能收到新的订单信息");
								}else{
									PreferenceUtils.setPrefOtherString(CarCallsActivity.this, "orderReceiveState", "1");
									imageButton2.setImageResource(R.drawable.driver_unfull);
									ToastUtils.showToast("您现在可以收到新的订单信息啦");
								}
								break;
							}
						}else{
							switch (tag) {
							case 10:
								Log.e("oscar", "司机取消订单失败");
								LoadingDialog.cancelDialog();
								break;
							// Three specific ResultMsg texts (order already taken, response timed
							// out, order already cancelled) mean the call is gone, so it is
							// deleted from the DB and the list; any other refusal leaves the call
							// in place.
							case 11:
								LoadingDialog.cancelDialog();
								try {
									JSONObject jsonObject = new JSONObject(res);
									if(jsonObject.optJSONObject("data").optString("ResultMsg").equals("订单已被抢")){
										indexD = dbManage.delectCall(DBHelper.getInstance(mContext).getWritableDatabase(),callNow.get("SingleSign"));
										callList.remove(callNow);
										adapter.notifyDataSetChanged();
										if(callList.size() == 0){
											no_call_linear.setVisibility(View.VISIBLE);
										}
										indexD = 0;
										Log.e("oscar", "订单已被抢 ,删除 ");
									}else if (jsonObject.optJSONObject("data").optString("ResultMsg").equals("你动作太慢了，响应超时")){
										indexD = dbManage.delectCall(DBHelper.getInstance(mContext).getWritableDatabase(),callNow.get("SingleSign"));
										callList.remove(callNow);
										adapter.notifyDataSetChanged();
										if(callList.size() == 0){
											no_call_linear.setVisibility(View.VISIBLE);
										}
										indexD = 0;
										Log.e("oscar", "你动作太慢了，响应超时 ,删除 ");
									}else if (jsonObject.optJSONObject("data").optString("ResultMsg").equals("订单已被取消")){
										indexD = dbManage.delectCall(DBHelper.getInstance(mContext).getWritableDatabase(),callNow.get("SingleSign"));
										callList.remove(callNow);
										adapter.notifyDataSetChanged();
										if(callList.size() == 0){
											no_call_linear.setVisibility(View.VISIBLE);
										}
										indexD = 0;
										Log.e("oscar", "订单已被取消 ,删除 ");
									}
								} catch (Exception e1) {
									System.err.println(e1);
								}
								break;
							}
						}
					} else {
						// Network failure: only the log line differs, and the call stays so the
						// driver can try again.
						switch (tag) {
						case 10:
							Log.e("river_callcar", "网络问题,订单取消失败");
							LoadingDialog.cancelDialog();
							break;
						case 11:
							Log.e("river_callcar", "网络问题，司机接收订单 失败");
							LoadingDialog.cancelDialog();
							break;
						}
					}
				}
				break;
			// Asks MainActivity to jump to tab "2" and records page tag 2.
			case 12:
				MainActivity.getMainActivity().setJumpToNextTab("2");
				SixteenHoursApplication.getInstance().setPageTag(2);
				break;
			// Posted by currentCoordinates after it fills map; reply tag 201 has no branch in case
			// 100, so on reply only the loading-dialog close runs.
			case 3:
				String reqJson = JsonJoint.httpReqDataJoint("UploadDriverLocation", map);
				asyncHttpReq = new AsyncHttpReq(handler, reqJson);
				asyncHttpReq.setTagId(201);
				asyncHttpReq.execute("");
			}
			super.handleMessage(msg);
		}
	};
	
    /**
     * Destroys the current location, gets the MapManage instance again, re-registers this activity
     * and restarts multi-location, then posts itself again after 30 s. It keeps looping until
     * currentCoordinates or onDestroy removes it.
     */
    Runnable locationRunnable = new Runnable() {
       @Override
       public void run() {
    	   if(mapManage != null){
    		   mapManage.destroyMap();
	       }
	       mapManage = MapManage.getInstance(getApplicationContext());
		   mapManage.setOnLocationChangeListener(CarCallsActivity.this);
		   mapManage.setMultiLocation(true);
		   mapManage.startMapLocation();
	       handler.postDelayed(locationRunnable, delayMillis);
       }
	};
	
	
	/**
	 * status is the saved receive state: "1" (currently receiving) asks to turn full status on,
	 * and any other value asks to turn it off. The same value is passed on unchanged.
	 */
	private void SetDriverFullStatus(final String status) {
		if ("1".equals(status)){
			showDialog("开启后您将不会再接收到新订单", "确定", "取消", status);
		} else {
			showDialog("关闭后您将会接收到新订单", "确定", "取消", status);
		}
	}
	
	/**
	 * Builds a confirm dialog without a title from chat_dialog, widened to the screen width minus
	 * 40, with its image area hidden. Confirm clears the shared map and sends SetDriverFullStatus
	 * with the current state, which case 801 answers; cancel only dismisses.
	 */
	@SuppressWarnings("deprecation")
	private void showDialog(String title, String text_sure,
			String text_cancel, final String status) {
		final Dialog mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.chat_dialog);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = DisplayUtil.getWidth(this)-40;
		dialogWindow.setAttributes(lp);
		mDialog.setCancelable(true);
		mDialog.show();
		TextView ttitle = (TextView) mDialog.findViewById(R.id.chat_dialog_title);
		Button sure = (Button) mDialog.findViewById(R.id.chat_dialog_sure);
		Button cancel = (Button) mDialog.findViewById(R.id.chat_dialog_cancel);
		// The title may span several lines so the longer prompts wrap.
		ttitle.setSingleLine(false);
		RelativeLayout imglayout = ((RelativeLayout) mDialog.findViewById(R.id.chat_dialog_layout));
		imglayout.setVisibility(View.GONE);
		ttitle.setText(title);
		sure.setText(text_sure);
		cancel.setText(text_cancel);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				LoadingDialog.createLoadingDialog(CarCallsActivity.this, "正在提交", false);
				map.clear();
				map.put("TelePhone", loginAccount.getTelePhone());
				map.put("Status", status);
				String reqJson = JsonJoint.httpReqDataJoint("SetDriverFullStatus", map);
				asyncHttpReq = new AsyncHttpReq(handler, reqJson);
				asyncHttpReq.setTagId(801);
				asyncHttpReq.execute("");
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}
}
