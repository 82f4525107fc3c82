/*
 * Shows a drop-down popup under an anchor view, holding a grid with one button per district.
 * Tapping a button hands that district's name to the hosting DriverChatActivity and closes the
 * popup. The adapter reads the constructor's list directly, so the list must be non-null and the
 * host must be a DriverChatActivity, or the cast in the click handler fails.
 */
package com.netease.sixteenhours.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.activity.DriverChatActivity;
import com.netease.sixteenhours.entity.CityDistrict;

import java.util.List;

public class ChatAreaDialog {
	private PopupWindow popupWindow;// 选择区域平移窗口下拉框
	private Activity activity;
	private ChooseAreaAdapter adapter;
	private GridView chat_driver_grid;
	private List<CityDistrict> cityDistrictList;

	public ChatAreaDialog(Activity activity, List<CityDistrict> cityDistrictList) {
		this.activity = activity;
		this.cityDistrictList = cityDistrictList;
	}

	public void createDialog(final View moreView) {
		View contentView = activity.getLayoutInflater().inflate(R.layout.chat_area_dialog, null);
		chat_driver_grid = (GridView) contentView.findViewById(R.id.chat_driver_grid);
		adapter = new ChooseAreaAdapter();
		chat_driver_grid.setAdapter(adapter);
		// The width copies the anchor's current width, so the anchor must already be laid out,
		// since before layout it is 0; the final true makes the popup focusable.
		popupWindow = new PopupWindow(contentView, moreView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background is what lets outside touches and the back key dismiss a popup on
		// older platform versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.AnimTools);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(moreView, 0, 0);
	}

	protected class ChooseAreaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cityDistrictList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the district; the click handler reads the
			// district straight from the list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is ignored.
			View view = activity.getLayoutInflater().inflate(R.layout.chat_buttonview, null);
			Button areabtn = (Button) view.findViewById(R.id.chat_btn_area_title);
			areabtn.setText(cityDistrictList.get(position).getDistrictName());
			areabtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((DriverChatActivity) activity).showChatProperty(cityDistrictList.get(position).getDistrictName());
					popupWindow.dismiss();
				}
			});
			return view;
		}
	}

}
