/*
 * A chat screen for one order, built on ChatBaseActivity, that adds order cancellation and service
 * evaluation. The user cancels through a confirm dialog that posts a CustomAbolishOrder request.
 * Broadcasts deliver chat and location messages, open an evaluation dialog from order-over push
 * data, or show a notice that the driver cancelled. HTTP replies come back to mHandler. It tells
 * requests apart by tag id and, on success, deletes the stored message and closes the screen; a
 * failed evaluation reopens the evaluation dialog. The inherited map field is reused as the
 * request body for each call and is read back when the cancel reply arrives.
 */
package com.netease.sixteenhours.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.ChatBaseActivity;
import com.netease.sixteenhours.dialog.CommentDialog;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.dialog.SettingDialog;
import com.netease.sixteenhours.entity.CallRecord;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.entity.SerializableMap;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.notify.NotifyManage;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.RoundImageView;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.util.HashMap;
import java.util.Map;

public class MassChatActivity extends ChatBaseActivity implements
		SettingDialog.OnSettingChinkListener {
	private View titleView;
	private ImageView imageChatMore;
	private LinearLayout linearClientOrdersManage;
	private TextView textClientCanceltOrders;
	/**
	 * Holds the evaluation dialog now shown; each opening replaces it, and the submit handlers
	 * close it through this field.
	 */
	private CommentDialog commentDialog;
	/**
	 * Replaced by a new request object on every submit.
	 */
	private AsyncHttpReq asyncHttpReq;
	/**
	 * Push data for the evaluation, kept so a failed submit can reopen the dialog through
	 * evaluateAgain. It is the same map object as pushMap in broadcastReceiver, so clearing it
	 * after success empties that map too.
	 */
	Map<String, String> evaluateMap = new HashMap<String, String>();

	/**
	 * Handles taps on the title back button, the cancel-order text and the head image; other ids
	 * are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton1:
			finish();
			break;
		case R.id.textClientCanceltOrders:
			AlertDialog.Builder dBuilder = new AlertDialog.Builder(
					MassChatActivity.this);
			dBuilder.setTitle("温馨提示!");
			dBuilder.setMessage("是否取消该订单!");
			dBuilder.setNegativeButton("否", null);
			// Only the neutral button sends the cancellation; the negative button has no listener
			// and just closes the dialog.
			dBuilder.setNeutralButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Without a connection no request is made and only a toast is shown.
					if (NetworkUtil.isNetworkConnected(MassChatActivity.this)) {
						LoadingDialog.createLoadingDialog(MassChatActivity.this,
								"提交中...", true);
						// 取消订单
						map.clear();
						// The map was cleared first so only these three fields go out; the reply
						// branch for tag 122 later reads OrderID back from this same map.
						map.put("OrderID", msgEntity.getOrderID());
						map.put("TelePhone", loginAccount.getTelePhone());
						map.put("RealName", loginAccount.getRealName());
						String jsonReq = JsonJoint.httpReqDataJoint(
								"CustomAbolishOrder", map);
						asyncHttpReq = new AsyncHttpReq(mHandler, jsonReq);
						// Tag 122 routes the reply to the cancellation branch in mHandler.
						asyncHttpReq.setTagId(122);
						asyncHttpReq.execute("");
					} else {
						ToastUtils.showToast(getString(R.string.netError));
					}

				}
			});
			dBuilder.show();
			break;
		case R.id.imageHead:
			// Shows or hides the order-management panel that holds the cancel text.
			if (linearClientOrdersManage.getVisibility() == View.GONE) {
				linearClientOrdersManage.setVisibility(View.VISIBLE);
			} else {
				linearClientOrdersManage.setVisibility(View.GONE);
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
		// The right title button is not used on this screen.
		imageButton2.setVisibility(View.GONE);
		textTitle = (TextView) titleView.findViewById(R.id.textTitle);
		return titleView;
	}

	@Override
	public void broadcastReceiver(String action, Intent intent) {
		if (action.equals("action.xmpp.chat.message")) {
			ChatMsgEntity mChatMsgEntity = (ChatMsgEntity) intent
					.getSerializableExtra("chatMessage");
			if (mChatMsgEntity != null) {
				// Type "3" carries coordinates that are reverse geocoded through mSearch, and
				// Double.valueOf throws NumberFormatException on non-numeric text. Type "2" is
				// appended to mList and message 1 is posted to refresh. Other types are dropped.
				if (mChatMsgEntity.getType().equals("3")) {
					ptCenter = new LatLng(Double.valueOf(mChatMsgEntity
							.getLatitude()), Double.valueOf(mChatMsgEntity
							.getLongitude()));
					// 反Geo搜索
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ptCenter));
				} else if (mChatMsgEntity.getType().equals("2")) {
					mList.add(mChatMsgEntity);
					handler.sendEmptyMessage(1);
				}
			}
		} else if (action.equals("action.xmpp.orders.over.commment")) {
			CallRecord.getInstance().clearChatReocrd();
			Bundle bundle = intent.getExtras();
			final SerializableMap serializableMap = (SerializableMap) bundle
					.get("pushMessageMap");
			final Map<String, String> pushMap = serializableMap.getMap();
			// Assigned before the empty check, so even an empty push replaces the saved evaluation
			// data.
			evaluateMap = serializableMap.getMap();
			if (pushMap != null && pushMap.size() > 0) {
				View commentView = getLayoutInflater().inflate(
						R.layout.comment_dialog, null);
				RoundImageView imageHead = (RoundImageView) commentView
						.findViewById(R.id.roundImageView1);
				TextView textName = (TextView) commentView
						.findViewById(R.id.textName);
				TextView textCarCode = (TextView) commentView
						.findViewById(R.id.textCarCode);
				final RatingBar ratingBar = (RatingBar) commentView
						.findViewById(R.id.ratingbar);
				final EditText editText = (EditText) commentView
						.findViewById(R.id.editText);

				// Name, car number and head image come from the push; the image URL is the fixed
				// service host followed by the HeadUrl value.
				textName.setText(pushMap.get("RealName"));
				textCarCode.setText(pushMap.get("CarNo"));

				Button btnDetermine = (Button) commentView
						.findViewById(R.id.btnDetermine);
				// 加载图片
				mImageLoader.displayImage("http://service.example:9527"
						+ pushMap.get("HeadUrl"), imageHead, options);

				commentDialog = new CommentDialog();
				// Passes false where evaluateAgain passes true; otherwise the two evaluation
				// dialogs are built the same way.
				commentDialog.createCommentDialog(this, false, commentView);

				btnDetermine.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unlike evaluateAgain, this submit accepts an empty comment. The rating
						// is sent as float text, so four stars becomes "4.0".
						LoadingDialog.createLoadingDialog(MassChatActivity.this,
								"提交中...", true);
						commentDialog.cancelDialog();
						map.put("OrderID", pushMap.get("OrderID"));
						map.put("EvaluateScore",
								String.valueOf(ratingBar.getRating()));
						map.put("EvaluateContent", editText.getText().toString());

						String reqJson = JsonJoint.httpReqDataJoint(
								"ServiceEvaluate", map);

						asyncHttpReq = new AsyncHttpReq(mHandler, reqJson);
						asyncHttpReq.setFlag(300);
						asyncHttpReq.execute("");
					}
				});

			}
		} else if (action.equals("action.xmpp.abolish.orders.commment")) {
			// Shows a centred notice in a SettingDialog instead of a rating form; a null or empty
			// push map shows nothing.
			CallRecord.getInstance().clearChatReocrd();
			Bundle bundle = intent.getExtras();
			final SerializableMap serializableMap = (SerializableMap) bundle
					.get("pushMessageMap");
			final Map<String, String> pushMap = serializableMap.getMap();
			if (pushMap != null && pushMap.size() > 0) {
				TextView textView = new TextView(MassChatActivity.this);
				textView.setBackgroundColor(getResources().getColor(
						R.color.color_white));
				textView.setTextColor(getResources().getColor(
						R.color.color_000000));
				textView.setGravity(Gravity.CENTER);
				textView.setPadding(0, 10, 0, 10);
				textView.setTextSize(DisplayUtil.dip2px(MassChatActivity.this,
						9));
				textView.setText("直通车司机取消了订单!");
				settingDialog = new SettingDialog(MassChatActivity.this,
						textView);
				settingDialog.createSettingDialog(false, false);
				// With this activity as listener, the dialog's button calls onChickButton1, which
				// closes the screen and deletes the stored message.
				settingDialog.setOnSettingChinkListener(this);
			}
		} else if (action.equals("action.xmpp.unread.message")) {
			findUnreadMessage();
		} else if (action.equals("action.16xmpp.reconnection.success")) {
			reconnectionChat();
		}
		// Runs for every action after the matching branch, so the base class still sees each
		// broadcast.
		super.broadcastReceiver(action, intent);
	}

	/**
	 * Rebuilds the evaluation dialog from saved push data after a failed submit; null or empty
	 * data shows nothing. Its request sets neither a tag id nor a flag.
	 */
	public void evaluateAgain(final Map<String, String> evaluemapAgain) {
		if (evaluemapAgain != null && evaluemapAgain.size() > 0) {
			View commentView = getLayoutInflater().inflate(
					R.layout.comment_dialog, null);
			RoundImageView imageHead = (RoundImageView) commentView
					.findViewById(R.id.roundImageView1);
			TextView textName = (TextView) commentView
					.findViewById(R.id.textName);
			TextView textCarCode = (TextView) commentView
					.findViewById(R.id.textCarCode);
			final RatingBar ratingBar = (RatingBar) commentView
					.findViewById(R.id.ratingbar);
			final EditText editText = (EditText) commentView
					.findViewById(R.id.editText);
			textName.setText(evaluemapAgain.get("RealName"));
			textCarCode.setText(evaluemapAgain.get("CarNo"));

			Button btnDetermine = (Button) commentView
					.findViewById(R.id.btnDetermine);
			// 加载图片
			mImageLoader.displayImage("http://service.example:9527"
					+ evaluemapAgain.get("HeadUrl"), imageHead, options);

			commentDialog = new CommentDialog();
			commentDialog.createCommentDialog(this, true, commentView);

			btnDetermine.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only an exactly empty comment is refused; text made only of spaces is sent.
					if (!editText.getText().toString().equals("")) {
						LoadingDialog.createLoadingDialog(MassChatActivity.this,
								"提交中...", true);
						commentDialog.cancelDialog();
						map.put("OrderID", evaluemapAgain.get("OrderID"));
						map.put("EvaluateScore",
								String.valueOf(ratingBar.getRating()));
						map.put("EvaluateContent", editText.getText().toString());

						String reqJson = JsonJoint.httpReqDataJoint(
								"ServiceEvaluate", map);

						asyncHttpReq = new AsyncHttpReq(mHandler, reqJson);
						asyncHttpReq.execute("");
					} else {
						ToastUtils.showToast("请输入评价内容!谢谢");
					}

				}
			});

		}
	}

	/**
	 * Receives AsyncHttpReq replies as what 100, with a bundle holding req_state, tagId and
	 * req_msg; isSuccess judges the server body. Tag 100 is handled as an evaluation and tag 122
	 * as a cancellation. For other tags only the loading dialog is closed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String state = bundle.getString("req_state");
					int tag = bundle.getInt("tagId");
					if (state.equals("success")) {
						String res = bundle.getString("req_msg");
						if (isSuccess(res)) {
							switch (tag) {
							case 100:
								ToastUtils.showToast("感谢您对本次服务的评价!");
								// The saved data is cleared and the stored chat message deleted
								// before the screen closes.
								evaluateMap.clear();
								dbManage.delMessage(msgEntity.getStrId());
								finish();
								break;
							case 122:
								dbManage.delMessage(msgEntity.getStrId());
								CallRecord.getInstance().clearChatReocrd();
								ToastUtils.showToast("取消成功!");
								// OrderID is taken from the map filled by the cancel click. The
								// map is then rebuilt with type "10" and sent as JSON over the
								// chat to the peer before the screen closes.
								String ordersId = map.get("OrderID");
								map.clear();
								map.put("OrderID", ordersId);
								map.put("TelePhone", loginAccount.getTelePhone());
								map.put("RealName", loginAccount.getRealName());
								map.put("type", "10");
								String pushJson = JSON.toJSONString(map);
								if (pushJson != null && !pushJson.equals("")) {
									MessageUtil.sendMessage(chat, pushJson);
								}
								finish();
								break;
							default:
								break;
							}

						} else {
							// A rejected evaluation, like a failed request below, reopens the
							// dialog with evaluateMap; a rejected cancellation only closes the
							// loading dialog.
							switch (tag) {
							case 100:
								ToastUtils.showToast("评价不成功,请重新评价!");
								evaluateAgain(evaluateMap);
								break;

							default:
								break;
							}
						}

					} else {
						switch (tag) {
						case 100:
							ToastUtils.showToast("评价不成功,请重新评价!");
							evaluateAgain(evaluateMap);
							break;
						default:
							break;
						}
					}
				}

			// Case 100 has no break and falls through to here, which only breaks.
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed, so the base class never handles back on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控返回键
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void viewCreateFinish() {
		textClientCanceltOrders = (TextView) findViewById(R.id.textClientCanceltOrders);
		linearClientOrdersManage = (LinearLayout) findViewById(R.id.linearClientOrdersManage);
		imageChatMore = (ImageView) findViewById(R.id.imageChatMore);
		imageChatMore.setVisibility(View.VISIBLE);
		imageHead.setOnClickListener(this);
		textClientCanceltOrders.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Clears notification 20 each time this screen comes to the front.
		NotifyManage.getInstance(MassChatActivity.this).cancelNotify(20);
		super.onResume();
	}

	/**
	 * Holds the driver-cancelled notice created in broadcastReceiver.
	 */
	private SettingDialog settingDialog;

	@Override
	public void onChickButton1() {
		finish();
		dbManage.delMessage(msgEntity.getStrId());
	}

}
