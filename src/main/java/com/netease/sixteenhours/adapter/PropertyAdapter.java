/*
 * Shows search results for properties and building labels as list rows, highlighting the search
 * text inside each name and sending taps back to the hosting activity. getView branches on each
 * PropertyList's hourseType: type "1" rows show the property name, and type "2" rows show the
 * label name of its BuildingLabels. setSearchText supplies the text to highlight and must be
 * called before rows are drawn. The constructor flags decide which activity gets property taps and
 * whether the name is indented.
 */
package com.netease.sixteenhours.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.activity.DriverChatActivity;
import com.netease.sixteenhours.activity.MapMassCallActivity;
import com.netease.sixteenhours.entity.BuildingLabels;
import com.netease.sixteenhours.entity.PropertyList;

import java.util.List;

public class PropertyAdapter extends BaseAdapter {
	private List<PropertyList> mData;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Reassigned on every getView call and used only within that call; click listeners never read
	 * it.
	 */
	private ViewHolder holder;
	private boolean isChatActivity;
	private boolean isHouseManage;
	private String searchText;
	private String propertyName;
	/**
	 * When boo is true, property taps are sent to DriverChatActivity, otherwise to
	 * MapMassCallActivity, so the passed activity must be of that type or the cast in onClick
	 * throws ClassCastException.
	 */
	public PropertyAdapter(Activity context, List<PropertyList> data,boolean boo,boolean isHouseManage) {
		mData = data;
		this.mContext = context;
		this.isChatActivity=boo;
		this.isHouseManage=isHouseManage;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Must be non-null before the first getView, because getView lower-cases it and takes its
	 * length.
	 */
	public void setSearchText(String searchText){
		this.searchText=searchText;
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row position boxed as an Integer, not the PropertyList at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		RelativeLayout property_layout;
		TextView property_name;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates the row only when there is no recycled view, and caches the two child views in
		// a ViewHolder stored as the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_property, null);
			holder = new ViewHolder();
			holder.property_layout = (RelativeLayout) convertView.findViewById(R.id.property_layout);
			holder.property_name = (TextView) convertView.findViewById(R.id.property_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(isHouseManage){
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) holder.property_name.getLayoutParams();
			// LayoutParams margins are in pixels, so this indents the name by 30 px whatever the
			// screen density.
			params.leftMargin=30;
			holder.property_name.setLayoutParams(params);
		}
		String hourseType=mData.get(position).getHourseType();
		// hourseType must be non-null, or equals throws NullPointerException.
		if(hourseType.equals("1")){
			propertyName = mData.get(position).getPropertyName();
			// Matching ignores case and takes the last occurrence: for propertyName "Sunny Garden"
			// and searchText "gar", textPositoin is 6, and the span covers characters 6 to 9
			// ("Gar").
			int textPositoin=propertyName.toLowerCase().lastIndexOf(searchText.toLowerCase());
			if(textPositoin>=0){
				SpannableStringBuilder style=new SpannableStringBuilder(propertyName);   
				ForegroundColorSpan   redSpan=new   ForegroundColorSpan(mContext.getResources().getColor(R.color.color_37b1ff));  
				style.setSpan(redSpan, textPositoin, textPositoin+searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				holder.property_name.setText(style);
			}else{
				holder.property_name.setText(propertyName);
			}
			
			// Rows whose name starts with this prefix replace the highlighted text with gray, 15
			// sp, space-padded text.
			if(propertyName.startsWith("没有符合")){ //为"没有符合"字样的所有属性
				holder.property_name.setTextColor(mContext.getResources().getColor(R.color.color_999999));
				holder.property_name.setTextSize(15);  
				holder.property_name.setText("                          "+propertyName);
			}
			holder.property_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String hourseName=mData.get(position).getPropertyName();
					// Rows with either of these prefixes ignore taps, so they never reach the
					// activity.
					if(!hourseName.startsWith("没有找到")&&!hourseName.startsWith("没有符合")){
						// In chat mode, passes the name and id to DriverChatActivity. Otherwise it
						// first dismisses the MapMassCallActivity popup with the entity and
						// position, then passes the name.
						if(isChatActivity){
							((DriverChatActivity)mContext).showSearchResult(mData.get(position).getPropertyName(),mData.get(position).getPropertyId());
						}else{
							((MapMassCallActivity)mContext).popupWindowDismiss(mData.get(position),position);
							((MapMassCallActivity)mContext).showSearchResult(mData.get(position).getPropertyName());
						}
					}
						
				}
			});
		}else if(hourseType.equals("2")){
			// Rows whose mBuildingLabels is null get no text and no click listener here.
			BuildingLabels mBuildingLabels=mData.get(position).getmBuildingLabels();
			if(mBuildingLabels!=null){
				String labelName=mBuildingLabels.getLabelName();
				int textPositoin=labelName.toLowerCase().lastIndexOf(searchText.toLowerCase());
				if(textPositoin>=0){
					SpannableStringBuilder style=new SpannableStringBuilder(labelName);   
					ForegroundColorSpan   redSpan=new   ForegroundColorSpan(mContext.getResources().getColor(R.color.color_37b1ff));  
					style.setSpan(redSpan, textPositoin, textPositoin+searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					holder.property_name.setText(style);
				}else{
					holder.property_name.setText(labelName);
				}
				
				// A tapped label row only calls popupWindowDismiss with its entity and position.
				holder.property_layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {		
								((MapMassCallActivity)mContext).popupWindowDismiss(mData.get(position),position);
					}
				});
			}

		}

        return convertView;
	}

}
