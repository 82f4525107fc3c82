/*
 * Runs one outgoing call at a time, from request to pairing, hang-up or timeout: a car call from
 * the map, a car call for a building, or a call to an agent. Each entry point inflates the call
 * dialog, sends a request tagged 200 or 203 through AsyncHttpReq, starts a 60-second countdown and
 * loops the ring tone. Replies come back to handler as what 100, with the tag in the bundle. After
 * a successful call request, each tick polls for acceptance (tag 96); on acceptance the handler
 * stores the chat partner and switches the main screen to tab "2". callMode, callsuceess,
 * connectionflag, the call signs and the shared map link these paths.
 */
package com.netease.sixteenhours.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.activity.MainActivity;
import com.netease.sixteenhours.activity.MapMassCallActivity;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.countDownTimer.CountDownTimerManage;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.dialog.CallCarDialog;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.dialog.ShowToastDialog;
import com.netease.sixteenhours.entity.ChatObjEntity;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.json.JsonParse;
import com.netease.sixteenhours.media.MediaPlayerUtils;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫功能工具类
 */
public class CallFunctionUtil implements CountDownTimerManage.OnCountDownTimerListener, View.OnClickListener {
	/**
	 * 倒计时任务
	 */
	private static final long millisInFuture = 60000;
	/**
	 * A new countdown is created by each call entry point. Hang-up, timeout, acceptance and
	 * network errors cancel it. It is null until the first call starts.
	 */
	private CountDownTimerManage countDownTimerManage;
	/**
	 * 网络请求
	 */
	private AsyncHttpReq asyncHttpReq;
	/**
	 * 提示文本框、进度
	 */
	private TextView textProgress, textTips;
	/**
	 * 提示框背景
	 */
	private RelativeLayout textTips_layout;
	/**
	 * 挂断按钮、呼叫提示图
	 */
	private ImageView hangupBtn, callTipImage;
	private static CallFunctionUtil callUtil;
	/**
	 * Hangup Request Param
	 */
	private String callCarSign, callAgentSign, calltypeflag;
	/**
	 * Shared request parameters. The entry points put into it without clearing it first, so it
	 * holds every key written since the last clear. The timeout paths and the tag-203 branch clear
	 * it, and the tag-203 branch reads BuildingName and BuildingID back from it.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Built on each car hang-up click. The tag-202 success branch reuses it for the XMPP notice,
	 * and only onClick sends tag 202, so it is set by then.
	 */
	private Map<String, String> hangupmap;
	/**
	 * 连接状态、呼叫成功标识
	 */
	private boolean connectionflag = false, callsuceess = false;
	/**
	 * 叫人显示动画
	 */
	private int randomSum, addNum = 1;
	private int randomNuber;
	private String strvalue;

	/**
	 * No call starts here. Any call made in map mode (callMode 1) needs activity to be a
	 * MapMassCallActivity, because several paths cast it to re-enable its call button.
	 */
	public CallFunctionUtil(Activity mactivity, DBManage dbManage) {
		this.activity = mactivity;
		this.dbManage = dbManage;
	}

	/**
	 * 地图模式叫车
	 */
	public void callCarBynothing(String cityName, String lon, String lat, String telephone) {
		// With no network only a toast is shown, and no call state changes.
		if (NetworkUtil.isNetworkConnected(activity)) {
			callMode = 1;
			// When queryCarObj reports true, the user is sent to tab "2" and no request is made,
			// though callMode is already 1.
			if (dbManage.queryCarObj()) {
				MainActivity.getMainActivity().setJumpToNextTab("2");
			} else {
				// Cancels the previous countdown, so its ticks cannot poll or time out inside the
				// new call.
				if (countDownTimerManage != null) {
					countDownTimerManage.onCancel();
				}
				// Until a tag-200 success sets these flags again, ticks do not poll and a hang-up
				// only tears the call down locally.
				callsuceess = false;
				connectionflag = false;
				// The view fields are rebound to this new dialog, so the handler and the tick
				// callback update the current call's views.
				View view = LayoutInflater.from(activity).inflate(R.layout.call_car_dialog, null);
				callTipImage = (ImageView) view.findViewById(R.id.callTipImage);
				callTipImage.setImageResource(R.drawable.call_car_dialog_icon);
				textProgress = (TextView) view.findViewById(R.id.textProgress);
				textTips = (TextView) view.findViewById(R.id.textTips);
				textTips_layout = (RelativeLayout) view.findViewById(R.id.textTips_layout);
				hangupBtn = (ImageView) view.findViewById(R.id.hangupBtn);
				CallCarDialog.createLoadingDialog(activity, false, view);

				map.put("Lon", lon);
				map.put("Lat", lat);
				map.put("TelePhone", telephone);
				// Map mode sends DestinationType "2" with a fixed destination ID, name and line.
				// The building path sends "1" with the caller's values.
				map.put("DestinationType", "2");
				map.put("City", cityName);
				map.put("DestinationID", "0");
				map.put("DestinationName", "郫县");
				map.put("AreaLine", "西线");

				// JsonJoint wraps the parameters under the action name "CalloutCar".
				String reqJson = JsonJoint.httpReqDataJoint("CalloutCar", map);

				asyncHttpReq = new AsyncHttpReq(handler, reqJson);
				// Tag 200 routes the reply into the case-200 branches for success, business
				// failure and network error.
				asyncHttpReq.setTagId(200);
				asyncHttpReq.execute(new String[] { "" });

				// 开启计时器
				countDownTimerManage = new CountDownTimerManage(System
						.currentTimeMillis(), millisInFuture, 1000);
				// Ticks arrive every 1000 ms over 60000 ms. The listener is attached right after
				// start, so this object receives them.
				countDownTimerManage.start();
				countDownTimerManage.setOnCountDownTimerListener(this);
				// 彩铃设置
				MediaPlayerUtils.getInstance(activity).play(R.raw.call_music, true);
				// Hang-up is wired last, after the request and timer exist, because onClick uses
				// both.
				hangupBtn.setOnClickListener(this);
			}
		} else {
			// Nothing else changes when offline, so an earlier call is left as it was.
			ToastUtils.showToast("网络未连接");
		}
	}

	/**
	 * 楼盘叫车
	 * 
	 * @param houseID
	 *            楼盘ID
	 * @param houseName
	 *            楼盘名称
	 * @param cityName
	 *            城市名称
	 * @param lon
	 *            经度
	 * @param lat
	 *            纬度
	 * @param phone
	 *            电话
	 * @param areaLine
	 *            线路
	 */
	public void callCarByHouse(String houseID, String houseName, String cityName, String lon,
			String lat, String phone, String areaLine) {
		// callMode and currentBuildingID are overwritten before the network check, even when the
		// call is not made.
		callMode = 2;
		currentBuildingID = houseID;
		if (NetworkUtil.isNetworkConnected(activity)) {
			// If queryCarObj is true this path does nothing at all; the map path jumps to tab "2"
			// instead.
			if (!dbManage.queryCarObj()) {
				if (countDownTimerManage != null) {
					countDownTimerManage.onCancel();
				}
				callsuceess = false;
				connectionflag = false;
				// 加载等待动画，上层取消按钮关闭
				View view = LayoutInflater.from(activity).inflate(R.layout.call_car_dialog, null);
				callTipImage = (ImageView) view.findViewById(R.id.callTipImage);
				callTipImage.setImageResource(R.drawable.call_car_dialog_icon);
				textProgress = (TextView) view.findViewById(R.id.textProgress);
				textTips = (TextView) view.findViewById(R.id.textTips);
				textTips_layout = (RelativeLayout) view.findViewById(R.id.textTips_layout);
				hangupBtn = (ImageView) view.findViewById(R.id.hangupBtn);
				CallCarDialog.createLoadingDialog(activity, false, view);

				map.put("Lon", lon);
				map.put("Lat", lat);
				map.put("TelePhone", phone);
				// Building calls use DestinationType "1" with the building's ID, name and line.
				map.put("DestinationType", "1");
				map.put("DestinationID", houseID);
				map.put("DestinationName", houseName);
				map.put("AreaLine", areaLine);
				map.put("City", cityName);
				String reqJson = JsonJoint.httpReqDataJoint("CalloutCar", map);
				asyncHttpReq = new AsyncHttpReq(handler, reqJson);
				// Same tag 200 as map mode, so both car modes share one set of reply branches.
				asyncHttpReq.setTagId(200);
				asyncHttpReq.execute(new String[] { "" });
				// 开启计时器
				countDownTimerManage = new CountDownTimerManage(System
						.currentTimeMillis(), millisInFuture, 1000);
				countDownTimerManage.start();
				countDownTimerManage.setOnCountDownTimerListener(this);
				// 彩铃设置
				MediaPlayerUtils.getInstance(activity).play(R.raw.call_music, true);

				hangupBtn.setOnClickListener(this);
			}
		} else {
			ToastUtils.showToast("网络未连接");
		}
	}

	/**
	 * 呼叫经纪人
	 * 
	 * @param houseid
	 *            楼盘ID
	 * @param housename
	 *            楼盘名
	 */
	public void callAgent(String houseid, String housename) {
		// Unlike the car paths, this one does not consult queryCarObj before calling.
		if (NetworkUtil.isNetworkConnected(activity)) {
			callMode = 3;
			currentBuildingID = houseid;
			callsuceess = false;
			connectionflag = false;
			View view = LayoutInflater.from(activity).inflate(R.layout.call_car_dialog, null);
			callTipImage = (ImageView) view.findViewById(R.id.callTipImage);
			// The broker icon tells this dialog apart from a car-call dialog.
			callTipImage.setImageResource(R.drawable.call_broker_icon);
			textProgress = (TextView) view.findViewById(R.id.textProgress);
			textTips = (TextView) view.findViewById(R.id.textTips);
			textTips_layout = (RelativeLayout) view.findViewById(R.id.textTips_layout);
			hangupBtn = (ImageView) view.findViewById(R.id.hangupBtn);
			CallCarDialog.createLoadingDialog(activity, false, view);
			map.put("BuildingID", houseid);
			map.put("BuildingName", housename);
			// The phone comes from the logged-in account, not from a parameter.
			map.put("TelePhone", LoginAccount.getInstance().getTelePhone());
			String reqJson = JsonJoint.httpReqDataJoint("CalloutBroker", map);
			asyncHttpReq = new AsyncHttpReq(handler, reqJson);
			// Tag 203 selects the agent reply branches, which read callAgentSign and BrokerPhone.
			asyncHttpReq.setTagId(203);
			asyncHttpReq.execute(new String[] { "" });

			// 开启计时器
			countDownTimerManage = new CountDownTimerManage(System
					.currentTimeMillis(), millisInFuture, 1000);
			countDownTimerManage.start();
			countDownTimerManage.setOnCountDownTimerListener(this);
			// 彩铃设置
			MediaPlayerUtils.getInstance(activity).play(R.raw.call_music, true);
			hangupBtn.setOnClickListener(this);
		} else {
			ToastUtils.showToast("网络未连接");
		}
	}

	/**
	 * 消除对话框
	 */
	public void hideCallDialog() {
		// Dismisses the call dialog shared by every call mode.
		CallCarDialog.cancelDialog();
	}

	/**
	 * 随机数改变
	 * 
	 */
	private void changeRandomCallNum() {
		// Removes any pending runnable so two counter chains never run together. randomSum is 4
		// plus the integer part of a random value from 0 up to 5, so it falls in 4..8; for example
		// 0.7 gives 4 + 3.5, which becomes 7. addNum restarts at 1, and posting at once shows "1"
		// first.
		handler.removeCallbacks(randomRunnable);
		randomSum = (int) (4 + (double) (Math.random() * 5));
		addNum = 1;
		handler.post(randomRunnable);
	}

	/**
	 * 检测司机接单情况 calltype大商户0、经纪人1
	 */
	private void reqCallSuccessReceiveDriver(String callsign, String buildid, String calltype) {
		// Only a logged-in user polls. The call type is saved to calltypeflag so the tag-96 branch
		// knows whether to build a driver ("0") or agent ("1") record. A logged-out user ends the
		// call locally instead.
		if (SixteenHoursApplication.getInstance().isLoginState()) {
			// This local map shadows the shared field, so polling never disturbs the call
			// parameters.
			Map<String, String> map = new HashMap<String, String>();
			calltypeflag = calltype;// 赋值
			map.put("TelePhone", LoginAccount.getInstance().getTelePhone());
			map.put("CallSign", callsign);
			map.put("BuildingID", buildid);// 楼盘ID
			map.put("CallType", calltype);
			String reqJson = JsonJoint.httpReqDataJoint("JudgeCallAccepted", map);
			asyncHttpReq = new AsyncHttpReq(handler, reqJson);
			asyncHttpReq.setTagId(96);
			asyncHttpReq.execute(new String[] { "" });
		} else {
			countDownTimerManage.onCancel();
			MediaPlayerUtils.getInstance(activity).stop();
			hideCallDialog();
		}
	}

	/**
	 * Nothing is done here. Timeout handling runs in the tick where the value reaches 1.
	 */
	@Override
	public void onFinish(Long tag) {
	}

	@Override
	public void onCountDownTimerTick(long millisUntilFinished, String hour, String minute,
			String second, Long tag) {
		// The raw tick value is shown as the dialog's progress text.
		if (textProgress != null) {
			textProgress.setText(millisUntilFinished + "");
		}
		// 大商户和经纪人都5秒询问一次
		if (callsuceess && millisUntilFinished % 5 == 0) {
			// Polls only after the call request succeeded and on values divisible by 5 (55, 50,
			// 45…). Car modes send CallType "0" with the car sign and an empty building. Agent
			// mode sends "1" with the agent sign and the building.
			switch (callMode) {
			// 1 大商户叫车 、2楼盘下叫车
			case 1:
			case 2:
				reqCallSuccessReceiveDriver(callCarSign, "", "0");
				break;
			// 3 经纪人
			case 3:
				reqCallSuccessReceiveDriver(callAgentSign, currentBuildingID, "1");
				break;
			default:
				break;
			}

		}

		// Once the value 54 has been seen, a car hang-up also sends CallCarTimeout along with
		// CancelCall.
		if (millisUntilFinished == 54) {
			countFlag = true;
		}

		// The value 1 is treated as the end of the call: the ring stops, each mode handles its
		// timeout, then the dialog is hidden and the timer cancelled.
		if (millisUntilFinished == 1) {
			countFlag = false;
			MediaPlayerUtils.getInstance(activity).stop();
			ShowToastDialog mDialog = new ShowToastDialog();
			switch (callMode) {
			case 1:
			case 2:
				// Map mode re-enables the map screen's call button so the user can call again.
				if (callMode == 1) { // 地图模式button恢复可点击
					((MapMassCallActivity) activity).btnCallCar.setClickable(true);
				}
				// CallCarTimeout is sent only if the call request had succeeded and the user is
				// still logged in. The shared map is cleared first, so the request carries only
				// GeneralUserPhone.
				if (callsuceess && SixteenHoursApplication.getInstance().isLoginState()) {
					// 通知后台呼叫超时
					map.clear();
					map.put("GeneralUserPhone", LoginAccount.getInstance().getTelePhone());
					String reqJson = JsonJoint.httpReqDataJoint(
							"CallCarTimeout", map);
					asyncHttpReq = new AsyncHttpReq(handler, reqJson);
					asyncHttpReq.execute(new String[] { "" });
					// Clearing callsuceess stops any further polling from this call.
					callsuceess = false;
				}
				if (SixteenHoursApplication.getInstance().isLoginState()) {
					// This dialog appears for any logged-in car call at timeout, whether or not
					// polling saw an acceptance.
					mDialog.showDialog("16小时直通车已接单,我们将尽快与您联系,请保持电话畅通", "确定", false, activity);
				}
				// Resetting callMode makes a later hang-up click on this dialog fall to default
				// and do nothing.
				callMode = 0;
				break;
			case 3:
				// Agent timeouts only show a toast; no request is sent to the server.
				ToastUtils.showToast("经纪人繁忙,请稍候重试!");
				callMode = 0;
				break;
			default:
				break;
			}
			// Runs for every mode, including 0, so a tick value of 1 always closes the dialog.
			hideCallDialog();
			if (countDownTimerManage != null) {
				countDownTimerManage.onCancel();
			}
		}
	}

	// 倒计时标识
	private boolean countFlag = false;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.hangupBtn:
			// The cases for modes 1, 2 and 3 each set callMode to 0, so a second click falls to
			// default.
			switch (callMode) {
			case 1:
				// 点击挂断按钮,重新让地图点击btn可用
				((MapMassCallActivity) activity).btnCallCar.setClickable(true);
				// A true connectionflag means a tag-200 success gave a call sign, so the cancel
				// must go to the server. Otherwise the call is only torn down locally.
				if (connectionflag) { // 作处理 ,网络连上的情况下 再做判断
					Log.e("oscar", "网络连接");
					hangupmap = new HashMap<String, String>();
					hangupmap.put("TelePhone", LoginAccount.getInstance().getTelePhone());
					hangupmap.put("CallSign", callCarSign);
					String reqJson = JsonJoint.httpReqDataJoint("CancelCall",
							hangupmap);
					asyncHttpReq = new AsyncHttpReq(handler, reqJson);
					asyncHttpReq.setTagId(202);
					asyncHttpReq.execute(new String[] { "" });
					// Disabled until the tag-202 reply (success, failure or network error)
					// re-enables it, which blocks a double cancel.
					hangupBtn.setClickable(false);
					// countFlag is set at tick 54 and cleared here, so the timeout notice goes out
					// at most once per call.
					if (countFlag) {
						countFlag = false;
						map.clear();
						map.put("GeneralUserPhone", LoginAccount.getInstance().getTelePhone());// 无等待式
																								// 用手机号发送
						String msgreqJson = JsonJoint.httpReqDataJoint(
								"CallCarTimeout", map);
						asyncHttpReq = new AsyncHttpReq(handler, msgreqJson);
						asyncHttpReq.execute(new String[] { "" });
					}
				} else { // 网络未连上处理
					// The offline branch also stops the counter runnable so the tip text stops
					// changing.
					Log.e("oscar", "网络未连接");
					countDownTimerManage.onCancel();
					MediaPlayerUtils.getInstance(activity).stop();
					hideCallDialog();
					// 关闭轮询
					handler.removeCallbacks(randomRunnable);
				}
				callMode = 0;
				break;
			case 2:
				// Same server cancel as map mode, without touching the map screen's button.
				if (connectionflag) {
					hangupmap = new HashMap<String, String>();
					hangupmap.put("TelePhone", LoginAccount.getInstance().getTelePhone());
					hangupmap.put("CallSign", callCarSign);
					String reqJson = JsonJoint.httpReqDataJoint("CancelCall",
							hangupmap);
					asyncHttpReq = new AsyncHttpReq(handler, reqJson);
					asyncHttpReq.setTagId(202);
					asyncHttpReq.execute(new String[] { "" });
					hangupBtn.setClickable(false);

					if (countFlag) {
						countFlag = false;
						map.clear();
						map.put("GeneralUserPhone", LoginAccount.getInstance().getTelePhone());// 无等待式
																								// 用手机号发送
						String msgreqJson = JsonJoint.httpReqDataJoint(
								"CallCarTimeout", map);
						asyncHttpReq = new AsyncHttpReq(handler, msgreqJson);
						asyncHttpReq.execute(new String[] { "" });
					}
				} else {
					countDownTimerManage.onCancel();
					MediaPlayerUtils.getInstance(activity).stop();
					hideCallDialog();
				}
				callMode = 0;
				break;
			case 3:
				// Agent cancel uses CancelCallBroker with the building and the agent sign under
				// tag 204, and sends no timeout notice.
				if (connectionflag) {
					Map<String, String> agenthangupmap = new HashMap<String, String>();
					agenthangupmap.put("TelePhone", LoginAccount.getInstance().getTelePhone());
					agenthangupmap.put("BuildingID", currentBuildingID);
					agenthangupmap.put("CallSign", callAgentSign);
					String reqJson = JsonJoint.httpReqDataJoint(
							"CancelCallBroker", agenthangupmap);
					asyncHttpReq = new AsyncHttpReq(handler, reqJson);
					asyncHttpReq.setTagId(204);
					asyncHttpReq.execute(new String[] { "" });
					hangupBtn.setClickable(false);
				} else {
					countDownTimerManage.onCancel();
					MediaPlayerUtils.getInstance(activity).stop();
					hideCallDialog();
				}
				callMode = 0;
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 终止倒计时
	 */
	public void cancleCountDown() {
		// Stops only the countdown; the ring tone and the dialog stay as they are.
		if (countDownTimerManage != null) {
			countDownTimerManage.onCancel();
		}
	}

	/**
	 * 消除加载提示框和倒计时,并跳转到司机聊天Tab,TabID = 2
	 */
	public void jumpToChatforDriver() {
		// Tears the call down, then switches to tab "2" and broadcasts the chat-object update
		// action only when the page tag is not already 2.
		MediaPlayerUtils.getInstance(activity).stop();
		hideCallDialog();
		if (countDownTimerManage != null) {
			countDownTimerManage.onCancel();
		}
		if (SixteenHoursApplication.getInstance().getPageTag() != 2) {
			MainActivity.getMainActivity().setJumpToNextTab("2");
			Intent intent = new Intent("action.update.custom.chat.obj");
			activity.sendBroadcast(intent);
		}
	}

	/**
	 * 消除加载提示框和倒计时,并跳转到 经纪人聊天Tab,TabID = 2
	 */
	public void jumpToChatforAgent() {
		// Same steps as jumpToChatforDriver: tear down, then switch to tab "2" and broadcast only
		// when not already on page tag 2.
		MediaPlayerUtils.getInstance(activity).stop();
		hideCallDialog();
		if (countDownTimerManage != null) {
			countDownTimerManage.onCancel();
		}
		if (SixteenHoursApplication.getInstance().getPageTag() != 2) {
			MainActivity.getMainActivity().setJumpToNextTab("2");
			Intent intent = new Intent("action.update.custom.chat.obj");
			activity.sendBroadcast(intent);
		}
	}

	// 楼盘ID
	private String currentBuildingID;
	/**
	 * 主界面对象
	 */
	private Activity activity;

	/**
	 * The next what-100 message will then stop the counter, timer, ring and dialog. No shown code
	 * resets the flag.
	 */
	public void finishActivity() {
		isFinishActivity = true;
	}

	private boolean isFinishActivity = false;
	/**
	 * Callmode 1地图叫车 2楼盘叫车 3经纪人
	 */
	private int callMode = 0;// 0:无呼叫

	/**
	 * 数据库对象
	 */
	private DBManage dbManage;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * this object. what 1 comes from randomRunnable; what 100 carries req_state, tagId and
	 * req_msg.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 叫车人数动态显示
			case 1: {
				// The count is put into the mass_call_tip_string resource and shown in the tips
				// text.
				String tip = (String) msg.getData().get("tip");
				Log.i("nnn", "发送给" + tip);
				strvalue =
						String.format(activity.getResources().getString(
								R.string.mass_call_tip_string), tip);
				textTips.setText(strvalue);
				break;
			}
			case 100: {
				// After the teardown, the response below is still processed.
				if (isFinishActivity) {// 如果关闭了界面，处理轮询，倒计时
					handler.removeCallbacks(randomRunnable);
					countDownTimerManage.onCancel();
					MediaPlayerUtils.getInstance(activity).stop();
					hideCallDialog();
				}
				JSONObject jObject = null;
				// Any loading dialog is dismissed on every response, whatever its tag.
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String state = bundle.getString("req_state");
					int tag = bundle.getInt("tagId");
					// 正常响应处理
					if (state.equals("success")) {
						String res = bundle.getString("req_msg");
						if (JsonParse.isSuccess(res)) {
							switch (tag) {
							case 200: { // 大商户接单呼叫成功
								// Both flags turn true, so ticks start polling and hang-up cancels
								// on the server. If parsing fails the error is printed and
								// callCarSign keeps its old value.
								connectionflag = true;
								callsuceess = true;
								textTips_layout.setVisibility(View.VISIBLE);
								try {
									JSONObject _jlat = new JSONObject(res);
									callCarSign =
											_jlat.optJSONObject("data")
													.optString("CallSign");
								} catch (final Exception e) {
									System.err.println(e);
								}
								changeRandomCallNum();
								break;
							}
							case 202: { // 大商户 挂断
								try {
									// The call ends locally first. If the reply names a TelePhone,
									// a type "9" message with the call sign is pushed over XMPP to
									// that number, and then the button is re-enabled.
									countDownTimerManage.onCancel();
									MediaPlayerUtils.getInstance(activity).stop();
									hideCallDialog();
									JSONObject _jhangUp = new JSONObject(res);
									String TelePhone =
											_jhangUp.optJSONObject("data")
													.optString("TelePhone");
									if (TelePhone != null && !TelePhone.equals("")) {// 通知大商户
										hangupmap.clear();
										hangupmap.put("TelePhone",
												LoginAccount.getInstance().getTelePhone());// 用户电话
										hangupmap.put("type", "9");// 用户消息取消
										hangupmap.put("CallSign", callCarSign);
										String pushJson = JSON.toJSONString(hangupmap);
										if (pushJson != null && !pushJson.equals("")) {
											MessageUtil.sendMessage(
													XmppConnectionManager.getInstance().joinChat(
															TelePhone), pushJson);
										}
									}
									hangupBtn.setClickable(true);
								} catch (final Exception e) {
									System.err.println(e);
								}
								break;
							}
							case 203: { // 经纪人 返回成功处理
								try {
									// The flags are set before parsing, so they stay true even
									// when the branch below ends the call at once.
									connectionflag = true;
									callsuceess = true;
									JSONObject jjsonBroker = new JSONObject(res);
									callAgentSign =
											jjsonBroker.optJSONObject("data")
													.optString("CallSign");
									String brokerTel =
											jjsonBroker.optJSONObject("data")
													.optString("BrokerPhone");
									// --begin 处理工号和电话
									if (!brokerTel.equals("") && callAgentSign.equals("")) {
										String HeadUrl =
												jjsonBroker.optJSONObject("data")
														.optString("HeadUrl");
										String RealName =
												jjsonBroker.optJSONObject("data")
														.optString("RealName");

										countDownTimerManage.onCancel();
										MediaPlayerUtils.getInstance(activity).stop();
										hideCallDialog();
										hangupBtn.setClickable(true);
										// The building must be read back before map.clear() below
										// wipes it.
										String buildName = map.get("BuildingName");
										String buildId = map.get("BuildingID");
										map.clear();
										map.put("TelePhone",
												LoginAccount.getInstance().getTelePhone());// 用户电话...
										map.put("RealName",
												LoginAccount.getInstance().getRealName());
										map.put("HeadUrl",
												LoginAccount.getInstance().getNoWholeHeadUrl());
										map.put("type", "16");
										String pushJson = JSON.toJSONString(map);
										if (pushJson != null && !pushJson.equals("")) {
											boolean arg =
													MessageUtil.sendMessage(XmppConnectionManager
															.getInstance().joinChat(brokerTel),
															pushJson);
											if (arg) {
												ChatObjEntity chatobj = new ChatObjEntity();
												chatobj.setRoletype("2");
												chatobj.setTelephone(String.valueOf(brokerTel));
												chatobj.setCallsign("");
												chatobj.setHousename(buildName);
												chatobj.setHouseid(buildId);
												chatobj.setRealname(RealName);
												chatobj.setHeadurl(HeadUrl);
												chatobj.setOrderid("");
												chatobj.setUnread("0");
												chatobj.setCarnumber("");
												chatobj.setLon("");
												chatobj.setLat("");
												// A partner already stored is updated with showstate
												// "2"; a new one is added with "1". The tag-96
												// branch keeps the same rule.
												if (dbManage.queryObjByTelephone(brokerTel)) {
													chatobj.setShowstate("2");
													dbManage.update(chatobj);
												} else {
													chatobj.setShowstate("1");
													dbManage.addChatObj(chatobj);
												}
												// The partner is also saved as the current chat
												// object under the CurrentObj keys, committed
												// synchronously.
												SharedPreferences share =
														PreferenceManager
																.getDefaultSharedPreferences(activity);
												SharedPreferences.Editor editor = share.edit();
												editor.putString("CurrentObjTelePhone",
														String.valueOf(brokerTel));
												editor.putString("CurrentObjRealName", RealName);
												editor.putString("CurrentObjCallsign", "");
												editor.putString("CurrentObjOrderid", "");
												editor.putString("CurrentObjRoletype", "2");
												editor.putString("CurrentObjUnread", "0");
												editor.putString("CurrentObjHeadurl", HeadUrl);
												editor.putString("CurrentObjCarNumber", "");
												editor.putString("CurrentObjHouseName", buildName);
												editor.putString("CurrentObjHouseId", buildId);
												editor.putString("CurrentObjShowState",
														chatobj.getShowstate());
												editor.commit();

												MainActivity.getMainActivity().setJumpToNextTab(
														"2");
											}
										}
									}
									// --end
								} catch (final Exception e) {
									System.err.println(e);
								}
								break;
							}
							case 204: { // 经纪人 挂断处理
								// Teardown happens before parsing, so the call ends even if the
								// reply is malformed. A TelePhone in the reply gets a type "15"
								// message with the agent sign.
								countDownTimerManage.onCancel();
								MediaPlayerUtils.getInstance(activity).stop();
								hideCallDialog();
								String TelePhone = null;
								try {
									JSONObject _jhangUp = new JSONObject(res);
									TelePhone =
											_jhangUp.optJSONObject("data")
													.optString("TelePhone");
								} catch (final Exception e) {
									System.err.println(e);
								}
								if (TelePhone != null && !TelePhone.equals("")) {// 通知经纪人
									Map<String, String> pushagentmap = new HashMap<String, String>();
									pushagentmap.put("TelePhone",
											LoginAccount.getInstance().getTelePhone());// 用户电话
									pushagentmap.put("RealName",
											LoginAccount.getInstance().getRealName());
									pushagentmap.put("CallSign", callAgentSign);
									pushagentmap.put("type", "15");// 用户消息取消
									String pushJson = JSON.toJSONString(pushagentmap);
									if (pushJson != null && !pushJson.equals("")) {
										MessageUtil.sendMessage(XmppConnectionManager.getInstance()
												.joinChat(TelePhone), pushJson);
									}
								}
								hangupBtn.setClickable(true);
								break;
							}
							// 推送给交谈页面
							case 96: {
								// Acts only when the page tag is not 2. On page tag 2 the reply is
								// ignored, and the call and its polling go on.
								if (SixteenHoursApplication.getInstance().getPageTag() != 2) {// 判断是否处于交谈页，是则不跳转
									MediaPlayerUtils.getInstance(activity).stop();
									hideCallDialog();
									if (countDownTimerManage != null) {
										countDownTimerManage.onCancel();
									}
									try {
										jObject = new JSONObject(res);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									if (jObject != null) { // 存入会话对象
										// calltypeflag picks the record. "0" stores a driver
										// (roletype "1", car sign, car number, no building). "1"
										// stores an agent (roletype "2", agent sign,
										// BuildingName).
										if (calltypeflag != null && calltypeflag.equals("0")) {
											ChatObjEntity chatobj = new ChatObjEntity();
											chatobj.setRoletype("1");
											chatobj.setTelephone(jObject
													.optJSONObject("data")
													.optString("TelePhone"));
											chatobj.setCallsign(callCarSign);
											chatobj.setUnread("0");
											chatobj.setRealname(jObject
													.optJSONObject("data")
													.optString("RealName"));
											chatobj.setHeadurl(jObject
													.optJSONObject("data")
													.optString("HeadUrl"));
											chatobj.setOrderid(String.valueOf(jObject
													.optJSONObject("data")
													.optString("OrderID")));
											chatobj.setCarnumber(String.valueOf(jObject
													.optJSONObject("data")
													.optString("CarNo")));
											chatobj.setLon(String.valueOf(jObject
													.optJSONObject("data")
													.optString("Lon")));
											chatobj.setLat(String.valueOf(jObject
													.optJSONObject("data")
													.optString("Lat")));
											chatobj.setHousename("");
											// 判断是否已加入列表
											if (dbManage.queryObjByTelephone(jObject.optJSONObject(
													"data").optString(
													"TelePhone"))) {
												chatobj.setShowstate("2");
												dbManage.update(chatobj);
											} else {
												chatobj.setShowstate("1");
												dbManage.addChatObj(chatobj);
											}
											SharedPreferences share =
													PreferenceManager
															.getDefaultSharedPreferences(activity);
											SharedPreferences.Editor editor = share.edit();
											editor.putString("CurrentObjTelePhone",
													String.valueOf(jObject.optJSONObject(
															"data").optString(
															"TelePhone")));
											editor.putString("CurrentObjRealName", jObject
													.optJSONObject("data")
													.optString("RealName"));
											editor.putString("CurrentObjCallsign", callCarSign);
											editor.putString("CurrentObjOrderid", String
													.valueOf(jObject.optJSONObject(
															"data").optString(
															"OrderID")));
											editor.putString("CurrentObjRoletype", "1");
											editor.putString("CurrentObjUnread", "0");
											// Preferences get the head URL with a fixed host
											// prefix, while the chat record keeps the raw value
											// from data.
											editor.putString(
													"CurrentObjHeadurl",
													"http://media-host.example:9527"
															+ jObject.optJSONObject(
																	"data")
																	.optString(
																			"HeadUrl"));
											editor.putString("CurrentObjCarNumber", String.valueOf(jObject.optJSONObject(
													"data").optString(
													"CarNo")));
											editor.putString("CurrentObjHouseName", "");
											editor.putString("CurrentObjHouseId", "");
											editor.putString("CurrentObjShowState",
													chatobj.getShowstate());
											editor.commit();
										} else if (calltypeflag != null
												&& calltypeflag.equals("1")) {
											ChatObjEntity chatobj = new ChatObjEntity();
											chatobj.setRoletype("2");
											chatobj.setTelephone(jObject
													.optJSONObject("data")
													.optString("TelePhone"));
											chatobj.setCallsign(callAgentSign);
											chatobj.setUnread("0");
											chatobj.setRealname(jObject
													.optJSONObject("data")
													.optString("RealName"));
											chatobj.setHeadurl(jObject
													.optJSONObject("data")
													.optString("HeadUrl"));
											chatobj.setOrderid(String.valueOf(jObject
													.optJSONObject("data")
													.optString("OrderID")));
											chatobj.setCarnumber("");
											chatobj.setLon(String.valueOf(jObject
													.optJSONObject("data")
													.optString("Lon")));
											chatobj.setLat(String.valueOf(jObject
													.optJSONObject("data")
													.optString("Lat")));
											chatobj.setHousename(jObject
													.optJSONObject("data")
													.optString("BuildingName"));
											// 判断是否已加入列表
											if (dbManage.queryObjByTelephone(jObject.optJSONObject(
													"data").optString(
													"TelePhone"))) {
												chatobj.setShowstate("2");
												dbManage.update(chatobj);
											} else {
												chatobj.setShowstate("1");
												dbManage.addChatObj(chatobj);
											}
											SharedPreferences share =
													PreferenceManager
															.getDefaultSharedPreferences(activity);
											SharedPreferences.Editor editor = share.edit();
											editor.putString("CurrentObjTelePhone",
													String.valueOf(jObject.optJSONObject(
															"data").optString(
															"TelePhone")));
											editor.putString("CurrentObjRealName", jObject
													.optJSONObject("data")
													.optString("RealName"));
											editor.putString("CurrentObjCallsign", callAgentSign);
											editor.putString("CurrentObjOrderid", String
													.valueOf(jObject.optJSONObject(
															"data").optString(
															"OrderID")));
											editor.putString("CurrentObjRoletype", "2");
											editor.putString("CurrentObjUnread", "0");
											editor.putString(
													"CurrentObjHeadurl",
													"http://media-host.example:9527"
															+ jObject.optJSONObject(
																	"data")
																	.optString(
																			"HeadUrl"));
											editor.putString("CurrentObjCarNumber", "");
											editor.putString("CurrentObjHouseName", jObject
													.optJSONObject("data")
													.optString("BuildingName"));
											editor.putString("CurrentObjHouseId", "");
											editor.putString("CurrentObjShowState",
													chatobj.getShowstate());
											editor.commit();
										}
										// The jump happens for any parsed reply, even when
										// calltypeflag matches neither type.
										MainActivity.getMainActivity().setJumpToNextTab("2");
									}
								}
								break;
							}
							default:
								break;
							}
						} else {// 业务失败处理
							// Business failures leave the dialog and timer running. For tag 200,
							// the tips still show, but connectionflag is false and callsuceess
							// stays false, so hang-up is local, there is no polling, and the call
							// runs to tick 1.
							switch (tag) {
							case 200: {
								textTips_layout.setVisibility(View.VISIBLE);
								changeRandomCallNum();
								connectionflag = false;
								break;
							}
							// Re-enabling lets the user retry a cancel that the server refused.
							case 202: { // 挂断接口，防止连续点击二次
								hangupBtn.setClickable(true);
								break;
							}
							case 203: {
								// Only connectionflag changes, so the agent call keeps ringing
								// until timeout or a local hang-up.
								connectionflag = false;
								break;
							}
							case 204: { // 防止重复点击
								hangupBtn.setClickable(true);
								break;
							}

							default:
								break;
							}
						}
					} else {// 网络错误处理
						// On a network error every tag ends the call locally. Tag 200 also
						// re-enables the map screen's call button, and tag 203 shows a failure
						// toast.
						switch (tag) {
						case 200: {
							if (callMode == 1) {
								((MapMassCallActivity) activity).btnCallCar.setClickable(true);
							}
							countDownTimerManage.onCancel();
							MediaPlayerUtils.getInstance(activity).stop();
							CallCarDialog.cancelDialog();
							connectionflag = false;
							break;
						}
						case 202: {
							countDownTimerManage.onCancel();
							MediaPlayerUtils.getInstance(activity).stop();
							hideCallDialog();
							hangupBtn.setClickable(true);
							break;
						}
						case 203: {
							countDownTimerManage.onCancel();
							MediaPlayerUtils.getInstance(activity).stop();
							hideCallDialog();
							connectionflag = false;
							hangupBtn.setClickable(true);
							ToastUtils.showToast("网络故障，呼叫失败");
							break;
						}
						case 204: {
							countDownTimerManage.onCancel();
							MediaPlayerUtils.getInstance(activity).stop();
							hideCallDialog();
							hangupBtn.setClickable(true);
							break;
						}

						default:
							break;
						}

					}
				}

				break;
			}
			default:
				break;
			}

		}
	};

	/**
	 * 叫车人数动态显示，每4秒随机递增
	 * 
	 */
	Runnable randomRunnable = new Runnable() {

		@Override
		public void run() {
			// While addNum is below randomSum, this shows addNum, adds 0, 1 or 2 (the integer part
			// of a random value times 3) and runs again after 4000 ms. For example, with randomSum
			// 7: 1, then 3, 3, 4, 6, and it stops once addNum reaches 7 or more.
			if (addNum < randomSum) {
				if (addNum < randomSum) {
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("tip", Integer.toString(addNum));
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				addNum = (int) (addNum + (double) (Math.random() * 3));
				handler.postDelayed(this, 4000);
			} else {
				// Removes any queued copy so the counter stops.
				handler.removeCallbacks(this);
			}
		}
	};
}
