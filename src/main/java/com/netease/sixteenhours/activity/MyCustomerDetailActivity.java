/*
 * Shows one recommended customer, received as the customdetail extra, and lists that customer's
 * deal records. onCreate fills the header from the extra and posts message 1, which sends a
 * QueryDealBuildingRecords request keyed by the referrer's and the customer's phone numbers. The
 * reply arrives as message 100, is parsed with what=104, and case 104 replaces dataList. The inner
 * adapter reads the outer dataList field on every call, so reassigning the field and calling
 * notifyDataSetChanged redraws the rows. Failures show has_no_data and hide the list.
 */
package com.netease.sixteenhours.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.entity.MyCustomDealRecord;
import com.netease.sixteenhours.entity.RecommendCustomInfoEntity;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCustomerDetailActivity extends BaseActivity {
	// 上下文
	private Context context;
	// 意图，获取数据
	private Intent intent;
	// 网络和json
	private AsyncHttpReq asyncHttpReq;
	private AppJsonParse appJsonParse;
	// 进来的数据
	private RecommendCustomInfoEntity customInfoEntity;
	// 数据列表
	private List<MyCustomDealRecord> dataList = new ArrayList<MyCustomDealRecord>();
	// 名字，电话，推荐时间，购买用途，没有数据提示
	private TextView detail_name, detail_phone, detail_time, detail_purpose,
			has_no_data;
	private ListView money_from_custom_listview;
	// listview适配器
	private MyCustomerDetailofHouseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved for the inner adapter, which inflates its rows with it.
		context = this;
		// The extra must be read before findviews, which copies its fields into the header, and
		// before message 1, which reads its phone number.
		intent = getIntent();
		// 数据
		customInfoEntity = (RecommendCustomInfoEntity) intent.getExtras()
				.getSerializable("customdetail");
		setContentView(R.layout.my_customer_detail_activity);

		// Created before findviews because findviews attaches it to the list view.
		adapter = new MyCustomerDetailofHouseAdapter();

		super.getTitleViews();

		findviews();
		
		// The request is posted rather than called, so it is built after onCreate returns and the
		// views exist.
		handler.sendEmptyMessage(1);
	}

	public void findviews() {
		// 初始化title
		imageButton1.setOnClickListener(this);
		imageButton2.setVisibility(View.GONE);
		imageTitleIcon.setVisibility(View.GONE);
		textActionBarTitle.setVisibility(View.VISIBLE);
		textActionBarTitle.setText("客户详情");

		detail_name = (TextView) findViewById(R.id.detail_name);
		detail_phone = (TextView) findViewById(R.id.detail_phone);
		detail_time = (TextView) findViewById(R.id.detail_time);
		detail_purpose = (TextView) findViewById(R.id.detail_purpose);
		// Lets a long remark scroll inside its TextView instead of being cut off.
		detail_purpose.setMovementMethod(ScrollingMovementMethod.getInstance());
		has_no_data = (TextView) findViewById(R.id.has_no_data);

		money_from_custom_listview = (ListView) findViewById(R.id.money_from_custom_listview);
		money_from_custom_listview.setAdapter(adapter);

		// 初始化数据
		if (customInfoEntity != null) {
			// 数据不为空情况下
			detail_name.setText(customInfoEntity.getRealName());
			detail_phone.setText(customInfoEntity.getUserTelePhone());
			detail_time.setText(customInfoEntity.getAddTime());
			detail_purpose.setText(customInfoEntity.getRemarks());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton1:// 返回键
			finish();
			break;

		default:
			break;
		}

	}

	class MyCustomerDetailofHouseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the outer field each time, so the count follows dataList after case 104
			// reassigns it.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads dataList directly instead of going through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.get_money_from_custom_item, null);

				holder.dateTime = (TextView) convertView
						.findViewById(R.id.get_money_detail_datetime);
				holder.houseName = (TextView) convertView
						.findViewById(R.id.get_money_detail_housename);
				holder.moneySum = (TextView) convertView
						.findViewById(R.id.get_money_detail_money);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.dateTime.setText(dataList.get(position).getDealTime());
			holder.houseName.setText(dataList.get(position).getBuildingName());// 楼盘名字
			// The commission follows the label and a yuan sign, so a commission of 500 ends in
			// ¥500.
			holder.moneySum.setText("获得佣金¥"
					+ dataList.get(position).getCommission());

			return convertView;
		}

	}

	// viewholder
	class ViewHolder {
		TextView dateTime;
		TextView houseName;
		TextView moneySum;
	}

	// 请求并处理客户成交记录
	Handler handler = new Handler() {
		int tag;

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				// The query is keyed by two numbers: the referrer's from LoginAccount and the
				// customer's from the passed-in entity.
				Map<String, String> deletedRC = new HashMap<String, String>();
				deletedRC.put("ReferrerTelePhone", LoginAccount.getInstance()
						.getTelePhone());
				deletedRC.put("UserTelePhone",
						customInfoEntity.getUserTelePhone());
				String reqJson = JsonJoint.httpReqDataJoint(
						"QueryDealBuildingRecords", deletedRC);
				asyncHttpReq = new AsyncHttpReq(handler, reqJson);
				// Tag 125 only has to match the check in case 100 below.
				asyncHttpReq.setTagId(125);
				asyncHttpReq.execute("");
			} else if (msg.what == 100) {
				// 请求网络
				Bundle state = msg.getData();
				if (state != null) {
					// A transport failure and a rejected body both show has_no_data, while a null
					// bundle changes nothing.
					if (state.getString("req_state").equals("success")) {
						tag = state.getInt("tagId");
						String result = state.getString("req_msg");
						if (isSuccess(result)) {// 成功解析数据
							if (tag == 125) {
								// 解析json数据
								appJsonParse = new AppJsonParse(
										"parseCustomDealRecord", result, handler);// 解析数据客户详情
								appJsonParse
										.setWhat(104);
								appJsonParse.start();
							}

						} else {// 失败返回
							has_no_data.setVisibility(View.VISIBLE);
							money_from_custom_listview.setVisibility(View.GONE);
						}

					} else {
						has_no_data.setVisibility(View.VISIBLE);
						money_from_custom_listview.setVisibility(View.GONE);
					}
				}

			} else if (msg.what == 104) {
				// The adapter needs no new reference because getCount and getView read this field;
				// a null or empty result shows has_no_data instead.
				dataList = (List<MyCustomDealRecord>) msg.obj;
				if (dataList != null && dataList.size() != 0) {
					adapter.notifyDataSetChanged();
					has_no_data.setVisibility(View.GONE);
					money_from_custom_listview.setVisibility(View.VISIBLE);
				} else {
					has_no_data.setVisibility(View.VISIBLE);
					money_from_custom_listview.setVisibility(View.GONE);
				}

			}

			super.handleMessage(msg);
		}
	};

}
