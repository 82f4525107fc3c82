/*
 * Lists recommended customers with name, phone and a validity label. Rows whose keyID is empty are
 * drawn as compact gray rows that show only the phone text. updateListView swaps in a new list and
 * redraws.
 */
package com.netease.sixteenhours.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.entity.RecommendCustomInfoEntity;

import java.util.List;

public class RecommendCustomAdapter extends BaseAdapter {
	// 推荐客户的数据list
	private List<RecommendCustomInfoEntity> dataList;
	private Context context;

	/**
	 * Keeps the caller's list by reference, so changes to it show after notifyDataSetChanged.
	 */
	public RecommendCustomAdapter(Context context,
			List<RecommendCustomInfoEntity> list) {
		this.dataList = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null, and getItemId returns 0, so callers cannot read entities or ids through
		// the adapter.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {

		ViewHolder holder = null;

		if (convertview == null) {
			holder = new ViewHolder();

			convertview = LayoutInflater.from(context).inflate(
					R.layout.add_custom_list_item, null);
			holder.rc_show_name = (TextView) convertview
					.findViewById(R.id.rc_show_name);
			holder.rc_show_phone = (TextView) convertview
					.findViewById(R.id.rc_show_phone);
			holder.rc_show_datetime = (TextView) convertview
					.findViewById(R.id.rc_show_datetime);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		// 设置内容
		holder.rc_show_name.setText(dataList.get(position).getRealName());
		holder.rc_show_phone.setText(dataList.get(position).getUserTelePhone());
		// An empty keyID marks a row that shows only the phone text at 12 sp, with name and status
		// hidden and a gray background.
		if ("".equals(dataList.get(position).getKeyID())) {

			holder.rc_show_phone.setTextSize(12); // 设置手机号的size小
			holder.rc_show_datetime.setVisibility(View.GONE);
			holder.rc_show_name.setVisibility(View.GONE);
			convertview.setBackgroundColor(context.getResources().getColor(R.color.color_f1f1f1));
			// A clickable row view consumes the touch, so the ListView's item-click callback does
			// not fire for these rows; normal rows are set non-clickable so their clicks reach it.
			convertview.setClickable(true);
		} else {

			// Every property changed in the other branch is set back here, because a recycled view
			// may come from a compact row.
			holder.rc_show_phone.setTextSize(15);
			holder.rc_show_datetime.setVisibility(View.VISIBLE);
			holder.rc_show_name.setVisibility(View.VISIBLE);
			convertview.setBackgroundColor(context.getResources().getColor(R.color.color_white));
			convertview.setClickable(false);
		}

		// 显示有效状态
		if (dataList.get(position).getStatus() == 0) {
			// Status 0 shows the invalid label in gray, and 1 shows the valid label in green. Any
			// other value clears the text.
			holder.rc_show_datetime.setText("无效");
			holder.rc_show_datetime.setTextColor(context.getResources().getColor(R.color.color_gray3));
		} else if (1 == dataList.get(position).getStatus()) {
			holder.rc_show_datetime.setText("有效");
			holder.rc_show_datetime.setTextColor(context.getResources().getColor(R.color.color_green));
		} else {
			holder.rc_show_datetime.setText("");
		}

		return convertview;
	}

	/**
	 * Replaces the list reference and calls notifyDataSetChanged so the ListView redraws its rows
	 * from the new data.
	 */
	public void updateListView(List<RecommendCustomInfoEntity> list) {

		this.dataList = list;
		notifyDataSetChanged();
	}

	class ViewHolder {

		TextView rc_show_name;
		TextView rc_show_phone;
		TextView rc_show_datetime;

	}
}
