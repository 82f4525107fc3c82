/*
 * Binds account bill records to rows of account_detail_item. Trade type "2" is drawn as a
 * withdrawal with a minus amount and a status line. Every other type, including null and unknown
 * values, is drawn as commission income with the building name and a plus amount.
 */
package com.netease.sixteenhours.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.entity.AccountBillRecordEntity;

import java.util.List;

/**
 * 账户明细列表：每条账单显示交易类型、说明、时间、金额和提现状态
 */
public class AccountDetailAdapter extends BaseAdapter {

	/** 交易类型：佣金收入 */
	private static final String TRADE_TYPE_COMMISSION = "1";
	/** 交易类型：提现 */
	private static final String TRADE_TYPE_WITHDRAW = "2";

	/**
	 * Held by reference, so changes the caller makes to the list show after the next
	 * notifyDataSetChanged.
	 */
	private List<AccountBillRecordEntity> dataList;
	private Activity activity;

	public AccountDetailAdapter(List<AccountBillRecordEntity> dataList, Activity activity) {
		this.dataList = dataList;
		this.activity = activity;
	}

	/**
	 * Keeps the given list itself without copying it, then redraws. A null list shows no rows.
	 */
	public void updateListView(List<AccountBillRecordEntity> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (dataList == null) {
			return 0;
		}
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row reuses the holder in its tag instead of looking up the five views again.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.account_detail_item, null);
			holder.textState = (TextView) convertView.findViewById(R.id.textState);
			holder.textExplain = (TextView) convertView.findViewById(R.id.textExplain);
			holder.textTime = (TextView) convertView.findViewById(R.id.textTime);
			holder.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
			holder.textPriceState = (TextView) convertView.findViewById(R.id.textPriceState);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AccountBillRecordEntity entity = dataList.get(position);
		holder.textTime.setText(entity.getAddTime());
		// Written with the constant first, so a null trade type simply falls to the commission
		// branch.
		if (TRADE_TYPE_WITHDRAW.equals(entity.getTradeType())) { // 提现：金额为支出，显示提现状态
			holder.textState.setText("提现");
			holder.textExplain.setText("提现到银行卡");
			holder.textPrice.setText("-" + entity.getBillMoney());
			// Colour and visibility are set in both branches because recycled rows keep whatever
			// the previous bill set.
			holder.textPrice.setTextColor(activity.getResources().getColor(R.color.color_000000));
			holder.textPriceState.setVisibility(View.VISIBLE);
			// BillStatus "0" is under review, "1" paid out, "2" refused with the auditor's remark.
			if ("1".equals(entity.getBillStatus())) {
				holder.textPriceState.setText("已到账");
				holder.textPriceState.setTextColor(activity.getResources().getColor(R.color.color_green));
			} else if ("2".equals(entity.getBillStatus())) {
				// A null or empty remark gives the bare failure text. A remark of "卡号错误" gives
				// "提现失败：卡号错误".
				if (entity.getAuditRemark() != null && !entity.getAuditRemark().equals("")) {
					holder.textPriceState.setText("提现失败：" + entity.getAuditRemark());
				} else {
					holder.textPriceState.setText("提现失败");
				}
				holder.textPriceState.setTextColor(activity.getResources().getColor(R.color.color_gray3));
			} else {
				holder.textPriceState.setText("审核中");
				holder.textPriceState.setTextColor(activity.getResources().getColor(R.color.color_999999));
			}
		} else { // 佣金：楼盘成交获得的收入
			holder.textState.setText("佣金");
			holder.textExplain.setText(entity.getBuildingName());
			holder.textPrice.setText("+" + entity.getBillMoney());
			holder.textPrice.setTextColor(activity.getResources().getColor(R.color.color_green));
			holder.textPriceState.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView textState;
		TextView textExplain;
		TextView textTime;
		TextView textPrice;
		TextView textPriceState;
	}
}
