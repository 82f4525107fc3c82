/*
 * Shows a popup grid of district buttons over an anchor view in one of two modes chosen by
 * fromWhere. Mode 0 places it near the top with an arrow, highlights the anchor, and on a tap
 * makes the host show the district and move its map there. Any other mode shows a titled popup and
 * reports only the tapped position. The mode is stored when the popup is shown and read later by
 * the click handlers, and the host must be a MapMassCallActivity.
 */
package com.netease.sixteenhours.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.activity.MapMassCallActivity;
import com.netease.sixteenhours.entity.CityDistrict;
import com.netease.sixteenhours.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseAreaDialog{
	private PopupWindow popupWindow;// 选择区域平移窗口下拉框
	/**
	 * Stays -1 until createDialog runs, then holds the latest fromWhere, which every button's
	 * click handler checks.
	 */
	private int FROMWHERE=-1;
	private Activity activity;
	private ChooseAreaAdapter adapter;
	private GridView grid_main;
	private List<CityDistrict> cityDistrictList;
	
	public ChooseAreaDialog(Activity activity,List<CityDistrict> cityDistrictList) {
		this.activity = activity;
		this.cityDistrictList = cityDistrictList;
		
	}
	
	@SuppressWarnings("deprecation")
	public void createDialog(final View moreView,int fromWhere,View layout) {
		View contentView = activity.getLayoutInflater().inflate(R.layout.choose_area_dialog, null);
		TextView choose_area_title=(TextView)contentView.findViewById(R.id.choose_area_title);
		ImageView choose_area_up=(ImageView)contentView.findViewById(R.id.choose_area_up);
		grid_main = (GridView) contentView.findViewById(R.id.grid_main);
		adapter = new ChooseAreaAdapter();
		grid_main.setAdapter(adapter);
		// The width follows the separate layout view, not the anchor, so that view must already be
		// measured.
		popupWindow = new PopupWindow(contentView, layout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.AnimTools);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		FROMWHERE=fromWhere;
		if(fromWhere==0){
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			int popwidth=wm.getDefaultDisplay().getWidth()/2;
			choose_area_title.setVisibility(View.GONE);
			choose_area_up.setVisibility(View.VISIBLE);
			// Placed 130 dp below the top of the window, converted to pixels for the screen's
			// density.
			popupWindow.showAtLocation(moreView,Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, DisplayUtil.dip2px(activity, 130));
			moreView.setBackgroundColor(activity.getResources().getColor(R.color.color_blue2));
			// On close, the anchor's highlight is reset only while the host's static
			// areaIsSelected is still false; otherwise the highlight stays.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if(!MapMassCallActivity.areaIsSelected){
						moreView.setBackgroundColor(activity.getResources().getColor(R.color.color_all));
					}
				}
			});
			
		}
		else{
			choose_area_title.setVisibility(View.VISIBLE);
			choose_area_up.setVisibility(View.GONE);
			popupWindow.showAtLocation(moreView, Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dip2px(activity, 80));

		}

	}

	protected class ChooseAreaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cityDistrictList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem gives null and getItemId gives 0 for every row; the click handlers use the
			// position captured in getView instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = activity.getLayoutInflater().inflate(R.layout.buttonview,
					null);
			Button areabtn = (Button) view.findViewById(R.id.area_title);
			areabtn.setText(cityDistrictList.get(position).getDistrictName());

			areabtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Mode 0 gives the host the district name to display and the whole
					// CityDistrict to move the map to; other modes pass only the position, an
					// index into the constructor's list.
					if(FROMWHERE==0){
						List<Map<String,String>> list=new ArrayList<Map<String,String>>();
						Map<String,String> mapLocation=new HashMap<String, String>();
						mapLocation.put("Lat", cityDistrictList.get(position).getLat());
						mapLocation.put("Lon", cityDistrictList.get(position).getLon());
						mapLocation.put("title", cityDistrictList.get(position).getDistrictName());
						list.add(mapLocation);
						((MapMassCallActivity)activity).showArea(cityDistrictList.get(position).getDistrictName());
						((MapMassCallActivity)activity).moreMapLocation(cityDistrictList.get(position));
						// Dismissing fires the mode-0 listener, so the anchor keeps its highlight
						// only if the host has already marked an area as selected.
						popupWindow.dismiss();
					}
					else{
						((MapMassCallActivity) activity).areaItemSelect(position);
						popupWindow.dismiss();
					}
				}
			});
			return view;
		}
	}

}
