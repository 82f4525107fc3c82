/*
 * Lists the brokers linked to the logged-in user, sorted by pinyin, with a name filter, a letter
 * side bar and deletion by long press. Message 1 sends CustomGetAllBrokers. A successful reply
 * tagged 100 is handed to AppJsonParse, which delivers the parsed list as message 101. Message 101
 * sorts the list into SourceDateList and the adapter, then posts 10 to refresh the contact count
 * in the footer. Deletion sends ReleaseRelation with tag 10; on success it notifies the broker
 * over XMPP, removes local chat data and broadcasts an update. An action.broker.client.list
 * broadcast clears the list and reloads it.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.adapter.MyBrokerAdapter;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.entity.BrokerOrder;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.sort.ClientListPinyinComparator;
import com.netease.sixteenhours.sort.SideBar;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.utils.Utils;
import com.netease.sixteenhours.view.ClearEditText;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;
import com.netease.sixteenhours.xmpp.utils.ChatObjDataManage;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.chat.Chat;

public class MyBrokerActivity extends BaseActivity
{
	private AppJsonParse appJsonParse;
	private AsyncHttpReq asyncHttpReq;
	private BrokerOrder mCurrentBrokerOrder;
	private ListView sortListView;
	private View footerView;
	private SideBar sideBar;
	private TextView dialog;
	private MyBrokerAdapter adapter = null;
	private ClearEditText editSearch;
	private List<BrokerOrder> SourceDateList;
	private ClientListPinyinComparator pinyinComparator;
	private ProgressBar progressBar;
	
	/**
	 * Messages: 1 requests the list, 10 refreshes the footer count, 100 handles HTTP replies, and
	 * 101 receives the parsed list.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// 聊吧列表字段：GeneralUserPhone
				map.clear();
				map.put("GeneralUserPhone", loginAccount.getTelePhone());
				String reqJson = JsonJoint.httpReqDataJoint("CustomGetAllBrokers", map);
				asyncHttpReq = new AsyncHttpReq(handler, reqJson);
				asyncHttpReq.execute("");
				break;
			case 10:
				// The footer is added only once. The adapter is set again after addFooterView so
				// that the ListView wraps it with the footer view.
				if (sortListView.getFooterViewsCount() == 0)
				{
					footerView = getLayoutInflater().inflate(R.layout.broker_customer_list_bottom_view,null);
					sortListView.addFooterView(footerView);
					sortListView.setAdapter(adapter);
				}
				TextView textClientNum = (TextView) footerView.findViewById(R.id.textClientNum);
				// The count comes from the adapter, so while a filter is active it shows the
				// number of matching brokers rather than the full list size.
				if(SourceDateList != null)
					textClientNum.setText(adapter.getCount() + "位联系人");
				else
					textClientNum.setText(0 + "位联系人");
				break;
			case 100:
				// Both the loading dialog and the progress bar are hidden for every reply,
				// whatever its outcome.
				LoadingDialog.cancelDialog();
				progressBar.setVisibility(View.GONE);
				Bundle bundle = msg.getData();
				if (bundle != null)
				{
					String state = bundle.getString("req_state");
					if (state.equals("success"))
					{
						int tagId = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						if (isSuccess(res))
						{
							if (tagId == 100)
							{
								appJsonParse = new AppJsonParse("parseBrokerOrder", res, handler);
								appJsonParse.start();
							} else if (tagId == 10)
							{
								// mCurrentBrokerOrder is the item chosen by the last long press.
								if (mCurrentBrokerOrder != null)
								{
									map.clear();
									map.put("TelePhone", loginAccount.getTelePhone());
									map.put("RealName", loginAccount.getRealName());
									map.put("type", "13");
									Chat chat = XmppConnectionManager.getInstance().joinChat(mCurrentBrokerOrder.getBrokerPhone());
									String receiveOrdersJson = JSON.toJSONString(map);
									boolean result = false;
									if (receiveOrdersJson != null && !receiveOrdersJson.equals(""))
									{
										// The broker is told over XMPP through a chat joined with
										// their phone number; the payload is the map serialized to
										// JSON.
										result = MessageUtil.sendMessage(chat, receiveOrdersJson);
									}
									// Local messages, the chat-object record and any matching
									// share target are cleared only if the XMPP send succeeded.
									if (result)
									{
										dbManage.deleteObjMessage(mCurrentBrokerOrder.getBrokerPhone());
										dbManage.deleCurrentObj(mCurrentBrokerOrder.getBrokerPhone());
										//如果删除的当前对象是分享对象清空当前分享
										String currentShareObj = PreferenceUtils.getPrefString(MyBrokerActivity.this, "CurrentObjTelePhone", "");
										if(mCurrentBrokerOrder.getBrokerPhone().equals(currentShareObj))
										{
											ChatObjDataManage.clearCurrentShare(MyBrokerActivity.this);
										}
										// The removal uses the list's equality matching against
										// the same object taken from the adapter.
										SourceDateList.remove(mCurrentBrokerOrder);
										adapter.notifyDataSetChanged();
										Intent intent = new Intent("action.update.custom.obj");
										sendBroadcast(intent);
									}
								}

								// The count refresh and the success toast run after any tag-10
								// reply that passed isSuccess, whether or not the XMPP step ran.
								handler.sendEmptyMessage(10);
								ToastUtils.showToast("删除成功!");
							}
						}
					} else
						ToastUtils.showToast("请求超时!");
				}
				break;
			case 101:
				// The cast is unchecked; AppJsonParse is expected to post a List of BrokerOrder
				// for "parseBrokerOrder".
				SourceDateList = (List<BrokerOrder>) msg.obj;
				if (SourceDateList != null && SourceDateList.size() > 0)
				{
					Collections.sort(SourceDateList, pinyinComparator);
					adapter.updateListView(SourceDateList);
				}
				// Message 10 is posted even for an empty or null list, so the footer still shows a
				// count (0 when the list is null).
				handler.sendEmptyMessage(10);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initDBManage();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initUniversalImage(R.drawable.default_16img, R.drawable.default_16img,R.drawable.default_16img);
		super.setContentView(R.layout.broker_customer_list_activity);
		findViews();
	}
	
	/**
	 * Reloads the list and refreshes the footer count.
	 */
	public void updateData()
	{
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(10);
	}
	
	private void findViews()
	{
		getTitleViews();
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
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(10);
		adapter = new MyBrokerAdapter(SourceDateList, this, mImageLoader,options, dbManage);
		sortListView.setAdapter(adapter);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{
			
			@Override
			public void onTouchingLetterChanged(String s)
			{
				// 该字母首次出现的位置
				if (adapter != null)
				{
					// The side bar passes the touched letter; only its first character is looked
					// up, and -1 means no broker starts with that section.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (-1 != position)
					{
						sortListView.setSelection(position);
					}
				}
				
			}
		});
		
		// 根据输入框输入值的改变来过滤搜索
		editSearch.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据的列表
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		
		sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id)
			{
				try
				{
					// mCurrentBrokerOrder is kept for the confirm button and for the tag-10 reply.
					// If getItem throws (for example on the footer row), the press is consumed and
					// no dialog opens.
					mCurrentBrokerOrder = (BrokerOrder) adapter.getItem(position);
				} catch (Exception e)
				{
					return true;
				}
				// 删除对话框
				final AlertDialog dialog = new AlertDialog.Builder(MyBrokerActivity.this).create();
				View dialogView = getLayoutInflater().inflate(R.layout.chat_dialog, null);
				TextView chat_dialog_title = (TextView) dialogView.findViewById(R.id.chat_dialog_title);
				TextView chat_dialog_content = (TextView) dialogView.findViewById(R.id.chat_dialog_content);
				ImageView chat_dialog_close = (ImageView) dialogView.findViewById(R.id.chat_dialog_close);
				Button textYes = (Button) dialogView.findViewById(R.id.chat_dialog_sure);
				Button textNo = (Button) dialogView.findViewById(R.id.chat_dialog_cancel);
				RelativeLayout chat_dialog_layout = (RelativeLayout) dialogView.findViewById(R.id.chat_dialog_layout);
				chat_dialog_layout.setVisibility(View.GONE);
				chat_dialog_content.setVisibility(View.VISIBLE);
				chat_dialog_title.setText("删除");
				chat_dialog_content.setText("删除后将不会再收到客户的消息");
				chat_dialog_close.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				textYes.setText("是");
				textYes.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						LoadingDialog.createLoadingDialog(MyBrokerActivity.this, "删除中...", true);
						// GeneralUserPhone登陆的普通用户，BrokerPhone聊吧的电话，DeleteType删除类型
						map.put("GeneralUserPhone", loginAccount.getTelePhone());
						map.put("BrokerPhone", mCurrentBrokerOrder.getBrokerPhone());
						map.put("DeleteType", "1");
						String getRevicevGroupReqJson = JsonJoint.httpReqDataJoint("ReleaseRelation", map);
						asyncHttpReq = new AsyncHttpReq(handler, getRevicevGroupReqJson);
						// Tag 10 routes the reply to the deletion branch of case 100.
						asyncHttpReq.setTagId(10);
						asyncHttpReq.execute("");
					}
				});
				textNo.setText("否");
				textNo.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				dialog.setView(dialogView);
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// The dialog is set 30 pixels narrower than the width reported by DisplayUtil.
				lp.width = DisplayUtil.getWidth(MyBrokerActivity.this) - 30;
				dialogWindow.setAttributes(lp);
				dialog.show();
				return true;
			}
		});
	}
	
	@Override
	public void broadcastReceiver(String action, Intent intent)
	{
		if (action.equals("action.broker.client.list") && NetworkUtil.isNetworkConnected(MyBrokerActivity.this))
		{
			// The list is cleared and the adapter notified before the reload, so stale rows
			// disappear while the new request runs.
			if (SourceDateList != null)
				SourceDateList.clear();
			adapter.notifyDataSetChanged();
			handler.sendEmptyMessage(1);
		}
		super.broadcastReceiver(action, intent);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.imageButton1:
			Utils.keyboardHide(this);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr)
	{
		// With no loaded brokers, typing has no effect.
		if (adapter != null && SourceDateList != null && SourceDateList.size() > 0)
		{
			List<BrokerOrder> filterDateList = new ArrayList<BrokerOrder>();
			if (TextUtils.isEmpty(filterStr))
			{
				// An empty filter uses SourceDateList itself rather than a copy, so the sort below
				// reorders the source list in place.
				filterDateList = SourceDateList;
			} else
			{
				filterDateList.clear();
				for (BrokerOrder sortModel : SourceDateList)
				{
					String name = sortModel.getBrokerRealName();
					// Matching is a case-sensitive substring test on the real name. For example,
					// "Li" keeps "Li Ming" but not "li ming".
					if (name.contains(filterStr))
					{
						filterDateList.add(sortModel);
					}
				}
			}
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
			handler.sendEmptyMessage(10);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// The list is cleared and nulled before super.onDestroy; handler messages that arrive
		// later find SourceDateList null.
		mCurrentBrokerOrder = null;
		SourceDateList.clear();
		SourceDateList = null;
		super.onDestroy();
	}
}
