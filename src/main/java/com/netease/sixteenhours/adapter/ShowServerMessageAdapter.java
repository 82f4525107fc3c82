/*
 * Binds the pushed server messages to list rows, each showing the title, the push time and an icon
 * chosen by read state. The adapter reads the caller's list on every call to count, fetch or bind,
 * so edits to that list show up after notifyDataSetChanged. getView inflates a row only when the
 * list offers no recycled view. It keeps the row's three child views in a ViewHolder stored as the
 * view's tag, so later binds skip the lookups.
 */
package com.netease.sixteenhours.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.entity.MessageFromServerListEntity;

import java.util.List;

/**
 * 消息与通知列表：每条推送消息显示标题、推送时间和是否已读的图标
 */
public class ShowServerMessageAdapter extends BaseAdapter {
	// 推送消息的数据list，与界面共用同一个list
	private List<MessageFromServerListEntity> dataList;
	private Context context;

	public ShowServerMessageAdapter(Context context,
			List<MessageFromServerListEntity> list) {
		this.context = context;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id follows its slot in the list, not the message
		// in it.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in its tag, so only a new row needs
		// inflating and the findViewById calls.
		if (convertview == null) {
			holder = new ViewHolder();
			convertview = LayoutInflater.from(context).inflate(
					R.layout.show_system_message_item, null);
			holder.show_server_mssage_img = (ImageView) convertview
					.findViewById(R.id.show_server_mssage_img);
			holder.system_message_content_textView = (TextView) convertview
					.findViewById(R.id.system_message_content_textView);
			holder.system_message_datetime_textView = (TextView) convertview
					.findViewById(R.id.system_message_datetime_textView);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		// Every field is set on each bind, with the icon set in both branches, so a recycled row
		// never keeps the previous message's text or read icon.
		MessageFromServerListEntity entity = dataList.get(position);
		holder.system_message_content_textView.setText(entity.getTitle());
		holder.system_message_datetime_textView.setText(entity.getPushTime());
		// Status 0 is a message not yet read; any other value has been read.
		if (entity.getStatus() == 0) {
			holder.show_server_mssage_img.setImageResource(R.drawable.icon_new_servermessage);
		} else {
			holder.show_server_mssage_img.setImageResource(R.drawable.icon_show_server_item);
		}
		return convertview;
	}

	/**
	 * Holds one row's child views. It is a non-static inner class, so each holder also references
	 * its adapter.
	 */
	class ViewHolder {
		ImageView show_server_mssage_img;
		TextView system_message_content_textView;
		TextView system_message_datetime_textView;
	}
}
