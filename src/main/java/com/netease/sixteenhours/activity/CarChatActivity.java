/*
 * Driver-side chat screen for one ride order, built on ChatBaseActivity, with an order panel to
 * start the trip, finish it or cancel the order. Each panel button checks the network and the
 * current location, then posts a request through AsyncHttpReq tagged 400, 401 or 402. The reply
 * comes back to mhandler as message 100, and the tag picks the follow-up. The shared map field
 * carries the request parameters and is read again when the reply arrives, so it must not change
 * while a request is pending. Chat broadcasts move the customer marker, append messages or close
 * the screen.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.ChatBaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.dialog.MessageListDialog;
import com.netease.sixteenhours.entity.CallRecord;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.notify.NotifyManage;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.util.List;

public class CarChatActivity extends ChatBaseActivity implements MessageListDialog.OnMessageDialogItemListener {

	private TextView textOverOreds, textCanceltOrders, textStartOrders;// 完成订单，取消订单，开始行程

	private View titleView;

	private MessageListDialog messageDialog;

	private AsyncHttpReq asyncHttpReq;

	/**
	 * Filled only when the unread-messages button is pressed; onItemClick indexes into it, so it
	 * must match the list the dialog was built from.
	 */
	private List<ChatMsgEntity> messageList = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton1:
			// Result code 21 is returned on every exit path of this screen: the title back button,
			// the back key, and a successful finish or cancel.
			setResult(21);
			finish();
			break;
		case R.id.imageButton2:
			messageList = dbManage.queryChatMessages(null, false);
			// A null or empty result shows a toast instead of the dialog.
			if (messageList != null && messageList.size() > 0) {
				messageDialog = new MessageListDialog(CarChatActivity.this);
				messageDialog.createDialog(imageButton2, messageList);
				messageDialog.setOnMessageDialogItemListener(this);
			} else {
				ToastUtils.showToast("无未读消息!");
			}
			break;
		case R.id.textCanceltOrders:
			if (NetworkUtil.isNetworkConnected(CarChatActivity.this)) {
				if (location != null) {
					// The order id is looked up by the conversation id of the current chat entity.
					String orderId = CallRecord.getInstance().getCallOrdersId(msgEntity.getStrId());// 取出该会话对应的订单ID

					// Only null is rejected here, while the start and finish branches also reject
					// an empty id.
					if (orderId != null) {
						LoadingDialog.createLoadingDialog(CarChatActivity.this, "提交中...", true);
						// Cleared first so the cancel request carries only these three keys.
						map.clear();
						map.put("OrderID", orderId);
						map.put("TelePhone", loginAccount.getTelePhone());
						map.put("RealName", loginAccount.getRealName());

						String reqData = JsonJoint.httpReqDataJoint("AbolishOrder", map);
						asyncHttpReq = new AsyncHttpReq(mhandler, reqData);
						// The tag is returned in the reply bundle and is how mhandler tells a
						// cancel (402) from a start (400) or finish (401).
						asyncHttpReq.setTagId(402);
						asyncHttpReq.execute("");
					} else {
						ToastUtils.showToast("无效的订单!");
					}
				} else {
					Log.i("river_callcar", "位置信息为空值3");
					ToastUtils.showToast("定位中,请稍等");
				}
			} else {
				ToastUtils.showToast(getString(R.string.netError));
			}
			break;
		case R.id.textStartOrders:
			if (NetworkUtil.isNetworkConnected(CarChatActivity.this)) {
				if (location != null) {
					String orderId = CallRecord.getInstance().getCallOrdersId(msgEntity.getStrId());// 取出该会话对应的订单ID
					if (orderId != null && !orderId.equals("")) {
						LoadingDialog.createLoadingDialog(CarChatActivity.this, "提交中...", true);
						// The map is not cleared here, so it is added to rather than replaced.
						map.put("OrderID", orderId);
						map.put("LoadPosition", location.getAddrStr());
						map.put("Lon", String.valueOf(location.getLongitude()));
						map.put("Lat", String.valueOf(location.getLatitude()));
						String reqDataJoint = JsonJoint.httpReqDataJoint("PickUpCustom", map);
						asyncHttpReq = new AsyncHttpReq(mhandler, reqDataJoint);
						asyncHttpReq.setTagId(400);
						asyncHttpReq.execute("");
					} else {
						ToastUtils.showToast("无效的订单!");
					}
				} else {
					ToastUtils.showToast("定位中,请稍等");
					Log.i("river_callcar", "位置信息为空值1");
				}
			} else {
				ToastUtils.showToast(getString(R.string.netError));
			}
			break;
		case R.id.textOverOreds:
			if (NetworkUtil.isNetworkConnected(CarChatActivity.this)) {
				if (location != null) {
					String orderId = CallRecord.getInstance().getCallOrdersId(msgEntity.getStrId());// 取出该会话对应的订单ID
					if (orderId != null && !orderId.equals("")) {
						LoadingDialog.createLoadingDialog(CarChatActivity.this, "提交中...", true);
						map.put("OrderID", orderId);
						map.put("LoadPosition", location.getAddrStr());
						map.put("Lon", String.valueOf(location.getLongitude()));
						map.put("Lat", String.valueOf(location.getLatitude()));
						String reqDataJoint = JsonJoint.httpReqDataJoint("FinishOrder", map);
						asyncHttpReq = new AsyncHttpReq(mhandler, reqDataJoint);
						asyncHttpReq.setTagId(401);
						asyncHttpReq.execute("");
					} else {
						ToastUtils.showToast("无效的订单!");
					}
				} else {
					Log.i("river_callcar", "位置信息为空值2");
					ToastUtils.showToast("定位中,请稍等");
				}
			} else {
				ToastUtils.showToast(getString(R.string.netError));
			}
			break;
		case R.id.imageHead:
			// Opening the panel sets the buttons from the trip state stored in preferences under
			// the order id. An empty value means the trip has not started, so finish is disabled.
			// Any other value disables start and enables finish. Cancel stays clickable in both
			// cases.
			if (linearOrdersManage.getVisibility() == View.GONE) {
				String tripState = PreferenceUtils.getPrefString(CarChatActivity.this, CallRecord.getInstance().getCallOrdersId(msgEntity.getStrId()), "");
				if (tripState.equals("")) {// 尚未开始行程
					textOverOreds.setOnClickListener(null);
					textOverOreds.setTextColor(getResources().getColor(R.color.color_808080));
				} else {
					textStartOrders.setOnClickListener(null);
					textStartOrders.setTextColor(getResources().getColor(R.color.color_808080));
					textOverOreds.setOnClickListener(this);
				}
				linearOrdersManage.setVisibility(View.VISIBLE);
			} else if (linearOrdersManage.getVisibility() == View.VISIBLE) {
				linearOrdersManage.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateTitlesView() {
		titleView = getLayoutInflater().inflate(R.layout.all_title, null);
		imageButton1 = (ImageView) titleView.findViewById(R.id.imageButton1);
		imageButton2 = (ImageView) titleView.findViewById(R.id.imageButton2);
		imageButton1.setOnClickListener(this);
		imageButton2.setOnClickListener(this);
		imageHead.setOnClickListener(this);
		imageButton2.setImageResource(R.drawable.client_icon);
		textTitle = (TextView) titleView.findViewById(R.id.textTitle);
		return titleView;
	}

	Handler mhandler = new Handler() {
		// Message 100 is the AsyncHttpReq result. Its bundle holds req_state, tagId and, on
		// success, req_msg.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String req_state = bundle.getString("req_state");
					int tag = bundle.getInt("tagId");
					// If the request succeeded but isSuccess rejects the body, nothing is shown
					// beyond closing the loading dialog.
					if (req_state.equals("success")) {
						String req_msg = bundle.getString("req_msg");
						if (isSuccess(req_msg)) {
							switch (tag) {
							case 400:
								ToastUtils.showToast("开始行程，提交成功!");
								// Storing "1" under the order id lets a later open of the panel
								// show the trip as started, even after the screen is recreated.
								PreferenceUtils.setPrefString(CarChatActivity.this, CallRecord.getInstance().getCallOrdersId(msgEntity.getStrId()), "1");
								textStartOrders.setOnClickListener(null);
								textStartOrders.setTextColor(getResources().getColor(R.color.color_808080));
								textOverOreds.setOnClickListener(CarChatActivity.this);
								textOverOreds.setTextColor(getResources().getColor(R.color.color_white));
								break;
							case 401:
								ToastUtils.showToast("结束行程，提交成功!");
								dbManage.delMessage(msgEntity.getStrId());
								// OrderID is read back from the map as left by the finish request,
								// then the map is rebuilt as a notice of type 6 to the customer.
								String callCarJson = map.get("OrderID");
								map.clear();
								map.put("OrderID", callCarJson);
								map.put("TelePhone", loginAccount.getTelePhone());
								map.put("RealName", loginAccount.getRealName());
								map.put("HeadUrl", loginAccount.getNoWholeHeadUrl());
								map.put("CarNo", loginAccount.getDriveUser().getCarNo());
								map.put("type", "6");

								String callCarJsonStr = JSON.toJSONString(map);
								if (callCarJsonStr != null && !callCarJsonStr.equals("")) {
									// The notice goes out over the current chat before the local
									// conversation closes. The chat messages were already deleted
									// above.
									MessageUtil.sendMessage(chat, callCarJsonStr);
								}
								setResult(21);
								finish();
								break;
							case 402:
								ToastUtils.showToast("取消订单，提交成功!");
								dbManage.delMessage(msgEntity.getStrId());
								// Same pattern as finishing, but the notice is type 8 and carries
								// no head image or car number.
								String cancelOrder = map.get("OrderID");
								map.clear();
								map.put("OrderID", cancelOrder);
								map.put("TelePhone", loginAccount.getTelePhone());
								map.put("RealName", loginAccount.getRealName());
								map.put("type", "8");
								String cancelOrderJson = JSON.toJSONString(map);
								if (cancelOrderJson != null && !cancelOrderJson.equals("")) {
									MessageUtil.sendMessage(chat, cancelOrderJson);
								}
								setResult(21);
								finish();
								break;
							default:
								break;
							}
						}
					} else {
						// Any req_state other than "success" is reported as a network failure for
						// the tagged action. An unknown tag shows nothing.
						switch (tag) {
						case 400:
							ToastUtils.showToast(" 网络问题，开始行程，提交失败!");
							break;
						case 401:
							ToastUtils.showToast("网络问题，,结束行程，提交失败!");
							break;
						case 402:
							ToastUtils.showToast("网络问题,取消订单，提交失败!");
							break;
						default:
							break;
						}
					}
				}
				break;
			default:
				break;
			}
			// Runs for every message, including ones this switch ignores.
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onResume() {
		// Clears notification 20 whenever the chat becomes visible again.
		NotifyManage.getInstance(CarChatActivity.this).cancelNotify(20);
		super.onResume();
	}

	@Override
	public void broadcastReceiver(String action, Intent intent) {
		if (action.equals("action.xmpp.chat.message")) {
			ChatMsgEntity mChatMsgEntity = (ChatMsgEntity) intent.getSerializableExtra("chatMessage");
			if (mChatMsgEntity != null) {
				// Type "3" carries the customer's position. Double.valueOf throws on a non-numeric
				// string, and the parsed point is reverse-geocoded.
				if (mChatMsgEntity.getType().equals("3")) {
					ptCenter = new LatLng(Double.valueOf(mChatMsgEntity.getLatitude()), Double.valueOf(mChatMsgEntity.getLongitude()));
					mSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(ptCenter));
				} else if (mChatMsgEntity.getType().equals("2")) {
					// Type "2" is a chat message. It is appended, and message 1 to the base
					// handler refreshes the list.
					mList.add(mChatMsgEntity);
					handler.sendEmptyMessage(1);
				}
			}
		} else if (action.equals("action.xmpp.unread.message")) {
			findUnreadMessage();
		} else if (action.equals("action.xmpp.hang.up")) {
			// A hang-up or customer cancellation closes the screen without setting result 21.
			ToastUtils.showToast("客户  " + msgEntity.getStrName() + "  挂断了呼叫");
			finish();
		} else if (action.equals("action.xmpp.custom.abolish.order.message")) {
			ToastUtils.showToast("客户  " + msgEntity.getStrName() + "  取消了订单");
			finish();
		} else if (action.equals("action.16xmpp.reconnection.success")) {
			reconnectionChat();
		}
		// The base class sees every action after this handling, including ones that just called
		// finish.
		super.broadcastReceiver(action, intent);
	}

	// 监听 back 键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and returns result 21. Every other key goes to the default
		// handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(21);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void viewCreateFinish() {
		// Called once the base layout exists. All three panel buttons start clickable until the
		// panel is opened from the head image.
		setMapLocationIcon(R.drawable.icon_car, R.drawable.pointe_map);
		textStartOrders = (TextView) findViewById(R.id.textStartOrders);
		textOverOreds = (TextView) findViewById(R.id.textOverOreds);// 行程结束
		textCanceltOrders = (TextView) findViewById(R.id.textCanceltOrders);// 取消订单
		linearOrdersManage = (LinearLayout) findViewById(R.id.linearOrdersManage);
		textOverOreds.setOnClickListener(this);
		textStartOrders.setOnClickListener(this);
		textCanceltOrders.setOnClickListener(this);
	}

	@Override
	public void onItemClick(int position) {
		// The local variable shadows the msgEntity field. setChatMsgEntity switches the screen to
		// the conversation chosen in the unread-messages dialog.
		ChatMsgEntity msgEntity = messageList.get(position);
		setChatMsgEntity(msgEntity);
	}
}
