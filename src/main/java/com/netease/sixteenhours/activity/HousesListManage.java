/*
 * Runs a building list screen inside a MapMassCallActivity. The screen has a filter bar (city,
 * area, type, price), a commission toggle, a search box with a suggestion popup, and a paged
 * ListView with pull-to-refresh and load-more. All network work goes through one Handler. Message
 * 1 builds a paged query from the shared `map` of criteria. Replies come back as message 100,
 * where the bundle's tagId picks a parser, whose results arrive as 101 (a page), 102 (suggestions)
 * or 103 (filter options). create() must run first, because it binds the views and starts both
 * fetches. After onDes() the handler drops every message.
 */
package com.netease.sixteenhours.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.adapter.HousesListAdapter;
import com.netease.sixteenhours.adapter.PropertyAdapter;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.dialog.SingleChoiceItemDialog;
import com.netease.sixteenhours.entity.BuildingLabels;
import com.netease.sixteenhours.entity.HourseOrderEntity;
import com.netease.sixteenhours.entity.PropertyList;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.json.JsonParse;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.utils.Utils;
import com.netease.sixteenhours.view.ClearEditText;
import com.netease.sixteenhours.view.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.swipeRefreshLayout.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for every screen callback: refresh and load-more from RefreshLayout,
 * view clicks, dialog item choice, search text changes, clear-icon deletion and list item clicks.
 */
public class HousesListManage implements SwipeRefreshLayout.OnRefreshListener,
		RefreshLayout.OnLoadListener, View.OnClickListener,
		SingleChoiceItemDialog.OnDiaItemClickListener, ClearEditText.OnKeyEditChangeListener,
		AdapterView.OnItemClickListener, ClearEditText.OnTextIconDelListener {
	/**
	 * The image loader and display options are only handed on to HousesListAdapter when create()
	 * builds it.
	 */
	public ImageLoader mImageLoader;
	public DisplayImageOptions options;
	private Activity activity;
	/**
	 * Inflated from a header layout but attached as a list footer. Message 5 removes it once the
	 * first page of data arrives.
	 */
	private View listViewHeadView = null;
	private LinearLayout button_list_commission_layout;
	private ImageView button_list_commission;
	
	
	/**
	 * Only stores its arguments. No view is bound and no request is sent until create() runs.
	 */
	public HousesListManage(ImageLoader mImageLoader,
			DisplayImageOptions options, Activity activity) {
		this.mImageLoader = mImageLoader;
		this.options = options;
		this.activity = activity;
	}

	private ClearEditText editText;
	/**
	 * Criteria for the paged QueryBuildingsByBuildingLabel request. City is set in create(), and
	 * District, BuildingType and PriceCondition are added or removed by itemClick(). LabelID,
	 * PageIndex, PageSize and EnableCommission are rewritten on every message 1. onDes() sets it
	 * to null.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	/**
	 * The same list instance backs HousesListAdapter, so clearing it and calling
	 * notifyDataSetChanged empties the screen. The handler treats null (after onDes) as a signal
	 * to drop messages.
	 */
	private List<PropertyList> mList = new ArrayList<PropertyList>();
	private TextView textCity;
	private TextView textArge;
	private TextView textType;
	private TextView textPrice;
	private TextView textDataEmpty;
	private ListView listView;
	private RefreshLayout mRefreshLayout;
	/**
	 * Filter options from GetQueryCondition. The field stays null until message 103 arrives, and
	 * onClick refuses every click until then.
	 */
	private HourseOrderEntity orderList = null;
	private List<PropertyList> mSearchList = null;
	private List<String> tagList = null;
	private AsyncHttpReq asyncHttpReq;
	private AppJsonParse appJsonParse;
	private SingleChoiceItemDialog itemDialog;
	/**
	 * Entries of the filter dialog currently open. itemClick() reads the chosen text from it by
	 * position, and each filter button rebuilds it.
	 */
	private List<String> strList = new ArrayList<String>();
	private HousesListAdapter adapter = null;
	private PopupWindow popupWindow = null;
	private ListView searchListView;
	private PropertyAdapter propertyAdapter;
	/**
	 * Index into getHourseOrderEntities() that picks the area list. It is set by a city choice and
	 * starts at 0.
	 */
	private int citySelectPosition = 0;
	/**
	 * The next page to request. Value 1 means a fresh load, which hides the list and shows the
	 * loading dialog. It only advances when a page returns items.
	 */
	private int PageIndex = 1;
	private int PageSize = 10;
	/**
	 * Records which filter built strList, so itemClick() knows which criterion to change.
	 */
	private String curOrderType = "1";
	private boolean isFirst = true;
	/**
	 * While false, editChange() sends no search. searchItemClick() clears it before its own
	 * setText, and message 7 restores it 1.5 s later.
	 */
	private boolean isReqSearch = true;
	private boolean SEAR_RESULT_IS_EMPTY = false;
	private final static String ORDER_TYPE_CITY = "1";
	private final static String ORDER_TYPE_ARGE = "2";
	private final static String ORDER_TYPE_HOURSE_TYPE = "3";
	private final static String ORDER_TYPE_PRICE = "4";
	private final static int SELECT_NO = -1;
	private final static int SELECT_CITY = 0;
	private final static int SELECT_AREA = 1;
	private final static int SELECT_TYPE = 2;
	private final static int SELECT_PRICE = 3;
	/**
	 * Which filter dialog is believed open, so tapping the same button a second time closes it
	 * instead of reopening it.
	 */
	private int SELECT_WHAT = SELECT_NO;
	private String search_text="";
	private LinearLayout property_list_tag;
	private HorizontalListView horizontalListView;
	private HorizontalListViewAdapter horizontalListViewAdapter;
	private int commission_select_status=0; //默认状态0为不选            1为选中
	/**
	 * Key of the selected building label; an empty string means no label filter. It is sent with
	 * both paged and search requests.
	 */
	private String LabelID = "";
	/**
	 * Set only when a refresh comes from the commission toggle. A network error in message 100
	 * then flips the status back. A successful paged reply (tag 100) clears it.
	 */
	private boolean commissionToggled = false;

	/**
	 * create() may run more than once. Views are bound and the first page is requested only while
	 * mList is empty, but message 6 is sent on every call to fetch filter options that are still
	 * missing. setBackground needs API 16, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	public void create() {
		if (mList.size() == 0) {
			map.put("City", ((MapMassCallActivity) activity).location.getCity());
			textCity = (TextView) activity.findViewById(R.id.textCity);
			LayoutInflater layoutInflater=activity.getLayoutInflater();
			this.listViewHeadView=layoutInflater.inflate(com.talterio.imagebrowse.R.layout.listview_header, null);
			String city = ((MapMassCallActivity) activity).location.getCity();
			// The label drops the last character when the name contains "市", so "X市" shows as "X".
			// The full name stays in map.
			if (city != null && city.contains("市")) {
				city = city.substring(0, city.length() - 1);
			}
			textCity.setText(city);
			textDataEmpty = (TextView) activity
					.findViewById(R.id.textDataEmpty);
			textArge = (TextView) activity.findViewById(R.id.textArge);
			textType = (TextView) activity.findViewById(R.id.textType);
			textPrice = (TextView) activity.findViewById(R.id.textPrice);
			button_list_commission_layout = (LinearLayout)activity.findViewById(R.id.button_list_commission_layout);
			button_list_commission_layout.setOnClickListener(this);
			editText = (ClearEditText) activity
					.findViewById(R.id.filter_edit_list);
			
			Drawable mDrawable = activity.getResources().getDrawable(R.drawable.shape_edit_search);
			editText.setBackground(mDrawable);
			
			button_list_commission = (ImageView)activity.findViewById(R.id.button_list_commission);
			listView = (ListView) activity.findViewById(R.id.listview);

			mRefreshLayout = (RefreshLayout) activity
					.findViewById(R.id.swipe_container);
			mRefreshLayout.setOnRefreshListener(this);
			mRefreshLayout.setOnLoadListener(this);
			listView.setOnItemClickListener(this);
			// Hides the keyboard while the list is dragged. Returning false lets the list still
			// scroll.
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						Utils.keyboardHide(activity);
						break;
					}
					return false;
				}
			});
			editText.setHint("请输入楼盘名称");
			editText.setOnKeyEditChangeListener(this);
			editText.setOnTextIconDelListener(this);
			editText.setOnClickListener(this);
			// The commission toggle shows only for a logged-in middleman.
			if (LoginAccount.getInstance().getGeneralUser().isMiddleman() && SixteenHoursApplication.getInstance().isLoginState()) {
				button_list_commission_layout.setVisibility(View.VISIBLE);
			} else {
				button_list_commission_layout.setVisibility(View.GONE);
			}
			textCity.setOnClickListener(this);
			textArge.setOnClickListener(this);
			textType.setOnClickListener(this);
			textPrice.setOnClickListener(this);
			adapter = new HousesListAdapter(activity, mList, mImageLoader,
					options);
			
			// The footer is added before setAdapter, which older Android versions require.
			listView.addFooterView(listViewHeadView);
			listView.setAdapter(adapter);
			handler.sendEmptyMessage(1);
		}
		handler.sendEmptyMessage(6);
	}
	
	/**
	 * Only acts once create() has bound the toggle. Visibility here depends on the middleman role
	 * alone, and the list is then reloaded from page 1.
	 */
	public void updateCommissionStatus() {
		if (button_list_commission_layout!=null) {
			if (LoginAccount.getInstance().getGeneralUser().isMiddleman()) {
				button_list_commission_layout.setVisibility(View.VISIBLE);
			} else {
				button_list_commission_layout.setVisibility(View.GONE);
			}
			onRefresh();
		}
		
	}

	/**
	 * Removing pending messages first stops queued requests. Nulling map and mList makes the
	 * handler ignore late replies, but any method that uses them after this point would fail.
	 */
	public void onDes() {
		handler.removeCallbacksAndMessages(null);
		if (mList != null) {
			mList.clear();
		}
		if (mSearchList != null) {
			mSearchList.clear();
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		
		mSearchList = null;
		map.clear();
		map = null;
		mList = null;
	}


	@Override
	public void onClick(View v) {
		if (orderList == null) {
			ToastUtils.showToast("正在获取数据,请稍候");
			return;
		}
		switch (v.getId()) {
		case R.id.textPrice:
			Utils.keyboardHide(activity);
			// A second tap on the same filter while its dialog shows closes it. Otherwise any
			// other dialog is closed and a fresh one is built.
			if (itemDialog != null && SELECT_WHAT == SELECT_PRICE
					&& popWindowisShow()) {
				itemDialog.dismiss();
				SELECT_WHAT = SELECT_NO;
				return;
			} else {
				if (itemDialog !=null && SELECT_WHAT != SELECT_PRICE) {
					itemDialog.dismiss();
				}
				curOrderType = ORDER_TYPE_PRICE;
				List<String> ordList = orderList.getPriceList();
				strList.clear();
				// An unrestricted entry sits at position 0, so price value i appears at position
				// i+1. itemClick() removes the criterion when position 0 is chosen.
				strList.add("不限");
				for (int i = 0; i < ordList.size(); i++) {
					strList.add(ordList.get(i));
				}
				itemDialog = new SingleChoiceItemDialog(activity, strList, v,
						false);
				itemDialog.setOnItemClickListener(this);
				itemDialog.show();
				SELECT_WHAT = SELECT_PRICE;
			}
			break;
		// Hides the result list and fetches suggestions for the current text. Empty text instead
		// posts an empty list as message 102, so the popup opens with no rows.
		case R.id.filter_edit_list:
			listView.setVisibility(View.INVISIBLE);
			if (itemDialog != null) {
				itemDialog.dismiss();
			}
			search_text = editText.getText().toString().trim();
			if (search_text.equals("")) {
				Message message = new Message();
				message.what=102;
				mSearchList = new ArrayList<PropertyList>();
				message.obj=mSearchList;
				handler.sendMessage(message);
				
				return;
			}
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("LabelID", LabelID);
			mMap.put("City", map.get("City"));
			mMap.put("BuildingName", search_text);
			// One large page, so all suggestions arrive in a single reply without paging.
			mMap.put("PageSize", "2000");
			mMap.put("EnableCommission", String.valueOf(commission_select_status));
			String strJsonReq = JsonJoint.httpReqDataJoint("QueryBuildings", mMap);
			asyncHttpReq = new AsyncHttpReq(handler, strJsonReq);
			asyncHttpReq.setTagId(101);
			asyncHttpReq.execute("");
			break;

		case R.id.textCity:
			Utils.keyboardHide(activity);
			if (itemDialog != null && SELECT_WHAT == SELECT_CITY
					&& popWindowisShow()) {
				itemDialog.dismiss();
				SELECT_WHAT = SELECT_NO;
				return;
			} else {
				if (itemDialog != null && SELECT_WHAT != SELECT_CITY) {
					itemDialog.dismiss();
				}
				// The city dialog has no unrestricted entry, so a chosen position is also the
				// index into getHourseOrderEntities() used for areas.
				adapter.setFirstColor(false);
				curOrderType = ORDER_TYPE_CITY;
				List<String> ordList = orderList.getCityList();
				strList.clear();

				for (int i = 0; i < ordList.size(); i++) {
					strList.add(ordList.get(i));
				}
				itemDialog = new SingleChoiceItemDialog(activity, strList,
						textCity, false);
				itemDialog.setOnItemClickListener(this);
				itemDialog.show();
				SELECT_WHAT = SELECT_CITY;
			}
			break;

		case R.id.textArge:
			Utils.keyboardHide(activity);
			if (itemDialog != null && SELECT_WHAT == SELECT_AREA
					&& popWindowisShow()) {
				itemDialog.dismiss();
				SELECT_WHAT = SELECT_NO;
				return;
			} else {
				if (itemDialog != null && SELECT_WHAT != SELECT_AREA) {
					itemDialog.dismiss();
				}
				curOrderType = ORDER_TYPE_ARGE;
				strList.clear();
				List<String> ordList = orderList
						.getHourseOrderEntities().get(citySelectPosition);
				// If the chosen city has no areas, no dialog opens, yet SELECT_WHAT is still set
				// to SELECT_AREA.
				if (ordList != null && ordList.size() > 0) {
					strList.add("不限");
					for (int i = 0; i < ordList.size(); i++) {
						strList.add(ordList.get(i));
					}
					itemDialog = new SingleChoiceItemDialog(activity, strList,
							textArge, false);
					itemDialog.setOnItemClickListener(this);
					itemDialog.show();
				}
				SELECT_WHAT = SELECT_AREA;
			}
			break;
		case R.id.textType:
			Utils.keyboardHide(activity);
			if (itemDialog != null && SELECT_WHAT == SELECT_TYPE
					&& popWindowisShow()) {
				itemDialog.dismiss();
				SELECT_WHAT = SELECT_NO;
				return;
			} else {
				if (itemDialog != null && SELECT_WHAT != SELECT_TYPE) {
					itemDialog.dismiss();
				}
				curOrderType = ORDER_TYPE_HOURSE_TYPE;
				List<String> ordList = orderList
						.getBuildingTypeList();
				strList.clear();

				strList.add("不限");
				for (int i = 0; i < ordList.size(); i++) {
					strList.add(ordList.get(i));
				}
				itemDialog = new SingleChoiceItemDialog(activity, strList, v,
						false);
				itemDialog.setOnItemClickListener(this);
				itemDialog.show();
				SELECT_WHAT = SELECT_TYPE;
			}
			break;

		// Flips the commission status between 0 and 1 and reloads. The icon changes only after a
		// successful reply in message 100, and a network error reverts the status.
		case R.id.button_list_commission_layout:
			Utils.keyboardHide(activity);
			if (commission_select_status ==0) {
				commission_select_status =1;
			} else {
				commission_select_status=0;
			}
			commissionToggled = true;
			onRefresh();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void itemClick(int position) {
		SELECT_WHAT = SELECT_NO;
		if (curOrderType.equals(ORDER_TYPE_CITY)) {

			citySelectPosition = position;
			map.put("City", strList.get(position));
			textCity.setText(strList.get(position));
			if (map.containsKey("District")) {
				map.remove("District");
			}
			if (map.containsKey("BuildingType")) {
				map.remove("BuildingType");
			}
			if (map.containsKey("PriceCondition")) {
				map.remove("PriceCondition");
			}
			LabelID = "";
			textArge.setText("区域");
			textType.setText("类型");
			textPrice.setText("价格");

		} else if (curOrderType.equals(ORDER_TYPE_ARGE)) {
			if (position == 0) {
				if (map.containsKey("District")) {
					map.remove("District");
				}
			} else {
				map.put("District", strList.get(position));
			}
			if ("不限".equals(strList.get(position))) {
				textArge.setText("区域");
			} else {
				textArge.setText(strList.get(position));
			}
		} else if (curOrderType.equals(ORDER_TYPE_HOURSE_TYPE)) {
			if (position == 0) {
				if (map.containsKey("BuildingType")) {
					map.remove("BuildingType");
				}
			} else {
				map.put("BuildingType", strList.get(position));
			}
			if ("不限".equals(strList.get(position))) {
				textType.setText("类型");
			} else {
				textType.setText(strList.get(position));
			}
		} else if (curOrderType.equals(ORDER_TYPE_PRICE)) {
			if (position == 0) {
				if (map.containsKey("PriceCondition")) {
					map.remove("PriceCondition");
				}
			} else {
				map.put("PriceCondition", strList.get(position));
			}
			if ("不限".equals(strList.get(position))) {
				textPrice.setText("价格");
			} else {
				textPrice.setText(strList.get(position));
			}
		}

		// Every choice restarts the list at page 1.
		mList.clear();
		PageIndex = 1;
		PageSize = 10;
		adapter.notifyDataSetChanged();
		handler.sendEmptyMessage(1);
	}



	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	/**
	 * Returns true only when the search popup was open; closing the filter dialog alone returns
	 * false.
	 */
	public boolean dismissDia(){
		boolean dialogState = false;
		if(itemDialog!=null){
			itemDialog.dismiss();
			itemDialog = null;
			
		}
		if(popupWindow!=null){
			popupWindow.dismiss();
			popupWindow = null;
			dialogState = true;
		}
		return dialogState;
	}

	/**
	 * Delegates to itemDialog, so callers check that it is non-null first.
	 */
	public boolean popWindowisShow() {
		return itemDialog.popWindowisShow();
	}

	@Override
	public void editChange(String text) {
		if (isReqSearch) {
			if (!"".equals(text)) {
				SEAR_RESULT_IS_EMPTY = false;
			}
			search_text = text;
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("LabelID", LabelID);
			mMap.put("City", map.get("City"));
			mMap.put("BuildingName", text);
			mMap.put("PageSize", "2000");
			mMap.put("EnableCommission", String.valueOf(commission_select_status));
			String strJsonReq = JsonJoint.httpReqDataJoint("QueryBuildings", mMap);
			asyncHttpReq = new AsyncHttpReq(handler, strJsonReq);
			asyncHttpReq.setTagId(101);
			asyncHttpReq.execute("");
		}
	}

	@Override
	public void empty() {
		SEAR_RESULT_IS_EMPTY = true;
		if (mSearchList == null) {
			mSearchList = new ArrayList<PropertyList>();
		}
		mSearchList.clear();
		if (!"".equals(LabelID)) {
			mList.clear();
			PageIndex = 1;
			PageSize = 10;
			adapter.notifyDataSetChanged();
			handler.sendEmptyMessage(1);
		}
		LabelID = "";
		updateSearchPop();
	}

	/**
	 * Type "1" opens the building's detail through the parent activity, with search paused so
	 * setText sends no new query. Type "2" applies a label: the text listener is detached during
	 * setText, the commission and area/type/price filters are reset, and the list reloads under
	 * the new LabelID.
	 */
	public void searchItemClick(int position) {
		PropertyList mPropertyList = mSearchList.get(position);
		if (mPropertyList.getHourseType().equals("1")) {// 楼盘
			isReqSearch = false;
			handler.sendEmptyMessageDelayed(7, 1500);
			editText.setText(mSearchList.get(position).getPropertyName());

			Editable editable = editText.getText();
			editText.setSelection(editable.length());
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			Intent intent = new Intent();
			intent.setClass(activity, HousesDetailActivity.class);
			intent.putExtra("hoursedetail", mSearchList.get(position));
			activity.getParent()
					.startActivityForResult(intent, 123);
		} else if (mPropertyList.getHourseType().equals("2")) {// 标签

			editText.setOnKeyEditChangeListener(null);
			BuildingLabels mBuildingLabels = mPropertyList
					.getmBuildingLabels();
			// Turns the commission filter off, because a label search runs without it.
			if (1 == commission_select_status) {
				button_list_commission.setImageResource(R.drawable.commission_selected);
				commission_select_status =0;
			}
			if (map.containsKey("District")) {
				map.remove("District");
			}
			if (map.containsKey("BuildingType")) {
				map.remove("BuildingType");
			}
			if (map.containsKey("PriceCondition")) {
				map.remove("PriceCondition");
			}
			textArge.setText("区域");
			textType.setText("类型");
			textPrice.setText("价格");
			LabelID = mBuildingLabels.getKeyID();
			mList.clear();
			PageIndex = 1;
			PageSize = 10;
			adapter.notifyDataSetChanged();
			handler.sendEmptyMessage(1);
			editText.setText(mBuildingLabels.getLabelName());
			Editable editable = editText.getText();
			editText.setSelection(editable.length());
			editText.setOnKeyEditChangeListener(this);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Utils.keyboardHide(activity);
		Intent intent = new Intent();
		intent.setClass(activity, HousesDetailActivity.class);
		// The guard covers the footer row, whose position equals mList.size() while it is
		// attached.
		if (position >= mList.size()) {
			return;
		}
		intent.putExtra("hoursedetail", mList.get(position));
		activity.getParent().startActivityForResult(intent, 123);
	}

	@Override
	public void onLoad() {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onRefresh() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		mList.clear();
		PageIndex = 1;
		PageSize = 10;
		adapter.notifyDataSetChanged();
		handler.sendEmptyMessage(1);
	}

	/**
	 * Runs every step on the main thread. The null check on mList drops messages after onDes().
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mList == null) {
				return;
			}
			switch (msg.what) {
			// Messages 2 and 4 stop the refresh and load-more spinners.
			case 2:
				mRefreshLayout.setRefreshing(false);
				break;
			case 4:
				mRefreshLayout.setLoading(false);
				break;
			case 1:
				// Only the first page shows the blocking loading dialog.
				if (1 == PageIndex) {
					listView.setVisibility(View.GONE);
					LoadingDialog.createLoadingDialog(activity, "正在获取数据,请稍候...",
							true);

				}
				map.put("LabelID", LabelID);
				map.put("PageIndex", String.valueOf(PageIndex));
				map.put("PageSize", String.valueOf(PageSize));
				map.put("EnableCommission", String.valueOf(commission_select_status));
				
				String strJsonReq = JsonJoint.httpReqDataJoint(
						"QueryBuildingsByBuildingLabel", map);
				asyncHttpReq = new AsyncHttpReq(handler, strJsonReq);
				asyncHttpReq.setPage(PageIndex);
				asyncHttpReq.execute("");
				break;

			// Any reply closes the loading dialog. req_state reports transport success, and
			// JsonParse.isSuccess checks the response body. After a successful body, the toggle
			// icon is synced to commission_select_status.
			case 100:
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					if (bundle.getString("req_state").equals("success")) {
						int tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						Log.e("login", ">>>>>>res = " + res);
						if (JsonParse.isSuccess(res)) {
							if (1 == commission_select_status) {
								button_list_commission.setImageResource(R.drawable.commission_selected);
							} else {
								button_list_commission.setImageResource(R.drawable.commission_select);
							}

							if (tag == 100) {
								commissionToggled = false;
								// The page number is passed on so that message 101 can tell a
								// first-page reply, marked by arg1 of 1, which replaces mList
								// instead of appending.
								int curPager = bundle.getInt("page");
								appJsonParse = new AppJsonParse(
										"parsePropertyList", res, handler,
										curPager);
								appJsonParse.start();
							} else if (tag == 101) {
								appJsonParse = new AppJsonParse(
										"parsePropertyList", res, handler);
								appJsonParse.setWhat(102);
								appJsonParse.start();
							} else if (tag == 102) {
								appJsonParse = new AppJsonParse(
										"parseOrderList", res, handler);
								appJsonParse.setWhat(103);
								appJsonParse.start();
							}
						} else {
							// On a failed body, the spinners stop and the list shows again with
							// its old contents.
							handler.sendEmptyMessage(4);
							handler.sendEmptyMessage(2);
							listView.setVisibility(View.VISIBLE);
						}
					} else {
						ToastUtils.showToast(activity
								.getString(R.string.netError));
						
						// the request failed, so undo the commission toggle
						if (commissionToggled && commission_select_status == 0) {
							button_list_commission.setImageResource(R.drawable.commission_selected);
							commission_select_status = 1;
						} else if (commissionToggled) {
							button_list_commission.setImageResource(R.drawable.commission_select);
							commission_select_status = 0;
						}
						commissionToggled = false;
					}
				}
				break;

			case 101:
				List<PropertyList> list = (List<PropertyList>) msg.obj;
				// Fewer than 10 items marks the last page. For example, 7 items on page 1 disable
				// load-more, are appended, and move PageIndex to 2.
				if (list.size() < 10) {
					mRefreshLayout.setHasMoreData(false);
				}
				if (msg.arg1 == 1)
					mList.clear();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						mList.add(list.get(i));
					}
					PageIndex++;
					handler.sendEmptyMessage(5);
					if (listView.getVisibility() == View.GONE) {
						listView.setVisibility(View.VISIBLE);
					}
					if (textDataEmpty.getVisibility() == View.VISIBLE) {
						textDataEmpty.setVisibility(View.GONE);
					}
				} else {
					// An empty reply shows the empty-data text if nothing is loaded. Otherwise it
					// only disables load-more.
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessage(2);
					if (mList.size() == 0) {
						if (listView.getVisibility() == View.VISIBLE) {
							listView.setVisibility(View.GONE);
						}
						textDataEmpty.setVisibility(View.VISIBLE);
					} else
						mRefreshLayout.setHasMoreData(false);
				}
				break;
			case 5:
				// Refreshes the adapter, removes the footer once data exists, and stops both
				// spinners.
				adapter.notifyDataSetChanged();
				if(listView.getFooterViewsCount()>0 && listViewHeadView !=null){
					listView.removeFooterView(listViewHeadView);
				}
				handler.sendEmptyMessage(4);
				handler.sendEmptyMessage(2);

				break;
			case 6:
				// Fetches filter options only once. The tag-102 reply is parsed and delivered as
				// message 103.
				if (orderList == null) {
					String conditionJsonReq = JsonJoint.httpReqDataJoint(
							"GetQueryCondition", null);
					asyncHttpReq = new AsyncHttpReq(handler, conditionJsonReq);
					asyncHttpReq.setTagId(102);
					asyncHttpReq.execute("");
				}
				break;
			case 7:
				isReqSearch = true;
				break;
			case 8:

				// Reattaches the listeners that del() detached one second earlier.
				editText.setOnKeyEditChangeListener(HousesListManage.this);
				editText.setOnClickListener(HousesListManage.this);
				break;
			/** 搜索结果请求active **/
			case 102:
				mSearchList = (List<PropertyList>) msg.obj;
				if (mSearchList != null && mSearchList.size() > 0) {
					// Results that arrive after the box was emptied are discarded. If no results
					// arrive for non-empty text, one placeholder row is added and dividers are
					// hidden.
					if ("".equals(editText.getText().toString())) {
						mSearchList.clear();
					} else {
						if (searchListView != null) {
							searchListView.setDividerHeight(1);
						}
					}
				} else {
					if (!"".equals(editText.getText().toString())) {
						
						
						PropertyList p = new PropertyList();
						p.setPropertyName("没有符合条件的房源");
						if (searchListView != null) {
							searchListView.setDividerHeight(0);
						}
						mSearchList.add(p);
					} else {
						mSearchList.clear();
					}
				}
				updateSearchPop();
				break;
			case 103:
				// Storing the options unlocks onClick and fills the label chips.
				orderList = (HourseOrderEntity) msg.obj;
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds the popup only when none is showing. Otherwise it swaps in a new PropertyAdapter over
	 * mSearchList with the current text.
	 */
	private void updateSearchPop() {
		if (popupWindow == null || !popupWindow.isShowing()) {
			View mDropDownView = LayoutInflater.from(activity).inflate(
					R.layout.search_popupwindow, null);
			searchListView = (ListView) mDropDownView
					.findViewById(R.id.property_list);
			property_list_tag = (LinearLayout)mDropDownView.findViewById(R.id.property_list_tag);
			horizontalListView = (HorizontalListView) mDropDownView.findViewById(R.id.property_horizon_listview);
			horizontalListViewAdapter = new HorizontalListViewAdapter();
			horizontalListView.setAdapter(horizontalListViewAdapter);
			horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A label chip applies the same reset as a type-"2" suggestion, but takes the
					// label from orderList by position.
					editText.setOnKeyEditChangeListener(null);
					
					if (1 == commission_select_status) {
						button_list_commission.setImageResource(R.drawable.commission_selected);
						commission_select_status =0;
					}
					
					if (map.containsKey("District")) {
						map.remove("District");
					}
					if (map.containsKey("BuildingType")) {
						map.remove("BuildingType");
					}
					if (map.containsKey("PriceCondition")) {
						map.remove("PriceCondition");
					}
					textArge.setText("区域");
					textType.setText("类型");
					textPrice.setText("价格");
					LabelID = orderList.getBuildingLabels().get(position).getKeyID();
					mList.clear();
					PageIndex = 1;
					PageSize = 10;
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(1);
					editText.setText(orderList.getBuildingLabels().get(position).getLabelName());
					Editable editable = editText.getText();
					editText.setSelection(editable.length());
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					editText.setOnKeyEditChangeListener(HousesListManage.this);
					
				}
			});

			// Height is the list height plus 40 dp minus 79 dp, plus the toggle height when the
			// toggle is visible. For example, at density 2 with a 1000 px list, this gives 1000 +
			// 80 − 158 = 922 px, or 982 px with a 60 px toggle.
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) searchListView
					.getLayoutParams();

			p.rightMargin = 0;
			p.leftMargin = 0;

			if (button_list_commission_layout.getVisibility()==View.VISIBLE) {
				p.height = listView.getHeight() + DisplayUtil.dip2px(activity, 40) +  button_list_commission_layout.getHeight() - DisplayUtil.dip2px(activity, 79);
			} else {
				p.height = listView.getHeight() + DisplayUtil.dip2px(activity, 40) - DisplayUtil.dip2px(activity, 79);
			}
			
			
			searchListView.setLayoutParams(p);
			searchListView.setBackgroundColor(activity.getResources().getColor(
					R.color.color_white));
			// Full-screen and not focusable, so the search box keeps keyboard input.
			popupWindow = new PopupWindow(textCity, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, false);

			popupWindow.setAnimationStyle(R.style.AnimTools);
			// A faint translucent black backdrop behind the suggestions.
			ColorDrawable colorDrawable = new ColorDrawable(0x30000000);
			popupWindow.setBackgroundDrawable(colorDrawable);
			popupWindow.setContentView(mDropDownView);
			propertyAdapter = new PropertyAdapter(activity, mSearchList, false,true);
			propertyAdapter.setSearchText(editText.getText().toString());
			searchListView.setAdapter(propertyAdapter);

			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.showAsDropDown(editText, 0, 20);
			
			
			// Tapping the backdrop closes the popup.
			popupWindow.getContentView().setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							if (popupWindow != null && popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
						}
					});

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// The list, hidden by the search-box click, shows again whenever the popup
					// closes.
					Utils.keyboardHide(activity);
					listView.setVisibility(View.VISIBLE);
				}
			});
			searchListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						Utils.keyboardHide(activity);
						break;
					}
					return false;
				}
			});

		} else {
			propertyAdapter = new PropertyAdapter(activity, mSearchList, false,true);
			propertyAdapter.setSearchText(editText.getText().toString());
			searchListView.setAdapter(propertyAdapter);
		}
	}
	/**
	 * Label chips come from orderList. The count stays 0 until filter options load, and getItem
	 * returns only the position.
	 */
	private class HorizontalListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return (orderList!=null && orderList.getBuildingLabels()!=null)?orderList.getBuildingLabels().size():0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses convertView through a ViewHolder, so findViewById runs only once per row
			// view.
			LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        if (convertView == null) {
	  
	            holder = new ViewHolder();  
	            convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
	            holder.tag_name = (TextView) convertView.findViewById(R.id.tag_name);   
	            convertView.setTag(holder);
	           
	        } else {
	          
	            holder = (ViewHolder)convertView.getTag();
	        }
	        holder.tag_name.setText(orderList.getBuildingLabels().get(position).getLabelName());
			return convertView;
		}
      
            private class ViewHolder{  
            	TextView tag_name;  
            	  
            }  
	}
	@Override
	public void del() {
		editText.setOnKeyEditChangeListener(null);
		editText.setOnClickListener(null);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		SEAR_RESULT_IS_EMPTY = true;
		if (mSearchList != null) {
			mSearchList.clear();
		}
		if (!"".equals(LabelID)) {
			mList.clear();
			PageIndex = 1;
			PageSize = 10;
			adapter.notifyDataSetChanged();
			handler.sendEmptyMessage(1);
		}
		LabelID = "";
		handler.sendEmptyMessageDelayed(8, 1000);

	}

}
