/*
 * Runs a chat screen paired with a Baidu map, extended by subclasses that supply the title view
 * and a hook run once the map is ready. onCreate loads the layout, reads the chat partner from the
 * "chatData" intent extra, joins the XMPP chat and loads stored history into mList, then starts
 * the map and location client. The shared Handler drives all list updates and network replies:
 * message 10 merges a history batch, 20 and 1 refresh and scroll the list, 3 rejoins the chat, and
 * 100 delivers HTTP responses. A held button records voice, uploads the file and sends the
 * returned URL as a chat message. The first location fix reverse-geocodes the partner's
 * coordinates, and that result triggers a driving route search from the own position.
 */
package com.netease.sixteenhours.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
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
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.adapter.ChatMsgViewAdapter;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.dateUtil.DateUtil;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.RoundImageView;
import com.netease.sixteenhours.voice_rcd.SoundMeter;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.http.AjaxParams;

import org.jivesoftware.smack.chat.Chat;
import org.json.JSONObject;

public abstract class ChatBaseActivity extends BaseActivity {
	private ListView mListView;
	private LinearLayout linearListView;
	protected LinearLayout linearOrdersManage;
	private CheckBox checkBox;
	private Button btnTouchAudio;
	private TextView textMapOverlay, textName;
	private ImageView imageLocation, volume, chatting_mode_btn;
	private View rcChat_popup;
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP, so a second down event while recording does not
	 * start another recording.
	 */
	private boolean isAudioRecorder = false;
	private InfoWindow mInfoWindow;
	/**
	 * Current recording file, created in start(); sendChatMessage renames it after a successful
	 * voice upload.
	 */
	private File file;
	protected LinearLayout linearTitle;
	/**
	 * Recording length, set when the button is released and copied into the outgoing voice message
	 * as its voice time.
	 */
	private int audioRecordTime;

	private MapView mMapView;
	protected BDLocation location;
	protected RoundImageView imageHead;

	protected ChatMsgEntity msgEntity;

	private LinearLayout linearInfo;
	protected TextView textUnreadMessageNum;

	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner(); // 定位接口
	private BaiduMap mBaiduMap;
	protected GeoCoder mSearch = null; // 搜索模块
	protected LatLng ptCenter = null;

	protected List<ChatMsgEntity> mList = new ArrayList<ChatMsgEntity>();
	private ChatMsgViewAdapter adapter = null;

	private long startRecorderTime = 0;
	private long endRecorderTime = 0;

	private Button textAddress;
	private Marker marker;
	// 首次定位
	private boolean isFirstLocation = true;
	/**
	 * Paging arguments for dbManage.queryChatHistory; totalCount grows by one for each non-empty
	 * batch handled in message 10.
	 */
	private int page = 0;
	private int totalCount = 1;

	public String playMsgUUid;

	/**
	 * mapIcon1 is both the own-location icon and the route start marker; mapIcon2 is the route
	 * terminal marker. Subclasses change both through setMapLocationIcon.
	 */
	protected int mapIcon1 = R.drawable.pointe_map;// 客户图标
	protected int mapIcon2 = R.drawable.icon_car;// 车辆图标

	// 当前位置图标
	private BitmapDescriptor mCurrentMarker;

	protected com.baidu.mapapi.search.route.RoutePlanSearch mRoutePlanSearch = null;
	private RouteLine route = null;
	/**
	 * Created on the first successful driving result and reused for every later result.
	 */
	private OverlayManager routeOverlay = null;

	protected Chat chat;
	/**
	 * Latest own position from the location listener; it is the start node of the driving route
	 * search.
	 */
	private LatLng ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database helper is set up before the layout because findViews builds the adapter
		// with dbManage and calls initChat, which queries it. initMap runs last because it needs
		// mMapView from findViews.
		initUniversalImage(R.drawable.default_headpic,
				R.drawable.default_headpic, R.drawable.default_headpic);
		initDBManage();
		super.setContentView(R.layout.chat_mass_activity);
		findViews();
		initMap();
	}

	/**
	 * Joins the chat only while the XMPP login has succeeded; otherwise chat keeps its previous
	 * value and a toast asks the user to retry. Header, database state, history and avatar are
	 * refreshed in both cases.
	 */
	private void initChat() {
		if (XmppConnectionManager.getInstance().isLoginSuccess()) {
			chat = XmppConnectionManager.getInstance().joinChat(
					msgEntity.getStrId());
			SixteenHoursApplication.getInstance().setCurChatJid(
					msgEntity.getStrId());
			XmppConnectionManager.getInstance().setChat(chat);
		} else {
			ToastUtils.showToast("系统初始化中,请稍候重试...");
		}
		// When a car number is present, it is shown on a second line under the name.
		if (msgEntity.getCarNo() != null) {
			textName.setText(msgEntity.getStrName() + "\n"
					+ msgEntity.getCarNo());
		} else {
			textName.setText(msgEntity.getStrName());
		}
		dbManage.updateChatHistory(msgEntity.getStrId());
		dbManage.updateChatUnreadMessage(msgEntity.getStrId());
		// The loaded history comes back through handler message 10, not as a return value.
		queryChatHistoryMessage();
		mImageLoader.displayImage(msgEntity.getStrIcon(), imageHead, options);
	}

	/**
	 * Rejoins the chat without updating the application's current chat id or the chat held by the
	 * connection manager, which initChat also sets.
	 */
	protected void reconnectionChat() {
		chat = XmppConnectionManager.getInstance().joinChat(
				msgEntity.getStrId());
	}

	/**
	 * 获取地图主件
	 */
	public void initMap() {
		// The map view child at index 1 is hidden only when it is an ImageView or ZoomControls.
		View child = mMapView.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls))
			child.setVisibility(View.INVISIBLE);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));// 设置地图默认缩放
		mBaiduMap.setMyLocationEnabled(false);

		initSearch();
		initRoutePlanResultSearch();

		mMapView.showZoomControls(false);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// Requests a fix every 1000 ms at first; the listener raises this to 10000 ms once a
		// location arrives.
		setLocationClientOptionScan(1000);
		mLocClient.start();
		// The subclass hook runs after the location client has started but before the map
		// listeners are set.
		viewCreateFinish();
		setMapListener();
	}

	/**
	 * Rebuilds the whole option set on each call, so mLocClient must already exist.
	 */
	public void setLocationClientOptionScan(int scanSpanTime) {
		// 配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		option.setScanSpan(scanSpanTime);// 设置发起定位请求的间隔时间
		mLocClient.setLocOption(option);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// The unread badge is recomputed on every resume.
		findUnreadMessage();
		super.onResume();
	}

	private void findViews() {
		addBroadcast("action.xmpp.orders.over.commment",
				"action.xmpp.chat.message",
				"action.xmpp.chat.unread.message",
				"action.xmpp.abolish.orders.commment",
				"action.xmpp.unread.message",
				"action.xmpp.hang.up",
				"action.xmpp.custom.abolish.order.message",
				"action.16xmpp.reconnection.success");

		// The partner entity must be in the intent, because initChat and the location listener
		// dereference msgEntity.
		msgEntity = (ChatMsgEntity) getIntent().getSerializableExtra("chatData");
		linearListView = (LinearLayout) findViewById(R.id.linearListView);
		textUnreadMessageNum = (TextView) findViewById(R.id.textUnreadMessageNum);
		textName = (TextView) findViewById(R.id.textName);
		imageLocation = (ImageView) findViewById(R.id.imageLocation);
		linearTitle = (LinearLayout) findViewById(R.id.linearTitle);
		textMapOverlay = (TextView) findViewById(R.id.textMapOverlay);
		// This ListView id comes from the pull-refresh library's resources, not the app's R.
		mListView = (ListView) findViewById(com.lee.pullrefresh.R.id.listview);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		mMapView = (MapView) findViewById(R.id.mapview);
		imageHead = (RoundImageView) findViewById(R.id.imageHead);

		linearInfo = (LinearLayout) findViewById(R.id.linearInfo);
		btnTouchAudio = (Button) findViewById(R.id.btnTouchAudio);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		volume = (ImageView) findViewById(R.id.volume);
		linearTitle.addView(onCreateTitlesView());
		imageLocation.setOnClickListener(this);
		// The sound meter must exist before the touch listener can call start().
		mSensor = new SoundMeter();
		// The adapter is built before initChat, because initChat leads to handler message 10,
		// which updates the adapter.
		adapter = new ChatMsgViewAdapter(mList, this, mImageLoader, options,
				dbManage);
		mListView.setAdapter(adapter);

		changeCarInfoViewPosision();

		initChat();

		// Push-to-talk: pressing starts a recording, and releasing stops it and decides whether to
		// upload or discard it.
		btnTouchAudio.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!isAudioRecorder) {
						adapter.stopMedia();
						startRecorderTime = System.currentTimeMillis();
						isAudioRecorder = true;
						rcChat_popup.setVisibility(View.VISIBLE);
						// The file name is the current time in milliseconds plus ".amr".
						String audioName = System.currentTimeMillis() + ".amr";
						start(audioName);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isAudioRecorder) {
						endRecorderTime = System.currentTimeMillis();
						isAudioRecorder = false;
						stop();
						rcChat_popup.setVisibility(View.GONE);
						// Files of 10 bytes or less are deleted without a message, for example
						// when recording produced almost no data.
						if (file.length() > 10) {
							if (NetworkUtil
									.isNetworkConnected(ChatBaseActivity.this)) {
								audioRecordTime = DateUtil.timeOrSecond(
										startRecorderTime, endRecorderTime);
								// Recordings shorter than one unit of timeOrSecond are deleted
								// with a "too short" toast.
								if (audioRecordTime >= 1) {
									try {
										// The upload reply reaches the handler as message 100 with
										// tag 122, which then sends the voice message.
										fileUPloading(file, "2");
									} catch (Exception e) {
										ToastUtils.showToast("语音发送失败!");
									}
								} else {
									file.delete();
									ToastUtils.showToast("录制时间长度不够!");
								}
							} else {
								ToastUtils
										.showToast(getString(R.string.netError));
							}
						} else {
							file.delete();
						}
					}
				}
				// Returning false leaves the event to the button's default touch handling.
				return false;
			}
		});

		// The checkbox toggles the map overlay text and the message list together.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					textMapOverlay.setVisibility(View.VISIBLE);
					linearListView.setVisibility(View.VISIBLE);
				} else {
					textMapOverlay.setVisibility(View.GONE);
					linearListView.setVisibility(View.GONE);
				}
			}
		});

		// This listener replaces the one set earlier with setOnClickListener(this), because a view
		// keeps a single click listener.
		imageLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zooming does nothing until a driving route overlay exists.
				if (routeOverlay != null) {
					routeOverlay.zoomToSpan();
				}
			}
		});
	}

	/**
	 * Posts the file as the "Filestream" field; the response arrives asynchronously on handler
	 * with tag 122.
	 */
	public void fileUPloading(File file, String type) throws Exception {
		AjaxParams params = new AjaxParams();
		params.put("Filestream", file);
		HttpClientUtils.httpPostRequest(
				"http://api.example:9527/AppInterface.ashx", params,
				handler, this, 122);
	}

	/**
	 * 声音检测
	 */
	private SoundMeter mSensor;
	/**
	 * Delay in milliseconds between amplitude reads while recording.
	 */
	private static final int POLL_INTERVAL = 300;

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Shows the list again if the checkbox allows it, then pushes mList to the adapter
				// and scrolls to the last entry.
				if (checkBox.isChecked()
						&& linearListView.getVisibility() == View.GONE) {
					linearListView.setVisibility(View.VISIBLE);
				}
				adapter.updateListView(mList);
				mListView.setSelection(mList.size() - 1);
				break;
			case 3:
				// Replaces the chat object with a newly joined one for the same partner id.
				chat = null;
				chat = XmppConnectionManager.getInstance().joinChat(msgEntity.getStrId());
				break;
			case 10:
				List<ChatMsgEntity> list = (List<ChatMsgEntity>) msg.obj;
				if (list != null && list.size() > 0) {
					totalCount++;
					// On the first load, each item is inserted at index 0, which reverses the
					// batch; for example [c, b, a] becomes [a, b, c].
					if (mList.size() <= 0) {
						for (int i = 0; i < list.size(); i++) {
							ChatMsgEntity chatData2 = list.get(i);
							if (chatData2 != null) {
								mList.add(0, chatData2);
							}
						}
					} else {
						// On later loads, the reversed batch goes first, followed by the entries
						// already in the list whose history flag is "2", the flag sendChatMessage
						// sets on new messages.
						Collections.reverse(list);
						List<ChatMsgEntity> curList = new ArrayList<ChatMsgEntity>();
						for (int i = 0; i < mList.size(); i++) {
							ChatMsgEntity chatData = mList.get(i);
							if (chatData.getHistory().equals("2")) {
								curList.add(mList.get(i));
							}
						}
						mList.clear();
						handler.sendEmptyMessage(14);
						for (int i = 0; i < list.size(); i++) {
							mList.add(list.get(i));
						}
						for (int i = 0; i < curList.size(); i++) {
							mList.add(curList.get(i));
						}
						curList.clear();
					}
				}
				// A refresh is scheduled even when the batch was empty or null.
				handler.sendEmptyMessage(20);
				break;
			case 20:
				// Re-enables the list and asks for a full refresh only when there is something to
				// show.
				mListView.invalidateViews();
				mListView.setClickable(true);
				mListView.setFocusable(true);
				if (mList.size() > 0) {
					handler.sendEmptyMessage(1);
				}
				break;
			case 100:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					// The bundle carries req_state, tagId and req_msg; only successful requests
					// whose body passes isSuccess go further.
					String resultStstes = bundle.getString("req_state");
					if (resultStstes.equals("success")) {
						int tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						if (isSuccess(res)) {
							// Tag 122 marks the voice upload: data.ResultMsg in the reply is the
							// uploaded file URL, sent on as a type "2" message.
							if (tag == 122) {
								try {
									JSONObject json = new JSONObject(res);
									JSONObject json2 = json
											.optJSONObject("data");
									String url = json2
											.optString("ResultMsg");
									if (url != null) {
										sendChatMessage(url, "2");
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * 修改信息栏位置
	 */
	public void changeCarInfoViewPosision() {
		// The cast requires linearInfo to sit inside a RelativeLayout; its left margin becomes 100
		// dp converted to pixels.
		RelativeLayout.LayoutParams mRParams = (RelativeLayout.LayoutParams) linearInfo
				.getLayoutParams();
		mRParams.leftMargin = DisplayUtil.dip2px(this, 100);
		linearInfo.setLayoutParams(mRParams);
	}

	/**
	 * 监听百度地图
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix only shows a toast, but the loading dialog is still dismissed below.
			if (location == null) {
				ToastUtils.showToast("定位失败!");
			} else {
				ChatBaseActivity.this.location = location;
				// Each valid fix resets the request interval to 10000 ms.
				setLocationClientOptionScan(10000);
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);

				// Only the first fix sets the icon, centres the map and, when both partner
				// coordinates are present, starts a reverse geocode of them. The coordinates are
				// parsed with Double.valueOf, so non-numeric strings throw here.
				if (isFirstLocation) {
					setMapMyLocationIcon(mapIcon1);
					isFirstLocation = false;
					mBaiduMap.animateMapStatus(u);

					if (msgEntity.getLongitude() != null
							&& msgEntity.getLatitude() != null) {
						ptCenter = new LatLng(Double.valueOf(msgEntity
								.getLatitude()), Double.valueOf(msgEntity
								.getLongitude()));
						mSearch.reverseGeoCode(new ReverseGeoCodeOption()
								.location(ptCenter));
					}
				}
				// Every fix is sent as a type "3" location message while logged in;
				// sendChatMessage keeps these out of the list and the database.
				if (XmppConnectionManager.getInstance().isLoginSuccess()) {
					sendChatMessage(null, "3");// 发送定位信息
				}
			}
			LoadingDialog.cancelDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the current chat id, releasing audio, stopping location updates and destroying
		// the map all happen before the superclass teardown.
		SixteenHoursApplication.getInstance().setCurChatJid("");
		adapter.releaseMediaPlayer();
		mLocClient.stop();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * The file path joins the "voice" directory from FileManage with the name passed to the sound
	 * meter. The first volume poll is scheduled POLL_INTERVAL ms later.
	 */
	private void start(String name) {
		file = new File(FileManage.getSDPath("voice") + name);
		mSensor.start(name);
		handler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		// The poll task is removed before the meter stops, so it cannot read amplitude from a
		// stopped meter.
		handler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * Reschedules itself every 300 ms, so it keeps running until stop() removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp, volume);
			handler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Type "2" carries the voice URL in con and the recorded length; type "3" carries the current
	 * location and needs location to be non-null. The entity is sent as JSON, and only successful
	 * sends of types other than "3" are stored and shown.
	 */
	public void sendChatMessage(String con, String type) {
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		if (type.equals("2")) {
			chatMsgEntity.setStrVoiceTime(String.valueOf(audioRecordTime));
			chatMsgEntity.setStrVoiceURL(con);
			chatMsgEntity.setStrSendVoiceURL(con);
		} else if (type.equals("3")) {
			chatMsgEntity.setLatitude(String.valueOf(location.getLatitude()));
			chatMsgEntity.setLongitude(String.valueOf(location.getLongitude()));
		}
		chatMsgEntity.setType(type);
		chatMsgEntity.setStrIcon(LoginAccount.getInstance().getHeadUrl());
		chatMsgEntity.setStrName(LoginAccount.getInstance().getRealName());
		boolean state = MessageUtil.sendMessage(chat,
				JSON.toJSONString(chatMsgEntity));
		if (state) {
			if (!type.equals("3")) {
				// Local-only fields mark the message as our own, read and current-session ("2"),
				// so the history merge in message 10 keeps it.
				chatMsgEntity.setHistory("2");
				chatMsgEntity.setStrId(msgEntity.getStrId());
				chatMsgEntity.setIsOwn("1");
				chatMsgEntity.setUnread("2");
				chatMsgEntity.setReadVoice("2");
				chatMsgEntity.setCarNo(msgEntity.getCarNo());
				chatMsgEntity.setUuid(UUID.randomUUID().toString());
				chatMsgEntity.setStrTime(DateUtil.getTime(System
						.currentTimeMillis()));
				if (type.equals("2")) {
					chatMsgEntity.setStrVoiceURL(con);
					chatMsgEntity.setStrSendVoiceURL(con);
					chatMsgEntity.setDownload(true);
					// The recorded file is renamed to the last path segment of the returned URL;
					// for example, a URL ending in "abc.amr" renames the local recording to
					// abc.amr. This needs file to be set by an earlier recording.
					String audioPath = file.getPath();
					file = new File(con);
					FileManage.renameFileName(audioPath, file.getName());
				}
				MessageUtil.insertMessageRecordThread(ChatBaseActivity.this,
						chatMsgEntity, msgEntity.getStrName(),
						msgEntity.getStrIcon());
				if (mList != null) {
					mList.add(chatMsgEntity);
					// The new message is appended and the list refreshed through handler message
					// 1.
					handler.sendEmptyMessage(1);
				}
			}
		}
	}

	public void setMapListener() {
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				// Tapping the map hides the subclass's orders panel when it is visible.
				if (linearOrdersManage != null) {
					if (linearOrdersManage.getVisibility() == View.VISIBLE)
						linearOrdersManage.setVisibility(View.GONE);
				}
			}
		});

		// This marker listener stays active only until the first driving route result registers
		// the overlay as the marker click listener.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				System.err.println("=====");
				showLocationAddress(arg0);
				return false;
			}
		});
	}

	/**
	 * Shows the marker's title in a button-shaped bubble, placed 47 pixels above the marker
	 * position. The button is kept in textAddress so a later reverse geocode result can change its
	 * text.
	 */
	private void showLocationAddress(Marker marker) {
		mBaiduMap.hideInfoWindow();
		LatLng ll = marker.getPosition();
		textAddress = new Button(this);
		textAddress.setBackgroundResource(R.drawable.bubble_backgroundn);
		textAddress.setGravity(Gravity.CENTER);
		textAddress.setTextSize(DisplayUtil.dip2px(this, 5));
		textAddress.setText(marker.getTitle());
		mInfoWindow = new InfoWindow(textAddress, ll, -47);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	/**
	 * Acts only while marker is null. It puts the geocoded address in the bubble, if one exists,
	 * and plans a driving route from ll to the geocoded point. ll is already set because the
	 * reverse geocode is started only after a fix.
	 */
	public void setLocationChange(ReverseGeoCodeResult result) {
		if (marker == null) {
			if (textAddress != null) {
				textAddress.setText(result.getAddress());
			}
			com.baidu.mapapi.search.route.PlanNode stNode = com.baidu.mapapi.search.route.PlanNode
					.withLocation(ll);
			com.baidu.mapapi.search.route.PlanNode enNode = com.baidu.mapapi.search.route.PlanNode
					.withLocation(result.getLocation());
			mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode).to(enNode));
		}
	}

	/**
	 * Only driving results are handled; walking and transit results are ignored.
	 */
	public void initRoutePlanResultSearch() {
		mRoutePlanSearch = com.baidu.mapapi.search.route.RoutePlanSearch
				.newInstance();
		mRoutePlanSearch
				.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
					@Override
					public void onGetWalkingRouteResult(
							WalkingRouteResult walkingRouteResult) {
					}

					@Override
					public void onGetTransitRouteResult(
							TransitRouteResult transitRouteResult) {
					}

					@Override
					public void onGetDrivingRouteResult(
							DrivingRouteResult result) {
						try {
							if (result != null
									&& result.error == SearchResult.ERRORNO.NO_ERROR) {
								// The first route line is used, and any failure while drawing it
								// is ignored.
								route = result.getRouteLines().get(0);
								// The first result creates the overlay, makes it the marker click
								// listener and zooms to fit the route. Later results redraw the
								// same overlay without changing the zoom.
								if (routeOverlay == null) {
									DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
											mBaiduMap);
									routeOverlay = overlay;
									mBaiduMap.setOnMarkerClickListener(overlay);
									overlay.setData(result.getRouteLines()
											.get(0));
									overlay.addToMap();
									overlay.zoomToSpan();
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

	/**
	 * Draws the route's start with mapIcon1 and its end with mapIcon2, reading the fields when the
	 * overlay asks for the markers.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(mapIcon1);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(mapIcon2);
		}
	}

	/**
	 * Only reverse geocode results are handled; they are forwarded to setLocationChange.
	 */
	private void initSearch() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				setLocationChange(result);
			}
		});
	}

	/**
	 * Loads a history page for the partner and hands it to the handler as message 10, so merging
	 * happens on the handler's thread.
	 */
	public void queryChatHistoryMessage() {
		List<ChatMsgEntity> list = dbManage.queryChatHistory(
				msgEntity.getStrId(), page, totalCount,
				msgEntity.getStrIcon(), msgEntity.getStrName());
		Message msg = new Message();
		msg.what = 10;
		msg.obj = list;
		handler.sendMessage(msg);
	}

	/**
	 * The amplitude is truncated to an int and mapped in pairs to six images, with 12 and above
	 * shown as amp7; for example 4.9 becomes 4 and shows amp3. Negative values also fall to the
	 * default.
	 */
	public void updateDisplay(double signalEMA, ImageView volume) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/**
	 * Lets subclasses swap both route icons; the own-location descriptor is rebuilt at the same
	 * time.
	 */
	protected void setMapLocationIcon(int mapIcon1, int mapIcon2) {
		this.mapIcon1 = mapIcon1;
		this.mapIcon2 = mapIcon2;
		setMapMyLocationIcon(mapIcon1);
	}

	private void setMapMyLocationIcon(int mapIcon1) {
		mCurrentMarker = BitmapDescriptorFactory.fromResource(mapIcon1);
	}

	/**
	 * Switches to another partner by clearing and refreshing the list, then rerunning initChat for
	 * the new entity.
	 */
	protected void setChatMsgEntity(ChatMsgEntity chatMsgEntity) {
		mList.clear();
		handler.sendEmptyMessage(1);
		msgEntity = chatMsgEntity;
		initChat();
	}

	protected void findUnreadMessage() {
		String unreadMessage = dbManage.queryAllUnreadMessage();
		// The badge is hidden for an empty string or "0"; any other value is shown as the count
		// text.
		if (unreadMessage.equals("") || unreadMessage.equals("0")) {
			if (textUnreadMessageNum.getVisibility() == View.VISIBLE) {
				textUnreadMessageNum.setVisibility(View.GONE);
			}
		} else {
			if (textUnreadMessageNum.getVisibility() == View.GONE) {
				textUnreadMessageNum.setVisibility(View.VISIBLE);
			}
			textUnreadMessageNum.setText(unreadMessage);
		}
	}

	/**
	 * Subclasses provide the title view, which findViews adds to linearTitle, and the hook that
	 * initMap calls after starting location updates.
	 */
	public abstract View onCreateTitlesView();

	public abstract void viewCreateFinish();
}
