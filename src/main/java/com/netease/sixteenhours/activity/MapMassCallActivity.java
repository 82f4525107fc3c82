/*
 * Shows a Baidu map with the user's position and nearby property markers, runs property search and
 * area selection, and places car or agent calls from the map or from a property card. Location
 * fixes update the user's marker and trigger a delayed query for the visible map area. HTTP
 * replies reach `handler` as what 100 with a tagId. Parsed results come back as 302, 303 or 223
 * and draw the search popup, the map markers or the area dialog. The inherited `map` holds the
 * parameters of each request and also the showTag that case 223 reads. `popupWindow`,
 * `curHourMarker` and `routeOverlay` are shared: the selected marker keeps a highlight icon while
 * its card is open, and a non-null `routeOverlay` re-plans the driving route after each map clear.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.adapter.PropertyAdapter;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.base.TabBaseActivity;
import com.netease.sixteenhours.dialog.CarReceiveDialog;
import com.netease.sixteenhours.dialog.ChooseAreaDialog;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.entity.CityDistrict;
import com.netease.sixteenhours.entity.PropertyList;
import com.netease.sixteenhours.entity.SerializableMap;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.map.MapManage;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.utils.CallFunctionUtil;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.utils.Utils;
import com.netease.sixteenhours.view.ClearEditText;
import com.netease.sixteenhours.view.Rotate3d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives cancel and determine from CarReceiveDialog, which are both empty here. Receives typing
 * and clearing from ClearEditText; these drive the fuzzy property search through editChange and
 * empty.
 */
public class MapMassCallActivity extends TabBaseActivity implements
		CarReceiveDialog.OnReceiveCallChangeListener,
		ClearEditText.OnKeyEditChangeListener {
	/**
	 * Values for curShowMode. In list mode, a pick in the search popup goes to the houses list; in
	 * map mode it opens the map's property card. The activity starts in map mode.
	 */
	private static final int SHOW_MODE_LIST = 2;
	private static final int SHOW_MODE_MAP = 3;
	// 百度地图控件
	private MapView mMapView;
	/**
	 * Set together with isHousesDetail when the detail screen opens. The next onResume then leaves
	 * the map as it is instead of re-centering and reloading, and clears both flags.
	 */
	public static boolean isCancelSearch = false;
	private static boolean isHousesDetail = false;
	private BaiduMap mBaiduMap;
	// 定位相关
	private LocationClient mLocClient;
	// 自定义图标
	public ImageView btnCallCar;
	private RelativeLayout mapView;
	// 楼盘搜索
	public static boolean areaIsSelected = false;
	private RelativeLayout area_search_layout;
	private LinearLayout map_search_layout;
	private Button area_button;
	private ImageView imageLocation;
	public BDLocation location;
	/**
	 * Registered with mLocClient in initMap. Every fix goes through onReceiveLocation below.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private View mapItemOverlayView = null;
	private OverlayManager routeOverlay = null;
	protected RoutePlanSearch mRoutePlanSearch = null;
	/**
	 * Destination taken from the last chat location message. While routeOverlay is non-null, code
	 * that clears the map re-plans a route to this point.
	 */
	protected LatLng ptCenter = null;
	private List<ChatMsgEntity> messageList = null;
	/**
	 * True only until the first fix has centered the map. Later fixes move the marker but do not
	 * pan.
	 */
	private boolean showMyLocation = true;
	Map<String, String> evaluateMap = new HashMap<String, String>();
	private String callsign;
	private CallFunctionUtil callUtil;
	private AppJsonParse appJsonParse;
	private AsyncHttpReq asyncHttpReq;
	private LatLng myLatLng;
	private Marker myMarker;
	private TextView textTips;
	private int randomSum;
	/**
	 * Switched by the two title buttons in onClick. It decides where popupWindowDismiss and
	 * showSearchResult send their input.
	 */
	private int curShowMode = SHOW_MODE_MAP;

	/**
	 * Handles what 1 by formatting the "tip" string extra into the mass_call_tip_string resource
	 * and showing it in textTips.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				String str = (String) msg.getData().get("tip");
				Log.e("river", "str = " + str);
				strvalue = String.format(
						getResources().getString(R.string.mass_call_tip_string),
						str);
				Log.e("river", "strvalue = " + strvalue);
				textTips.setText(strvalue);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDBManage();
		initUniversalImage(R.drawable.default_16img,
				R.drawable.default_16img, R.drawable.default_16img);
		super.setContentView(R.layout.map_call_activity);
		// 获取标题下导航
		getTitleViews();
		findViews();
		initMap();
		callUtil = new CallFunctionUtil(MapMassCallActivity.this, dbManage);
	}

	public void findViews() {
		// Each action registered here is delivered to broadcastReceiver below, which handles it
		// and then passes it on to the base class.
		addBroadcast("action.xmpp.call.car.res",
				"action.xmpp.call.car.not.found",
				"action.xmpp.unread.message",
				"action.xmpp.abolish.orders.commment",
				"action.xmpp.orders.over.commment",
				"action.xmpp.chat.location.message", "action.xmpp.chat.message",
				"action.xmpp.call.broker.res", "action.dispatching.car",
				"action.update.show.my.location", "action.tab.change",
				"action.register.freedom.broker");
		// The first title button is hidden. The second becomes the switch to the property list
		// (case imageButton2 in onClick).
		imageButton1.setVisibility(View.GONE);
		imageButton2.setImageResource(R.drawable.icon_houses_list);
		isHousesDetail = false;
		imageMapSwitch = (ImageView) findViewById(R.id.imageMapSwitch);
		mMapView = (MapView) findViewById(R.id.mapview);
		btnCallCar = (ImageView) findViewById(R.id.btnCallCar);
		imageLocation = (ImageView) findViewById(R.id.imageLocation);

		containerView = (FrameLayout) findViewById(R.id.container_view);
		mapView = (RelativeLayout) findViewById(R.id.lin1);
		housesListView = (LinearLayout) findViewById(R.id.lin2);
		area_search_layout = (RelativeLayout) findViewById(R.id.area_search_layout);
		map_search_layout = (LinearLayout) findViewById(R.id.map_search_layout);
		area_button = (Button) findViewById(R.id.area_button);
		area_button.setOnClickListener(this);
		imageMapSwitch.setOnClickListener(this);

		clearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		clearEditText.setOnKeyEditChangeListener(this);

		mHousesListManage = new HousesListManage(mImageLoader, options,
				MapMassCallActivity.this);

		// Tapping the search field runs the search again with its current text, so an earlier
		// result popup can be restored. Empty text sends no request.
		clearEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!"".equals(clearEditText.getText().toString())) {
					getSearchResult(clearEditText.getText()
							.toString());
				}

				return;
			}
		});

		// Any touch on the field closes the open popup. It returns false, so the edit text still
		// receives the event and gets focus.
		clearEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		// The adapter is built around propertyList. Cases 302 refill that list in place and then
		// notify the adapter.
		propertyAdapter = new PropertyAdapter(MapMassCallActivity.this,
				propertyList, false, false);

		btnCallCar.setOnClickListener(this);

		imageLocation.setOnClickListener(this);

		// Only an account with user type 0 sees the call-car button animation.
		if (loginAccount.getUserType() == 0) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.home_call_anim);
			btnCallCar.setAnimation(animation);
			animation.start();
		}

	}

	private List<CityDistrict> cityDistrictList;

	/**
	 * 地图初始化
	 */
	public void initMap() {
		isCancelSearch = false;
		// Hides the MapView's second child, but only if it is an ImageView or ZoomControls, so
		// other layouts of the view are left alone.
		View child = mMapView.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.zoomTo(15.0f));
		// The SDK's own location layer stays off. The user's position is drawn as the pointe_map
		// marker by mark.
		mBaiduMap.setMyLocationEnabled(false);

		mMapView.showZoomControls(false);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		// Scans every 1000 ms until the first fix arrives. The listener then switches to 10000 ms.
		setLocationClientOptionScan(1000);
		// Must be set before setListener, because onMapStatusChangeFinish positions the compass
		// through this object.
		setter = mBaiduMap.getUiSettings();
		mLocClient.start();
		setListener();
		initRoutePlanResultSearch();
	}

	/**
	 * Builds a new option set with GPS on, full address data and bd09ll coordinates, so fixes
	 * match the map's coordinate system. Each call replaces the client's options, including the
	 * scan interval in milliseconds.
	 */
	public void setLocationClientOptionScan(int scanSpanTime) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(scanSpanTime);
		mLocClient.setLocOption(option);
	}

	// 定位SDK监听函数
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				ToastUtils.showToast("定位失败!");
			} else {
				MapManage.setLocation(location);
				MapMassCallActivity.this.location = location;
				double latitude = location.getLatitude(); // 获取纬度信息
				double longitude = location.getLongitude(); // 获取经度信息
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();

				mBaiduMap.setMyLocationData(locData); // 设置定位数据
				myLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());

				// Pans to the user once, on the first fix only; after that the user can move the
				// map freely.
				if (showMyLocation) {
					showMyLocation = false;
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(myLatLng);
					mBaiduMap.animateMapStatus(u);
				}

				// Adds the user's marker if there is none yet, otherwise moves the existing one.
				// This avoids stacking a new marker on each 10 s fix.
				if (myMarker == null) {
					mark(myLatLng.latitude, myLatLng.longitude,
							location.getAddrStr(),
							R.drawable.pointe_map, true, false,
							true, 0, false, null);
				} else {
					setMyMarker();
				}

				// Sends latitude, longitude and address as strings to receivers in this app
				// package only.
				Intent intent = new Intent("action.map.location.info");
				intent.putExtra("latitude", String.valueOf(latitude));
				intent.putExtra("longitude", String.valueOf(longitude));
				intent.putExtra("addRes", location.getAddrStr());
				intent.setPackage(getPackageName());
				sendBroadcast(intent);

				uploadLocationInfo(location);
				// Called on every fix. After the first fix the interval stays at 10000 ms.
				setLocationClientOptionScan(10000);
			}
		}

	}

	@Override
	protected void onResume() {
		area_button.setText("区域");
		area_button.setBackgroundColor(getResources().getColor(
				R.color.color_000000));

		if (!btnCallCar.isClickable()) {
			btnCallCar.setClickable(true);
		}

		// When logged in with a car record, the call button stays hidden. Without one, it is shown
		// unless a popup is up, and any drawn route is forgotten.
		if (SixteenHoursApplication.getInstance().isLoginState()) {
			if (dbManage.queryCarObj()) {
				btnCallCar.setVisibility(View.GONE);
			} else {
				if (popupWindow != null && popupWindow.isShowing()) {
					btnCallCar.setVisibility(View.GONE);
				} else {
					btnCallCar.setVisibility(View.VISIBLE);
				}
				routeOverlay = null;
				isCancelSearch = false;
			}
		}
		mMapView.onResume();
		// Coming back from the detail screen or a cancelled search keeps the map as it was. In
		// every other case the map re-centers at zoom 15 on the user, buildings are reloaded and
		// the user's marker is redrawn, but only if there is a fix and no route.
		if (isCancelSearch || isHousesDetail) {
			isHousesDetail = false;
			isCancelSearch = false;
		} else {
			if (routeOverlay == null) {
				routeOverlay = null;
				handler.sendEmptyMessage(4);

				if (myLatLng != null) {
					// Asks for buildings 100 ms later, after the zoom and pan below have been
					// applied, so the query covers the new view.
					req4LocationMapInfo(100);
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(myLatLng);
					mBaiduMap.setMapStatus(MapStatusUpdateFactory
							.zoomTo(15.0f));
					mBaiduMap.animateMapStatus(u);

					mark(myLatLng.latitude, myLatLng.longitude,
							location.getAddrStr(),
							R.drawable.pointe_map, true, false,
							true, 0, false, null);
				}

			}
		}

		super.onResume();
	}

	public static void updateMyLocation() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButton2:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			if (mHousesListManage != null) {
				mHousesListManage.dismissDia();
			}
			Utils.keyboardHide(MapMassCallActivity.this);
			if (location != null) {
				String city = location.getCity();
				if (city != null) {
					curShowMode = SHOW_MODE_LIST;
					// Starts a 0 to 90 degree flip. Its tag 1 makes SwapViews show the houses list
					// when the animation ends.
					applyRotation(1, 0, 90);
					mHousesListManage.create();
					if (location != null) {
						// With showTag "1", case 223 only loads the districts and shows no dialog.
						reqCityDistrict(location.getCity(), "1");
					}
				} else {
					ToastUtils.showToast("正在定位...");
				}
			} else {
				ToastUtils.showToast("正在定位...");
			}

			break;
		case R.id.imageLocation:
			if (myLatLng != null) {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(myLatLng);
				// The locate button zooms closer (17) than start-up and onResume (15).
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.zoomTo(17.0f));
				mBaiduMap.animateMapStatus(u);
				setMyMarker();
			}
			area_button.setText("区域");
			area_button.setBackgroundColor(getResources().getColor(
					R.color.color_all));
			// The call button is hidden while a car record exists, because a call is already in
			// progress.
			if (dbManage.queryCarObj()) {
				btnCallCar.setVisibility(View.INVISIBLE);
			} else {
				btnCallCar.setVisibility(View.VISIBLE);
			}
			areaIsSelected = false;
			break;
		case R.id.imageMapSwitch:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			if (mHousesListManage != null) {
				mHousesListManage.dismissDia();
			}
			changeMarkerState(curHourMarker);
			Utils.keyboardHide(MapMassCallActivity.this);
			curShowMode = SHOW_MODE_MAP;
			// Flips back. Tag 0 shows the map view again.
			applyRotation(0, 0, -90);
			break;
		case R.id.btnCallCar:
			if (!SixteenHoursApplication.getInstance().isLoginState()) {
				startActivity(new Intent(MapMassCallActivity.this,
						LoginActivity.class));
			} else {
				// Disabled at once so that a double tap cannot place two calls. Every failure
				// branch below, and onResume, enable it again.
				btnCallCar.setClickable(false);
				if (NetworkUtil.isNetworkConnected(MapMassCallActivity.this)) {
					if (location != null) {
						// A fix whose latitude prints as "4.9E-324" is treated as unusable, and
						// the user is asked to enable location permission.
						if (!String.valueOf(location.getLatitude()).equals(
								"4.9E-324")) {
							callUtil.callCarBynothing(location.getCity(),
									String.valueOf(location.getLongitude()),
									String.valueOf(location.getLatitude()),
									loginAccount.getTelePhone());
						} else {
							btnCallCar.setClickable(true);
							ToastUtils.showToast("呼叫失败!请开启定位权限");
						}
					} else {
						btnCallCar.setClickable(true);
						ToastUtils.showToast("正在定位您的位置，请稍候呼叫");
					}
				} else {
					btnCallCar.setClickable(true);
					ToastUtils.showToast("网络连接失败");
				}
			}
			break;
		case R.id.area_button:
			// Clearing the field before asking for districts calls editChange with an empty value
			// and resets the search state.
			clearEditText.setText("");
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			Utils.keyboardHide(MapMassCallActivity.this);
			if (location != null) {
				if (location.getCity() != null) {
					// With showTag "2", case 223 opens ChooseAreaDialog under the area button.
					reqCityDistrict(location.getCity(), "2");
				} else {
					ToastUtils.showToast("正在定位中...");
				}
			} else {
				ToastUtils.showToast("正在定位中...");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Uses the cached district list from the CityDistrict singleton when it has entries and goes
	 * straight to case 223. Otherwise it sends GetAllCanton with tag 222, whose reply is parsed
	 * into the cache and then reaches 223. Without a network it does nothing, and no showTag is
	 * set.
	 */
	public void reqCityDistrict(final String city, String showTag) {
		List<CityDistrict> list = CityDistrict.getInstance().getList();

		if (list == null || (list != null && list.size() == 0)) {
			if (NetworkUtil.isNetworkConnected(SixteenHoursApplication
					.getInstance().getContext())) {
				map.clear();
				map.put("City", city);

				String jsonReq = JsonJoint.httpReqDataJoint(
						"GetAllCanton", map);

				asyncHttpReq = new AsyncHttpReq(handler, jsonReq);
				asyncHttpReq.setTagId(222);
				asyncHttpReq.execute("");
				// The request JSON is built before this line, so showTag is never sent. It only
				// stays in the shared map for case 223.
				map.put("showTag", showTag);
			}
		} else {
			map.put("showTag", showTag);
			handler.sendEmptyMessage(223);
		}
	}

	/**
	 * 更新地理位置
	 */
	private void uploadLocationInfo(BDLocation bdLocation) {
		if (SixteenHoursApplication.getInstance().isLoginState()) {
			String city = bdLocation.getCity();

			if (city != null
					&& !String.valueOf(location.getLatitude()).equals(
							"4.9E-324")) {
				String curCity = PreferenceUtils.getPrefString(
						MapMassCallActivity.this, "curCitiy", "");

				if (!curCity.equals(city) && !city.equals("")) {
					map.clear();
					map.put("TelePhone", loginAccount.getTelePhone());
					map.put("City", city);
					String jsonReq = JsonJoint.httpReqDataJoint(
							"SetUserLocation", map);

					asyncHttpReq = new AsyncHttpReq(handler, jsonReq);
					asyncHttpReq.setTagId(128);
					asyncHttpReq.execute("");
				}
			}
		}
	}

	/**
	 * 重新设置我的位置
	 */
	private void setMyMarker() {
		// Needs both a fix and an existing marker. The title keeps the "我的:" prefix, which
		// showLocationAddress uses to recognise the user's marker.
		if (myLatLng != null && myMarker != null) {
			myMarker.setPosition(myLatLng);
			myMarker.setTitle("我的:" + location.getAddrStr());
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
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		mHousesListManage.onDes();
		// 退出时销毁定位
		mLocClient.stop();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * Used for taps on empty map or POIs. It closes the info bubble, restores the selected marker
	 * to its normal icon, forgets the selection and closes any card.
	 */
	private void cancelHourPop() {
		mBaiduMap.hideInfoWindow();
		changeMarkerState(curHourMarker);
		curHourMarker = null;
		if (dbManage.queryCarObj()) {
			btnCallCar.setVisibility(View.INVISIBLE);
		} else {
			btnCallCar.setVisibility(View.VISIBLE);
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	private InfoWindow mInfoWindow;
	private UiSettings setter;
	/**
	 * Map taps clear the selection. Marker taps open the address bubble or the property card. The
	 * end of each map move redraws markers according to the new zoom.
	 */
	private void setListener() {
		// 地图点击事件监听
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				cancelHourPop();
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				cancelHourPop();
			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker arg0) {
				Utils.keyboardHide(MapMassCallActivity.this);
				// Turns reloading off, and message 1 turns it back on 700 ms later. The pan toward
				// the tapped marker therefore does not reload buildings and redraw the marker that
				// was just selected.
				isSearch = false;
				handler.sendEmptyMessageDelayed(1, 700);
				Log.i("nnn", "222222222222");
				arg0.setToTop();
				showLocationAddress(arg0);
				return false;
			}
		});
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					/**
					 * 手势操作地图，设置地图状态回调处理。
					 */
					@Override
					public void onMapStatusChangeStart(MapStatus arg0) {

					}

					/**
					 * 地图状态变化中
					 */
					@Override
					public void onMapStatusChange(MapStatus arg0) {

					}

					/**
					 * 地图状态改变结束
					 */
					@Override
					public void onMapStatusChangeFinish(MapStatus arg0) {
						// Places the compass 40 dp from the left and 45 dp below the search bar,
						// using its height at that moment.
						setter.setCompassEnabled(true);
						setter.setCompassPosition(new Point(DisplayUtil
								.dip2px(MapMassCallActivity.this, 40),
								DisplayUtil
										.dip2px(MapMassCallActivity.this, 45)
										+ map_search_layout.getHeight()));
						// At zoom 14 or below, property markers are removed. Only the route, if
						// there is a car record, and the user's marker are redrawn.
						if (mBaiduMap.getMapStatus().zoom <= 14) {
							mBaiduMap.clear();
							if (ptCenter != null && routeOverlay != null
									&& dbManage.queryCarObj()) {
								searchDriving(ptCenter);
							}
							if (myLatLng != null) {
								mark(myLatLng.latitude, myLatLng.longitude,
										location.getAddrStr(),
										R.drawable.pointe_map, true, false,
										true, 0, false, null);
							}
						} else {
							Log.i("nnn", "11111111111");
							// Above zoom 14, buildings for the new view are reloaded, unless a
							// marker tap has just turned isSearch off.
							if (isSearch) {
								req4LocationMapInfo(100);
							}
						}
					}

				});
	}

	/**
	 * 延迟请求当前屏幕范围内的楼盘
	 * 
	 * @param milliSecond
	 *            延迟毫秒数
	 */
	private void req4LocationMapInfo(int milliSecond) {
		// Removing the pending runnable first means a burst of calls within the delay sends only
		// one request.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, milliSecond);
	}

	/**
	 * Builds QueryBuildingsByCoordinate from the visible area and sends it with tag 401. Any
	 * exception from the projection or request is printed and the request is skipped.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (mBaiduMap != null) {
				try {

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// The bottom-left screen corner gives the minimum longitude and latitude, and
					// the top-right corner gives the maximum. Both corners come from the full
					// display size, not from the map view's size.
					LatLng latLng3 = getScreen3Location(dm);
					LatLng latLng4 = getScreen4Location(dm);
					map.clear();
					map.put("MinLon", String.valueOf(latLng3.longitude));
					map.put("MinLat", String.valueOf(latLng3.latitude));
					map.put("MaxLat", String.valueOf(latLng4.latitude));
					map.put("MaxLon", String.valueOf(latLng4.longitude));

					String jsonReq = JsonJoint.httpReqDataJoint(
							"QueryBuildingsByCoordinate",
							map);
					asyncHttpReq = new AsyncHttpReq(handler, jsonReq);
					asyncHttpReq.setTagId(401);
					asyncHttpReq.execute("");

				} catch (Exception e) {
					System.out.println(e);
				}

			}
		}
	};

	/**
	 * 屏幕左上角的经纬度
	 */
	protected LatLng getScreen2Location(DisplayMetrics dm) {
		Point pt;
		pt = new Point();
		pt.x = 0;
		pt.y = 0;
		// Converts screen pixel (0, 0) to coordinates with the map's current projection.
		LatLng ll = mBaiduMap.getProjection().fromScreenLocation(pt);
		return ll;
	}

	/**
	 * 屏幕左下角的经纬度
	 */
	protected LatLng getScreen3Location(DisplayMetrics dm) throws Exception {
		Point pt;
		pt = new Point();
		pt.x = 0;
		pt.y = dm.heightPixels;
		// Converts screen point (0, heightPixels) with the map's projection.
		LatLng ll = mBaiduMap.getProjection().fromScreenLocation(pt);
		return ll;
	}

	/**
	 * 屏幕右上角的经纬度
	 */
	protected LatLng getScreen4Location(DisplayMetrics dm) throws Exception {
		Point pt;
		pt = new Point();
		pt.x = dm.widthPixels;
		pt.y = 0;
		// Converts screen point (widthPixels, 0) with the map's projection.
		LatLng ll = mBaiduMap.getProjection().fromScreenLocation(pt);
		return ll;
	}

	/**
	 * 屏幕右下角的经纬度
	 */
	protected LatLng getScreen1Location(DisplayMetrics dm) {
		Point pty = new Point();
		pty.x = dm.widthPixels;
		pty.y = dm.heightPixels;
		// Converts screen point (widthPixels, heightPixels) with the map's projection.
		LatLng lly = mBaiduMap.getProjection().fromScreenLocation(pty);
		return lly;
	}

	/**
	 * The property marker added most recently by mark. The single-property addMapOverlay reads it
	 * to set curHourMarker.
	 */
	private Marker marker = null;

	/**
	 * 地图加入图点
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param title
	 *            点的Title
	 * @param drawRes
	 *            图片的资源
	 * @param reset
	 *            重置
	 * @param showHourInfo
	 *            是否显示标题信息
	 * @param myLocation
	 *            我的位置
	 * @param posi
	 *            楼盘列表的位置
	 */
	private void mark(double latitude, double longitude, String title,
			int drawRes, boolean reset, boolean showHourInfo,
			boolean myLocation, int posi, boolean sale, String saleData) {

		// Does nothing unless reset is true. With myLocation, it adds the user's marker only while
		// no route is drawn. Otherwise it builds a property marker from the map_item_overlay view
		// and stores the list position, sale flag and sale text in the marker's extra bundle for
		// later clicks and restyles.
		LatLng point = new LatLng(latitude, longitude);

		if (reset) {
			BitmapDescriptor bitmap = null;
			OverlayOptions option;
			if (myLocation) {
				if (routeOverlay == null) {
					bitmap = BitmapDescriptorFactory.fromResource(drawRes);
					option = new MarkerOptions().position(point).icon(bitmap)
							.perspective(false).anchor(0.5f, 0.5f).rotate(0)
							.zIndex(7).perspective(false);// 是不是近大远小
					// z-index 7 keeps the user's marker above property markers. The "我的:" title
					// marks it as the user's for showLocationAddress.
					myMarker = (Marker) mBaiduMap.addOverlay(option);
					myMarker.setTitle("我的:我的位置");
					Bundle bundle = new Bundle();
					bundle.putSerializable("recore", "ddd");
					myMarker.setExtraInfo(bundle);
				}
			} else {
				mapItemOverlayView = getLayoutInflater().inflate(
						R.layout.map_item_overlay, null);
				TextView imageMapHourIconSale = (TextView) mapItemOverlayView
						.findViewById(R.id.imageMapHourIconSale);
				ImageView imageMapHourIcon = (ImageView) mapItemOverlayView
						.findViewById(R.id.imageMapHourIcon);
				TextView textMapHourName = (TextView) mapItemOverlayView
						.findViewById(R.id.textMapHourName);

				// The name shows when text info or a sale label is requested. Names longer than 6
				// characters get a fixed 100 dp width so they wrap.
				if (showHourInfo || sale) {
					textMapHourName.setVisibility(View.VISIBLE);
					if (6 < title.length()) {
						textMapHourName.setWidth(DisplayUtil.dip2px(
								MapMassCallActivity.this, 100));
					}
					textMapHourName.setText(title);
					// The small press icon hides the name again. The sale label shows with the big
					// press icon, the small press icon and the big normal icon.
					if (R.drawable.map_hour_press_icon == drawRes) {
						if (sale) {
							imageMapHourIconSale.setVisibility(View.VISIBLE);
							imageMapHourIconSale.setText(saleData);
						}
					} else if (R.drawable.small_map_hour_press_icon == drawRes) {
						textMapHourName.setVisibility(View.INVISIBLE);
						if (sale) {
							imageMapHourIconSale.setVisibility(View.VISIBLE);
							imageMapHourIconSale.setText(saleData);
						}
					} else if (R.drawable.map_hour_icon == drawRes) {
						if (sale) {
							imageMapHourIconSale.setVisibility(View.VISIBLE);
							imageMapHourIconSale.setText(saleData);
						}
					}

				} else {
					textMapHourName.setVisibility(View.INVISIBLE);
				}

				imageMapHourIcon.setImageResource(drawRes);
				// Between zoom 14 and 16, names are hidden whatever the caller asked for, so
				// small-zoom markers show icons only.
				if (mBaiduMap.getMapStatus().zoom > 14
						&& mBaiduMap.getMapStatus().zoom < 16) {
					textMapHourName.setVisibility(View.INVISIBLE);
				}
				bitmap = BitmapDescriptorFactory.fromView(mapItemOverlayView);
				option = new MarkerOptions().position(point).icon(bitmap);
				marker = (Marker) mBaiduMap.addOverlay(option);
				marker.setTitle(title);
				// onMapHourClickListener reads position and changeMarkerState reads sale and
				// saleData from this bundle.
				Bundle bundle = new Bundle();
				bundle.putInt("position", posi);
				bundle.putBoolean("sale", sale);
				bundle.putString("saleData", saleData);
				bundle.putSerializable("recore", "ddd");
				marker.setExtraInfo(bundle);
			}

		}
	}

	/**
	 * Closes any open popup and clears search_text, then centers on the marker and opens its
	 * property card.
	 */
	private void onMapHourClickListener(int position, Marker marker) {
		Log.e("onMapHourClickListener", "地图点击事件position=" + position);

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		search_text = "";
		// The position stored in the marker is checked against the current propertyList and the
		// title must match. For example, if the marker at position 3 is titled "A" but a later
		// search put "B" at index 3, no card opens.
		if (propertyList != null && position < propertyList.size()
				&& marker.getTitle().equals(
						propertyList.get(position).getPropertyName())) {
			PropertyList mPropertyList = propertyList.get(position);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker
					.getPosition());
			mBaiduMap.animateMapStatus(u);
			initPopWindow(false, mPropertyList);
		}
	}

	private Marker curHourMarker;
	private TextView textAddress;

	/**
	 * Clicking a marker first restores the previous selection. The user's marker gets a "我的位置"
	 * bubble. A property marker gets the highlight icon for the current zoom, becomes
	 * curHourMarker, opens its card and hides the call button.
	 */
	private void showLocationAddress(Marker marker) {
		changeMarkerState(curHourMarker);
		LatLng ll = marker.getPosition();
		RelativeLayout mRelativeLayout1 = new RelativeLayout(MapMassCallActivity.this);
		mRelativeLayout1.setBackgroundResource(R.drawable.bubble_backgroundn);
		textAddress = new TextView(MapMassCallActivity.this);
		textAddress.setGravity(Gravity.CENTER);
		textAddress.setPadding(
				DisplayUtil.dip2px(MapMassCallActivity.this, 18), 0, 0, 0);
		textAddress
				.setTextSize(DisplayUtil.dip2px(MapMassCallActivity.this, 5));
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				DisplayUtil.dip2px(MapMassCallActivity.this, 90),
				DisplayUtil.dip2px(MapMassCallActivity.this, 40));
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRelativeLayout1.addView(textAddress, rlp);

		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				DisplayUtil.dip2px(MapMassCallActivity.this, 90),
				DisplayUtil.dip2px(MapMassCallActivity.this, 40));
		textAddress.setLayoutParams(textParams);

		String title = marker.getTitle();
		if (title != null) {
			// The user's marker is recognised by its title prefix. Whatever follows the colon, the
			// bubble text is fixed.
			if (title.startsWith("我的:")) {
				try {
					String myLocationTextStr = marker.getTitle().split(":")[1];
					if (myLocationTextStr != null
							&& myLocationTextStr.equals("")) {
					}
					textAddress.setText("我的位置");
				} catch (Exception e) {
					System.err.println(e);
				}
				// The bubble is raised 47 pixels above the marker's position.
				mInfoWindow = new InfoWindow(mRelativeLayout1, ll, -47);
				mBaiduMap.showInfoWindow(mInfoWindow);
			} else {
				// The user's marker never reaches this branch, so the sale fields come from a
				// property marker's bundle.
				boolean sale = marker.getExtraInfo().getBoolean("sale");
				String saleData = marker.getExtraInfo().getString("saleData");
				System.out.println(sale);
				mapItemOverlayView = getLayoutInflater().inflate(
						R.layout.map_item_overlay, null);
				TextView imageMapHourIconSale = (TextView) mapItemOverlayView
						.findViewById(R.id.imageMapHourIconSale);
				ImageView imageMapHourIcon = (ImageView) mapItemOverlayView
						.findViewById(R.id.imageMapHourIcon);
				TextView textMapHourName = (TextView) mapItemOverlayView
						.findViewById(R.id.textMapHourName);
				int drawRes = 0;
				// Zoom between 14 and 16 uses the small highlight icon with no name. 16 and up
				// uses the big highlight icon with the name. At 14 or below drawRes stays 0.
				if (mBaiduMap.getMapStatus().zoom > 14
						&& mBaiduMap.getMapStatus().zoom < 16) {
					drawRes = R.drawable.small_map_hour_icon;
					textMapHourName.setVisibility(View.INVISIBLE);
					if (sale) {
						imageMapHourIconSale.setVisibility(View.VISIBLE);
						imageMapHourIconSale.setText(saleData);
					}
				} else if (mBaiduMap.getMapStatus().zoom >= 16) {
					drawRes = R.drawable.map_hour_icon;
					textMapHourName.setVisibility(View.VISIBLE);
					if (6 < title.length()) {
						textMapHourName.setWidth(DisplayUtil.dip2px(
								MapMassCallActivity.this, 100));
					}
					textMapHourName.setText(title);
					if (sale) {
						imageMapHourIconSale.setVisibility(View.VISIBLE);
						imageMapHourIconSale.setText(saleData);
					}
				}
				imageMapHourIcon.setImageResource(drawRes);
				if (mBaiduMap.getMapStatus().zoom > 14
						&& mBaiduMap.getMapStatus().zoom < 16) {
					textMapHourName.setVisibility(View.INVISIBLE);
				}
				BitmapDescriptor bitmap = null;
				bitmap = BitmapDescriptorFactory.fromView(mapItemOverlayView);
				marker.setIcon(bitmap);

				// Stored so that the next click, map tap or map switch can restore this marker's
				// normal icon through changeMarkerState.
				curHourMarker = marker;
				onMapHourClickListener(marker.getExtraInfo().getInt(
						"position"), marker);
				// The call button is hidden while the property card sits in its place.
				btnCallCar.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void broadcastReceiver(String action, Intent mIntent) {
		if (action.equals("action.xmpp.call.car.res")) {
			try {
				// Waits 500 ms on the calling thread before opening the driver chat.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			callUtil.jumpToChatforDriver();
		} else if (action.equals("action.dispatching.car")) {
			// Calls a car only when there is no car record and a fix exists. It sends CalloutCar
			// with the pushed destination and tag 124, whose reply stores the CallSign.
			if (!dbManage.queryCarObj() && location != null) {
				SerializableMap serializableMap = (SerializableMap) mIntent
						.getExtras().get("pushMessageMap");
				Map<String, String> pushMap = serializableMap.getMap();
				Map<String, String> callmap = new HashMap<String, String>();
				callmap.put("Lon", String.valueOf(location.getLongitude()));
				callmap.put("Lat", String.valueOf(location.getLatitude()));
				callmap.put("TelePhone", loginAccount.getTelePhone());
				// DestinationType "1" with an empty AreaLine, as sent for a pushed destination.
				callmap.put("DestinationType", "1");
				callmap.put("DestinationID", pushMap.get("DestinationID"));
				callmap.put("DestinationName", pushMap.get("DestinationName"));
				callmap.put("AreaLine", "");
				callmap.put("City", location.getCity());
				String reqJson = JsonJoint.httpReqDataJoint(
						"CalloutCar", callmap);

				asyncHttpReq = new AsyncHttpReq(handler, reqJson);
				asyncHttpReq.setTagId(124);
				asyncHttpReq.execute("");
			}
		} else if (action.equals("action.xmpp.call.car.not.found")) {
			callUtil.jumpToChatforAgent();
		} else if (action.equals("action.xmpp.abolish.orders.commment")) {
			// 取消订单评价
			if (!Utils.isTopActivity(MapMassCallActivity.this, "MassChatActivity")) {
				SerializableMap serializableMap = (SerializableMap) mIntent
						.getExtras().get("pushMessageMap");
				Map<String, String> pushMap = serializableMap.getMap();
				ToastUtils.showToast("直通车" + (String) pushMap.get("RealName")
						+ "取消了订单");
			}
		} else if (action.equals("action.xmpp.orders.over.commment")) {
			// 订单完成评价
			onResume();
		} else if (action.equals("action.xmpp.chat.location.message")) {
			ChatMsgEntity mChatMsgEntity = (ChatMsgEntity) mIntent
					.getSerializableExtra("chatMessage");
			if (mChatMsgEntity != null && mRoutePlanSearch != null) {
				// The chat's latitude and longitude strings become the route target. A non-numeric
				// value throws out of this receiver. A route is only planned once mRoutePlanSearch
				// exists.
				ptCenter = new LatLng(Double.valueOf(mChatMsgEntity
						.getLatitude()), Double.valueOf(mChatMsgEntity
						.getLongitude()));
				searchDriving(ptCenter);
			}
		} else if (action.equals("action.xmpp.call.broker.res")) {
			callUtil.jumpToChatforAgent();
		} else if (action.equals("action.update.show.my.location")) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// Runs the full onResume refresh from a broadcast, as the order-over branch also does.
			onResume();
		} else if (action.equals("action.tab.change")) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}else if(action.equals("action.register.freedom.broker")){
				// Updates the commission status in the houses list after a broker registration.
				mHousesListManage.updateCommissionStatus();
		}
		super.broadcastReceiver(action, mIntent);
	}

	/**
	 * Plans a driving route from the user's last fix to enLat. Before the first fix it does
	 * nothing. The result arrives in onGetDrivingRouteResult.
	 */
	private void searchDriving(LatLng enLat) {
		// 开始搜索
		if (myLatLng != null) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			PlanNode stNode = PlanNode.withLocation(myLatLng);
			PlanNode enNode = PlanNode.withLocation(enLat);
			mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode).to(enNode));
		}
	}

	/**
	 * Only driving results are handled; walking and transit callbacks are empty. Any exception
	 * while drawing is printed and the current drawing is kept.
	 */
	public void initRoutePlanResultSearch() {
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		mRoutePlanSearch
				.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
					@Override
					public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
					}

					@Override
					public void onGetTransitRouteResult(TransitRouteResult arg0) {
					}

					@Override
					public void onGetDrivingRouteResult(
							DrivingRouteResult result) {
						try {
							if (result != null
									&& result.error == SearchResult.ERRORNO.NO_ERROR) {
								if (result != null
										&& result.error == SearchResult.ERRORNO.NO_ERROR) {
									// The first route clears the map, draws the first route line
									// and zooms to fit it. Later results swap the line on the same
									// overlay without re-zooming, so the user's view is kept.
									if (routeOverlay == null) {
										mBaiduMap.clear();
										DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
												mBaiduMap);
										routeOverlay = overlay;
										overlay.setData((DrivingRouteLine) result.getRouteLines()
												.get(0));
										overlay.addToMap();
										overlay.zoomToSpan();
									} else {
										routeOverlay.removeFromMap();
										((DrivingRouteOverlay) routeOverlay)
												.setData((DrivingRouteLine) result.getRouteLines()
														.get(0));
										routeOverlay.addToMap();
									}
								}
							}
						} catch (Exception e) {
							System.err.println(e);
						}

					}
				});
	}

	/**
	 * Plain subclass of DrivingRouteOverlay with no overrides.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
	}

	/**
	 * Callback from CarReceiveDialog; no action here, as with determine below.
	 */
	@Override
	public void cancel(Map<String, String> pushMap) {
	}

	@Override
	public void determine(Map<String, String> pushMap) {

	}

	public void moreMapLocation(CityDistrict bean) {
		// Centers the map on the chosen district at zoom 15. A non-numeric lat or lon throws
		// NumberFormatException out of this method.
		search_text = "";
		LatLng latLng = new LatLng(Double.valueOf(bean.getLat()),
				Double.valueOf(bean.getLon()));
		if (latLng != null) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.zoomTo(15.0f));
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.animateMapStatus(u);
		}
	}

	/**
	 * 添加地圖覆蓋物
	 * 
	 * @param locationMapList
	 * @param showTextInfo
	 * @param flag
	 */
	public void addMapOverlay(List<PropertyList> locationMapList,
			boolean showTextInfo, int flag) {
		// An empty or null list leaves the map untouched. Otherwise the map is cleared, an
		// existing route is re-planned, each property is drawn and the user's marker is added
		// last.
		boolean sale = false;
		if (locationMapList != null && locationMapList.size() > 0) {
			mBaiduMap.clear();
			if (ptCenter != null && routeOverlay != null) {
				searchDriving(ptCenter);
			}
			for (int i = 0; i < locationMapList.size(); i++) {
				// Each item has its own try, so a bad coordinate or a null sale value skips only
				// that property.
				try {
					String saleData = locationMapList.get(i).getSale();
					// Any non-empty sale text turns the sale label on for that marker.
					if (!saleData.equals("")) {
						sale = true;
					} else {
						sale = false;
					}
					String title = locationMapList.get(i).getPropertyName();
					double latitude = Double.valueOf(locationMapList.get(i)
							.getPropertyLat());
					double longitude = Double.valueOf(locationMapList.get(i)
							.getPropertyLon());
					// Flag 1 is the small icon set and flag 2 the big one. A property whose card
					// is open keeps the highlight icon. For example, at flag 2 with "A" selected,
					// "A" gets map_hour_icon and the rest get map_hour_press_icon.
					switch (flag) {
					case 1:
						if (popupWindow != null && popupWindow.isShowing()
								&& curHourMarker != null
								&& curHourMarker.getTitle().equals(title)) {
							mark(latitude, longitude, title,
									R.drawable.small_map_hour_icon, true,
									showTextInfo, false, i, sale, saleData);
						} else {
							mark(latitude, longitude, title,
									R.drawable.small_map_hour_press_icon, true,
									showTextInfo, false, i, sale, saleData);
						}
						break;
					case 2:
						if (popupWindow != null && popupWindow.isShowing()
								&& curHourMarker != null
								&& curHourMarker.getTitle().equals(title)) {
							mark(latitude, longitude, title,
									R.drawable.map_hour_icon, true,
									showTextInfo, false, i, sale, saleData);
						} else {
							mark(latitude, longitude, title,
									R.drawable.map_hour_press_icon, true,
									showTextInfo, false, i, sale, saleData);
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					System.err.println(e);
				}

			}
			if (myLatLng != null) {
				mark(myLatLng.latitude, myLatLng.longitude,
						location.getAddrStr(), R.drawable.pointe_map, true,
						false, true, 0, false, null);
			}
			LatLng point = null;
			if (point != null) {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				mBaiduMap.animateMapStatus(u);
			}
		}

	}
	/**
	 * 添加地圖覆蓋物
	 * 
	 * @param locationMapList
	 * @param position
	 *            楼盘在列表中位置
	 */
	private void addMapOverlay(PropertyList locationMapList, int position) {
		// Zooms to 18 before clearing, so the single property is drawn with big icons and its
		// name.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.zoomTo(18.0f));
		boolean sale = false;
		if (locationMapList != null) {
			mBaiduMap.clear();
			try {
				String title = locationMapList.getPropertyName();
				double latitude = Double.valueOf(locationMapList
						.getPropertyLat());
				double longitude = Double.valueOf(locationMapList
						.getPropertyLon());
				String saleData = locationMapList.getSale();
				if (!saleData.equals("")) {
					sale = true;
				} else {
					sale = false;
				}
				mark(latitude, longitude, title, R.drawable.map_hour_icon,
						true, true, false, position, sale, saleData);
			} catch (Exception e) {
				System.err.println(e);
			}
			// The property drawn just above becomes the selection, so a later tap elsewhere
			// restores its icon.
			curHourMarker = marker;
			if (myLatLng != null) {
				mark(myLatLng.latitude, myLatLng.longitude,
						location.getAddrStr(), R.drawable.pointe_map, true,
						false, true, 0, false, null);
			}

			try {
				// The coordinates are parsed again to center on the property. A parse failure only
				// skips the pan.
				double latitude = Double.valueOf(locationMapList.getPropertyLat());
				double longitude = Double.valueOf(locationMapList.getPropertyLon());
				LatLng point = new LatLng(latitude, longitude);

				if (point != null) {
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
					mBaiduMap.animateMapStatus(u);
				}
			} catch (Exception e) {
				System.err.println(e);
			}

		}
	}

	private ClearEditText clearEditText;
	private PropertyAdapter propertyAdapter;
	private FrameLayout containerView;
	private LinearLayout housesListView;
	private String search_text;
	private List<PropertyList> propertyList = new ArrayList<PropertyList>();
	private View contentView;
	private ListView listView;
	private LinearLayout property_list_tag;
	// 楼盘详情
	private TextView call_car;
	private TextView call_brokers;

	public void areaItemSelect(int position) {

	}

	@Override
	public void editChange(String value) {
		if (!area_button.getText().toString().equals("区域")) {
			area_button.setText("区域");
			area_button.setBackgroundColor(getResources().getColor(
					R.color.color_000000));
		}
		if (!"".equals(value)) {
			SEAR_RESULT_IS_EMPTY = false;
		}

		getSearchResult(value);
	}

	/**
	 * Needs a fix for the city. search_text keeps the query for highlighting and for the no-result
	 * row. The reply comes back as tag 301.
	 */
	private void getSearchResult(String value) {
		if (location != null) {
			search_text = value;
			map.clear();
			map.put("BuildingName", value.toString());
			map.put("City", location.getCity());
			String reqJson = JsonJoint.httpReqDataJoint(
					"QueryBuildingsByFuzzyName", map);
			asyncHttpReq = new AsyncHttpReq(handler, reqJson);
			asyncHttpReq.setTagId(301);
			asyncHttpReq.execute("");
		}
	}

	/**
	 * what 100 carries an HTTP reply tagged by tagId. 302, 303 and 223 carry parsed results. 1
	 * re-enables map reloads after a marker tap.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();

				if (bundle != null) {
					String state = bundle.getString("req_state");

					int tag = bundle.getInt("tagId");
					// A failed transport and a reply rejected by isSuccess are only logged, for
					// tags 301, 205 and 201.
					if (state.equals("success")) {
						String res = bundle.getString("req_msg");
						if (isSuccess(res)) {
							switch (tag) {
							// 评价
							case 205:
								ToastUtils.showToast("感谢您对本次服务的评价!");
								Log.e("oscar", "评价成功");
								// Deletes messages for the TelePhone held in the shared map when
								// this reply is handled.
								dbManage.delMessage(map.get("TelePhone"));
								break;
							// 设置地理位置信息
							case 128:
								// Saving the city here makes uploadLocationInfo skip later fixes
								// in the same city.
								PreferenceUtils.setPrefString(
										MapMassCallActivity.this,
										"curCitiy",
										location.getCity());
								break;
							case 301:
								// The field was cleared while this search was in flight, so the
								// late result is dropped and its popup closed.
								if (SEAR_RESULT_IS_EMPTY) {
									if (popupWindow != null
											&& popupWindow.isShowing()) {
										popupWindow.dismiss();
										popupWindow = null;
									}
								} else {
									appJsonParse = new AppJsonParse(
											"parsePropertyList", res,
											handler);
									appJsonParse.setWhat(302);
									appJsonParse.start();
								}
								break;
							case 401:
								appJsonParse = new AppJsonParse(
										"parsePropertyList", res,
										handler);
								appJsonParse.setWhat(303);
								appJsonParse.start();
								break;
							case 124:
								try {
									JSONObject obj = new JSONObject(res);
									// A reply without a data object leaves callsign unchanged; the
									// exception is printed.
									callsign = obj.optJSONObject("data").optString("CallSign");
								} catch (Exception e) {
									System.err.println(e);
								}
								break;
							case 222:
								appJsonParse = new AppJsonParse(
										"parseCityDistrict", res,
										handler);
								appJsonParse.setWhat(223);
								appJsonParse.start();
								break;
							}

						} else {
							switch (tag) {
							case 301:
								Log.e("property", "没有搜索结果");
								break;
							case 205:
								Log.e("oscar", "评价不成功");
								break;
							case 201:
								Log.e("river_callcar", "直通车上传 位置信息失败");
								break;
							}
						}
					} else {
						switch (tag) {
						case 301:
							Log.e("property", "网络异常");
							break;
						}
					}
				}
				break;
			case 302:
				// A non-empty result replaces the list. An empty result shows a single row that
				// names the query as not found. Either way an open popup is refreshed, otherwise a
				// new one is built.
				if (propertyList != null) {
					List<PropertyList> msgLists = (List<PropertyList>) msg.obj;
					if (msgLists != null && msgLists.size() > 0) {
						propertyList.clear();
						for (int i = 0; i < msgLists.size(); i++) {
							propertyList.add(msgLists.get(i));
						}
						if (popupWindow != null && popupWindow.isShowing()) {
							propertyAdapter.setSearchText(search_text);
							propertyAdapter.notifyDataSetChanged();
						} else {
							propertyAdapter.setSearchText(search_text);
							initPopWindow(true, null);
						}
					} else {
						propertyList.clear();
						PropertyList p = new PropertyList();
						p.setPropertyName("没有找到\"" + search_text + "\"的楼盘");
						propertyList.add(p);
						if (popupWindow != null && popupWindow.isShowing()) {
							propertyAdapter.setSearchText(search_text);
							propertyAdapter.notifyDataSetChanged();
						} else {
							propertyAdapter.setSearchText(search_text);
							initPopWindow(true, null);
						}
					}
				}
				break;
			case 303:
				try {
					if(mBaiduMap!=null){
					List<PropertyList> msgLists = (List<PropertyList>) msg.obj;
					if (msgLists != null && msgLists.size() > 0) {
						propertyList.clear();
						for (int i = 0; i < msgLists.size(); i++) {
							propertyList.add(msgLists.get(i));
						}
						// Markers are drawn only above zoom 14. From 14 to 16 the small set is
						// used, from 16 up the big set. For example, zoom 15.5 uses flag 1.
						if (mBaiduMap.getMapStatus().zoom > 14
								&& mBaiduMap.getMapStatus().zoom < 16) {
							addMapOverlay(propertyList, true, 1 /* SMALL */);
						} else if (mBaiduMap.getMapStatus().zoom >= 16) {
							addMapOverlay(propertyList, true, 2 /* BIG */);
						}
					}}
				} catch (Exception e) {
					System.err.println(e);
				}
				break;
			case 223:
				// showTag comes from the shared map, so it is read only if no request has cleared
				// the map since reqCityDistrict set it. Only "2" opens the dialog.
				String showTag = map.get("showTag");
				if (showTag != null && showTag.equals("2")) {
					cityDistrictList = CityDistrict.getInstance()
							.getList();
					if (cityDistrictList != null
							&& cityDistrictList.size() > 0) {
						ChooseAreaDialog chooseareadialog = new ChooseAreaDialog(
								MapMassCallActivity.this, cityDistrictList);
						chooseareadialog.createDialog(area_button, 0,
								area_search_layout);
					}
				}

				break;
			case 1:
				isSearch = true;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * True after the field is cleared. Case 301 then ignores results until editChange receives
	 * text again.
	 */
	private boolean SEAR_RESULT_IS_EMPTY = false;

	@Override
	public void empty() {
		SEAR_RESULT_IS_EMPTY = true;
		propertyList.clear();
		if (dbManage.queryCarObj()) {
			btnCallCar.setVisibility(View.INVISIBLE);
		} else {
			btnCallCar.setVisibility(View.VISIBLE);
		}
		clearEditText.setHint("搜索");
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	private ImageView imageMapSwitch;

	/**
	 * Builds one of two popups. The search list drops down below the field. The property card sits
	 * above the bottom, with price, address, detail, call-car and call-agent actions.
	 */
	private void initPopWindow(boolean isSearch, final PropertyList propertyList) {
		if (isSearch) {
			contentView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.search_popupwindow, null);
			listView = (ListView) contentView.findViewById(R.id.property_list);
			property_list_tag = (LinearLayout) contentView
					.findViewById(R.id.property_list_tag);
			property_list_tag.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView
					.getLayoutParams();
			// The result list is fixed at 200 dp high.
			params.height = DisplayUtil.dip2px(MapMassCallActivity.this, 200);
			listView.setLayoutParams(params);
			// The last argument makes the popup non-focusable, so keystrokes keep going to the
			// search field while results show.
			popupWindow = new PopupWindow(
					(View) findViewById(R.id.mainLayout),
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, false);
			ColorDrawable dw = new ColorDrawable(0x30000000);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.setContentView(contentView);
			listView.setAdapter(propertyAdapter);
			// Drops 20 pixels below the search field. A tap on its content dismisses it.
			popupWindow.showAsDropDown(clearEditText, 0, 20);
			popupWindow.getContentView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});
		} else {
			contentView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.search_property_detail, null);
			contentView.setBackgroundResource(R.drawable.shape_property_detail);

			// The card is as wide as the search bar and is placed 70 dp up from the bottom.
			popupWindow = new PopupWindow(
					(View) findViewById(R.id.mainLayout),
					map_search_layout.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setContentView(contentView);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(clearEditText,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					DisplayUtil.dip2px(MapMassCallActivity.this, 70));

			TextView search_property_name = (TextView) contentView
					.findViewById(R.id.search_property_name);

			TextView search_property_price = (TextView) contentView
					.findViewById(R.id.search_property_price);

			TextView search_property_addr = (TextView) contentView
					.findViewById(R.id.search_property_addr);

			TextView detail;
			detail = (TextView) contentView
					.findViewById(R.id.search_property_detail);

			// 楼盘详情
			View property_lineone = contentView
					.findViewById(R.id.property_lineone);
			LinearLayout property_layout_call_broker = (LinearLayout) contentView
					.findViewById(R.id.property_layout_call_broker);

			LinearLayout property_layout_detail = (LinearLayout) contentView
					.findViewById(R.id.property_layout_detail);
			LinearLayout property_layout_call_car = (LinearLayout) contentView
					.findViewById(R.id.property_layout_call_car);

			// The call-agent row and its divider show only when the property reports a broker.
			if (propertyList.getPropertyHasBroker() == 0) {
				property_lineone.setVisibility(View.GONE);
				property_layout_call_broker.setVisibility(View.GONE);
			} else {
				property_lineone.setVisibility(View.VISIBLE);
				property_layout_call_broker.setVisibility(View.VISIBLE);
			}
			property_layout_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both flags make the next onResume keep the current map. The detail screen is
					// started through the parent activity with request code 123.
					isHousesDetail = true;
					isCancelSearch = true;
					Intent detail = new Intent(MapMassCallActivity.this,
							HousesDetailActivity.class);
					detail.putExtra("hoursedetail", propertyList);
					getParent().startActivityForResult(detail, 123);
				}
			});

			search_property_name.setText(propertyList.getPropertyName());
			String propertyToatlPrice = propertyList.getPropertyToatlPrice();
			double propertyLowPrice = "".equals(propertyList
					.getPropertyLowPrice()) ? 0.0 : Double
					.valueOf(propertyList.getPropertyLowPrice());
			double propertyHighPrice = "".equals(propertyList
					.getPropertyHighPrice()) ? 0.0 : Double
					.valueOf(propertyList.getPropertyHighPrice());
			double propertyAvgPrice = "".equals(propertyList.getPropertyPrice()
					.trim()) ? 0.0 : Double
					.valueOf(propertyList.getPropertyPrice());
			// The first price at 0.1 or above wins, in the order average, lowest, highest.
			// Otherwise a total price other than "", "0", "0.0" or "0.00" is shown, else "价格待定".
			// For example, average "" and lowest "8500" show "最低价8500.0元/㎡".
			if (0.1 > propertyAvgPrice) {// 均价为0
				if (0.1 > propertyLowPrice) {// 最低价为0
					if (0.1 > propertyHighPrice) {// 最高价为0
						if (!"".equals(propertyToatlPrice)
								&& !"0".equals(propertyToatlPrice)
								&& !"0.0".equals(propertyToatlPrice)
								&& !"0.00".equals(propertyToatlPrice)) {// 总价不为空
							search_property_price.setText("总价"
									+ propertyToatlPrice);
						} else {
							// 均价为0，最低价为0，最高价为0，总价为0,均没有
							search_property_price.setText("价格待定");
						}
					} else {
						// 均价为0，最低价为0，最高价有数据
						search_property_price.setText("最高价"
								+ propertyHighPrice + "元/㎡");
					}
				} else {
					// 均价为0，最低价有数据
					search_property_price.setText("最低价" + propertyLowPrice
							+ "元/㎡");
				}
			} else {
				search_property_price.setText("均价" + propertyAvgPrice + "元/㎡");
			}
			search_property_addr.setText(propertyList.getPropertyAddr());

			call_car = (TextView) contentView
					.findViewById(R.id.search_property_call_car);
			call_brokers = (TextView) contentView
					.findViewById(R.id.search_property_call_brokers);

			// With a car record the call-car row is greyed and disabled.
			if (dbManage.queryCarObj()) {
				call_car.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.main_call_car_gray, 0, 0, 0);
				call_car.setTextColor(getResources().getColor(
						R.color.color_999999));
				call_car.setEnabled(false);
				property_layout_call_car.setEnabled(false);
			} else {
				property_layout_call_car.setEnabled(true);
			}

			property_layout_call_car.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					if (!SixteenHoursApplication.getInstance().isLoginState()) {
						startActivity(new Intent(MapMassCallActivity.this,
								LoginActivity.class));
					} else {
						if (location != null) {
							// Same fix checks as the main call button. The car is called to this
							// property with its area line.
							if (!String.valueOf(location.getLatitude())
									.equals("4.9E-324")) {
								callUtil.callCarByHouse(
										propertyList.getPropertyId(),
										propertyList.getPropertyName(),
										location.getCity(),
										String.valueOf(location.getLongitude()),
										String.valueOf(location.getLatitude()),
										loginAccount.getTelePhone(),
										propertyList.getPropertyAreaLine());
							} else {
								ToastUtils.showToast("呼叫失败!请开启定位权限");
							}
						} else {
							ToastUtils.showToast("正在定位您的位置，请稍后呼叫");
						}// end 定位失败
					}// end 是否登录
				}
			});
			property_layout_call_broker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					if (!SixteenHoursApplication.getInstance().isLoginState()) {
						startActivity(new Intent(MapMassCallActivity.this,
								LoginActivity.class));
					} else {
						if (location != null) {
							if (!String.valueOf(location.getLatitude())
									.equals("4.9E-324")) {
								callUtil.callAgent(
										propertyList.getPropertyId(),
										propertyList.getPropertyName());
							} else {
								ToastUtils.showToast("呼叫失败!请开启定位权限");
							}
						} else {
							ToastUtils.showToast("正在定位您的位置，请稍后呼叫");
						}// end 定位失败
					}// end 判断登录
				}
			});
			// Closing the card, by any route, restores the call button for the current car record.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					Log.i("nnn", "33333333333333");
					if (dbManage.queryCarObj()) {
						btnCallCar.setVisibility(View.INVISIBLE);
					} else {
						btnCallCar.setVisibility(View.VISIBLE);
					}
				}
			});

		}
	}

	/**
	 * Cleared by a marker tap and set again by handler message 1. When false, the end of a map
	 * move does not reload buildings.
	 */
	private boolean isSearch = true;

	/**
	 * 改变图标状态
	 * 
	 * @param curHourMarker
	 */
	private void changeMarkerState(Marker curHourMarker) {
		if (dbManage.queryCarObj()) {
			btnCallCar.setVisibility(View.INVISIBLE);
		} else {
			btnCallCar.setVisibility(View.VISIBLE);
		}
		if (curHourMarker != null) {
			mapItemOverlayView = getLayoutInflater().inflate(
					R.layout.map_item_overlay, null);

			boolean sale = curHourMarker.getExtraInfo().getBoolean("sale");
			String saleData = curHourMarker.getExtraInfo().getString("saleData");
			TextView imageMapHourIconSale = (TextView) mapItemOverlayView
					.findViewById(R.id.imageMapHourIconSale);
			ImageView imageMapHourIcon = (ImageView) mapItemOverlayView
					.findViewById(R.id.imageMapHourIcon);
			TextView textMapHourName = (TextView) mapItemOverlayView
					.findViewById(R.id.textMapHourName);
			int drawRes = 0;
			if (mBaiduMap.getMapStatus().zoom > 14
					&& mBaiduMap.getMapStatus().zoom < 16) {
				drawRes = R.drawable.small_map_hour_press_icon;
				textMapHourName.setVisibility(View.INVISIBLE);
				if (sale) {
					imageMapHourIconSale.setVisibility(View.VISIBLE);
					imageMapHourIconSale.setText(saleData);
				}

			} else if (mBaiduMap.getMapStatus().zoom >= 16) {
				drawRes = R.drawable.map_hour_press_icon;
				textMapHourName.setVisibility(View.VISIBLE);

				// Names longer than 6 characters get a fixed 100 dp width, as in mark.
				if (6 < curHourMarker.getTitle()
						.length()) {
					textMapHourName.setWidth(DisplayUtil.dip2px(
							MapMassCallActivity.this, 100));
				}
				textMapHourName.setText(curHourMarker.getTitle());
				if (sale) {
					imageMapHourIconSale.setVisibility(View.VISIBLE);
					imageMapHourIconSale.setText(saleData);
				}
			}
			imageMapHourIcon.setImageResource(drawRes);
			if (mBaiduMap.getMapStatus().zoom > 14
					&& mBaiduMap.getMapStatus().zoom < 16) {
				textMapHourName.setVisibility(View.INVISIBLE);
			}
			BitmapDescriptor bitmap = null;
			bitmap = BitmapDescriptorFactory.fromView(mapItemOverlayView);
			curHourMarker.setIcon(bitmap);
		}
	}

	private String strvalue;

	/**
	 * In list mode the pick goes to the houses list. In map mode a null item just closes the
	 * search popup. A property is drawn alone and its card replaces the list, but only if the list
	 * popup is still showing.
	 */
	public void popupWindowDismiss(PropertyList propertyList, int position) {
		if (curShowMode == SHOW_MODE_LIST) {
			mHousesListManage.searchItemClick(position);
		} else {
			if (propertyList == null) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
					Utils.keyboardHide(MapMassCallActivity.this);
				}
			} else {
				if (popupWindow != null && popupWindow.isShowing()) {
					btnCallCar.setVisibility(View.INVISIBLE);
					addMapOverlay(propertyList, position);
					popupWindow.dismiss();
					popupWindow = null;
					Utils.keyboardHide(MapMassCallActivity.this);
					initPopWindow(false, propertyList);
				}
			}
		}
	}

	/**
	 * Labels the area button with the chosen area and marks an area as selected.
	 */
	public void showArea(String value) {
		area_button.setText(value);
		areaIsSelected = true;
	}

	/**
	 * Only in map mode: fills the field with the value and puts the cursor at its end.
	 */
	public void showSearchResult(String value) {
		if (curShowMode != SHOW_MODE_LIST) {
			clearEditText.setText(value);
			Editable ea = clearEditText.getText();
			clearEditText.setSelection(ea.length());
		}
	}

	/**
	 * First half of the flip: it rotates the whole container from start to end around its center
	 * in 300 ms. The listener then swaps views and runs the second half.
	 */
	private void applyRotation(int tag, float start, float end) {
		final float centerX = containerView.getWidth() / 2.0f;
		final float centerY = containerView.getHeight() / 2.0f;
		Rotate3d rotation = new Rotate3d(start, end, centerX, centerY,
				310.0f, true);
		rotation.setDuration(300);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(tag));
		containerView.startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {
		private final int tag;

		private DisplayNextView(int tag) {
			this.tag = tag;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posted to the container so the swap runs after the first animation has finished.
			containerView.post(new SwapViews(tag));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		private final int tag;

		public SwapViews(int position) {
			tag = position;
		}

		@Override
		public void run() {
			// Tag 0 shows the map, rotating in from 90 degrees. Tag 1 shows the houses list from
			// -90 degrees. Each returns to 0 so the two halves join into one turn.
			if (tag == 0) {
				showView(tag, mapView, housesListView, 90, 0);
			} else if (tag == 1) {
				showView(tag, housesListView, mapView, -90, 0);
			}
		}
	}

	private void showView(int tag, View showView, View hiddenView,
			int start_jd, int end_jd) {
		float centerX = showView.getWidth() / 2.0f;
		float centerY = showView.getHeight() / 2.0f;
		// A view that has been GONE may report zero size. It is measured unconstrained so the
		// pivot is not at the corner.
		if (centerX == 0.0f || centerY == 0.0f) {
			showView.measure(0, 0);
			centerX = showView.getMeasuredWidth() / 2.0f;
			centerY = showView.getMeasuredHeight() / 2.0f;
		}
		hiddenView.setVisibility(View.GONE);
		showView.setVisibility(View.VISIBLE);
		Rotate3d rotation = new Rotate3d(start_jd, end_jd, centerX, centerY,
				310.0f, false);
		rotation.setDuration(300);
		rotation.setInterpolator(new DecelerateInterpolator());
		containerView.startAnimation(rotation);
	}
}
