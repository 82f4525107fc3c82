/*
 * Lists the logged-in user's bill records, queried by phone number. A request tagged 125 goes out
 * through AsyncHttpReq, and its reply arrives on the handler as message 100. A successful reply is
 * parsed by AppJsonParse and comes back as message 101 carrying the list. Message 6 then hands the
 * list to the adapter and posts 4 and 2 to stop the load and refresh animations. Pull-to-refresh
 * and load-more both rerun the same query, and network failures or empty results swap the list for
 * the no-data view.
 */
package com.netease.sixteenhours.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.adapter.AccountDetailAdapter;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.entity.AccountBillRecordEntity;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.ToastUtils;
import com.swipeRefreshLayout.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户明细
 */
public class AccountDetailActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	private LinearLayout linearNoData;
	private RefreshLayout mPullListView;// 下拉刷新
	private ListView mListView;// 信息列表
	private View listViewHeadView = null;// 列表头部
	private List<AccountBillRecordEntity> dataList = new ArrayList<AccountBillRecordEntity>();
	private AccountDetailAdapter adapter;

	private AppJsonParse appJsonParse;
	private AsyncHttpReq asyncHttpReq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.account_detail_activity);
		findViews();
	}

	private void findViews() {
		getTitleViews();
		// The title-bar views come from getTitleViews, so it must run before they are touched.
		imageButton2.setVisibility(View.GONE);
		imageTitleIcon.setVisibility(View.GONE);
		textActionBarTitle.setVisibility(View.VISIBLE);
		textActionBarTitle.setText("明细");

		// 设置listview头部
		listViewHeadView = getLayoutInflater().inflate(
				com.talterio.imagebrowse.R.layout.listview_header, null);

		adapter = new AccountDetailAdapter(dataList, this);

		linearNoData = (LinearLayout) findViewById(R.id.linearNoData);
		mPullListView = (RefreshLayout) findViewById(R.id.swipe_container);
		mListView = (ListView) findViewById(R.id.listview);
		// 添加头部View
		mListView.addHeaderView(listViewHeadView);
		mListView.setAdapter(adapter);
		mPullListView.setOnRefreshListener(this);
		mPullListView.setOnLoadListener(this);

		// The Thread is never started and serves only as a Runnable; post runs it on the UI thread
		// once the layout is attached, which shows the spinner during the first load.
		mPullListView.post(new Thread(new Runnable() {

			@Override
			public void run() {
				mPullListView.setRefreshing(true);
			}
		}));

		// The shared map is cleared so parameters from an earlier request are not sent along.
		map.clear();
		map.put("TelePhone", LoginAccount.getInstance().getTelePhone());
		String reqRes = JsonJoint.httpReqDataJoint(
				"QueryBillRecords", map);
		asyncHttpReq = new AsyncHttpReq(handler, reqRes);
		// Tag 125 lets the handler recognise the bill-record reply.
		asyncHttpReq.setTagId(125);
		asyncHttpReq.execute("");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageButton1:
			this.finish();
			break;

		}

	}

	private void loadingData() {
		map.clear();
		map.put("TelePhone", LoginAccount.getInstance().getTelePhone());
		String reqRes = JsonJoint.httpReqDataJoint(
				"QueryBillRecords", map);
		asyncHttpReq = new AsyncHttpReq(handler, reqRes);
		asyncHttpReq.setTagId(125);
		asyncHttpReq.execute("");
	}

	@Override
	public void onRefresh() {
		// Message 6 pushes the now-empty list, so old rows vanish before the reload.
		dataList.clear();
		handler.sendEmptyMessage(6);
		loadingData();
	}

	@Override
	public void onLoad() {
		// Load-more sends the same query with no paging parameters.
		loadingData();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int tag;
			Bundle bundle = null;
			switch (msg.what) {
			// 网络请求返回
			case 100:
				LoadingDialog.cancelDialog();
				bundle = msg.getData();
				if (bundle != null) {
					// "success" only means the request completed; isSuccess then judges the reply
					// body.
					if (bundle.getString("req_state").equals("success")) {
						tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						Log.e("login", "res = " + res);
						if (isSuccess(res)) {
							if (tag == 125) {
								appJsonParse = new AppJsonParse(
										"parseAccountBillRecord",
										res, handler);
								appJsonParse
										.setWhat(101);
								appJsonParse.start();
							}

						} else {
							// 显示无数据界面
							linearNoData.setVisibility(View.VISIBLE);
							mPullListView.setVisibility(View.GONE);
						}

					} else {
						ToastUtils.showToast(getString(R.string.netError));
						// 显示无数据界面
						linearNoData.setVisibility(View.VISIBLE);
						mPullListView.setVisibility(View.GONE);
					}
				}
				break;
			// 解析明细 记录的返回
			case 101:

				// The field now points at the parsed list, which may be null; case 6 hands that
				// list to the adapter through updateListView.
				dataList = (List<AccountBillRecordEntity>) msg.obj;

				if (dataList == null || dataList.size() == 0) {
					// 显示无数据界面
					linearNoData.setVisibility(View.VISIBLE);
					mPullListView.setVisibility(View.GONE);
				} else {
					linearNoData.setVisibility(View.GONE);
					mPullListView.setVisibility(View.VISIBLE);
				}
				handler.sendEmptyMessage(6);
				break;
			case 6:
				adapter.updateListView(dataList);

				if (mListView.getFooterViewsCount() > 0) {
					if (listViewHeadView != null) {
						mListView.removeFooterView(listViewHeadView);
					}
				}
				// Both animations are stopped, whichever gesture started the load.
				handler.sendEmptyMessage(4);
				handler.sendEmptyMessage(2);
				break;
			// 停止 刷新动画
			case 2:
				mPullListView.setRefreshing(false);
				break;
			// 停止 加载动画
			case 4:
				mPullListView.setLoading(false);
				break;
			case 5:
				mPullListView.setHasMoreData(false);
				break;
			}
			super.handleMessage(msg);
		};
	};

}
