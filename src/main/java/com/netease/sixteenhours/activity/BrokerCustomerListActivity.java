/*
 * Shows a broker's customers sorted by pinyin, with a search box, a letter side bar, a tap that
 * opens the customer's detail screen, and a long press that deletes the customer. Every request,
 * parse result and footer refresh passes through the single Handler on the main thread, which
 * holds the list state. SourceDateList is shared by loading, filtering and deleting.
 * mCurrentBrokerOrder carries the chosen customer from the long-press dialog to the delete
 * response. A successful delete also messages the customer over XMPP and clears local chat data,
 * but only when that message is sent.
 */
package com.netease.sixteenhours.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.adapter.BrokerCustomerListAdapter;
import com.netease.sixteenhours.base.TabBaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.entity.BrokerOrder;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.sort.ClientListPinyinComparator;
import com.netease.sixteenhours.sort.SideBar;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.ClearEditText;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;
import com.netease.sixteenhours.xmpp.utils.ChatObjDataManage;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.chat.Chat;

/**
 * 地产经纪人显示联系人列表
 */
public class BrokerCustomerListActivity extends TabBaseActivity {
	private ClearEditText editSearch;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Created in findViews and never replaced; filtering and loading only push new lists into it
	 * through updateListView.
	 */
	private BrokerCustomerListAdapter adapter = null;
	private ClientListPinyinComparator pinyinComparator;
	/**
	 * Full, unfiltered customer list. The adapter may be showing a filtered copy, and both
	 * filterData and the delete path rebuild the view from this list.
	 */
	private List<BrokerOrder> SourceDateList;
	private AsyncHttpReq asyncHttpReq;
	private ProgressBar progressBar;
	private AppJsonParse appJsonParse;
	/**
	 * Order chosen by the last long press. The delete dialog and the tag-10 response both act on
	 * it, so a new long press before the response arrives changes which customer is cleaned up.
	 */
	private BrokerOrder mCurrentBrokerOrder;
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initDBManage();
		super.initUniversalImage(R.drawable.default_16img,
				R.drawable.default_16img, R.drawable.default_16img);
		super.setContentView(R.layout.broker_customer_list_activity);
		findViews();
	}

	private void findViews() {
		getTitleViews();
		imageButton1.setVisibility(View.GONE);
		imageButton2.setVisibility(View.GONE);
		addBroadcast("action.broker.client.list");
		SourceDateList = new ArrayList<BrokerOrder>();
		pinyinComparator = new ClientListPinyinComparator();
		progressBar = (ProgressBar) findViewById(R.id.addressbook_loading);
		editSearch = (ClearEditText) findViewById(R.id.filter_edit);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// Queued messages are handled only after onCreate returns, so the adapter set below
		// already exists when messages 1 and 10 run. Message 1 starts the customer-list request.
		handler.sendEmptyMessage(1);
		// 添加footer显示页面数量
		handler.sendEmptyMessage(10);
		adapter = new BrokerCustomerListAdapter(SourceDateList, this,
				mImageLoader, options, dbManage);
		sortListView.setAdapter(adapter);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					// 该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					if (-1 != position) {
						sortListView.setSelection(position);
					}
				}
			}
		});
		// 根据输入框输入值的改变来过滤搜索
		editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// 注册联系人操作监听
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Any exception while reading the tapped row or its fields is swallowed, so the
				// tap does nothing.
				try {
					BrokerOrder mBrokerOrder = (BrokerOrder) adapter
							.getItem(arg2);
					// 打开联系人详情
					Intent intent = new Intent(BrokerCustomerListActivity.this,
							BrokerCustomerDetailActivity.class);
					intent.putExtra("GeneralRealName",
							mBrokerOrder.getGeneralRealName());
					intent.putExtra("GeneralRemarkName",
							mBrokerOrder.getGeneralRemarkName());
					intent.putExtra("GeneralHeadUrl",
							mBrokerOrder.getGeneralHeadUrl());
					intent.putExtra("GeneralUserPhone",
							mBrokerOrder.getGeneralUserPhone());
					// OrderStatus is sent as a String, so the detail screen must read it with
					// getStringExtra.
					intent.putExtra("OrderStatus", String.valueOf(mBrokerOrder.getOrderStatus()));
					intent.putExtra("BuildingID", mBrokerOrder.getBuildingID());
					intent.putExtra("OrderID", mBrokerOrder.getOrderID());
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		sortListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						try {
							// 这里做数组越界处理
							mCurrentBrokerOrder = (BrokerOrder) adapter
									.getItem(position);
						} catch (Exception e) {
							// Returning true consumes the long press even when no item could be
							// read, so no dialog opens and no normal click follows.
							return true;
						}
						final AlertDialog dialog = new AlertDialog.Builder(
								BrokerCustomerListActivity.this).create();
						View dialogView = getLayoutInflater().inflate(
								R.layout.chat_dialog, null);
						TextView chat_dialog_title = (TextView) dialogView
								.findViewById(R.id.chat_dialog_title);
						TextView chat_dialog_content = (TextView) dialogView
								.findViewById(R.id.chat_dialog_content);
						ImageView chat_dialog_close = (ImageView) dialogView
								.findViewById(R.id.chat_dialog_close);
						Button textYes = (Button) dialogView
								.findViewById(R.id.chat_dialog_sure);
						Button textNo = (Button) dialogView
								.findViewById(R.id.chat_dialog_cancel);
						RelativeLayout versionInfo = (RelativeLayout) dialogView
								.findViewById(R.id.chat_dialog_layout);
						versionInfo.setVisibility(View.GONE);
						chat_dialog_content.setVisibility(View.VISIBLE);
						chat_dialog_title.setText("删除");
						chat_dialog_content.setText("删除后将不会再收到客户的消息");
						chat_dialog_close.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						textYes.setText("是");
						textYes.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								//删除中
								LoadingDialog.createLoadingDialog(BrokerCustomerListActivity.this, 
										"删除中...", true);
								// The inherited map is shared with the list request and is cleared
								// only in the tag-10 branch of the handler, so keys left from
								// earlier requests go out with this one.
								map.put("GeneralUserPhone", mCurrentBrokerOrder.getGeneralUserPhone());
								map.put("BrokerPhone", loginAccount.getTelePhone());
								map.put("DeleteType", "2");
								String reqJson = JsonJoint.httpReqDataJoint("ReleaseRelation", map);
								asyncHttpReq = new AsyncHttpReq(handler, reqJson);
								// Tag 10 sends the response in case 100 of the handler to the
								// delete branch instead of list parsing.
								asyncHttpReq.setTagId(10);
								asyncHttpReq.execute("");
							}
						});
						textNo.setText("否");
						textNo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setView(dialogView);
						dialog.show();
						return true;
					}
				});
	}

	@Override
	public void broadcastReceiver(String action, Intent intent) {
		// 收到广播且有网络时重新加载列表
		if (action.equals("action.broker.client.list")) {
			// Without a network the current list is kept. Otherwise it is emptied and redrawn
			// empty before message 1 fetches it again.
			if (NetworkUtil.isNetworkConnected(this)) {
				if (SourceDateList != null) {
					SourceDateList.clear();
				}
				adapter.notifyDataSetChanged();
				handler.sendEmptyMessage(1);
			}
		}
		super.broadcastReceiver(action, intent);
	}

	
		
	
	@Override
	public void onClick(View v) {
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Nothing happens until at least one customer is loaded. An empty filter reuses
		// SourceDateList itself, which is then re-sorted in place. Otherwise a new list keeps each
		// customer whose real or remark name contains the text, case-sensitively; filter 张 keeps
		// 张三 and 小张 but not 李四.
		if (adapter != null && SourceDateList != null) {
			if (SourceDateList.size() > 0) {
				List<BrokerOrder> filterDateList = new ArrayList<BrokerOrder>();
				if (TextUtils.isEmpty(filterStr)) {
					filterDateList = SourceDateList;
				} else {
					filterDateList.clear();
					for (BrokerOrder sortModel : SourceDateList) {
						String name1 = sortModel.getGeneralRemarkName();
						String name2 = sortModel.getGeneralRealName();
						if (name2.contains(filterStr)
								|| name1.contains(filterStr)) {
							filterDateList.add(sortModel);
						}
					}
				}
				// Sorting again keeps search results in the same pinyin order as the full list.
				Collections.sort(filterDateList, pinyinComparator);
				adapter.updateListView(filterDateList);
				// Message 10 refreshes the footer, which reads adapter.getCount() and so shows the
				// filtered count.
				handler.sendEmptyMessage(10);
			}
		}
	}

	/**
	 * Message codes: 1 sends the list request, 100 handles an HTTP response, 101 takes the parsed
	 * list and 10 refreshes the footer.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 获取所有的联系人列表
				map.put("BrokerPhone", loginAccount.getTelePhone());
				String reqJson = JsonJoint.httpReqDataJoint("BrokerGetAllCustoms", map);
				asyncHttpReq = new AsyncHttpReq(handler, reqJson);
				asyncHttpReq.execute("");
				break;
			case 100:
				// Loading indicators are hidden for every response, successful or not, before the
				// result is examined.
				LoadingDialog.cancelDialog();
				progressBar.setVisibility(View.GONE);
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String req_state = bundle.getString("req_state");
					if (req_state.equals("success")) {
						int tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						// When isSuccess rejects the reply, nothing more is done and no message is
						// shown.
						if (isSuccess(res)) {
							//获取所有客户列表
							if (tag == 100) {
								// The reply is handed to AppJsonParse together with this handler.
								// Case 101 expects a List<BrokerOrder> in msg.obj.
								appJsonParse = new AppJsonParse(
										"parseBrokerOrder", res, handler);
								appJsonParse.start();
							} else if (tag == 10) {
								if (mCurrentBrokerOrder != null) {
									//删除客户
									map.clear();
									// The map is cleared first, so only the broker's phone, name
									// and type 13 go into the chat message sent to the removed
									// customer.
									map.put("TelePhone",loginAccount.getTelePhone());
									map.put("RealName",loginAccount.getRealName());
									map.put("type", "13");
									Chat chat = XmppConnectionManager.getInstance().
											joinChat(mCurrentBrokerOrder.getGeneralUserPhone());
									String receiveOrdersJson = JSON.toJSONString(map);
									boolean sendfalg = false;
									if (receiveOrdersJson != null && !receiveOrdersJson.equals("")) {
										// The local cleanup below runs only if this send returns
										// true. A null or empty JSON string counts as not sent.
										sendfalg = MessageUtil.sendMessage(chat,receiveOrdersJson);
									}
									if (sendfalg) {
										dbManage.deleteObjMessage(mCurrentBrokerOrder.getGeneralUserPhone());
										dbManage.deleCurrentObj(mCurrentBrokerOrder.
												getGeneralUserPhone());
										//查看是否存在当前正在聊天的客户中
										String currentTelePhone = PreferenceUtils.getPrefString(
												BrokerCustomerListActivity.this, "CurrentObjTelePhone", "");
										// Clears the shared current chat when it is this customer.
										if (mCurrentBrokerOrder.getGeneralUserPhone().equals(currentTelePhone)) {
											ChatObjDataManage.clearCurrentShare(BrokerCustomerListActivity.this);
										}
										//更新底部消息
										Intent intent =new Intent("action.update.custom.obj");
										sendBroadcast(intent);
									}
									// The customer leaves the list whether or not the chat message
									// went out. filterData then reapplies the current search text
									// to the customers that remain.
									SourceDateList.remove(mCurrentBrokerOrder);
									adapter.updateListView(SourceDateList);
									filterData(editSearch.getText().toString());
								}
								handler.sendEmptyMessage(10);
								// This toast appears for every successful tag-10 reply, even when
								// no order was selected.
								ToastUtils.showToast("删除成功!");
							}
						}
						break;
					} else {
						// Any req_state other than success is reported as a timeout.
						ToastUtils.showToast("请求超时!");
						break;
					}
				}
				break;
			case 101:
				// 如果有的话
				SourceDateList = (List<BrokerOrder>) msg.obj;
				if (SourceDateList != null) {
					if (SourceDateList.size() > 0) {
						Collections.sort(SourceDateList, pinyinComparator);
						adapter.updateListView(SourceDateList);
					}
				}
				handler.sendEmptyMessage(10);
				break;
			case 10:
				// The footer is added only once. Setting the adapter again after addFooterView
				// lets the ListView wrap it with the footer; on older platform versions, footers
				// added after setAdapter are not shown.
				if (sortListView.getFooterViewsCount() == 0) {
					footerView = getLayoutInflater().inflate(
							R.layout.broker_customer_list_bottom_view, null);
					sortListView.addFooterView(footerView);
					sortListView.setAdapter(adapter);
				}
				TextView textClientNum = (TextView) footerView
						.findViewById(R.id.textClientNum);
				if (SourceDateList != null) {
					// The number comes from the adapter, so it follows any active filter. With 3
					// customers and filter 张 matching 1, it reads 1位联系人.
					textClientNum.setText(adapter.getCount() + "位联系人");
				} else {
					textClientNum.setText("0位联系人");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	
	@Override
	protected void onDestroy() {
		// Clears the list before dropping it, which assumes SourceDateList is still set when the
		// activity is destroyed.
		mCurrentBrokerOrder = null;
		SourceDateList.clear();
		SourceDateList = null;
		super.onDestroy();
	}
	
}
