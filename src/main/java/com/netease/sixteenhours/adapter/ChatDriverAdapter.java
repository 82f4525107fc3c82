/*
 * Adapts a list of ChatDriverEntity messages, giving each one of four view types based on its
 * message type and whether it came from the driver side. getViewTypeCount and getItemViewType tell
 * the ListView which rows can be recycled for one another. getView inflates the right or left
 * audio message layout according to the isDriver flag, and recycled rows are returned as they are,
 * with their tag only read.
 */
package com.netease.sixteenhours.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.ChatDriverEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatDriverAdapter extends BaseAdapter {
	private List<ChatDriverEntity>		chatDriverList;
	private Activity activity = null;

	public ChatDriverAdapter(List<ChatDriverEntity> list, Activity activity,ImageLoader mImageLoader,DisplayImageOptions options,DBManage dbManage) {
		this.chatDriverList = list;
		this.activity = activity;
	}
	@Override
	public int getCount() {
		return chatDriverList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatDriverList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The values 2 and 3 are not defined here, but getViewTypeCount still counts up through 5.
	 */
	public interface IMsgViewType
	{
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
		int IMVT_MESSAGE_TO_AUDIO = 4;
		int IMVT_MESSAGE_FROM_AUDIO = 5;
		
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(activity);
		// The ListView only passes a convertView that was built for this same type.
		int type = getItemViewType(position);
		ViewHolderText holderText = null;
		ChatDriverEntity driverEntity = chatDriverList.get(position);
		String isDriver = driverEntity.getIsDriver();
			if (convertView == null)
			{
				switch (type)
				{
				case IMsgViewType.IMVT_MESSAGE_TO_AUDIO:
				case IMsgViewType.IMVT_MESSAGE_FROM_AUDIO:
				{
					// "1" selects the right-hand layout; any other value, including null, selects
					// the left one.
					if ("1".equals(isDriver)) {
						convertView = mInflater.inflate(R.layout.chat_audio__msg_right, null);
					}
					else {
						convertView = mInflater.inflate(R.layout.chat_audio__msg_left, null);
					}
					ViewHolderAudio holderAudio = new ViewHolderAudio();
						convertView.setTag(holderAudio);
					
				}
					break;
				case IMsgViewType.IMVT_COM_MSG:
				case IMsgViewType.IMVT_TO_MSG:{
					 
				// Both text types pick their side with the same "1" test used for audio.
				if ("1".equals(isDriver)) {
					convertView = mInflater.inflate(R.layout.chat_audio__msg_right, null);
				}
				else {
					convertView = mInflater.inflate(R.layout.chat_audio__msg_left, null);
				}
				}
				}
			}
		else
				{
			switch (type)
			{
			case IMsgViewType.IMVT_MESSAGE_TO_AUDIO:
			case IMsgViewType.IMVT_MESSAGE_FROM_AUDIO:
			{
				
				ViewHolderAudio holderAudio = (ViewHolderAudio) convertView.getTag();
			
					}
				
				break;
			case IMsgViewType.IMVT_COM_MSG:
			case IMsgViewType.IMVT_TO_MSG:
			{
				 holderText = (ViewHolderText) convertView.getTag();
			}
			}
		}
		return convertView;
	}


	static class ViewHolderText
	{
		public TextView textContent;
		public TextView textTime;
	}

	static class ViewHolderAudio
	{
		public TextView audioLength ;
		public TextView audioTime ;
	}
	@Override
	public int getViewTypeCount() {
		// 5 + 1 = 6, so valid type indexes are 0 to 5; this must stay above every value
		// getItemViewType returns.
		return IMsgViewType.IMVT_MESSAGE_FROM_AUDIO + 1;
	}

	@Override
	public int getItemViewType(int position) {
		ChatDriverEntity entity = chatDriverList.get(position);
		// Example: userMsgType "2" with isDriver "1" gives 4 and with another value gives 5; any
		// other message type gives 0 for "1" or 1 otherwise. Both getters are dereferenced, so
		// null throws.
		if (entity.getUserMsgType().equals("2"))
		{
			return entity.getIsDriver().equals("1") ? IMsgViewType.IMVT_MESSAGE_TO_AUDIO : IMsgViewType.IMVT_MESSAGE_FROM_AUDIO;
		}
		else
		{
			return entity.getIsDriver().equals("1") ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
		}
	}
}
