/*
 * Binds the conversation list above a chat. Each ChatObjEntity row shows either the single-chat
 * block or the group block and hides the other. Single-chat rows load the avatar through the
 * shared ImageLoader, set the role badge and read the unread count from the entity. Group rows add
 * the database count of unread group records to the count held under the same group jid in the
 * application's driver chat map. showUnread turns either count into the badge.
 */
package com.netease.sixteenhours.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.ChatObjEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Rows of the other conversations above the chat (the open one is not in the list). A single chat
 * shows the avatar, name, a role badge and the unread count stored with the conversation; a group
 * shows its name and the unread count from the group chat records.
 */
public class CustomerChatObjectAdapter extends BaseAdapter {

	private List<ChatObjEntity> objList = null;
	private Activity activity = null;
	/**
	 * Supplied by the host so the rows share its loader and display options.
	 */
	private ImageLoader mImageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Group unread counts are read on every bind, so a refresh after a new group message shows
	 * them without re-querying the list.
	 */
	private DBManage dbManage = null;

	public CustomerChatObjectAdapter(List<ChatObjEntity> objList, Activity activity,
			ImageLoader imageLoader, DisplayImageOptions options, DBManage dbManage) {
		this.objList = objList;
		this.activity = activity;
		this.mImageLoader = imageLoader;
		this.options = options;
		this.dbManage = dbManage;
	}

	public void updateObjListView(List<ChatObjEntity> objList) {
		// Keeps the caller's list object, so position in an item click indexes the same list.
		this.objList = objList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must be set before the view draws.
		return objList.size();
	}

	@Override
	public Object getItem(int position) {
		return objList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.custom_chat_obj_layout, null);
			holder = new ViewHolder();
			holder.relativeChatInfo = (RelativeLayout) convertView.findViewById(R.id.relativeChatInfo);
			holder.headImg = (ImageView) convertView.findViewById(R.id.customer_listview_item_layout_head_img);
			holder.smallImg = (ImageView) convertView.findViewById(R.id.customer_listview_item_layout_small_img);
			holder.textName = (TextView) convertView.findViewById(R.id.textName);
			holder.textUnreadMessage = (TextView) convertView.findViewById(R.id.textUnreadMessage);
			holder.relativeGroupInfo = (RelativeLayout) convertView.findViewById(R.id.relativeGroupInfo);
			holder.textGroupName = (TextView) convertView.findViewById(R.id.textGroupName);
			holder.textGroupUnreadMessage = (TextView) convertView.findViewById(R.id.textGroupUnreadMessage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChatObjEntity entity = objList.get(position);
		if (entity.isGroup()) { // 群聊：群名称和群未读消息数
			// Both blocks get an explicit visibility on every bind, so a recycled row that showed
			// a group before switches back cleanly.
			holder.relativeChatInfo.setVisibility(View.GONE);
			holder.relativeGroupInfo.setVisibility(View.VISIBLE);
			holder.textGroupName.setText(entity.getRealname());

			// The group jid is kept in the telephone field. Unread = stored unread records plus the
			// count held in memory for that group, as the group list dialog shows it.
			int unreadNum = Integer.valueOf(dbManage.queryGroupChatUnreadMsg(entity.getTelephone()));
			Map<String, String> chatUnreadMsg = SixteenHoursApplication.getInstance().getDriverChatMap();
			if (chatUnreadMsg.containsKey(entity.getTelephone())) {
				String unreadMsgNumStr = chatUnreadMsg.get(entity.getTelephone());
				if (unreadMsgNumStr != null && !unreadMsgNumStr.equals("")) {
					unreadNum += Integer.valueOf(unreadMsgNumStr);
				}
			}
			showUnread(holder.textGroupUnreadMessage, unreadNum);
		} else { // 单聊：头像、名字、身份标识和未读消息数
			holder.relativeGroupInfo.setVisibility(View.GONE);
			holder.relativeChatInfo.setVisibility(View.VISIBLE);
			// The entity holds only the avatar path, which is appended to a fixed server base.
			mImageLoader.displayImage("http://chat-service.example:9527" + entity.getHeadurl(),
					holder.headImg, options);
			holder.textName.setText(entity.getRealname());

			// Role "1" is a driver and "2" a broker; any other role has no badge.
			if ("1".equals(entity.getRoletype())) {
				holder.smallImg.setVisibility(View.VISIBLE);
				holder.smallImg.setImageResource(R.drawable.driver_small_img);
			} else if ("2".equals(entity.getRoletype())) {
				holder.smallImg.setVisibility(View.VISIBLE);
				holder.smallImg.setImageResource(R.drawable.agent_small_img);
			} else {
				holder.smallImg.setVisibility(View.GONE);
			}

			int unreadNum = 0;
			// A null or empty unread field counts as 0, which hides the badge.
			if (entity.getUnread() != null && !entity.getUnread().equals("")) {
				unreadNum = Integer.valueOf(entity.getUnread());
			}
			showUnread(holder.textUnreadMessage, unreadNum);
		}
		return convertView;
	}

	/**
	 * Hides the badge at 0, shows the number below 100 and "···" from 100 on.
	 */
	private void showUnread(TextView textView, int unreadNum) {
		// For example, 0 hides the badge, 99 shows "99" and 100 or more shows "···".
		if (unreadNum > 0) {
			textView.setVisibility(View.VISIBLE);
			if (unreadNum >= 100) {
				textView.setText("···");
			} else {
				textView.setText(unreadNum + "");
			}
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		RelativeLayout relativeChatInfo;
		ImageView headImg;
		ImageView smallImg;
		TextView textName;
		TextView textUnreadMessage;
		RelativeLayout relativeGroupInfo;
		TextView textGroupName;
		TextView textGroupUnreadMessage;
	}
}
