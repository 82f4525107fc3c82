/*
 * Shows a feedback conversation as a chat-style list. Each row is a string map whose "type" value
 * picks between a customer layout and a server layout, each with its own date and content views.
 * getItemViewType classifies a row. getView uses that type to inflate or reuse the matching layout
 * and fill it from the "datetime" and "content" keys. updateListview swaps in new data.
 */
package com.netease.sixteenhours.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;

import java.util.ArrayList;
import java.util.Map;

public class ShowOpinionAdapter extends BaseAdapter {

	/**
	 * Each map must contain "type", or getItemViewType throws NullPointerException. "datetime" and
	 * "content" supply the two texts.
	 */
	private ArrayList<Map<String, String>> dataList;
	private Context context;

	public ShowOpinionAdapter(Context context,
			ArrayList<Map<String, String>> list) {
		this.dataList = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// "custom" maps to 0 and "server" maps to 1. Any other value falls through to 2.
		int flag = -1;

		if (dataList.get(position).get("type").equals("custom")) {
			flag = 0;// 返回是 custom item
		} else if (dataList.get(position).get("type").equals("server")) {
			flag = 1;// 返回是 server item
		} else {
			flag = 2;
		}

		return flag;
	}

	@Override
	public int getViewTypeCount() {

		// Tells the ListView to keep two recycling pools, one for each of the customer and server
		// layouts.
		return 2;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = 0;
		ViewHolderCustom holderCustom = null;
		ViewHolderServer holderServer = null;

		// The type is computed before inflating, because it picks both the layout and the holder
		// class to create or cast.
		viewType = getItemViewType(position);

		if (convertView == null) {
			// 判断是custom or server
			if (viewType == 0) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.opinion_item_custom_layout, null);
				holderCustom = new ViewHolderCustom();
				holderCustom.dateTimeCustom = (TextView) convertView
						.findViewById(R.id.opinion_item_custom_datetime_textview);
				holderCustom.contentCustom = (TextView) convertView
						.findViewById(R.id.opinion_item_custom_content_textview);
				convertView.setTag(holderCustom);
			} else if (viewType == 1) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.opinion_item_server_layout, null);
				holderServer = new ViewHolderServer();
				holderServer.dateTimeServer = (TextView) convertView
						.findViewById(R.id.opinion_item_server_datetime_textview);
				holderServer.contentServer = (TextView) convertView
						.findViewById(R.id.opinion_item_server_content_textview);
				convertView.setTag(holderServer);
			}

		} else {
			// The ListView only hands back a recycled view of the same type, so the tag can be
			// cast to the holder class for that type.
			if (viewType == 0) {
				holderCustom = (ViewHolderCustom) convertView.getTag();
			} else if (viewType == 1) {
				holderServer = (ViewHolderServer) convertView.getTag();
			}
		}

		// Only the holder for the current type is non-null, so only that branch fills text.
		if (viewType == 0) {
			holderCustom.dateTimeCustom.setText(dataList.get(position).get(
					"datetime"));
			holderCustom.contentCustom.setText(dataList.get(position).get(
					"content"));

		} else if (viewType == 1) {
			holderServer.dateTimeServer.setText(dataList.get(position).get(
					"datetime"));
			holderServer.contentServer.setText(dataList.get(position).get(
					"content"));

		}

		return convertView;
	}

	/**
	 * Replaces the list reference and calls notifyDataSetChanged so the rows are rebuilt from the
	 * new maps.
	 */
	public void updateListview(ArrayList<Map<String, String>> data) {

		this.dataList = data;
		notifyDataSetChanged();
	}

	class ViewHolderCustom {

		TextView dateTimeCustom;
		TextView contentCustom;

	}

	class ViewHolderServer {

		TextView dateTimeServer;
		TextView contentServer;
	}

}
