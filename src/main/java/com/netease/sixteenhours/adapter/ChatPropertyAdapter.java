/*
 * Lists property search results as single-line rows and forwards a tap to the host activity. The
 * isChat flag picks the host: DriverChatActivity receives the tapped item's name and id, otherwise
 * MapMassCallActivity first dismisses its popup with the item and position, then gets the name.
 * Taps are ignored while propertyName equals a fixed placeholder string.
 */
package com.netease.sixteenhours.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.activity.DriverChatActivity;
import com.netease.sixteenhours.activity.MapMassCallActivity;
import com.netease.sixteenhours.entity.PropertyList;

import java.util.List;

public class ChatPropertyAdapter  extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PropertyList> mData;
	private Context mContext;
	private ViewHolder holder;
	private boolean isChatActivity = false;
	private String propertyName;

	/**
	 * The context must be a DriverChatActivity when isChat is true and a MapMassCallActivity
	 * otherwise, because the click handler casts it to that class.
	 */
	public ChatPropertyAdapter(Activity context, List<PropertyList> data,boolean isChat) {
		mData = data;
		mContext = context;
		isChatActivity = isChat;
		mInflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the PropertyList at that position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_property, null);
			holder = new ViewHolder();
			holder.property_layout = (RelativeLayout)convertView.findViewById(R.id.property_layout);
			holder.property_name = (TextView)convertView.findViewById(R.id.property_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Kept in a field that each bind overwrites; the click check reads this field when the tap
		// happens.
		propertyName = mData.get(position).getPropertyName();
		holder.property_name.setText(propertyName);

		holder.property_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!propertyName.equals("\u6ca1\u6709\u641c\u7d22\u7ed3\u679c")) {
					if (isChatActivity) {
						((DriverChatActivity)mContext).showSearchResult(mData.get(position).getPropertyName(),mData.get(position).getPropertyId());
					}else {
						((MapMassCallActivity)mContext).popupWindowDismiss(mData.get(position),position);
						((MapMassCallActivity)mContext).showSearchResult(mData.get(position).getPropertyName());
					}
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		RelativeLayout property_layout;
		TextView property_name;
	}
}
