/*
 * Runs the driver's chat screen: a map, chat partners read from the local database, the current
 * partner's messages, a row of trip destinations and a building search. onCreate wires the views
 * and the map, then queryAndshow picks the current partner (the one saved under the CurrentObj*
 * preference keys, else the first database row) and starts a queryHistoryRecord thread that feeds
 * history pages back through the handler. Server calls fill the shared map field, go out through
 * AsyncHttpReq with a numeric tag and return as handler message 100, where the tag picks the
 * follow-up. Broadcasts from the messaging layer arrive in broadcastReceiver.
 */
package com.netease.sixteenhours.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.adapter.ChatDriverAreaPropertyAdapter;
import com.netease.sixteenhours.adapter.CustomerChatMessageAdapter;
import com.netease.sixteenhours.adapter.CustomerChatObjectAdapter;
import com.netease.sixteenhours.adapter.GroupChatMessageAdapter;
import com.netease.sixteenhours.adapter.PropertyAdapter;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.base.CustomChatBaseActivity;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.dialog.ChatAreaDialog;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.dialog.MoreDialog;
import com.netease.sixteenhours.dialog.MoreDialog.OnDialogItemListener;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.entity.ChatObjEntity;
import com.netease.sixteenhours.entity.ChatPropertyList;
import com.netease.sixteenhours.entity.CityDistrict;
import com.netease.sixteenhours.entity.DestinationList;
import com.netease.sixteenhours.entity.GroupLine;
import com.netease.sixteenhours.entity.NearbyCar;
import com.netease.sixteenhours.entity.PropertyList;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.map.MapManage;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.utils.Utils;
import com.netease.sixteenhours.view.ClearEditText;
import com.netease.sixteenhours.view.ClearEditText.OnKeyEditChangeListener;
import com.netease.sixteenhours.view.ResizeLayout.OnResizeListener;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;
import com.netease.sixteenhours.xmpp.utils.ChatObjDataManage;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.chat.Chat;
import org.json.JSONObject;

/**
 * The CutPasteId suppression covers findViews, which looks up custom_chat_head_img twice. The
 * three interfaces feed the building search box (editChange and empty), the group list dialog
 * (onItemClick) and pull-to-refresh of older history (onRefresh).
 */
@SuppressLint("CutPasteId")
public class DriverChatActivity extends CustomChatBaseActivity implements
		OnKeyEditChangeListener, OnDialogItemListener, OnRefreshListener {

	private ImageView imageLocation;
	private MapView mMapView;
	private ClearEditText search_area;
	private RelativeLayout addHousesLayout;
	private AppJsonParse appJsonParse;
	private AsyncHttpReq asyncHttpReq;
	private LinearLayout linearInfo;

	private ListView chatDriverList;
	private ListView chatObjectListview;
	private LinearLayout chatObjectListview_linearlayout;
	private Button button_area;
	private List<ChatPropertyList> chatPropertyList;
	private GridView chat_driver_destination;
	/**
	 * Static so that the static visibleChatWindow and hideChatWindow can toggle the panel without
	 * an instance; it holds whatever view the latest findViews call found.
	 */
	private static RelativeLayout chat_main_layout;
	private EditText editMessage;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RelativeLayout msg_show_relative_voice;
	/**
	 * Static for the same reason as chat_main_layout. The GONE or VISIBLE state of this panel is
	 * what hideChatWindow reads to decide which way to toggle.
	 */
	private static RelativeLayout custom_to_people_relativelayout;
	private ImageView custom_chat_head_img;
	private TextView custom_name_textview;
	private RelativeLayout custom_chat_head_linearlayout;
	private TextView driver_groupName_textview;
	private RelativeLayout driver_show_tip_layout;
	private TextView show_tip_to_driver;
	private RelativeLayout driver_qun_icon;
	private ImageView chat_call_user;
	private ImageView chat_cancel_order;
	// 窗口
	private PopupWindow carInfoWindow;
	private Intent unIntent;
	private InputMethodManager imm;
	// 地图
	private BaiduMap mBaiduMap;
	/**
	 * Draws the nearby car markers collected in markerList and forwards marker clicks to
	 * overlaySelectMarker.
	 */
	private LiOverlayManager overlayManager;
	/**
	 * Marker options for nearby cars, filled by mark(latitude, longitude, posi) and handed to
	 * overlayManager by showAllOverlay; cleared at the start of each redraw in showNearCarOnMap.
	 */
	private List<OverlayOptions> markerList = null;
	/**
	 * The car marker drawn as selected, or null. It is set by overlaySelectMarker, drawn
	 * unselected again by map taps, and reset to null when the map is cleared for a redraw.
	 */
	private Marker curCarMarker;
	/**
	 * One-to-one messaging session with the current customer, created by initChat once the
	 * connection manager reports a successful login. Group messages go through
	 * MessageUtil.sendGroupMessage and do not use it.
	 */
	private Chat chat;

	private List<PropertyList> propertyList = new ArrayList<PropertyList>();
	/**
	 * Nearby drivers around the current customer. Case 201 of the handler replaces it with the
	 * parsed list, and the "position" value stored in each car marker is an index into this list.
	 */
	private List<NearbyCar> nearbyCarsList;

	// 与对象有关
	private List<ChatObjEntity> showObjList = null;
	private List<ChatMsgEntity> msgList = new ArrayList<ChatMsgEntity>();
	private CustomerChatMessageAdapter msgAdapter;
	private GroupChatMessageAdapter groupMsgAdapter;
	private List<ChatMsgEntity> groupMsgList;
	/**
	 * The partner being chatted with. For a group, its telephone field holds the group id, which
	 * is why group ids are compared against getTelephone throughout.
	 */
	private ChatObjEntity currentObj = new ChatObjEntity();
	private PropertyAdapter propertyAdapter;
	private ChatDriverAreaPropertyAdapter chatDriverAreaPropertyAdapter;
	private CustomerChatObjectAdapter objAdapter;
	private boolean isGroupChat = false;
	// 搜索的小区名称
	private String search_text;
	/**
	 * The one driving route drawn on the map, or null. While it is set the location button zooms
	 * to the route; myLocation sets it back to null so the button re-centres on the driver
	 * instead.
	 */
	private OverlayManager routeOverlay = null;
	protected RoutePlanSearch mRoutePlanSearch = null;
	private LatLng ll = null;
	private String orderPropertyName = "";
	private String orderPropertyId = "";
	private ListView propertyTextList;
	private TextView chat_property_size;
	private TextView chat_property_view;
	/**
	 * Set when the search box is emptied. A building search response that arrives afterwards (tag
	 * 301) then closes the popup instead of reopening it with stale results.
	 */
	private boolean SEAR_RESULT_IS_EMPTY = false;
	private RelativeLayout part1_layout;
	private Dialog mChatDialog;
	private View searchContentView;
	private RelativeLayout part2_layout;
	// 当前刷新获取到得查看历史页数
	private volatile int historyPage = 0;

	private List<DestinationList> destinationList;
	private DestinationAdapter destinationAdapter;
	// 点击目的地完成的全局变量
	private int nowDestinationPosition;

	private String addDestinationName;
	/**
	 * Index of the destination being cancelled; case 601 removes that entry from destinationList.
	 */
	private int addDestinationPosition;
	/**
	 * Full-status value read from preferences when the full button was pressed; it is sent as
	 * Status in the SetDriverFullStatus request.
	 */
	private String full_status;
	/**
	 * Not read or written in the code shown.
	 */
	private int shouye_unread;
	private LatLng myLatLng;
	private String propertyName;
	private int carPositionNow;
	private Dialog mDialog;
	private ListView searchListView;
	private boolean showFlag = true;
	public String playMsgUUid;
	private View contentView;
	LinearLayout operate_layout1;
	// 判断是否需要回调
	private boolean isCancelKey = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class is initialised first because the setup below uses its registration
		// helpers, image loader and dbManage.
		super.onCreate(savedInstanceState);
		initDBManage();
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The layout must be set before findViews and initMap look up views in it.
		super.setContentView(R.layout.driver_chat_activity);
		// Each action registered here is handled in broadcastReceiver; an action left out of this
		// list never reaches it.
		super.addBroadcast("action.xmpp.hang.up", "action.xmpp.chat.message",
				"action.xmpp.custom.abolish.order.message",
				"action.xmpp.chat.location.message", "action.map.location.info",
				"action.xmpp.call.car.receive",
				"action.16xmpp.reconnection.success", "action.close.chat.wind",
				"action.xmpp.group.message", "action.xmpp.group.new.message",
				"action.update.driver.chat.obj", "action.remove.group",
				"action.update.group.list", "action.deiver.ad.dismiss");

		// 修改头像的样式
		super.initUniversalImage(R.drawable.default_16img,
				R.drawable.default_16img, R.drawable.default_16img);

		// findViews builds the adapters and list fields that initMap and queryAndshow use, so it
		// has to run before them.
		findViews();
		// 初始化Dbmanage数据库;
		mDbManage = new DBManage(this);
		show_tip_to_driver = (TextView) findViewById(R.id.show_tip_to_driver);
		// initMap creates the route search and map listeners before queryAndshow can trigger route
		// or marker drawing.
		initMap();
		queryAndshow();
	}

	/**
	 * Does nothing unless logged in, in which case chat keeps its previous value, possibly null.
	 * Otherwise it opens the session for the current partner's telephone and records that partner
	 * as the application's current chat id and as the connection manager's active chat.
	 */
	private void initChat() {
		if (XmppConnectionManager.getInstance().isLoginSuccess()) {
			chat = XmppConnectionManager.getInstance().joinChat(
					currentObj.getTelephone());
			SixteenHoursApplication.getInstance().setCurChatJid(
					currentObj.getTelephone());
			XmppConnectionManager.getInstance().setChat(chat);
		}
	}

	/**
	 * Static copy of the database helper for the static window methods; it is assigned in
	 * onCreate, so those methods assume an instance has been created.
	 */
	private static DBManage mDbManage;

	/**
	 * 返回查询驾车路线结果（用于画出驾车路线图）
	 */
	public void initRoutePlanResultSearch() {
		// Only driving results are used; walking and transit callbacks are left empty. Results
		// come back asynchronously for each searchDriving call.
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		mRoutePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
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
							// Only an error-free result is drawn, and the first route line in it
							// is the one shown.
							if (result != null
									&& result.error == SearchResult.ERRORNO.NO_ERROR
									&& result.error == SearchResult.ERRORNO.NO_ERROR) {
								// The first result creates the overlay; later ones remove the old
								// route before drawing the new one, so at most one route is on the
								// map. An exception while drawing is caught, leaving the map as it
								// was.
								if (routeOverlay == null) {
									DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
											mBaiduMap);
									routeOverlay = overlay;
									overlay.setData(result.getRouteLines().get(
											0));
									overlay.addToMap();
								} else {
									routeOverlay.removeFromMap();
									((DrivingRouteOverlay) routeOverlay)
											.setData(result.getRouteLines()
													.get(0));
									routeOverlay.addToMap();
								}
							}
						} catch (Exception e) {

						}
					}
				});
	}

	// 驾车路线覆盖物
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		public MyDrivingRouteOverlay(BaiduMap arg0) {
			super(arg0);
		}
	}

	/**
	 * Redraws a marker's icon from the nearby_car_item layout with its check box set to select. A
	 * null marker is ignored, so it is harmless to pass curCarMarker before anything has been
	 * selected.
	 */
	private void changeMarkerState(Marker marker, boolean select) {
		if (marker != null) {
			View mapItemOverlayView = getLayoutInflater().inflate(
					R.layout.nearby_car_item, null);
			CheckBox checkBox = (CheckBox) mapItemOverlayView
					.findViewById(R.id.checkBox_bearby);
			checkBox.setChecked(select);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromView(mapItemOverlayView);
			marker.setIcon(bitmap);
		}
	}

	/**
	 * Markers whose extra info has flag 1 are the driver's own location marker and are ignored.
	 * Car markers carry no flag, so getInt returns 0 for them. For a car marker at position 2, the
	 * previous selection is drawn unchecked, this one checked, and the popup opens for
	 * nearbyCarsList entry 2.
	 */
	private void overlaySelectMarker(Marker marker) {
		if (marker != null) {
			Bundle bundle = marker.getExtraInfo();
			if (bundle != null) {
				int flag = bundle.getInt("flag");
				if (flag != 1) {
					int position = bundle.getInt("position");
					changeMarkerState(curCarMarker, false);
					changeMarkerState(marker, true);
					curCarMarker = marker;
					overlayClickListener(position);
				}
			}
		}

	}

	private void overlayClickListener(int position) {

		// No popup is opened if the car list has been emptied since the markers were drawn.
		if (nearbyCarsList != null && nearbyCarsList.size() > 0) {
			showNearCarPopWindow(position);
		}

	}

	OnClickListener imageLocationListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With a route drawn, the button fits the route on screen; otherwise it re-centres on
			// the driver's last known location.
			if (routeOverlay != null) {
				routeOverlay.zoomToSpan();
			} else {
				myLocation();
			}
		}

	};

	// 显示所有的覆盖图
	protected void showAllOverlay() {
		// Hands over the markerList reference, adds those markers to the map and zooms so all of
		// them are visible.
		overlayManager.setData(markerList);
		overlayManager.addToMap();
		overlayManager.zoomToSpan();
	}

	/**
	 * Overlay manager whose options list is supplied from outside through setData. A marker click
	 * is turned into a car selection and returns false, so the map's default marker handling still
	 * runs.
	 */
	public class LiOverlayManager extends OverlayManager {

		private List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();

		public LiOverlayManager(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public List<OverlayOptions> getOverlayOptions() {
			return optionsList;
		}

		@Override
		public boolean onMarkerClick(Marker marker) {
			overlaySelectMarker(marker);
			return false;
		}

		public void setData(List<OverlayOptions> optionsList) {
			// Keeps the caller's list itself rather than a copy, so later edits to markerList show
			// up on the next addToMap.
			this.optionsList = optionsList;
		}
	}

	/**
	 * 广播接收器
	 * 
	 * @param action
	 *            区分广播
	 * @param intent
	 *            广播内容
	 */
	@Override
	public void broadcastReceiver(String action, Intent intent) {
		// The base class handles the broadcast first; the branches below add this screen's
		// behaviour.
		super.broadcastReceiver(action, intent);
		// After an advert is dismissed, keyboard resize callbacks are switched off and message 54
		// switches them back on 1500 ms later, so the resize caused by the advert is not read as
		// the keyboard.
		if (action.equals("action.deiver.ad.dismiss")) {
			// 广告消失
			isCancelKey = false;
			// 延迟后恢复键盘回调
			handler.sendEmptyMessageDelayed(54, 1500);
		} else if (action.equals("action.update.group.list")) {
			updateGroupIcon();
		} else if (action.equals("action.update.driver.chat.obj")) {
			// A changed partner list and a removed group are both handled by message 20, which
			// reruns queryAndshow.
			handler.sendEmptyMessage(20);
		} else if (action.equals("action.remove.group")) {
			handler.sendEmptyMessage(20);
		} else if (action.equals("action.xmpp.group.message")) {
			@SuppressWarnings("unused")
			Bundle mBundle = intent.getExtras();
			// A new group message is appended to the group list and message 61 refreshes it. When
			// the chat window is hidden, the badge is shown and the unread count for that group
			// goes up by one: a stored "3" becomes "4", and a group with no entry starts at "1".
			ChatMsgEntity mChatMsgEntity = (ChatMsgEntity) intent
					.getSerializableExtra("groupChatData");
			if (mChatMsgEntity != null) {
				/* 接收到了群聊的新消息 展示出来 */
				groupMsgList.add(mChatMsgEntity);
				handler.sendEmptyMessage(61);
				if (!SixteenHoursApplication.getInstance().isShowChatWid()) {
					textGroupMoreUnreadMsg.setVisibility(View.VISIBLE);
					// 展示未读随欣
					Map<String, String> driverChatMap = SixteenHoursApplication
							.getInstance().getDriverChatMap();

					if (driverChatMap.containsKey(mChatMsgEntity
							.getStrGroupId())) {
						String count = driverChatMap.get(mChatMsgEntity
								.getStrGroupId());
						int num = Integer.parseInt(count);
						num += 1;
						driverChatMap.put(mChatMsgEntity.getStrGroupId(),
								String.valueOf(num));
						SixteenHoursApplication.getInstance().setDriverChatMap(
								driverChatMap);
					} else {
						driverChatMap.put(mChatMsgEntity.getStrGroupId(),
								String.valueOf(1));
						SixteenHoursApplication.getInstance().setDriverChatMap(
								driverChatMap);
					}
					setTextGroupMoreUnreadMsgNum();
					unIntent = new Intent("action.update.unread.message");
					// Tells other screens to recount their unread badges.
					sendBroadcast(unIntent);
				}
			}
		} else if (action.equals("action.xmpp.group.new.message")) {
			// 有新群聊创建
			if (showObjList != null) {
				// A new group has been created: the partner list is redrawn and message 53
				// refreshes the group badge.
				objAdapter.updateObjListView(showObjList);
			}
			handler.sendEmptyMessage(53);
			if (!SixteenHoursApplication.getInstance().isShowChatWid()) {
				unIntent = new Intent("action.update.unread.message");
				sendBroadcast(unIntent);
			}
		} else if (action.equals("action.close.chat.wind")) {

			// The window state extra is required here. "visible" only refreshes the badge. Any
			// other value, sent when the chat window is hidden, shows nearby cars for the current
			// partner if partners exist and the network is up, clears the cars and map when
			// offline, or falls back to the driver's own location when there are no partners.
			if (intent.getExtras().getString("windState").equals("visible")) {
				handler.sendEmptyMessage(53);
			} else {
				if (dbManage.queryChatObj().size() > 0) {
					if (NetworkUtil.isNetworkConnected(this)) {
						mBaiduMap.clear();
						initNearbyCar();
					} else {
						if (nearbyCarsList != null) {
							nearbyCarsList.clear();
						}
						mBaiduMap.clear();
						ToastUtils.showToast("网络未连接");
					}

				}else{
					myLocation();
				}
			}
		} else if (action.equals("action.xmpp.chat.message")) {
			ChatMsgEntity mChatMsgEntity = (ChatMsgEntity) intent
					.getSerializableExtra("chatMessage");

			System.out.println("接收到用户的消息");
			// Only a message from the current partner is added to the visible list and scrolled
			// to. While the window is hidden, that partner's unread count is raised as for group
			// messages: an existing "2" becomes "3", and a missing entry becomes "1".
			if (mChatMsgEntity.getStrId().equals(currentObj.getTelephone())) {
				msgList.add(mChatMsgEntity);
				msgAdapter.updateListView(msgList);
				chatDriverList.setSelection(msgList.size() - 1);
				if (!SixteenHoursApplication.getInstance().isShowChatWid()) {
					Map<String, String> driverChatMap = SixteenHoursApplication
							.getInstance().getDriverChatMap();
					if (driverChatMap != null
							&& driverChatMap.containsKey(mChatMsgEntity
									.getStrId())) {
						String count = driverChatMap.get(mChatMsgEntity
								.getStrId());
						int num = Integer.parseInt(count);
						num += 1;
						driverChatMap.put(mChatMsgEntity.getStrId(),
								String.valueOf(num));
						SixteenHoursApplication.getInstance().setDriverChatMap(
								driverChatMap);
					} else {
						driverChatMap
								.put(mChatMsgEntity.getStrId(), String.valueOf(1));
						SixteenHoursApplication.getInstance().setDriverChatMap(
								driverChatMap);
					}
				}
			}
			// The side list is rebuilt from the database for every incoming message, so other
			// partners' unread state and ordering are refreshed too; the current partner is taken
			// out.
			showObjList = dbManage.queryChatObj();
			for (int i = 0; i < showObjList.size(); i++) {
				if (showObjList.get(i).getTelephone()
						.equals(currentObj.getTelephone())) {
					showObjList.remove(i);

				}
			}
			objAdapter.updateObjListView(showObjList);
			unIntent = new Intent("action.update.unread.message");
			sendBroadcast(unIntent);
		} else if (action.equals("action.xmpp.hang.up")) {
			// 如果是接到挂机状态
			if (SixteenHoursApplication.getInstance().getPageTag() == 2) {
				msgList.clear();

				queryAndshow();
			}
		} else if (action.equals("action.xmpp.custom.abolish.order.message")) {

			if (SixteenHoursApplication.getInstance().getPageTag() == 2) {
				// The search popup is closed first so it does not stay open over a partner that
				// may have gone.
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				msgList.clear();
				queryAndshow();
			}
		} else if (action.equals("action.xmpp.chat.location.message")) {
			ChatMsgEntity mChatMsgEntity = (ChatMsgEntity) intent
					.getSerializableExtra("chatMessage");
			// A location message from the partner draws a route from the driver's position to the
			// coordinates in the message. This needs a location fix and the chat window shown, and
			// the coordinates must parse as numbers.
			if (mChatMsgEntity != null) {

				BDLocation location = MapManage.getInstance(this).getLocation();
				if (location != null
						&& SixteenHoursApplication.getInstance()
								.isShowChatWid()) {
					myLatLng = new LatLng(location.getLatitude(),
							location.getLongitude());
					ll = new LatLng(Double.valueOf(mChatMsgEntity.getLatitude()),
							Double.valueOf(mChatMsgEntity.getLongitude()));

					searchDriving(myLatLng, ll);
				}
			}
		} else if (action.equals("action.map.location.info")) {
			// 发送位置信息
			String latitude = intent.getExtras().getString("latitude");
			// The driver's own position is sent to the partner as a type "3" chat message, but
			// only when a session exists and the connection is logged in.
			String longitude = intent.getExtras().getString("longitude");
			intent.getExtras().getString("addRes");
			if (chat != null && XmppConnectionManager.getInstance().isLoginSuccess()) {
				sendChatMessage(chat, "3", latitude, longitude);
			}
		} else if (action.equals("action.16xmpp.reconnection.success")) {
			// 链接成功后,创建链接
			if (currentObj != null) {
				Log.i("nnn", "重连");
				initChat();
			}
		}
	}

	private void searchDriving(LatLng st, LatLng en) {
		// Starts an asynchronous driving search; the route is drawn later by the listener set in
		// initRoutePlanResultSearch, so that method must have run first.
		PlanNode stNode = PlanNode.withLocation(st);
		PlanNode enNode = PlanNode.withLocation(en);
		mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption()).from(
				stNode).to(enNode));
	}

	// 获取周边的车辆信息
	private void initNearbyCar() {
		// Asks the server for the 5 drivers closest to the current customer's coordinates. The
		// reply is handled as tag 901, parsed into message 201 and drawn by showNearCarOnMap.
		// Groups are skipped because group partners are saved with empty coordinates.
		if (nearbyCarsList != null) {
			nearbyCarsList.clear();
		}
		if (!currentObj.isGroup()) {
			map.clear();
			map.put("Lon", currentObj.getLon());
			map.put("Lat", currentObj.getLat());
			map.put("DriverNum", String.valueOf(5));
			String reqJson = JsonJoint.httpReqDataJoint("GetDriversClosestUser",
					map);
			asyncHttpReq = new AsyncHttpReq(handler, reqJson);
			asyncHttpReq.setTagId(901);
			asyncHttpReq.execute("");
		}

	}

	// 初始化组件
	private void findViews() {

		// 把聊天界面传递过来的组件获取
		getChatImportView();

		// These lists are created before the adapters below, which are built around them.
		markerList = new ArrayList<OverlayOptions>();
		nearbyCarsList = new ArrayList<NearbyCar>();
		showObjList = new ArrayList<ChatObjEntity>();
		imageLocation = (ImageView) findViewById(R.id.imageLocation);

		// 当前聊天对象信息
		custom_chat_head_img = (ImageView) findViewById(R.id.custom_chat_head_img);
		custom_name_textview = (TextView) findViewById(R.id.custom_name_textview);
		chat_main_layout = (RelativeLayout) findViewById(R.id.chat_main_layout);
		addHousesLayout = (RelativeLayout) findViewById(R.id.chat_driver_layout);
		editMessage = (EditText) findViewById(R.id.editMessage);
		driver_show_tip_layout = (RelativeLayout) findViewById(R.id.driver_show_tip_layout);

		getTitleViews();
		// Clicks on this button reach onClick, which starts the full/not-full status change.
		imageButton2.setOnClickListener(this);
		// 设置默认
		imageButton2.setImageResource(R.drawable.driver_unfull);

		custom_chat_head_linearlayout = (RelativeLayout) findViewById(R.id.custom_chat_head_linearlayout);

		driver_qun_icon = (RelativeLayout) findViewById(R.id.driver_qun_icon);
		driver_groupName_textview = (TextView) findViewById(R.id.driver_groupName_textview);

		custom_to_people_relativelayout = (RelativeLayout) findViewById(R.id.custom_to_people_relativelayout);
		// An empty listener makes the panel clickable, so taps on it are consumed rather than
		// passed to the views below it.
		custom_to_people_relativelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		chatObjectListview_linearlayout = (LinearLayout) findViewById(R.id.chatObjectListview_linearlayout);
		msg_show_relative_voice = (RelativeLayout) findViewById(R.id.msg_show_relative_voice);

		destinationList = new ArrayList<DestinationList>();
		this.chatPropertyList = new ArrayList<ChatPropertyList>();
		this.chat_property_size = (TextView) findViewById(R.id.chat_property_size);
		this.chat_property_view = (TextView) findViewById(R.id.chat_property_view);
		mMapView = (MapView) findViewById(R.id.mapview);

		// The destination grid and area adapter read destinationList and chatPropertyList
		// directly, so later code refreshes them by changing those lists and calling
		// notifyDataSetChanged.
		destinationAdapter = new DestinationAdapter();
		this.chatDriverAreaPropertyAdapter = new ChatDriverAreaPropertyAdapter(
				this, chatPropertyList);

		chat_driver_destination = (GridView) findViewById(R.id.chat_driver_destination);
		chat_driver_destination.setVerticalSpacing(10);
		chat_driver_destination.setHorizontalSpacing(10);
		this.chat_driver_destination.setAdapter(destinationAdapter);

		linearInfo = (LinearLayout) findViewById(R.id.linearInfo);
		linearInfo.setVisibility(View.GONE);

		button_area = (Button) findViewById(R.id.chat_driver_button_area);
		button_area.setOnClickListener(this);
		imageLocation.setOnClickListener(imageLocationListener);
		search_area = (ClearEditText) findViewById(R.id.chat_driver_search);

		search_area.requestLayout();
		part1_layout = (RelativeLayout) findViewById(R.id.part1_layout);
		// Consumes taps on the destination area, like the empty listener on the chat panel.
		part1_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		groupMsgList = new ArrayList<ChatMsgEntity>();
		groupMsgAdapter = new GroupChatMessageAdapter(groupMsgList, this,
				dbManage, mImageLoader, options);
		msgAdapter = new CustomerChatMessageAdapter(msgList, this, dbManage);
		part2_layout = (RelativeLayout) findViewById(R.id.part2_layout);

		custom_chat_head_img = (ImageView) findViewById(R.id.custom_chat_head_img);
		chatObjectListview = (ListView) findViewById(R.id.chatObjectListview);
		objAdapter = new CustomerChatObjectAdapter(showObjList, this,
				mImageLoader, options, dbManage);
		chatObjectListview.setAdapter(objAdapter);
		// Switching partner: the old messages, history page, destinations, area filter, search
		// text and popup are cleared first. The tapped entry then becomes currentObj, is saved to
		// preferences, and the side list is rebuilt without it. Its unread count goes to "0" in
		// memory and in the database, and the UI switch and history load are posted to run
		// afterwards.
		chatObjectListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (currentObj.isGroup()) {
					groupMsgList.clear();
					groupMsgAdapter.updateListView(groupMsgList);
				} else {
					msgList.clear();
					msgAdapter.updateListView(msgList);
				}
				historyPage = 0;

				destinationList.clear();
				destinationAdapter.notifyDataSetChanged();

				hideChatProperty();
				button_area.setText("区域");
				button_area.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.chat_driver_choose_area, 0);
				search_area.setText("");
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
					Utils.keyboardHide(DriverChatActivity.this);
				}

				// The position refers to showObjList as it was before the reload a few lines
				// below, so the entry has to be read here first.
				currentObj = showObjList.get(position);
				SharedPreferences share = PreferenceManager
						.getDefaultSharedPreferences(DriverChatActivity.this);
				SharedPreferences.Editor editor = share.edit();
				editor.putString("CurrentObjTelePhone",
						currentObj.getTelephone());
				editor.putString("CurrentObjRealName",
						currentObj.getRealname());
				editor.putString("CurrentObjCallsign",
						currentObj.getCallsign());
				editor.putString("CurrentObjOrderid",
						currentObj.getOrderid());
				editor.putString("CurrentObjRoletype",
						currentObj.getRoletype());
				editor.putString("CurrentObjUnread",
						currentObj.getUnread());
				editor.putString("CurrentObjHeadurl",
						currentObj.getHeadurl());
				// Car number, house name and house id are stored empty on every switch; only the
				// fields that ChatObjEntity supplies carry data.
				editor.putString("CurrentObjCarNumber", "");
				editor.putString("CurrentObjHouseName", "");
				editor.putString("CurrentObjHouseId", "");
				editor.putString("CurrentObjLon", currentObj.getLon());
				editor.putString("CurrentObjLat", currentObj.getLat());
				editor.putBoolean("CurrentObjIsGroup",
						currentObj.isGroup());
				// commit writes synchronously, so anything that later restores the partner from
				// preferences, such as queryAndshow, sees the new values.
				editor.commit();
				showObjList = dbManage.queryChatObj();

				// 从列表中移除当前聊天对象
				for (int i = 0; i < showObjList.size(); i++) {
					if (currentObj.getTelephone().equals(
							showObjList.get(i).getTelephone())) {
						showObjList.remove(i);
					}
				}
				// Both branches store "0", so the entry ends up present and zero whether or not it
				// existed.
				Map<String, String> driverChatMap = SixteenHoursApplication
						.getInstance().getDriverChatMap();
				if (driverChatMap != null) {
					if (driverChatMap.containsKey(currentObj.getTelephone())) {
						driverChatMap.put(currentObj.getTelephone(),
								String.valueOf("0"));
						SixteenHoursApplication.getInstance().setDriverChatMap(
								driverChatMap);
					} else {
						driverChatMap.put(currentObj.getTelephone(),
								String.valueOf("0"));
						SixteenHoursApplication.getInstance().setDriverChatMap(
								driverChatMap);
					}
				}
				/* 设置未读为0 */
				if (currentObj.isGroup()) {
					dbManage.updateGroupChatUnreadMessage(currentObj
							.getTelephone());
				} else {
					dbManage.updateUnreadMsg("0", currentObj.getTelephone());
				}
				objAdapter.updateObjListView(showObjList);
				unIntent = new Intent("action.update.unread.message");
				sendBroadcast(unIntent);

				// Posted so the view changes run after this click handler returns. A group shows
				// the group name and icon, hides the destination and tip panels, and allows
				// pictures. A customer shows the head image and the tip text with the customer's
				// name, hides picture sending and shows destinations.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (currentObj != null) {
							if (currentObj.isGroup()) {
								// 如果是群聊
								custom_name_textview.setText(currentObj
										.getRealname());
								custom_to_people_relativelayout
										.setVisibility(View.VISIBLE);
								msg_show_relative_voice
										.setVisibility(View.VISIBLE);
								driver_show_tip_layout
										.setVisibility(View.GONE);
								addHousesLayout.setVisibility(View.GONE);
								hideSoftPan();
								linearInfo.setVisibility(View.VISIBLE);
								importSwicth.setChecked(false);
								btnTouchAudio.setVisibility(View.VISIBLE);
								btnSend.setVisibility(View.GONE);
								editText.setVisibility(View.GONE);
								sendPic.setVisibility(View.VISIBLE);
								chat_call_user
										.setImageResource(R.drawable.group_state_icon);
								SixteenHoursApplication.getInstance()
										.setCurGroupChatJid(
												currentObj.getTelephone());
								custom_chat_head_linearlayout
										.setVisibility(View.GONE);
								driver_qun_icon.setVisibility(View.VISIBLE);
								driver_groupName_textview
										.setText(currentObj.getRealname());
								// historyPage was reset to 0 above, so this thread clears the
								// group list and loads the newest page.
								new queryHistoryRecord(true, currentObj
										.getTelephone()).start();
								handler.sendEmptyMessage(53);
							} else {
								mImageLoader.displayImage(
										"http://img.chatserver.example:9527"
												+ currentObj.getHeadurl(),
										custom_chat_head_img, options);
								custom_name_textview.setText(currentObj
										.getRealname());
								custom_to_people_relativelayout
										.setVisibility(View.VISIBLE);
								msg_show_relative_voice
										.setVisibility(View.VISIBLE);
								hideSoftPan();
								driver_show_tip_layout
										.setVisibility(View.VISIBLE);
								addHousesLayout.setVisibility(View.VISIBLE);
								linearInfo.setVisibility(View.GONE);
								btnTouchAudio.setVisibility(View.VISIBLE);
								btnSend.setVisibility(View.GONE);
								editText.setVisibility(View.GONE);
								sendPic.setVisibility(View.GONE);
								chat_call_user
										.setImageResource(R.drawable.chat_call);
								SixteenHoursApplication.getInstance()
										.setCurGroupChatJid("");
								custom_chat_head_linearlayout
										.setVisibility(View.VISIBLE);
								driver_qun_icon.setVisibility(View.GONE);
								String str = String
										.format(getResources()
												.getString(
														R.string.show_state_tip_agent_from_custom),
												currentObj.getRealname());
								show_tip_to_driver.setText(str);
								show_tip_to_driver.setTextSize(15);
								new queryHistoryRecord(false, currentObj
										.getTelephone()).start();
							}
						}
					}
				});
				// Only a one-to-one partner needs a session and a trip list; groups send through
				// sendGroupMessage and have no trips.
				if (!currentObj.isGroup()) {
					// 如果不是群聊创建Xmppchat
					initChat();
					// 获取所有的添加行程记录
					getAllTripByMainOrderID();
				}
			}
		});

		// 区域房屋搜索
		search_area.setOnKeyEditChangeListener(this);
		// A tap in the search box switches the main activity to pan mode with the keyboard hidden,
		// and suppresses resize callbacks for 500 ms through message 54 so that this switch is not
		// taken for the keyboard opening.
		search_area.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					MainActivity.getMainActivity().changeWindowsSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
									| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					Log.i("nnn", "点击");
					// 点击
					isCancelKey = false;
					handler.sendEmptyMessageDelayed(54, 500);
				}
				// Returning false lets the edit box still take focus and handle the touch.
				return false;
			}
		});

		propertyTextList = (ListView) findViewById(R.id.chat_property_list);
		propertyTextList.setVisibility(View.GONE);
		chat_property_size.setVisibility(View.GONE);
		chat_property_view.setVisibility(View.GONE);
		chatDriverList = (ListView) findViewById(R.id.chat_list);
		chatDriverList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.color_bule2,
				R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		propertyAdapter = new PropertyAdapter(this, propertyList, true, false);
		// 取消订单房屋的
		chat_cancel_order = (ImageView) findViewById(R.id.chat_cancel_order);
		chat_call_user = (ImageView) findViewById(R.id.chat_call_user);

		chat_cancel_order.setOnClickListener(this);
		chat_call_user.setOnClickListener(this);

		// 监控键盘隐藏状态
		relativeChat.setOnResizeListener(new OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				if (isCancelKey) {
					// 如果是键盘回调
					if (oldw != 0 && oldh != 0) {
						if (h < oldh) {
							// 键盘弹出
							isCancelKey = false;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Log.e("nnn", "弹出来了");
									MainActivity.goneDaoHang();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (groupMsgAdapter != null
													&& currentObj.isGroup()) {
												chatDriverList.setSelection(130);
											}
											isCancelKey = true;
										}
									}, 300);
								}
							}, 3);
						} else {
							// 键盘收起
							Log.e("nnn", "收起");
							isCancelKey = false;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									MainActivity.showDaoHang();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											isCancelKey = true;
											chatDriverList.setSelection(130);
										}
									}, 500);
								}
							}, 30);

						}
					}
				}
			}
		});
		chatDriverList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Touching the message list closes the keyboard; returning false keeps
					// scrolling working.
					Utils.keyboardHide(DriverChatActivity.this);
				}
				return false;
			}
		});
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftPan() {
		// Hides the keyboard through the window of the focused view, but only while the input
		// method reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void myLocation() {
		// With a fix, the route reference is dropped and the map is cleared and re-centred on the
		// driver; without one, a "locating" toast is shown and the map is left alone.
		BDLocation bdLocation = MapManage.getInstance(this).getLocation();
		if (bdLocation != null) {
			routeOverlay = null;
			mark(bdLocation.getLatitude(), bdLocation.getLongitude(), "",
					R.drawable.pointe_map);
		} else {
			ToastUtils.showToast("正在定位...");
		}
	}

	/**
	 * 我的位置覆盖物
	 * 
	 * @param latitude
	 * @param longitude
	 * @param title
	 * @param drawRes
	 */
	private void mark(double latitude, double longitude, String title,
			int drawRes) {

		// Clears everything on the map, including any route and car markers, before drawing the
		// own-position marker. Flag 1 in its extra info makes overlaySelectMarker ignore clicks on
		// it.
		LatLng point = new LatLng(latitude, longitude);
		mBaiduMap.clear();
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(drawRes);
		OverlayOptions option = new MarkerOptions().position(point)
				.icon(bitmap).perspective(false).anchor(0.5f, 0.5f).rotate(0)
				.zIndex(7).perspective(false);
		Marker myMarker = (Marker) mBaiduMap.addOverlay(option);

		myMarker.setTitle("我的:" + title);
		Bundle bundle = new Bundle();
		bundle.putSerializable("recore", "ddd");
		bundle.putInt("flag", 1);
		myMarker.setExtraInfo(bundle);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		// Zoom is set to 17 first and then the camera animates to the point, so the move ends at
		// that zoom.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		mBaiduMap.animateMapStatus(u);
	}

	private void initMap() {

		// The map view's second child is hidden when it is an image or zoom control, and the
		// built-in zoom buttons are switched off.
		View child = mMapView.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		mMapView.showZoomControls(false);

		mBaiduMap = mMapView.getMap();
		// Starts at zoom 16; myLocation raises it to 17 once a fix exists.
		float zoomLevel = 16;
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoomLevel));
		mBaiduMap.setMyLocationEnabled(false);
		// The overlay manager is registered as a marker click listener here, and setListener
		// registers another marker click listener afterwards.
		overlayManager = new LiOverlayManager(mBaiduMap);
		mBaiduMap.setOnMarkerClickListener(overlayManager);
		initRoutePlanResultSearch();
		myLocation();
		setListener();
	}

	private void setListener() {

		// Tapping the map or a point of interest draws the selected car marker unchecked again;
		// curCarMarker itself keeps its value.
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				if (curCarMarker != null) {
					changeMarkerState(curCarMarker, false);
					System.out.println();
				}
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				changeMarkerState(curCarMarker, false);
			}
		});

		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				// Raises the clicked marker above overlapping ones before selecting it.
				arg0.setToTop();
				overlaySelectMarker(arg0);
				return false;
			}
		});

	}

	/**
	 * 显示附近的车辆在地图上
	 */
	public void showNearCarOnMap() {
		// Redraws nothing when the list is empty. Otherwise it clears the map and markers, asks
		// for a route from the driver to the customer, adds a marker for every car except the
		// logged-in driver's own, and zooms to fit them.
		if (nearbyCarsList != null && nearbyCarsList.size() > 0) {
			mBaiduMap.clear();
			markerList.clear();
			curCarMarker = null;
			BDLocation location = MapManage.getInstance(this).getLocation();
			// Without a fresh fix, the route starts from myLatLng as last set.
			if (location != null) {
				myLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
			}
			// The customer's coordinates are stored as strings and must parse as numbers here.
			Double lon = Double.valueOf(currentObj.getLon());
			Double lat = Double.valueOf(currentObj.getLat());
			ll = new LatLng(lat, lon);
			searchDriving(myLatLng, ll);

			// The loop index is kept as the marker's position, so skipping the driver's own entry
			// leaves indices matching nearbyCarsList: for [A, self, B] markers get positions 0 and
			// 2.
			for (int i = 0; i < nearbyCarsList.size(); i++) {
				if (!nearbyCarsList.get(i).getTelePhone()
						.equals(loginAccount.getTelePhone())) {
					NearbyCar nearbyCar = nearbyCarsList.get(i);
					mark(nearbyCar.getLat(), nearbyCar.getLon(), i);
				}
			}
			showAllOverlay();
		}

	}

	/**
	 * 显示车辆
	 * 
	 * @param latitude
	 * @param longitude
	 * @param posi
	 */
	private void mark(double latitude, double longitude, int posi) {
		// Only builds the options; nothing is drawn until showAllOverlay. No flag is put in the
		// bundle, so these markers are selectable.
		LatLng point = new LatLng(latitude, longitude);
		View mapItemOverlayView = getLayoutInflater().inflate(
				R.layout.nearby_car_item, null);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromView(mapItemOverlayView);

		Bundle bundle = new Bundle();
		bundle.putInt("position", posi);
		bundle.putSerializable("recore", "ddd");
		OverlayOptions option = new MarkerOptions().position(point)
				.icon(bitmap).title(String.valueOf(posi)).extraInfo(bundle);
		markerList.add(option);
	}

	/**
	 * 显示小区
	 * 
	 * @param name
	 */
	public void showChatProperty(String name) {
		// Requests the buildings of one district in the driver's city. The reply is tag 101,
		// parsed into message 102, which replaces the chat list with the building list and labels
		// the area button with propertyName.
		LoadingDialog.createLoadingDialog(this, "正在获取楼盘信息", false);
		propertyName = name.toString();
		map.clear();
		map.put("DistrictName", name.toString());
		map.put("City", loginAccount.getCity());
		String reqJson = JsonJoint.httpReqDataJoint("QueryBuildingsByDistrict",
				map);
		asyncHttpReq = new AsyncHttpReq(handler, reqJson);
		asyncHttpReq.setTagId(101);
		asyncHttpReq.execute("");

	}

	public void hideChatProperty() {
		// Undoes the visibility swap made by message 102 and shows the chat list again.
		propertyTextList.setVisibility(View.GONE);
		chat_property_size.setVisibility(View.GONE);
		chat_property_view.setVisibility(View.GONE);
		chatDriverList.setVisibility(View.VISIBLE);
	}

	// 查询
	public void queryAndshow() {
		// Central refresh. With partners in the database it restores or picks the current partner,
		// clears that partner's unread count, sets up the panel for a group or customer and loads
		// history from page 0. With none it clears the current partner and shows only the map.
		showObjList = dbManage.queryChatObj(); // 从本地数据库查询数据
		if (showObjList != null && showObjList.size() != 0) {
			// An empty stored telephone, the default, means no current partner has been saved yet.
			if (!"".equals(PreferenceUtils.getPrefString(this,
					"CurrentObjTelePhone", ""))) {
				// The partner is rebuilt from preferences, so it need not still be in the
				// database; if it is not, nothing is removed from the list.
				currentObj = ChatObjDataManage.getCurrentShareChatObj(this);
				for (int i = 0; i < showObjList.size(); i++) {
					if (showObjList.get(i).getTelephone()
							.equals(currentObj.getTelephone())) {
						showObjList.remove(i);
					}
				}
			} else {
				// With nothing saved, the first database row becomes current and is saved, so the
				// next call restores the same partner.
				currentObj = showObjList.get(0);
				// 存储当前聊天对象信息
				SharedPreferences share = PreferenceManager
						.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = share.edit();
				editor.putString("CurrentObjTelePhone",
						currentObj.getTelephone());
				editor.putString("CurrentObjRealName",
						currentObj.getRealname());
				editor.putString("CurrentObjCallsign",
						currentObj.getCallsign());
				editor.putString("CurrentObjOrderid",
						currentObj.getOrderid());
				editor.putString("CurrentObjRoletype",
						currentObj.getRoletype());
				editor.putString("CurrentObjUnread",
						currentObj.getUnread());
				editor.putString("CurrentObjHeadurl",
						currentObj.getHeadurl());
				editor.putString("CurrentObjCarNumber", "");
				editor.putString("CurrentObjHouseName", "");
				editor.putString("CurrentObjHouseId", "");
				editor.putString("CurrentObjShowState", currentObj
						.getShowstate());
				editor.putString("CurrentObjLon", currentObj.getLon());
				editor.putString("CurrentObjLat", currentObj.getLat());
				editor.putBoolean("CurrentObjIsGroup",
						currentObj.isGroup());
				editor.commit();
				showObjList.remove(0);
			}
			if (currentObj != null) {
				// 展示未读随欣
				Map<String, String> driverChatMap = SixteenHoursApplication
						.getInstance().getDriverChatMap();
				// The current partner's unread entry is set to "0" as it is now on screen.
				if (driverChatMap != null) {
					driverChatMap.put(currentObj.getTelephone(),
							String.valueOf("0"));
					SixteenHoursApplication.getInstance().setDriverChatMap(
							driverChatMap);
				}
				if (currentObj.isGroup()) {
					// 如果是群聊
					custom_to_people_relativelayout.setVisibility(View.VISIBLE);
					chatObjectListview_linearlayout
							.setVisibility(View.VISIBLE);
					// The adapter is replaced only when the list holds the other kind, so the same
					// adapter is not attached twice.
					if (!(chatDriverList.getAdapter() instanceof GroupChatMessageAdapter)) {
						chatDriverList.setAdapter(groupMsgAdapter);
					}
					custom_name_textview.setText(currentObj.getRealname());
					addHousesLayout.setVisibility(View.GONE);
					driver_show_tip_layout.setVisibility(View.GONE);
					msg_show_relative_voice.setVisibility(View.VISIBLE);
					custom_chat_head_linearlayout
							.setVisibility(View.GONE);
					driver_qun_icon
							.setVisibility(View.VISIBLE);
					driver_groupName_textview.setText(currentObj
							.getRealname());
					chat_call_user
							.setImageResource(R.drawable.group_state_icon);
					linearInfo.setVisibility(View.VISIBLE);
					sendPic.setVisibility(View.VISIBLE);
					btnTouchAudio.setVisibility(View.VISIBLE);
					editText.setVisibility(View.GONE);
					importSwicth.setChecked(false);
					btnSend.setVisibility(View.GONE);
					// Resetting the page before starting the thread makes it clear the list and
					// load the newest page.
					historyPage = 0;
					SixteenHoursApplication.getInstance().setCurGroupChatJid(
							currentObj.getTelephone());
					dbManage.updateGroupChatUnreadMessage(currentObj
							.getTelephone());
					new queryHistoryRecord(true, currentObj.getTelephone())
							.start();
				} else {
					// 获取所有的添加行程记录
					getAllTripByMainOrderID();
					if (!(chatDriverList.getAdapter() instanceof CustomerChatMessageAdapter)) {
						chatDriverList.setAdapter(msgAdapter);
					}
					custom_to_people_relativelayout.setVisibility(View.VISIBLE);
					chatObjectListview_linearlayout
							.setVisibility(View.VISIBLE);
					msg_show_relative_voice.setVisibility(View.VISIBLE);
					mImageLoader.displayImage("http://img.chatserver.example:9527"
							+ currentObj.getHeadurl(), custom_chat_head_img,
							options);
					custom_name_textview.setText(currentObj.getRealname());
					addHousesLayout.setVisibility(View.VISIBLE);
					driver_show_tip_layout.setVisibility(View.VISIBLE);
					custom_chat_head_linearlayout
							.setVisibility(View.VISIBLE);
					driver_qun_icon.setVisibility(View.GONE);
					chat_call_user.setImageResource(R.drawable.chat_call);
					linearInfo.setVisibility(View.GONE);
					sendPic.setVisibility(View.GONE);
					btnTouchAudio.setVisibility(View.VISIBLE);
					editText.setVisibility(View.GONE);
					btnSend.setVisibility(View.GONE);
					historyPage = 0;
					SixteenHoursApplication.getInstance().setCurGroupChatJid("");
					dbManage.updateUnreadMsg("0", currentObj.getTelephone());
					new queryHistoryRecord(false, currentObj.getTelephone())
							.start();
					String str = String.format(
							getResources().getString(
									R.string.show_state_tip_agent_from_custom),
							currentObj.getRealname());
					show_tip_to_driver.setText(str);
					show_tip_to_driver.setTextSize(15);
					// The customer branch also opens a session, so messages can be sent straight
					// away.
					initChat();
					if (!"".equals(PreferenceUtils.getPrefString(this, "CurrentObjTelePhone", ""))
							&& PreferenceUtils.getPrefString(this, "CurrentObjTelePhone", "") != null) {
						getAllTripByMainOrderID();
					}
					
				}
				unIntent = new Intent("action.update.unread.message");
				sendBroadcast(unIntent);
				// Message 53 refreshes the group badge after unread counts changed.
				handler.sendEmptyMessage(53);
				objAdapter.updateObjListView(showObjList);
			}
			// These panels are shown whenever partners exist, whichever type is current.
			chat_main_layout.setVisibility(View.VISIBLE);
			custom_to_people_relativelayout.setVisibility(View.VISIBLE);
		} else {
			// An empty telephone marks "no partner" for later checks such as onResume's, and the
			// saved preferences are cleared to match.
			currentObj.setTelephone("");
			ChatObjDataManage.clearCurrentShare(this);
			myLocation();
			custom_to_people_relativelayout.setVisibility(View.GONE);
			chatObjectListview_linearlayout.setVisibility(View.GONE);
			msg_show_relative_voice.setVisibility(View.GONE);
			if (nearbyCarsList != null && nearbyCarsList.size() > 0) {
				nearbyCarsList.clear();
			}
			if (carInfoWindow != null) {
				carInfoWindow.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		System.out.println("测试 onResume");

		// Each time the screen returns, the destination grid is emptied and shrunk to its small
		// height.
		Utils.keyboardHide(this);
		destinationList.clear();
		setDestinationHeight();
		destinationAdapter.notifyDataSetChanged();
		// 是否满员
		String orderReceiveState = PreferenceUtils.getPrefOtherString(this,
				"orderReceiveState", "1");
		if ("1".equals(orderReceiveState)) {
			imageButton2.setImageResource(R.drawable.driver_unfull);
		} else {
			imageButton2.setImageResource(R.drawable.driver_full);
		}
		// The current group's unread rows are cleared only when a group id is present.
		if (currentObj.isGroup() && currentObj.getTelephone() != null
				&& !currentObj.getTelephone().equals("")) {
			dbManage.updateGroupChatUnreadMessage(currentObj.getTelephone());
		}
		Map<String, String> driverChatMap = SixteenHoursApplication
				.getInstance().getDriverChatMap();
		// The current partner's in-memory unread count is set to "0" only if an entry exists
		// already.
		if (currentObj.getTelephone() != null
				&& driverChatMap.containsKey(currentObj.getTelephone())) {
			driverChatMap.put(currentObj.getTelephone(), String.valueOf("0"));
			SixteenHoursApplication.getInstance().setDriverChatMap(driverChatMap);
		}
		handler.sendEmptyMessage(53);
		// Message 52 clears the current partner's unread rows in the database and broadcasts a
		// badge update.
		handler.sendEmptyMessage(52);
		super.onResume();
	}

	@Override
	protected void onRestart() {
		System.out.println("测试 onRestart");
		// The exit flag is consumed once here, triggering a single badge refresh.
		if (SixteenHoursApplication.getInstance().isExitFlag()) {
			SixteenHoursApplication.getInstance().setExitFlag(false); // 重新设置标记
			unIntent = new Intent("action.update.unread.message");
			sendBroadcast(unIntent);
		}
		super.onRestart();
	}

	@Override
	protected void onPause() {
		System.out.println("测试 onpause");
		// The search popup is dismissed and dropped when the activity pauses.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		System.out.println("测试 onstop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		System.out.println("测试 ondestroy");
		Log.e("chat", " onDestroy");
		// The message adapter's player is released, and both lists are cleared and set to null.
		msgAdapter.releaseMediaPlayer();
		showObjList.clear();
		showObjList = null;
		nearbyCarsList.clear();
		nearbyCarsList = null;
		super.onDestroy();
	}

	private void reqCityDistrict(String city) {
		// A cached district list skips the network and goes straight to message 223, which opens
		// the district dialog. Without a cache, GetAllCanton is requested as tag 222 and parsed
		// into that message; offline, nothing happens.
		List<CityDistrict> list = CityDistrict.getInstance().getList();
		if (list != null && list.size() != 0) {
			this.handler.sendEmptyMessage(223);
		} else {
			if (NetworkUtil.isNetworkConnected(SixteenHoursApplication
					.getInstance().getContext())) {

				map.clear();
				map.put("City", city);
				String jsonReq = JsonJoint.httpReqDataJoint("GetAllCanton", map);
				asyncHttpReq = new AsyncHttpReq(handler, jsonReq);
				asyncHttpReq.setTagId(222);
				asyncHttpReq.execute("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// imageButton1 opens the group list if the account has group lines. imageButton2 starts
		// the full-status dialog. The area button toggles the district filter. The cancel button
		// closes a group or ends an order, and the call button lists group members or dials the
		// customer.
		switch (v.getId()) {
		case R.id.imageButton1:
			// 群
			Utils.keyboardHide(this);
			List<GroupLine> mList = loginAccount.getmLines();
			if (mList != null && mList.size() > 0) {
				MoreDialog moreDialog = new MoreDialog(this, dbManage);
				moreDialog.createDialog(v, loginAccount.getmLines(),
						SixteenHoursApplication.getInstance().isShowChatWid(),
						currentObj.getTelephone());
				moreDialog.setOnDialogItemListener(this);
			} else {
				ToastUtils.showToast("暂无群列表!");
			}
			break;
		case R.id.imageButton2:
			// 是否满员
			String orderReceiveState = PreferenceUtils.getPrefOtherString(this,
					"orderReceiveState", "1");
			SetDriverFullStatus(orderReceiveState);

			SetDriverFullStatus(orderReceiveState);
			break;
		case R.id.chat_driver_button_area:
			Utils.keyboardHide(this);
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			// The label "区域" means no district is chosen, so a click loads districts; otherwise
			// the label holds a district name and a click drops the filter and restores the label.
			if ("区域".equals(button_area.getText().toString())) {
				reqCityDistrict(loginAccount.getCity());
			} else {
				hideChatProperty();
				button_area.setText("区域");
				button_area.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.chat_driver_choose_area, 0);
			}
			break;
		case R.id.chat_cancel_order:
			// 取消订单
			if (currentObj.isGroup()) {
				if (currentObj.isGroup()) {
					showDialog("您是否要关闭该群聊对话框", "是", "否",
							-4);
				}
			} else {
				// The last argument of showDialog picks the action: -1 ends the order, -2 dials,
				// -3 changes full status, -4 closes a group, and 0 or more is a destination index.
				showDialog("您是否要结束该订单", "是", "否", -1);
			}
			break;
		case R.id.chat_call_user:
			// 呼叫顾客
			if (currentObj.isGroup()) {
				Intent intent = new Intent();
				intent.setClass(this, GroupMembersActivity.class);
				intent.putExtra("group_id", currentObj.getTelephone());
				intent.putExtra("group_name", currentObj.getRealname());
				startActivity(intent);
			} else {
				// The phone number becomes the dialog title, and the confirm button dials that
				// title.
				showDialog(currentObj.getTelephone(), "呼叫", "取消", -2);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void sendPicture(String url, String type) {
		// Builds the outgoing picture message with the driver as sender. Only the group list is
		// updated locally afterwards.
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		if (currentObj.isGroup()) {
			// 群聊天
			chatMsgEntity.setStrGroupName(currentObj.getRealname());
			chatMsgEntity.setStrGroupId(currentObj.getTelephone());
			chatMsgEntity.setMsgType(org.jivesoftware.smack.packet.Message.Type.groupchat.name());
		}
		chatMsgEntity.setStrId(loginAccount.getTelePhone());
		chatMsgEntity.setStrIcon(loginAccount.getNoWholeHeadUrl());
		chatMsgEntity.setStrName(loginAccount.getRealName());
		chatMsgEntity.setType(type);
		chatMsgEntity.setIsOwn("2");
		chatMsgEntity.setUnread("2");
		chatMsgEntity.setUuid(UUID.randomUUID().toString());
		chatMsgEntity.setStrTime(String.valueOf(System.currentTimeMillis()));
		chatMsgEntity.setStrPictureURL(url);
		boolean state = MessageUtil.sendGroupMessage(
				JSON.toJSONString(chatMsgEntity), chatMsgEntity.getStrGroupId());
		if (state) {
			// After a send succeeds the local copy is rewritten as sent (isOwn "1") under the
			// partner's id, so stored history is keyed by partner rather than by sender.
			chatMsgEntity.setHistory("2");// 设置为实时
			chatMsgEntity.setStrId(currentObj.getTelephone());
			chatMsgEntity.setIsOwn("1");
			chatMsgEntity.setUnread("2");
			chatMsgEntity.setDownload(true);
			MessageUtil.insertMessageRecord(this, chatMsgEntity,
					currentObj.isGroup());
			// 群聊消息列表
			groupMsgList.add(chatMsgEntity);
			handler.sendEmptyMessage(61);

		}
	}

	@Override
	protected void textSend(String text) {
		// Text messages go to the group id or to the one-to-one session. On success the copy is
		// stored under the partner's id as an own message, and message 60 or 61 refreshes the
		// matching list.
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		if (currentObj.isGroup()) {
			// 表示为群发消息
			chatMsgEntity.setStrGroupName(currentObj.getRealname());
			chatMsgEntity.setStrGroupId(currentObj.getTelephone());
			chatMsgEntity.setMsgType(org.jivesoftware.smack.packet.Message.Type.groupchat.name());
		}
		chatMsgEntity.setStrId(loginAccount.getTelePhone());
		chatMsgEntity.setStrName(loginAccount.getRealName());
		chatMsgEntity.setStrIcon(loginAccount.getNoWholeHeadUrl());
		chatMsgEntity.setStrRoleType(String.valueOf(loginAccount.getUserType()));
		chatMsgEntity.setStrContent(text);
		chatMsgEntity.setType("0");
		chatMsgEntity.setUuid(UUID.randomUUID().toString());
		chatMsgEntity.setStrTime(String.valueOf(System.currentTimeMillis()));
		chatMsgEntity.setIsOwn("2");
		chatMsgEntity.setUnread("2");
		boolean state;
		if (currentObj.isGroup()) {
			// 表示为群发消息
			state = MessageUtil.sendGroupMessage(
					JSON.toJSONString(chatMsgEntity),
					chatMsgEntity.getStrGroupId());
		} else {
			state = MessageUtil.sendMessage(chat,
					JSON.toJSONString(chatMsgEntity));
		}
		if (state) {
			chatMsgEntity.setStrId(currentObj.getTelephone());
			chatMsgEntity.setHistory("2");
			chatMsgEntity.setIsOwn("1");
			chatMsgEntity.setUnread("2");
			if (currentObj.isGroup()) {
				groupMsgList.add(chatMsgEntity);
				handler.sendEmptyMessage(61);
			} else {

				msgList.add(chatMsgEntity);
				handler.sendEmptyMessage(60);
			}
			MessageUtil.insertMessageRecord(this, chatMsgEntity,
					currentObj.isGroup());
		}
	}

	@Override
	protected void fileSendSuccess(String url, String type, int audioRecordTime) {
		// Voice message: the uploaded URL fills both voice URL fields, and readVoice is "1" in the
		// payload but "2" in the local copy. For one-to-one chats a missing session is created
		// first.
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		if (currentObj.isGroup()) {
			// 群聊天
			chatMsgEntity.setStrGroupName(currentObj.getRealname());
			chatMsgEntity.setStrGroupId(currentObj.getTelephone());
			chatMsgEntity.setMsgType(org.jivesoftware.smack.packet.Message.Type.groupchat.name());
		}
		chatMsgEntity.setStrId(loginAccount.getTelePhone());
		chatMsgEntity.setStrIcon(loginAccount.getNoWholeHeadUrl());
		chatMsgEntity.setStrName(loginAccount.getRealName());
		chatMsgEntity.setType(type);
		chatMsgEntity.setIsOwn("2");
		chatMsgEntity.setUnread("2");
		chatMsgEntity.setUuid(UUID.randomUUID().toString());
		chatMsgEntity.setStrTime(String.valueOf(System.currentTimeMillis()));
		chatMsgEntity.setStrVoiceTime(String.valueOf(audioRecordTime));
		chatMsgEntity.setStrVoiceURL(url);// 地址
		chatMsgEntity.setStrSendVoiceURL(url);
		chatMsgEntity.setReadVoice("1");
		boolean state;
		if (currentObj.isGroup()) {
			// 是否是群聊,发送群聊
			state = MessageUtil.sendGroupMessage(
					JSON.toJSONString(chatMsgEntity),
					chatMsgEntity.getStrGroupId());
		} else {
			if (chat == null) {
				this.initChat();
			}
			state = MessageUtil.sendMessage(chat,
					JSON.toJSONString(chatMsgEntity));
		}
		if (state) {
			chatMsgEntity.setHistory("2");// 设置为实时
			chatMsgEntity.setStrId(currentObj.getTelephone());
			chatMsgEntity.setIsOwn("1");
			chatMsgEntity.setUnread("2");
			chatMsgEntity.setReadVoice("2");
			// 存储为发送后的Name

			String audioPath = file.getPath();
			file = new File(url);
			FileManage.renameFileName(audioPath, file.getName());
			chatMsgEntity.setDownload(true);
			MessageUtil.insertMessageRecord(this, chatMsgEntity,
					currentObj.isGroup());
			if (currentObj.isGroup()) {
				if (groupMsgList != null) {
					chatMsgEntity.setStrTime(String.valueOf(System
							.currentTimeMillis()));
					groupMsgList.add(chatMsgEntity);
					handler.sendEmptyMessage(61);
				}
			} else {

				if (msgList != null) {
					msgList.add(chatMsgEntity);
					handler.sendEmptyMessage(60);
				}
			}
		}
	}

	/*
	 * 开始录音 结束录音
	 */
	@Override
	protected void stopAudio() {

	}

	@Override
	protected void startAudio() {
		// Stops any playing voice message before recording starts.
		msgAdapter.stopMedia();
	}

	@Override
	public void editChange(String text) {
		// Each change, including one to empty text, sends a fuzzy search; only non-empty text
		// clears the empty-result flag.
		if (!"".equals(text)) {
			SEAR_RESULT_IS_EMPTY = false;
		}
		getSearchResult(text);
	}

	@Override
	public void empty() {
		// Marks the box as empty so a late search response closes the popup instead of reopening
		// it.
		SEAR_RESULT_IS_EMPTY = true;
		this.propertyList.clear();
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * 根据输入的字符查询搜索结果
	 * 
	 * @param text
	 */
	private void getSearchResult(String text) {
		// Fuzzy building search in the driver's city. The reply is tag 301, parsed into message
		// 302, which fills propertyList and shows the popup.
		this.search_text = text;
		map.clear();
		map.put("BuildingName", text.toString());
		map.put("City", loginAccount.getCity());
		String reqJson = JsonJoint.httpReqDataJoint("QueryBuildingsByFuzzyName",
				map);
		asyncHttpReq = new AsyncHttpReq(handler, reqJson);
		asyncHttpReq.setTagId(301);
		asyncHttpReq.execute("");
	}

	private void initPopWindow(boolean isSearch, PropertyList propertyList) {

		// The popup is as wide as the search box and 200 dp tall, appears 20 px below it, and
		// keeps the keyboard usable while open.
		searchContentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.search_popupwindow, null);
		searchListView = (ListView) searchContentView
				.findViewById(R.id.property_list);
		((LinearLayout) searchContentView.findViewById(R.id.property_list_tag))
				.setVisibility(View.GONE);
		searchContentView.setBackgroundColor(Color.WHITE);
		// 大小空间
		popupWindow = new PopupWindow(findViewById(R.id.mainLayout),
				search_area.getWidth(), DisplayUtil.dip2px(this, 200));
		popupWindow.setContentView(searchContentView);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		searchListView.setAdapter(propertyAdapter);
		popupWindow.showAsDropDown(search_area, 0, 20);
	}

	/**
	 * 从PopWindow回来的目的地
	 * 
	 * @param name
	 * @param id
	 */
	public void showSearchResult(String name, String id) {
		// Clears suggestions, closes the popup and keyboard, then adds the picked building as a
		// destination.
		this.propertyList.clear();
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
			Utils.keyboardHide(this);
		}
		this.addDestination(name, id);
	}

	// 网络操作部分
	// 添加房屋，同时网络请求
	public void addDestination(final String name, final String id) {
		// Empty names or ids are ignored, and a name already in the list is refused with a toast.
		// Otherwise an AddTripOrder request for the current order goes out as tag 401, and on
		// success the trip list is reloaded.
		if (!"".equals(name) && name != null && !"".equals(id) && id != null) {
			for (int i = 0; i < destinationList.size(); i++) {
				String destinatioName = destinationList.get(i)
						.getDestinationName();
				if (destinatioName.equals(name)) {
					ToastUtils.showToast("目的地已存在,请勿重复添加");
					return;
				}
			}
			addDestinationName = name;
			LoadingDialog.createLoadingDialog(this, "正在请求数据,请稍后",
					false);
			map.clear();
			map.put("CustomPhone", currentObj.getTelephone());
			map.put("DriverPhone", loginAccount.getTelePhone());
			map.put("DriverRealName", loginAccount.getRealName());
			map.put("MainOrderID", currentObj.getOrderid());
			map.put("BuildingID", id);
			map.put("BuildingName", name);
			String reqJson = JsonJoint.httpReqDataJoint("AddTripOrder", map);
			asyncHttpReq = new AsyncHttpReq(handler, reqJson);
			asyncHttpReq.setTagId(401);
			asyncHttpReq.execute("");
		}

	}

	/**
	 * 显示带确认按钮的聊天对话框
	 * 
	 * @param title
	 * @param text_sure
	 */
	private void showChatDialog(String title, String text_sure) {
		// A non-cancellable dialog whose button closes both it and mDialog.
		mChatDialog = new Dialog(DriverChatActivity.this,
				R.style.Translucent_NoTitle);
		mChatDialog.setContentView(R.layout.chat_dialog_for_custom);
		mChatDialog.setCancelable(false);
		Window dialogWindow = mChatDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.width = DisplayUtil.getWidth(this) - 40;
		dialogWindow.setAttributes(lp);
		mChatDialog.show();
		TextView ttitle = (TextView) mChatDialog
				.findViewById(R.id.chat_dialog_title);
		Button sure = (Button) mChatDialog.findViewById(R.id.custom_chat_sure);
		ttitle.setText(title);
		sure.setText(text_sure);
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭对话框
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (mChatDialog != null) {
					mChatDialog.dismiss();
				}
			}
		});
	}

	// 弹出一个对话框
	private void showDialog(final String title, String text_sure,
			String text_cancel, final int position) {
		// Any search popup and older dialog are closed first, so at most one such dialog is open.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
			Utils.keyboardHide(DriverChatActivity.this);
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.chat_dialog);

		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = DisplayUtil.getWidth(this) - 40;
		dialogWindow.setAttributes(lp);
		mDialog.setCancelable(true);
		mDialog.show();
		TextView ttitle = (TextView) mDialog.findViewById(R.id.chat_dialog_title);
		Button sure = (Button) mDialog.findViewById(R.id.chat_dialog_sure);
		Button cancel = (Button) mDialog.findViewById(R.id.chat_dialog_cancel);
		// For ending an order, dialling and full status, the chat_dialog_layout part is hidden;
		// the full-status text may wrap onto several lines.
		if ((-1 == position) || (-2 == position)
				|| (-3 == position)) {
			((RelativeLayout) mDialog.findViewById(R.id.chat_dialog_layout))
					.setVisibility(View.GONE);
		}
		if (-3 == position)
			ttitle.setSingleLine(false);

		ImageView close = (ImageView) mDialog.findViewById(R.id.chat_dialog_close);
		ttitle.setText(title);
		sure.setText(text_sure);
		cancel.setText(text_cancel);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mDialog = null;
			}

		});
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mDialog = null;
				// Ending an order sends FinishOrder as tag 123. On success the customer is sent a
				// type "6" message, the partner and its messages are deleted, and queryAndshow
				// moves to the next partner.
				if (-1 == position) {
					// 结束订单
					search_area.setText("");
					LoadingDialog.createLoadingDialog(DriverChatActivity.this,
							"提交中...", true);
					Map<String, String> sendmap = new HashMap<String, String>();
					sendmap.put("OrderID", currentObj.getOrderid());
					sendmap.put("LoadPosition", "nijiaqiao");
					sendmap.put("Lon", String.valueOf(123.2));
					sendmap.put("Lat", String.valueOf(23.2));
					String jsonReq = JsonJoint.httpReqDataJoint(
							"FinishOrder", sendmap);
					asyncHttpReq = new AsyncHttpReq(handler, jsonReq);
					asyncHttpReq.setTagId(123);
					asyncHttpReq.execute("");
				} else if (-2 == position) {
					// 呼叫
					Intent intent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + title));
					startActivity(intent);
				} else if (-3 == position) {
					// 满员状态
					LoadingDialog
							.createLoadingDialog(DriverChatActivity.this, "正在提交",
									false);
					// Sends the value stored in full_status; case 801 then flips the stored
					// preference and the icon.
					map.clear();
					map.put("TelePhone", loginAccount.getTelePhone());
					map.put("Status", full_status);
					String reqJson = JsonJoint.httpReqDataJoint(
							"SetDriverFullStatus", map);
					asyncHttpReq = new AsyncHttpReq(handler, reqJson);
					asyncHttpReq.setTagId(801);
					asyncHttpReq.execute("");
				} else if (-4 == position) {
					// 关闭群聊
					SixteenHoursApplication.getInstance().setCurGroupChatJid("");
					dbManage.updateChatState(currentObj.getTelephone(), "1");
					ChatObjDataManage.clearCurrentShare(DriverChatActivity.this);
					queryAndshow();
				} else {
					// A destination confirmed as delivered is sent with HandleType "1" as tag 701;
					// case 701 then marks the entry at nowDestinationPosition finished.
					nowDestinationPosition = position;
					// 正在提交
					LoadingDialog.createLoadingDialog(DriverChatActivity.this,
							"提交中...", true);
					addDestinationPosition = position;

					map.clear();
					map.put("TripOrderID",
							destinationList.get(position).getDestinationId());
					map.put("HandleType", "1");
					String reqJson = JsonJoint.httpReqDataJoint(
							"HandleTripOrder", map);
					asyncHttpReq = new AsyncHttpReq(handler, reqJson);
					asyncHttpReq.setTagId(701);
					asyncHttpReq.execute("");
				}

			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mDialog = null;
				// Cancel only acts for a destination index: the trip is cancelled with HandleType
				// "2" as tag 601. For the negative codes it just closes the dialog.
				if ((-1 != position) && (-2 != position)
						&& (-3 != position)
						// 取消群聊
						&& (-4 != position)) {
					// 取消行程
					LoadingDialog.createLoadingDialog(DriverChatActivity.this,
							"正在取消,请稍后", false);
					addDestinationPosition = position;
					map.clear();
					map.put("TripOrderID",
							destinationList.get(position).getDestinationId());
					map.put("HandleType", "2");
					String reqJson = JsonJoint.httpReqDataJoint(
							"HandleTripOrder", map);
					asyncHttpReq = new AsyncHttpReq(handler, reqJson);
					asyncHttpReq.setTagId(601);
					asyncHttpReq.execute("");
				}
			}

		});
	}

	private void setDestinationHeight() {
		// More than 2 destinations make the area 100 dp tall and scroll the grid to the end;
		// otherwise it is 50 dp. With 3 trips the area is 100 dp, with 2 it is 50 dp.
		if (2 < destinationList.size()) {
			chat_driver_destination
					.smoothScrollToPosition(destinationList.size() + 1);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) part1_layout
					.getLayoutParams();
			linearParams.height = DisplayUtil.dip2px(this, 100);
			part1_layout.setLayoutParams(linearParams);
		} else {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) part1_layout
					.getLayoutParams();
			linearParams.height = DisplayUtil.dip2px(this, 50);
			part1_layout.setLayoutParams(linearParams);
		}
	}

	/**
	 * Grid adapter over destinationList. getItem returns the position itself, and a new view is
	 * inflated for each call.
	 */
	protected class DestinationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return destinationList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			convertView = getLayoutInflater().inflate(R.layout.chat_buttonview,
					null);
			Button areabtn = (Button) convertView
					.findViewById(R.id.chat_btn_area_title);
			// Button width is half the grid's width passed through dip2px.
			areabtn.setWidth(DisplayUtil.dip2px(DriverChatActivity.this,
					chat_driver_destination.getWidth() / 2));
			areabtn.setBackgroundColor(getResources().getColor(
					R.color.color_gray3));
			areabtn.setText(destinationList.get(position).getDestinationName());
			// Status 1 means delivered: the button is disabled and given the finished background.
			if (1 == destinationList.get(position).getDestinationStatus()) {
				areabtn.setEnabled(false);
				areabtn.setBackgroundResource(R.drawable.finish);
			} else {
				areabtn.setEnabled(true);
				areabtn.setBackgroundColor(getResources().getColor(
						R.color.color_gray3));
			}
			areabtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The position is passed as the dialog code, so confirm marks this trip
					// delivered and cancel cancels it.
					showDialog(destinationList.get(position)
							.getDestinationName(), "已送达", "取消该行程", position);
				}
			});
			return convertView;
		}
	}

	/**
	 * Shows the chat panel again if partners exist and it is gone; does nothing before an instance
	 * has set the static views.
	 */
	public static void visibleChatWindow() {
		if (custom_to_people_relativelayout != null) {
			List<ChatObjEntity> showObjList = mDbManage.queryChatObj();
			if (showObjList != null && showObjList.size() > 0) {
				if (View.GONE == custom_to_people_relativelayout.getVisibility()) {
					chat_main_layout.setVisibility(View.VISIBLE);
					custom_to_people_relativelayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 隐藏聊天界面
	 * 
	 * @return
	 */
	public static boolean hideChatWindow() {
		// Toggles the panel and returns the new visible state. The window-state broadcast is
		// handled by broadcastReceiver: "gone" brings up the nearby cars. With no partners the
		// panel is hidden and true is still returned.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		boolean showChatWid = true;
		if (custom_to_people_relativelayout != null) {
			List<ChatObjEntity> showObjList = mDbManage.queryChatObj();
			if (showObjList != null && showObjList.size() > 0) {
				if (View.GONE == custom_to_people_relativelayout
						.getVisibility()) {
					showChatWid = true;
					SixteenHoursApplication.getInstance().setShowChatWid(true);
					chat_main_layout.setVisibility(View.VISIBLE);
					custom_to_people_relativelayout.setVisibility(View.VISIBLE);
					SixteenHoursApplication
							.getInstance()
							.getContext()
							.sendBroadcast(
									new Intent("action.close.chat.wind")
											.putExtra("windState", "visible"));
				} else {
					showChatWid = false;
					SixteenHoursApplication.getInstance().setShowChatWid(false);
					chat_main_layout.setVisibility(View.GONE);
					custom_to_people_relativelayout.setVisibility(View.GONE);
					SixteenHoursApplication
							.getInstance()
							.getContext()
							.sendBroadcast(
									new Intent("action.close.chat.wind")
											.putExtra("windState", "gone"));

				}
			} else {
				chat_main_layout.setVisibility(View.GONE);
				custom_to_people_relativelayout.setVisibility(View.GONE);
			}
		}
		return showChatWid;
	}

	private void getAllTripByMainOrderID() {
		// Loads the trips of the current customer's order as tag 501; the parsed list replaces
		// destinationList in case 502.
		map.clear();
		map.put("MainOrderID", currentObj.getOrderid());
		String reqJson = JsonJoint.httpReqDataJoint("GetAllTripByMainOrderID",
				map);
		asyncHttpReq = new AsyncHttpReq(handler, reqJson);
		asyncHttpReq.setTagId(501);
		asyncHttpReq.execute("");
	}

	private void SetDriverFullStatus(final String status) {
		// Stores the current state; the dialog warns "1" that new orders will stop and any other
		// value that they will resume.
		full_status = status;
		if ("1".equals(full_status)) {
			showDialog("开启后您将不会再接收到新订单", "确定", "取消", -3);
		} else {
			showDialog("关闭后您将会接收到新订单", "确定", "取消", -3);
		}

	}

	public void showNearCarPopWindow(int position) {
		// Remembers which car the popup shows, so its buttons act on that car.
		carPositionNow = position;
		contentView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.nearcar_info_layout, null);
		contentView.setBackgroundResource(R.drawable.shape_property_detail);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		int wide = wm.getDefaultDisplay().getWidth();

		// 50 px narrower than the screen, shown bottom-centred 70 dp up. With the background
		// drawable set, outside taps dismiss it.
		carInfoWindow = new PopupWindow(wide - 50, WindowManager.LayoutParams.WRAP_CONTENT);
		carInfoWindow.setContentView(contentView);
		carInfoWindow.setBackgroundDrawable(new ColorDrawable());
		carInfoWindow.setOutsideTouchable(true);

		carInfoWindow.showAtLocation(imageButton2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				DisplayUtil.dip2px(this, 70));

		TextView driver_name = (TextView) contentView
				.findViewById(R.id.driver_name);
		TextView driver_line = (TextView) contentView
				.findViewById(R.id.driver_line);
		TextView driver_phone = (TextView) contentView
				.findViewById(R.id.driver_phone);
		TextView driver_distance = (TextView) contentView
				.findViewById(R.id.driver_distance);
		TextView driver_location = (TextView) contentView
				.findViewById(R.id.driver_location);

		operate_layout1 = (LinearLayout) contentView
				.findViewById(R.id.operate_layout1);
		LinearLayout operate_layout2 = (LinearLayout) contentView
				.findViewById(R.id.operate_layout2);

		driver_name.setText(nearbyCarsList.get(position).getRealName());
		driver_line
				.setText(nearbyCarsList.get(position).getAreaLine() + "司机");
		driver_phone.setText("(" + nearbyCarsList.get(position).getTelePhone()
				+ ")");
		String str = String.format(getResources().getString(
				R.string.driver_distance), nearbyCarsList.get(position)
				.getDistance());
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(
				Color.rgb(0, 178, 238));
		// Colours from index 4 up to two characters before the end; for a 10-character string,
		// indices 4 to 7 turn blue.
		builder.setSpan(blueSpan, 4, str.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		driver_distance.setText(builder);
		driver_location.setText("当前位置："
				+ nearbyCarsList.get(position).getAddress());
		// The SMS button is disabled until the next HTTP response arrives; handler message 100
		// re-enables it for any tag. The request tells the chosen driver about the current
		// customer and is handled as tag 921.
		operate_layout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送短信
				operate_layout1.setClickable(false);
				map.clear();
				map.put("SendTelePhone", loginAccount.getTelePhone());
				map.put("ReceiveTelePhone", nearbyCarsList.get(carPositionNow)
						.getTelePhone());
				map.put("UserTelePhone", currentObj.getTelephone());
				map.put("SendRealName", loginAccount.getRealName());
				map.put("ReceiveRealName", nearbyCarsList.get(carPositionNow)
						.getRealName());
				map.put("UserRealName", currentObj.getRealname());
				String reqJson = JsonJoint.httpReqDataJoint(
						"SendSMSTransferUser", map);
				asyncHttpReq = new AsyncHttpReq(handler, reqJson);
				asyncHttpReq.setTagId(921);
				asyncHttpReq.execute("");
			}
		});
		operate_layout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打电话
				Intent intent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:"
								+ nearbyCarsList.get(carPositionNow)
										.getTelePhone()));
				startActivity(intent);
				// showFlag is cleared after dialling; nothing else in this class reads it.
				showFlag = false;
			}
		});
	}

	/**
	 * Returns the index of the last partner whose telephone equals groupId, or -1 when none
	 * matches or the list is null.
	 */
	public int isInObjList(String groupId) {
		// 判断是否在列表中存在
		int isIn = -1;
		if (showObjList != null) {
			for (int i = 0; i < showObjList.size(); i++) {
				if (showObjList.get(i).getTelephone().equals(groupId)) {
					isIn = i;
				}
			}
			return isIn;
		}
		return isIn;
	}

	// 群更多单击事件
	@Override
	public void onItemClick(int position) {
		if (carInfoWindow != null)
			carInfoWindow.dismiss();
		hideChatProperty();
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (!SixteenHoursApplication.getInstance().isShowChatWid()) {
			// 当前窗口为隐藏
			SixteenHoursApplication.getInstance().setShowChatWid(true);
			chat_main_layout.setVisibility(View.VISIBLE);
			custom_to_people_relativelayout.setVisibility(View.VISIBLE);
			Intent intent = new Intent("action.show.chat.update");
			sendBroadcast(intent);
		}

		GroupLine mGroupLine = loginAccount.getmLines().get(position);
		final String groupName = mGroupLine.getGroupLineName();
		final String groupId = mGroupLine.getGroupLineJid();
		dbManage.updateGroupChatUnreadMessage(groupId);
		// 展示未读随欣
		Map<String, String> driverChatMap = SixteenHoursApplication
				.getInstance().getDriverChatMap();
		if (driverChatMap != null) {
			if (driverChatMap.containsKey(groupId)) {
				driverChatMap.put(groupId, String.valueOf("0"));
				SixteenHoursApplication.getInstance().setDriverChatMap(
						driverChatMap);
			} else {
				driverChatMap.put(groupId, String.valueOf("0"));
				SixteenHoursApplication.getInstance().setDriverChatMap(
						driverChatMap);
			}
		}
		// Already in this group: only the badge is refreshed.
		if (currentObj.getTelephone().equals(groupId)) {
			// 已经在这个群中
			handler.sendEmptyMessage(53);
		} else {
			// 判断是否在显示在了列表中
			int listPosition = isInObjList(groupId);
			if (listPosition != -1) {
				// Same switching steps as tapping a side-list entry, but always in group mode.
				historyPage = 0;
				currentObj = showObjList.get(listPosition);
				SharedPreferences share = PreferenceManager
						.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = share.edit();
				editor.putString("CurrentObjTelePhone",
						currentObj.getTelephone());
				editor.putString("CurrentObjRealName",
						currentObj.getRealname());
				editor.putString("CurrentObjCallsign",
						currentObj.getCallsign());
				editor.putString("CurrentObjOrderid",
						currentObj.getOrderid());
				editor.putString("CurrentObjRoletype",
						currentObj.getRoletype());
				editor.putString("CurrentObjUnread",
						currentObj.getUnread());
				editor.putString("CurrentObjHeadurl",
						currentObj.getHeadurl());
				editor.putString("CurrentObjCarNumber", "");
				editor.putString("CurrentObjHouseName", "");
				editor.putString("CurrentObjHouseId", "");
				editor.putString("CurrentObjLon", currentObj.getLon());
				editor.putString("CurrentObjLat", currentObj.getLat());
				editor.putBoolean("CurrentObjIsGroup",
						currentObj.isGroup());
				editor.commit();

				showObjList = dbManage.queryChatObj();

				// 从列表中移除当前聊天对象
				for (int i = 0; i < showObjList.size(); i++) {
					if (currentObj.getTelephone().equals(
							showObjList.get(i).getTelephone())) {
						showObjList.remove(i);
					}
				}
				objAdapter.updateObjListView(showObjList);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (currentObj != null) {
							custom_name_textview.setText(currentObj
									.getRealname());
							custom_to_people_relativelayout
									.setVisibility(View.VISIBLE);
							msg_show_relative_voice
									.setVisibility(View.VISIBLE);
							driver_show_tip_layout.setVisibility(View.GONE);
							addHousesLayout.setVisibility(View.GONE);
							linearInfo.setVisibility(View.VISIBLE);

							hideSoftPan();
							linearInfo.setVisibility(View.VISIBLE);
							importSwicth.setChecked(false);
							btnTouchAudio.setVisibility(View.VISIBLE);
							btnSend.setVisibility(View.GONE);
							editText.setVisibility(View.GONE);
							sendPic.setVisibility(View.VISIBLE);
							chat_call_user
									.setImageResource(R.drawable.group_state_icon);

							SixteenHoursApplication.getInstance()
									.setCurGroupChatJid(currentObj.getTelephone());
							custom_chat_head_linearlayout
									.setVisibility(View.GONE);
							driver_qun_icon
									.setVisibility(View.VISIBLE);
							driver_groupName_textview.setText(currentObj
									.getRealname());

							new queryHistoryRecord(true, currentObj
									.getTelephone()).start();
							handler.sendEmptyMessage(53);
						}

					}
				});
			} else {
				// 判断是否在讨论组中显示存在
				boolean isExist = dbManage.queryGroupObjByTelephone(groupId, "1");
				if (isExist) {
					// 正在显示
					SixteenHoursApplication.getInstance().setCurGroupChatJid(groupId);
					LoadingDialog.createLoadingDialog(this, "数据加载中...", false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Database and preference writes run off the UI thread. Message 30
							// then hides the loading dialog and runs queryAndshow, which restores
							// this group from the committed preferences.
							dbManage.updateChatState(groupId, "2");
							SharedPreferences share = PreferenceManager
									.getDefaultSharedPreferences(DriverChatActivity.this);
							SharedPreferences.Editor editor = share.edit();
							editor.putString("CurrentObjTelePhone", groupId);
							editor.putString("CurrentObjRealName",
									groupName);
							editor.putString("CurrentObjCallsign", "");
							editor.putString("CurrentObjOrderid", "");
							editor.putString("CurrentObjRoletype", "");
							editor.putString("CurrentObjUnread", "");
							editor.putString("CurrentObjHeadurl", "");
							editor.putString("CurrentObjCarNumber", "");
							editor.putString("CurrentObjHouseName", "");
							editor.putString("CurrentObjHouseId", "");
							editor.putString("CurrentObjShowState", "");
							editor.putString("CurrentObjLon", "");
							editor.putString("CurrentObjLat", "");
							editor.putBoolean("CurrentObjIsGroup", true);
							editor.commit();
							handler.sendEmptyMessage(30);

							handler.sendEmptyMessage(53);
						}
					}).start();
				} else {
					// 第一次加入
					SixteenHoursApplication.getInstance().setCurGroupChatJid(groupId);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// First join: the group is added to the database with unread "0"
							// before it is saved as the current partner.
							ChatObjEntity groupEntity = new ChatObjEntity();
							groupEntity.setGroup(true);
							groupEntity.setTelephone(groupId);
							groupEntity.setRealname(groupName);
							groupEntity.setUnread("0");
							dbManage.addChatObj(groupEntity);
							SharedPreferences share = PreferenceManager
									.getDefaultSharedPreferences(DriverChatActivity.this);
							SharedPreferences.Editor editor = share.edit();
							editor.putString("CurrentObjTelePhone",
									groupId);
							editor.putString("CurrentObjRealName",
									groupName);
							editor.putString("CurrentObjCallsign", "");
							editor.putString("CurrentObjOrderid", "");
							editor.putString("CurrentObjRoletype", "");
							editor.putString("CurrentObjUnread", "");
							editor.putString("CurrentObjHeadurl", "");
							editor.putString("CurrentObjCarNumber", "");
							editor.putString("CurrentObjHouseName", "");
							editor.putString("CurrentObjHouseId", "");
							editor.putString("CurrentObjShowState", "");
							editor.putString("CurrentObjLon", "");
							editor.putString("CurrentObjLat", "");
							editor.putBoolean("CurrentObjIsGroup",
									groupEntity.isGroup());
							editor.commit();
							handler.sendEmptyMessage(30);

							handler.sendEmptyMessage(53);
						}
					}).start();
				}
			}
		}
	}

	// Handler 的使用
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Message codes: 52 and 53 clear unread rows and refresh the badge, 20 and 30 rerun
			// queryAndshow, 100 carries HTTP results, 302/102/502/201/223 carry parsed data, 60/61
			// refresh message lists, 56/58 insert history pages, 55 attaches the adapter, 57 stops
			// the refresh spinner and 54 re-enables keyboard callbacks.
			switch (msg.what) {
			case 52:

				if (!currentObj.isGroup()) {
					dbManage.updateUnreadMsg("0", currentObj.getTelephone());
				} else {
					dbManage
							.updateGroupChatUnreadMessage(currentObj.getTelephone());
				}
				unIntent = new Intent("action.update.unread.message");
				sendBroadcast(unIntent);
				break;
			case 53:
				// 展示群列表未读随欣
				if (loginAccount.getmLines() != null
						&& loginAccount.getmLines().size() > 0) {
					// The badge is only refreshed when the account has group lines.
					setTextGroupMoreUnreadMsgNum();
				}
				break;
			case 20:
				// 更新聊天的搜索
				queryAndshow();
				break;
			case 30:
				LoadingDialog.cancelDialog();
				queryAndshow();
				break;
			case 100:
				LoadingDialog.cancelDialog();
				// The bundle holds req_state, tagId and req_msg. A "success" state whose body
				// passes isSuccess is handled per tag. One that fails isSuccess is only logged or
				// toasted, and any other state is treated as a network error.
				Bundle bundle = msg.getData();
				if (bundle != null) {
					// Any response re-enables the SMS button, even one for another request.
					if (operate_layout1 != null && !operate_layout1.isClickable()) {
						operate_layout1.setClickable(true);
					}
					String state = bundle.getString("req_state");
					int tag = bundle.getInt("tagId");
					if (state.equals("success")) {
						String res = bundle.getString("req_msg");

						Log.e("http", "DriverChatActivity服务器返回 >>" + res);
						if (isSuccess(res)) {
							switch (tag) {
							case 301:
								// A response arriving after the box was emptied is dropped so old
								// results do not reappear.
								if (SEAR_RESULT_IS_EMPTY) {
									// 由于网络请求慢,可能会出现一定的网络冲掉，当返回结果为空时应该返回
									if (popupWindow != null) {
										popupWindow.dismiss();
										popupWindow = null;
									}
									break;
								}
								// Parsing runs on an AppJsonParse thread, which returns the result
								// to this handler under the code given to setWhat.
								appJsonParse = new AppJsonParse(
										"parsePropertyList", res, handler);
								appJsonParse.setWhat(302);
								appJsonParse.start();
								break;
							case 101:
								appJsonParse = new AppJsonParse(
										"parseAreaPropertyList", res, handler);
								appJsonParse.setWhat(102);
								appJsonParse.start();
								break;
							case 501:
								// 行程列表
								appJsonParse = new AppJsonParse(
										"parseTripList", res, handler);
								appJsonParse.setWhat(502);
								appJsonParse.start();
								break;
							case 401:
								try {
									// If the response names a non-empty BrokerPhone, two messages
									// go out: type "16" to the broker with the customer's details,
									// and type "17" to the customer with the building and broker
									// details. A parse error skips them, and the trip list is
									// still reloaded.
									JSONObject jsonserver = new JSONObject(res);
									String brokerPhone = jsonserver
											.optJSONObject("data").getString(
													"BrokerPhone");
									if (!brokerPhone.equals("")) {
										String RealName = jsonserver.optJSONObject(
												"data").getString("RealName");
										String HeadUrl = jsonserver.optJSONObject(
												"data").getString("HeadUrl");
										// 通知经纪人
										map.clear();
										map.put("TelePhone",
												currentObj.getTelephone());
										map.put("RealName",
												currentObj.getRealname());
										map.put("HeadUrl",
												currentObj.getHeadurl());
										map.put("type", "16");
										String pushJson = JSON.toJSONString(map);
										if (pushJson != null
												&& !pushJson.equals("")) {
											MessageUtil
													.sendMessage(
															XmppConnectionManager
																	.getInstance()
																	.joinChat(
																			brokerPhone),
															pushJson);
										}
										// 通知客户
										map.clear();
										map.put("BuildingName",
												addDestinationName);
										map.put("TelePhone", brokerPhone);
										map.put("RealName", RealName);
										map.put("HeadUrl", HeadUrl);
										map.put("type", "17");
										pushJson = JSON.toJSONString(map);
										if (pushJson != null
												&& !pushJson.equals("")) {
											MessageUtil
													.sendMessage(
															XmppConnectionManager
																	.getInstance()
																	.joinChat(
																			currentObj
																					.getTelephone()),
															pushJson);
										}
									}
								} catch (Exception e) {
								}
								getAllTripByMainOrderID();
								break;
							case 701:
								// Uses the index saved when the delivered confirmation was made;
								// the entry's status becomes 1, so its button turns disabled.
								destinationList.get(nowDestinationPosition)
										.setDestinationStatus(1);
								destinationAdapter.notifyDataSetChanged();
								break;
							case 601:
								destinationList.remove(addDestinationPosition);
								setDestinationHeight();
								destinationAdapter.notifyDataSetChanged();
								break;
							case 921:
								ToastUtils.showToast("信息已经发送");
								break;
							case 801:
								// Flips the stored state: "1" becomes "2" with the full icon,
								// anything else becomes "1" with the not-full icon.
								String orderReceiveState = PreferenceUtils
										.getPrefOtherString(
												DriverChatActivity.this,
												"orderReceiveState", "1");
								if ("1".equals(orderReceiveState)) {
									PreferenceUtils.setPrefOtherString(
											DriverChatActivity.this,
											"orderReceiveState", "2");
									imageButton2
											.setImageResource(R.drawable.driver_full);
								} else {
									PreferenceUtils.setPrefOtherString(
											DriverChatActivity.this,
											"orderReceiveState", "1");
									imageButton2
											.setImageResource(R.drawable.driver_unfull);
								}
								break;
							case 901:
								appJsonParse = new AppJsonParse("parseNearCars",
										res, handler);
								appJsonParse.setWhat(201);
								appJsonParse.start();
								break;
							case 222:
								appJsonParse = new AppJsonParse(
										"parseCityDistrict", res, handler);
								appJsonParse.setWhat(223);
								appJsonParse.start();
								break;
							case 123:
								// Tells the customer the order ended, creating a session if
								// needed. The partner's messages and record are then deleted, the
								// saved partner cleared, and queryAndshow picks whoever is next.
								String ordersId = currentObj.getOrderid();
								Map<String, String> sendmap = new HashMap<String, String>();
								sendmap.put("OrderID", ordersId);
								sendmap.put("TelePhone",
										loginAccount.getTelePhone());
								sendmap.put("RealName",
										loginAccount.getRealName());
								sendmap.put("HeadUrl", loginAccount.getNoWholeHeadUrl());
								sendmap.put("CarNo", loginAccount.getDriveUser()
										.getCarNo());
								sendmap.put("type", "6");
								String pushJson = JSON.toJSONString(sendmap);
								if (pushJson != null && !pushJson.equals("")) {
									if (chat == null) {
										initChat();
									}
									MessageUtil.sendMessage(chat, pushJson);
								}
								if (currentObj != null) {
									dbManage.deleteObjMessage(currentObj
											.getTelephone());
									dbManage.deleCurrentObj(currentObj
											.getTelephone());
									ChatObjDataManage
											.clearCurrentShare(DriverChatActivity.this);
									// 置空 更新数据库聊天记录
									msgList.clear();
									queryAndshow();

								}
								break;
							case 10:
								ToastUtils.showToast("结束订单成功");
								break;
							default:
								break;
							}
						} else {
							switch (tag) {
							case 301:
								Log.e("property", "没有搜索结果");
								break;
							case 101:
								Log.e("property", "没有指定区域楼盘结果");
								break;
							case 501:
								// 行程列表
								Log.e("getdestination", "获取行程失败");
								break;
							case 401:
								// 后端错误
								Log.e("adddestination", "添加行程失败");
								break;
							case 701:
								Log.e("finishdestination", "已送达行程失败");
								break;
							case 601:
								Log.e("canceldestination", "取消行程失败");
								break;
							case 921:
								ToastUtils.showToast("信息发送失败");
								break;
							case 801:
								Log.e("driverstatus", "改变满员状态失败");
								break;
							case 10:
								Log.e("finishorder", "结束订单失败,请重试");
								break;
							default:
								break;
							}
						}
					} else {
						// 网络错误
						switch (tag) {
						case 301:
							Log.e("property", "网络异常");
							ToastUtils.showToast(getString(R.string.netError));
							break;
						case 501:
							// 行程列表
							Log.e("getdestination", "网络原因导致获取行程失败");
							ToastUtils.showToast(getString(R.string.netError));
							break;
						case 101:
							Log.e("areaproperty", "网络异常");
							ToastUtils.showToast(getString(R.string.netError));
							break;
						case 401:
							Log.e("adddestination", "网络原因导致添加行程失败");
							ToastUtils.showToast(getString(R.string.netError));
							break;
						case 701:
							Log.e("finishdestination", "网络原因导致已送达行程失败");
							ToastUtils.showToast(getString(R.string.netError));
							break;
						case 10:
							ToastUtils.showToast("网络不给力");
							ToastUtils.showToast(getString(R.string.netError));
							break;
						case 921:
							ToastUtils.showToast(getString(R.string.netError));
							break;
						case 601:
							Log.e("canceldestination", "网络原因导致取消行程失败");
							ToastUtils.showToast(getString(R.string.netError));
							break;
						case 801:
							Log.e("driverstatus", "网络原因导致改变满员状态失败");
							ToastUtils.showToast(getString(R.string.netError));
							break;
						default:
							break;
						}
					}
				}
				break;
			case 302:
				// Parsed results replace propertyList. An empty result becomes a single "没有搜索结果"
				// entry so the popup shows that there are no matches. The popup is created on the
				// first result and refreshed after that.
				if (propertyList != null) {
					List<PropertyList> msgLists = (List<PropertyList>) msg.obj;
					if (msgLists != null && msgLists.size() > 0) {
						propertyList.clear();
						for (int i = 0; i < msgLists.size(); i++) {
							propertyList.add(msgLists.get(i));
						}
						// 如果在界面上显示就在界面上显示，如果没有就在浮动框上显示
						if (popupWindow != null) {
							propertyAdapter.setSearchText(search_text);
							propertyAdapter.notifyDataSetChanged();
						} else {
							propertyAdapter.setSearchText(search_text);
							initPopWindow(true, null);
						}
					} else {
						propertyList.clear();
						PropertyList p = new PropertyList();
						p.setPropertyName("没有搜索结果");
						propertyList.add(p);
						// 如果在界面上显示就在界面上显示，如果没有就在浮动框上显示
						if (popupWindow != null) {
							propertyAdapter.setSearchText(search_text);
							propertyAdapter.notifyDataSetChanged();
						} else {
							propertyAdapter.setSearchText(search_text);
							initPopWindow(true, null);
						}
					}
				}

				break;
			case 102:
				if (propertyList != null) {
					// A non-empty district result replaces the chat list with the building list
					// and a count line such as "共12个楼盘" for 12 buildings; the area button shows
					// the district name with the up arrow.
					List<ChatPropertyList> msgLists = (List<ChatPropertyList>) msg.obj;
					if (msgLists != null && msgLists.size() > 0) {
						chatPropertyList.clear();
						for (int i = 0; i < msgLists.size(); i++) {
							chatPropertyList.add(msgLists.get(i));
						}
						propertyTextList.setVisibility(View.VISIBLE);
						chat_property_size.setVisibility(View.VISIBLE);
						chat_property_view.setVisibility(View.VISIBLE);
						chat_property_size.setText("共" + chatPropertyList.size()
								+ "个楼盘");
						chatDriverList.setVisibility(View.GONE);
						propertyTextList.setAdapter(chatDriverAreaPropertyAdapter);
						button_area.setText(propertyName);
						button_area.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.chat_driver_choose_area_up, 0);
					}
				}
				break;
			case 502:
				// The trip list is replaced, and the grid is then resized and redrawn.
				destinationList.clear();
				if (destinationList != null) {
					List<DestinationList> msgLists = (List<DestinationList>) msg.obj;
					if (msgLists != null && msgLists.size() > 0) {
						for (int i = 0; i < msgLists.size(); i++) {
							destinationList.add(msgLists.get(i));
						}
					}
				}
				setDestinationHeight();
				destinationAdapter.notifyDataSetChanged();
				break;
			case 201:
				// The parsed list becomes nearbyCarsList, so marker positions index into it.
				nearbyCarsList = (List<NearbyCar>) msg.obj;
				showNearCarOnMap();
				break;
			case 223:
				List<CityDistrict> cityDistrictList = CityDistrict.getInstance()
						.getList();
				if (cityDistrictList != null) {
					ChatAreaDialog chatAreaDialog = new ChatAreaDialog(
							DriverChatActivity.this, cityDistrictList);
					// The district dialog is anchored on part2_layout.
					chatAreaDialog.createDialog(part2_layout);
				}
				break;
			case 60:

				// Scrolls to the last message when there is one.
				msgAdapter.updateListView(msgList);
				if (msgList.size() > 0) {
					chatDriverList.setSelection(msgList.size() - 1);
				}

				break;
			case 61:
				groupMsgAdapter.notifyDataSetChanged();
				// Scrolls to the newest group message only when more than 2 are shown.
				if (groupMsgList.size() > 2) {
					chatDriverList.setSelection(groupMsgList.size() - 1);
				}
				break;

			case 58:
				// Inserting each item at index 0 reverses the page: [x, y, z] ends up as [z, y, x]
				// ahead of the messages already shown. Re-attaching the adapter and selecting the
				// page's last index keeps the view at the boundary; with 10 new items it lands on
				// position 9.
				List<ChatMsgEntity> historyList = (List<ChatMsgEntity>) msg.obj;
				for (int i = 0; i < historyList.size(); i++) {
					groupMsgList.add(0, historyList.get(i));
				}
				chatDriverList.setAdapter(groupMsgAdapter);
				handler.sendEmptyMessage(57);
				chatDriverList.setSelection(historyList.size() - 1);
				break;

			case 56:
				// Same insertion and positioning as case 58, for the one-to-one list.
				List<ChatMsgEntity> historyList1 = (List<ChatMsgEntity>) msg.obj;
				for (int i = 0; i < historyList1.size(); i++) {
					msgList.add(0, historyList1.get(i));
				}
				chatDriverList.setAdapter(msgAdapter);
				handler.sendEmptyMessage(57);
				chatDriverList.setSelection(historyList1.size() - 1);
				break;

			case 57:
				mSwipeRefreshLayout.setRefreshing(false);
				break;
			case 55:

				// Sent when page 0 came back empty, so the right adapter is attached even without
				// history.
				if (currentObj.isGroup()) {
					chatDriverList.setAdapter(groupMsgAdapter);
				} else {
					chatDriverList.setAdapter(msgAdapter);
				}
				break;
			case 54:
				isCancelKey = true;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 刷新事件
	 */
	@Override
	public void onRefresh() {
		// Pull to refresh loads the next older page for the current partner, using historyPage as
		// it stands.
		new queryHistoryRecord(currentObj.isGroup(), currentObj.getTelephone())
				.start();
	}

	// 分页读取历史聊天记录

	private class queryHistoryRecord extends Thread {
		boolean isGroup = false;
		private String id;

		public queryHistoryRecord(boolean isGroup, String id) {
			super();
			this.isGroup = isGroup;
			this.id = id;
		}

		@Override
		public void run() {
			synchronized (queryHistoryRecord.class) {
			if (isGroup) {
				// On page 0 the clear and the refresh are both queued on the handler before the
				// page result, so the list is emptied before the new page is inserted.
				if (historyPage == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							groupMsgList.clear();
						}
					});
					handler.sendEmptyMessage(61);
				}
				List<ChatMsgEntity> historyList = dbManage
						.queryGroupChatMessages(id, historyPage, true);
				// A non-empty page advances historyPage and is sent as message 58. An empty page
				// stops the spinner, and on page 0 also attaches the group adapter through message
				// 55.
				if (historyList != null && historyList.size() > 0) {
					++historyPage;
					Message msg = new Message();
					msg.obj = historyList;
					msg.what = 58;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(57);
					if (historyPage == 0) {
						handler.sendEmptyMessage(55);
					}
				}
			} else {
				if (historyPage == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							msgList.clear();
						}
					});
					handler.sendEmptyMessage(60);
				}
				// Same paging for the one-to-one list, with message 60 for the clear and message
				// 56 for the page.
				List<ChatMsgEntity> historyList = dbManage.queryChatMessages(id,
						historyPage, true);
				if (historyList != null && historyList.size() > 0) {
					++historyPage;
					Message msg = new Message();
					msg.obj = historyList;
					msg.what = 56;
					handler.sendMessage(msg);
				} else {
					if (historyPage == 0) {
						handler.sendEmptyMessage(55);
					}
					handler.sendEmptyMessage(57);
				}

			}
			}
		}
	};
}
