/*
 * Shows the driver's current position on a map, puts a marker on it, and uploads the coordinates
 * to the server after each location fix. Each fix in the location listener updates the shared
 * fields and the marker, fills the shared request map, and posts message 2 to the handler. The
 * handler sends the upload with tag 201 and logs the result when message 100 comes back. Incoming
 * call broadcasts are passed on with the last known coordinates, and the title button opens a
 * dialog of chat history.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.base.TabBaseActivity;
import com.netease.sixteenhours.dialog.MessageListDialog;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.entity.SerializableMap;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CarWaitCallActivity extends TabBaseActivity implements
		MessageListDialog.OnMessageDialogItemListener {
	// 定位相关
	private LocationClient mLocClient;
	/**
	 * Registered with the location client in initMap, so each fix arrives in onReceiveLocation.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private ImageView imageLocation;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;
	private Marker marker;

	private BDLocation location;
	double latitude;
	double longitude;

	public ImageLoader mImageLoader;

	private Button textAddress;

	private AsyncHttpReq asyncHttpReq;
	private List<ChatMsgEntity> messageList = null;
	private MessageListDialog messageDialog;

	/**
	 * Recenters the map only on the first fix after onResume or a tap on the locate button. It is
	 * cleared on that fix so later fixes do not pull the map away from where the user panned.
	 */
	private boolean showMyLocation = true;

	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListenner implements BDLocationListener {
		/**
		 * A null fix shows a toast and leaves the earlier coordinates, marker and map entries
		 * unchanged.
		 */
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				ToastUtils.showToast("定位失败!");
				return;
			}
			CarWaitCallActivity.this.location = location;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			// The first fix after the flag is set animates the camera to the point. Later fixes
			// only move the marker.
			if (showMyLocation) {
				showMyLocation = false;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			// textAddress is null until a marker is first tapped. After that, each fix refreshes
			// the open bubble's text.
			if (textAddress != null) {
				textAddress.setText(location.getAddrStr());
			}

			mark(ll.latitude, ll.longitude, location.getAddrStr());
			// These entries are the parameters of the UploadDriverLocation request that the
			// handler builds for message 2.
			map.put("TelePhone", loginAccount.getTelePhone());
			map.put("Lon", String.valueOf(longitude));
			map.put("Lat", String.valueOf(latitude));

			handler.sendEmptyMessage(2);
			// initMap starts with a 1000 ms scan so the first fix comes quickly. After any fix the
			// interval drops to one fix every 10000 ms.
			setLocationClientOptionScan(10 * 1000);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDBManage();
		initUniversalImage(R.drawable.default_headpic,
				R.drawable.default_headpic, R.drawable.default_headpic);
		super.setContentView(R.layout.car_waitcall);
		super.getTitleViews();
		initView();
		initMap();
		
	}

	public void initView() {
		this.addBroadcast("action.xmpp.call.car.receive");
		imageButton1.setVisibility(View.GONE);
		imageButton2.setImageResource(R.drawable.client_icon);
		mMapView = (MapView) findViewById(R.id.mapview);
		imageLocation = (ImageView) findViewById(R.id.imageLocation);
		imageLocation.setOnClickListener(this);

	}

	public void initMap() {

		// 去掉百度logo
		View child = mMapView.getChildAt(1);
		// Hides the map view's child at index 1 only when it is an ImageView or ZoomControls, so a
		// different layout leaves it alone.
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}

		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));

		// The built-in location layer is off. The position is shown by the custom marker from mark
		// instead.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.showZoomControls(false);

		// 定位初始化
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(myListener);

		// Must run after mLocClient is created, because setLocationClientOptionScan uses it.
		setLocationClientOptionScan(1000);

		mLocClient.start();

		setListener();

	}

	/**
	 * 发送位置信息
	 */
	Handler handler = new Handler() {
		// Message 2 starts an upload from the current map. Message 100 carries the request result,
		// with req_state, tagId and req_msg in its bundle. Tag 201 is the location upload, and
		// tags 202 and 203 are only logged.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				String fs = JsonJoint.httpReqDataJoint(
						"UploadDriverLocation", map);
				asyncHttpReq = new AsyncHttpReq(handler, fs);
				asyncHttpReq.setTagId(201);
				asyncHttpReq.execute("");
				break;
			case 100:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String state = bundle.getString("req_state");
					int tag = bundle.getInt("tagId");
					if (state.equals("success")) {
						String result = bundle.getString("req_msg");
						if (isSuccess(result)) {
							switch (tag) {
							case 201:
								Log.e("river_callcar", "直通车上传 位置信息成功");
								break;
							case 202:
								Log.e("river_callcar", "司机取消订单成功");
								break;
							case 203:
								Log.e("river_callcar", "司机接收订单 成功");
								break;
							}
						} else {
							switch (tag) {
							case 201:
								Log.e("river_callcar", "直通车上传 位置信息失败");
								break;
							}
						}
					} else {
						switch (tag) {
						case 201:
							Log.e("river_callcar", "网络问题,直通车上传 位置信息失败");
							break;
						}
					}
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Builds a fresh option on each call with GPS on, full address data and bd09ll coordinates.
	 * scanSpanTime is the interval between fixes in milliseconds.
	 */
	public void setLocationClientOptionScan(int scanSpanTime) {
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(scanSpanTime);
		mLocClient.setLocOption(option);
	}

	@Override
	protected void onResume() {
		this.showMyLocation = true;
		// clear() removes every overlay, so marker is reset to null. That makes the next mark()
		// add a new marker instead of moving one that is no longer on the map.
		mBaiduMap.clear();
		marker = null;
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton2:
			// Reloads the chat list on each tap. onItemClick indexes into this same list.
			messageList = dbManage.queryChatMessages(null, true);
			if (messageList != null && messageList.size() > 0) {
				messageDialog = new MessageListDialog(this);
				messageDialog.createDialog(imageButton2, messageList);
				messageDialog.setOnMessageDialogItemListener(this);
			} else {
				ToastUtils.showToast("无聊天记录!");
			}
			break;

		case R.id.imageLocation:
			// Starts location again and re-arms recentering, so the next fix moves the camera to
			// the driver.
			mLocClient.start();
			this.showMyLocation = true;
			ToastUtils.showToast("正在定位!");
			break;

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Location is stopped before the map is destroyed, so no later fix reaches a map that is
		// gone.
		mLocClient.stop();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	private void setListener() {
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				mBaiduMap.hideInfoWindow();
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker clickedMarker) {
				System.err.println("=====");
				showLocationAddress(clickedMarker);
				// Returning false leaves the marker click unconsumed.
				return false;
			}
		});
	}

	/**
	 * 标注定位位置
	 */
	private void mark(double mlatitude, double mlongitude, String title) {
		LatLng point = new LatLng(mlatitude, mlongitude);
		// The marker is created only once, and later calls just move it and retitle it. Its title
		// holds the address that showLocationAddress displays.
		if (marker == null) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.pointe_map);
			OverlayOptions option = new MarkerOptions().position(point)
					.icon(bitmap).perspective(false).anchor(0.5f, 0.5f)
					.rotate(0).zIndex(7);
			marker = (Marker) mBaiduMap.addOverlay(option);
			marker.setTitle(title);
			Bundle bundle = new Bundle();
			bundle.putSerializable("recore", "ddd");
			marker.setExtraInfo(bundle);
		} else {
			marker.setPosition(point);
			marker.setTitle(title);
		}
	}

	/**
	 * 显示文字
	 */
	private void showLocationAddress(Marker clickedMarker) {
		LatLng ll = clickedMarker.getPosition();
		// A new button is made on each tap and kept in textAddress, so location fixes update only
		// the latest bubble.
		textAddress = new Button(this);
		textAddress.setBackgroundResource(R.drawable.bubble_backgroundn);
		textAddress.setGravity(Gravity.CENTER);
		textAddress.setTextSize(DisplayUtil.dip2px(this, 5));
		textAddress.setText(clickedMarker.getTitle());
		// The -47 y offset raises the bubble above the marker point.
		mInfoWindow = new InfoWindow(textAddress, ll, -47);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	@Override
	public void broadcastReceiver(String action, Intent mIntent) {
		if (action.equals("action.xmpp.call.car.receive")) {
			Log.e("river", "收到推送消息");
			Bundle bundle = mIntent.getExtras();
			SerializableMap map = (SerializableMap) bundle.get("pushMessageMap");
			// When the start flag is set, the call bundle and coordinates go straight to
			// CarCallsActivity. Otherwise they are rebroadcast with the CAR_CALL action. Before
			// the first fix, latitude and longitude are still 0.0.
			if (SixteenHoursApplication.getInstance().isActivityStartFlag()) {
				Intent intentCalls = new Intent();
				intentCalls.setClass(this, CarCallsActivity.class);
				intentCalls.putExtra("call", bundle);
				intentCalls.putExtra("lot", latitude);
				intentCalls.putExtra("lon", longitude);
				startActivity(intentCalls);
			} else {
				Intent intentC = new Intent();
				intentC.putExtra("call", bundle);
				intentC.putExtra("lot", latitude);
				intentC.putExtra("lon", longitude);
				intentC.setAction("com.netease.sixteenhours.activity.CAR_CALL");
				sendBroadcast(intentC);
			}

		}
		super.broadcastReceiver(action, mIntent);
	}

	@Override
	public void onItemClick(int position) {
		Intent intent = new Intent();
		// position comes from the dialog and indexes the list loaded by the last imageButton2 tap.
		ChatMsgEntity msgEntity = messageList.get(position);
		intent.putExtra("chatData", msgEntity);
		// Only user types 0 and 1 pick a chat screen. Any other type opens no screen.
		if (this.loginAccount.getUserType() == 0) {
			intent.setClass(this, MassChatActivity.class);
		} else if (this.loginAccount.getUserType() == 1) {
			intent.setClass(this, CarChatActivity.class);
		} else {
			return;
		}
		startActivity(intent);
	}

}
