/*
 * Shows the detail screen for one property listing passed in as a serialized PropertyList under
 * the extra "hoursedetail", and lets the user place broker or car calls from it. onCreate copies
 * the listing into string fields through getDetailInfo, sets up the database manager and
 * CallFunctionUtil, then findViews binds every view, hides rows whose data is blank and fills the
 * image banner and floor-plan grid. Clicks open commission details, all floor plans, the image
 * browser, or start a call that needs a logged-in user and a location fix. A call response
 * broadcast or the back key closes the screen, and closing through back or the title button
 * returns result code 321.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.talterio.imagebrowse.activity.ImageBrowseActivity;
import com.talterio.imagebrowse.entity.ImageIntroducction;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.banner.CBViewHolderCreator;
import com.netease.sixteenhours.banner.ConvenientBanner;
import com.netease.sixteenhours.banner.NetworkImageHolderView;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.entity.HouseStyleInfo;
import com.netease.sixteenhours.entity.PropertyList;
import com.netease.sixteenhours.map.MapManage;
import com.netease.sixteenhours.utils.CallFunctionUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 楼盘详情
 * 
 *@ClassName: HousesDetailActivity
 */
public class HousesDetailActivity extends BaseActivity {
	private Intent intent;
	private ConvenientBanner myPager;
	/**
	 * Set to true just before a broker or car call is handed to callUtil.
	 */
	private boolean isCall = false;

	private TextView textHoursesName;// 楼盘名
	private TextView textHoursesPrice;// 楼盘价格
	private TextView textHoursesFavorable;// 楼盘优惠
	private TextView textHoursesAddress;// 楼盘地址
	private TextView textHourseDetail;
	private TextView building_basic_info_type;
	private TextView building_basic_info_category;
	private TextView building_basic_info_status;
	private TextView building_basic_info_household_number;
	private TextView building_basic_info_volume_ratio;
	private TextView building_basic_info_greening_rate;
	private TextView building_basic_info_parking_space;
	private TextView building_basic_info_life;
	private TextView building_basic_info_developers;
	private TextView building_basic_info_property_company;
	private TextView building_basic_info_property_charges;
	private TextView building_basic_info_opening_time;
	private TextView building_introduction;
	private LinearLayout building_basic_info_type_layout;
	private LinearLayout building_basic_info_category_layout;
	private LinearLayout building_basic_info_status_layout;
	private LinearLayout building_basic_info_household_number_layout;
	private LinearLayout building_basic_info_volume_ratio_layout;
	private LinearLayout building_basic_info_greening_rate_layout;
	private LinearLayout building_basic_info_parking_space_layout;
	private LinearLayout building_basic_info_life_layout;
	private LinearLayout building_basic_info_developers_layout;
	private LinearLayout building_basic_info_property_company_layout;
	private LinearLayout building_basic_info_property_charges_layout;
	private LinearLayout building_basic_info_opening_time_layout;
	private LinearLayout apartment_broker_layout;
	private LinearLayout layout_house_commission;
	private TextView commission_price;
	private TextView commission_housing_resources;
	private TextView commission_validity_period;
	private TextView check_all_apartment;
	private TextView check_commission_detail;
	/**
	 * Shows at most four floor plans; check_all_apartment opens the full set.
	 */
	private MyGridView gridview_apartment_layout_diagram;// 户型图
	private ApartmentAdapter apartmentAdapter;// 户型图适配器
	/**
	 * Same list object as propertyList.getHouseStyleInfo(), read by the adapter and its click
	 * handler.
	 */
	private List<HouseStyleInfo> apartmentList;
	private LinearLayout apartment_call_broker_layout;// 打经纪人
	private LinearLayout apartment_call_car_layout;// 打车

	private TextView apartment_call_broker;// 打经纪人
	private TextView apartment_call_car;// 打车
	private CallFunctionUtil callUtil;
	private View apartment_broker_view;
	private LinearLayout layout_house_detail_basic1;
	private LinearLayout layout_house_detail_basic2;
	private LinearLayout layout_house_detail_apartmentimg;
	private LinearLayout layout_house_detail_gridView;
	private LinearLayout layout_house_detail_introduction;
	private LinearLayout layout_house_detail_introduction_text;

	/**
	 * These strings are copied from propertyList in getDetailInfo, and findViews later compares
	 * them to "" or trims them, so they must be non-null by the time findViews runs.
	 */
	private String PropertyStyle;// 物业类型
	private String BuildStyle;// 建筑类别
	private String DecorateStatus;// 装修类型
	private String HouseholdNum;// 户数
	private String PlotRatio;// 容积率
	private String GreeningRate;// 绿化率
	private String ParkingSpace;// 车位
	private String ProRightYears;// 产权年限
	private String Developer;// 开发商
	private String PropertyCompany;// 物业公司
	private String PropertyFee;// 物业费
	private String OpeningTime;// 开盘时间
	private String BuildingIntroduction;// 小区简介
	private String PropertyId;// 楼盘id
	private String PropertyName;// 楼盘名称
	private String PropertyAddr;// 物业地址
	/**
	 * Rewritten by getDetailInfo into a display label such as an average, lowest or highest unit
	 * price, a total price or a price-pending label.
	 */
	private String propertyPrice;// 物业均价
	private String propertyPreferential;// 物业优惠
	private String PropertyImage;// 物业图片
	private String propertyAreaLine;// 物业商圈
	private PropertyList propertyList;
	/**
	 * Zero hides the broker call row and its divider; any other value shows them.
	 */
	private int hasAgent;// 楼盘是否有经纪人

	private String ComCommission;// 佣金价格
	private String ComHouseResource;// 房源情况
	private String ComValidPeriod;// 有效日期

	private String ComBuildingNote;// 楼盘佣金备注
	private String ComBalance;// 佣金结算
	private String ComTakeSeeRule;// 佣金带看规则

	/**
	 * Captured once in onCreate and reused for every call request; when null, the call buttons do
	 * nothing.
	 */
	private BDLocation bdLocation;

	private List<ImageIntroducction> imageList = null;
	private List<ImageIntroducction> imageListBig = null;

	private LinearLayout house_detail_tag_layout;
	private TextView house_detail_item_tag1;
	private TextView house_detail_item_tag2;
	private TextView house_detail_item_tag3;

	/**
	 * Shared by every getView call and reassigned each time, so it only holds the current row's
	 * views.
	 */
	private ViewHolder holder;
	private List<View> listViews = new ArrayList<View>();
	private ArrayList<String> networkImages = null;
	private LinearLayout mIndicatorLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes R.drawable.no_property for all three drawable arguments of the image setup before
		// the layout is inflated.
		initUniversalImage(R.drawable.no_property,
				R.drawable.no_property, R.drawable.no_property);
		setContentView(R.layout.houses_detail_activity);
		intent = this.getIntent();
		// getExtras() must be non-null and carry the listing; there is no fallback if the extra is
		// missing.
		propertyList = (PropertyList) intent.getExtras().getSerializable(
				"hoursedetail");

		// Must run before findViews, because findViews reads every field this fills in.
		getDetailInfo();
		super.initDBManage();
		// dbManage is only ready after initDBManage, and both CallFunctionUtil and findViews'
		// car-availability check use it.
		callUtil = new CallFunctionUtil(this, dbManage);
		findViews();
		bdLocation = MapManage.getInstance(this).getLocation();
		// Subscribes to the two call response actions that broadcastReceiver handles.
		addBroadcast("action.xmpp.call.car.res",
				"action.xmpp.call.broker.res");
	}

	@Override
	public void broadcastReceiver(String action, Intent intent) {
		super.broadcastReceiver(action, intent);
		// A response cancels the call countdown before closing.
		if (action.equals("action.xmpp.call.car.res")) {
			callUtil.cancleCountDown();
			finish();
		} else if (action.equals("action.xmpp.call.broker.res")) {
			callUtil.cancleCountDown();
			finish();
		}
	}

	/**
	 * Copies every listing field, then prefixes the offer and address with their labels. It also
	 * chooses one price label from the numeric prices.
	 */
	public void getDetailInfo() {
		PropertyStyle = propertyList.getPropertyStyle();
		BuildStyle = propertyList.getBuildStyle();
		DecorateStatus = propertyList.getDecorateStatus();
		HouseholdNum = propertyList.getHouseholdNum();
		PlotRatio = propertyList.getPlotRatio();
		GreeningRate = propertyList.getGreeningRate();
		ParkingSpace = propertyList.getParkingSpace();
		ProRightYears = propertyList.getProRightYears();
		Developer = propertyList.getDeveloper();
		PropertyCompany = propertyList.getPropertyCompany();
		PropertyFee = propertyList.getPropertyFee();
		OpeningTime = propertyList.getOpeningTime();
		BuildingIntroduction = propertyList.getBuildingIntroduction();
		PropertyId = propertyList.getPropertyId();
		PropertyName = propertyList.getPropertyName();
		PropertyAddr = propertyList.getPropertyAddr();
		propertyPrice = propertyList.getPropertyPrice();
		propertyPreferential = propertyList.getPropertyPreferential();
		PropertyImage = propertyList.getPropertyImage();
		propertyAreaLine = propertyList.getPropertyAreaLine();
		ComCommission = propertyList.getComCommission();
		ComHouseResource = propertyList.getComHouseResource();
		ComValidPeriod = propertyList.getComValidPeriod();
		ComBuildingNote = propertyList.getComBuildingNote();
		ComBalance = propertyList.getComBalance();
		ComTakeSeeRule = propertyList.getComTakeSeeRule();
		// Only a provisional value; the price branches at the end of this method always replace
		// it.
		propertyPrice = "均价" + propertyPrice
				+ "元/㎡";

		// The label prefixes are seven characters long, so the six-character black spans in
		// findViews always fit inside these strings.
		propertyPreferential = "最新优惠 : "
				+ propertyPreferential;
		PropertyAddr = "楼盘地址 : " + PropertyAddr;
		hasAgent = propertyList.getPropertyHasBroker();

		String propertyToatlPrice = propertyList.getPropertyToatlPrice();// 总价


		// An empty string counts as 0, and other text goes to Double.valueOf. The average is
		// trimmed before the empty check, but the lowest and highest prices are not.
		double propertyLowPrice = "".equals(propertyList.getPropertyLowPrice())?0:
			Double.valueOf(propertyList.getPropertyLowPrice());// 最低价
		double propertyHighPrice = "".equals(propertyList.getPropertyHighPrice())?0:Double
				.valueOf(propertyList.getPropertyHighPrice());// 最高价
		double propertyAvgPrice = "".equals(propertyList.getPropertyPrice().trim())?0:Double
						.valueOf(propertyList.getPropertyPrice());// 均价
		
		// Prices below 0.1 count as unknown, and the first known one wins in this order: average,
		// lowest, highest, then total. Example: average "", lowest "8000", highest "9500" gives 0,
		// 8000.0 and 9500.0, so the label becomes "最低价8000.0元/㎡".
		if (0.1 > propertyAvgPrice) {// 在未知情况下
			if (0.1 > propertyLowPrice) {// 在未知情况下
				if (0.1 > propertyHighPrice) {// 在未知情况下
					// A total of "", "0", "0.0" or "0.00" counts as missing and gives the
					// price-pending text. Any other string is shown verbatim after "总价".
					if(!"".equals(propertyToatlPrice) && !"0".equals(propertyToatlPrice) && !"0.0".equals(propertyToatlPrice) && !"0.00".equals(propertyToatlPrice)){
						propertyPrice = "总价" + propertyToatlPrice;
					}else{
						propertyPrice = "价格待定";
					}
				} else {
					propertyPrice = "最高价" + propertyHighPrice
							+ "元/㎡";
				}
			} else {
				propertyPrice = "最低价" + propertyLowPrice + "元/㎡";
			}
		} else {
			propertyPrice = "均价" + propertyAvgPrice
					+ "元/㎡";
		}
	}

	/**
	 * Binds the views and fills them from the fields set by getDetailInfo, then decides visibility
	 * row by row. Empty sections are removed with GONE so they take no space.
	 */
	private void findViews() {
		getTitleViews();
		imageButton2.setVisibility(View.GONE);
		imageTitleIcon.setVisibility(View.GONE);
		textActionBarTitle.setVisibility(View.VISIBLE);
		textActionBarTitle.setText("楼盘详情");

		myPager = (ConvenientBanner) this.findViewById(R.id.textHoursesImage);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) myPager
				.getLayoutParams();

		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// The banner uses a 4:3 aspect ratio from the screen width, for example 1080 px wide gives
		// 810 px high. The cast assumes the banner sits in a RelativeLayout.
		int height = width * 3 / 4;

		linearParams.height = height;
		myPager.setLayoutParams(linearParams);

		textHoursesName = (TextView) this.findViewById(R.id.textHoursesName);
		textHoursesPrice = (TextView) this.findViewById(R.id.textHoursesPrice);
		textHoursesFavorable = (TextView) this
				.findViewById(R.id.textHoursesFavorable);
		textHoursesAddress = (TextView) this
				.findViewById(R.id.textHoursesAddress);
		textHourseDetail = (TextView) this.findViewById(R.id.textHourseDetail);
		building_basic_info_type = (TextView) this
				.findViewById(R.id.building_basic_info_type);
		building_basic_info_category = (TextView) this
				.findViewById(R.id.building_basic_info_category);
		building_basic_info_status = (TextView) this
				.findViewById(R.id.building_basic_info_status);
		building_basic_info_household_number = (TextView) this
				.findViewById(R.id.building_basic_info_household_number);
		building_basic_info_volume_ratio = (TextView) this
				.findViewById(R.id.building_basic_info_volume_ratio);
		building_basic_info_greening_rate = (TextView) this
				.findViewById(R.id.building_basic_info_greening_rate);
		building_basic_info_parking_space = (TextView) this
				.findViewById(R.id.building_basic_info_parking_space);
		building_basic_info_life = (TextView) this
				.findViewById(R.id.building_basic_info_life);
		building_basic_info_developers = (TextView) this
				.findViewById(R.id.building_basic_info_developers);
		building_basic_info_property_company = (TextView) this
				.findViewById(R.id.building_basic_info_property_company);
		building_basic_info_property_charges = (TextView) this
				.findViewById(R.id.building_basic_info_property_charges);
		building_basic_info_opening_time = (TextView) this
				.findViewById(R.id.building_basic_info_opening_time);
		building_introduction = (TextView) this
				.findViewById(R.id.building_introduction);
		
		house_detail_tag_layout = (LinearLayout) this.findViewById(R.id.house_detail_tag_layout);
		house_detail_item_tag1 = (TextView) this.findViewById(R.id.house_detail_item_tag1);
		house_detail_item_tag2 = (TextView) this.findViewById(R.id.house_detail_item_tag2);
		house_detail_item_tag3 = (TextView) this.findViewById(R.id.house_detail_item_tag3);
		
		// Only the first three labels are shown, one per tag view. With five labels the last two
		// are dropped, and with one label tags 2 and 3 keep the visibility from the layout. A null
		// or empty label list hides the whole tag row.
		if(propertyList.getBuildingLabels() != null){
			int count = propertyList.getBuildingLabels().size();
			if(count > 0){
				for(int i=0;i<count;i++){
					if(i==0){
						house_detail_item_tag1.setText(propertyList.getBuildingLabels().get(i));
						house_detail_item_tag1.setVisibility(View.VISIBLE);
					}
					if(i==1){
						house_detail_item_tag2.setText(propertyList.getBuildingLabels().get(i));
						house_detail_item_tag2.setVisibility(View.VISIBLE);
					}
					if(i==2){
						house_detail_item_tag3.setText(propertyList.getBuildingLabels().get(i));
						house_detail_item_tag3.setVisibility(View.VISIBLE);
					}
				}
				house_detail_tag_layout.setVisibility(View.VISIBLE);
			}else{
				house_detail_tag_layout.setVisibility(View.GONE);
			}
		}else{
			house_detail_tag_layout.setVisibility(View.GONE);
		}

		building_basic_info_type_layout = (LinearLayout) this
				.findViewById(R.id.building_basic_info_type_layout);
		building_basic_info_category_layout = (LinearLayout) this
				.findViewById(R.id.building_basic_info_category_layout);
		building_basic_info_status_layout = (LinearLayout) this
				.findViewById(R.id.building_basic_info_status_layout);
		building_basic_info_household_number_layout = (LinearLayout) this
				.findViewById(R.id.building_basic_info_household_number_layout);
		building_basic_info_volume_ratio_layout = (LinearLayout) this
				.findViewById(R.id.building_basic_info_volume_ratio_layout);
		building_basic_info_greening_rate_layout = (LinearLayout) this
				.findViewById(R.id.building_basic_info_greening_rate_layout);
		building_basic_info_parking_space_layout = (LinearLayout) this
				.findViewById(R.id.building_basic_info_parking_space_layout);
		building_basic_info_life_layout = (LinearLayout) this
				.findViewById(R.id.building_basic_info_life_layout);
		building_basic_info_developers_layout = (LinearLayout) this
				.findViewById(R.id.building_basic_info_developers_layout);
		building_basic_info_property_company_layout = (LinearLayout) this
				.findViewById(R.id.building_basic_info_property_company_layout);
		building_basic_info_property_charges_layout = (LinearLayout) this
				.findViewById(R.id.building_basic_info_property_charges_layout);
		building_basic_info_opening_time_layout = (LinearLayout) this
				.findViewById(R.id.building_basic_info_opening_time_layout);
		apartment_broker_layout = (LinearLayout) this
				.findViewById(R.id.apartment_broker_layout);
		layout_house_commission = (LinearLayout) this
				.findViewById(R.id.layout_house_commission);
		commission_price = (TextView) this.findViewById(R.id.commission_price);
		commission_housing_resources = (TextView) this
				.findViewById(R.id.commission_housing_resources);
		commission_validity_period = (TextView) this
				.findViewById(R.id.commission_validity_period);
		commission_price.setText(ComCommission);
		commission_housing_resources.setText(ComHouseResource);
		commission_validity_period.setText(ComValidPeriod);
		// The commission block appears only for middleman accounts whose listing does not have
		// getEnableCommission() equal to "0". Every other user never sees it, even though its text
		// is filled above.
		if (LoginAccount.getInstance().getGeneralUser()
				.isMiddleman()) {// 如果是经纪人,判断是否有佣金
			if ("0".equals(propertyList.getEnableCommission()))
				layout_house_commission.setVisibility(View.GONE);
			else
				layout_house_commission.setVisibility(View.VISIBLE);
		} else {
			layout_house_commission.setVisibility(View.GONE);
		}

		apartment_call_broker_layout = (LinearLayout) this
				.findViewById(R.id.apartment_call_broker_layout);
		apartment_call_car_layout = (LinearLayout) this
				.findViewById(R.id.apartment_call_car_layout);
		apartment_call_broker_layout.setOnClickListener(this);
		apartment_call_car_layout.setOnClickListener(this);

		check_all_apartment = (TextView) this
				.findViewById(R.id.check_all_apartment);
		check_commission_detail = (TextView) this
				.findViewById(R.id.check_commission_detail);
		// Uses the size of the full floor-plan list, not the four the grid shows; a null list
		// would throw here.
		check_all_apartment.setText("查看全部"
				+ propertyList.getHouseStyleInfo().size()
				+ "种户型");
		apartment_call_broker = (TextView) this
				.findViewById(R.id.apartment_call_broker);
		apartment_call_car = (TextView) this
				.findViewById(R.id.apartment_call_car);

		// When dbManage.queryCarObj() is true, the car button is greyed with the gray icon and
		// text colour and its layout stops taking clicks. Otherwise the layout is explicitly
		// re-enabled.
		if (dbManage.queryCarObj()) {
			apartment_call_car.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.main_call_car_gray, 0, 0, 0);
			apartment_call_car.setTextColor(getResources().getColor(
					R.color.color_999999));
			apartment_call_car_layout.setEnabled(false);
		} else {
			apartment_call_car_layout.setEnabled(true);
		}

		check_all_apartment.setOnClickListener(this);
		check_commission_detail.setOnClickListener(this);

		textHoursesFavorable.setText(propertyPreferential);
		building_basic_info_type.setText(PropertyStyle);
		building_basic_info_category.setText(BuildStyle);
		building_basic_info_status.setText(DecorateStatus);
		building_basic_info_household_number.setText(HouseholdNum);
		building_basic_info_volume_ratio.setText(PlotRatio);
		building_basic_info_greening_rate.setText(GreeningRate);
		building_basic_info_parking_space.setText(ParkingSpace);
		building_basic_info_life.setText(ProRightYears);
		building_basic_info_developers.setText(Developer);
		building_basic_info_property_company.setText(PropertyCompany);
		building_basic_info_property_charges.setText(PropertyFee);
		building_basic_info_opening_time.setText(OpeningTime);
		building_introduction.setText(BuildingIntroduction);

		layout_house_detail_basic1 = (LinearLayout) this
				.findViewById(R.id.layout_house_detail_basic1);
		layout_house_detail_basic2 = (LinearLayout) this
				.findViewById(R.id.layout_house_detail_basic2);
		layout_house_detail_apartmentimg = (LinearLayout) this
				.findViewById(R.id.layout_house_detail_apartmentimg);
		layout_house_detail_gridView = (LinearLayout) this
				.findViewById(R.id.layout_house_detail_gridView);
		layout_house_detail_introduction = (LinearLayout) this
				.findViewById(R.id.layout_house_detail_introduction);
		layout_house_detail_introduction_text = (LinearLayout) this
				.findViewById(R.id.layout_house_detail_introduction_text);
		// The two basic-info blocks are hidden together only when property type, developer and
		// property company are all blank after trimming. Individual rows are still hidden one by
		// one further down.
		if ("".equals(PropertyStyle.trim())
				&& "".equals(Developer.trim())
				&& "".equals(PropertyCompany.trim())) {
			layout_house_detail_basic1.setVisibility(View.GONE);
			layout_house_detail_basic2.setVisibility(View.GONE);
		}

		if (propertyList.getHouseStyleInfo().size() == 0) {
			layout_house_detail_apartmentimg.setVisibility(View.GONE);
			layout_house_detail_gridView.setVisibility(View.GONE);
		}
		

		//小区简介为空处理
		if ("".equals(BuildingIntroduction.trim())) {
			layout_house_detail_introduction.setVisibility(View.GONE);
			layout_house_detail_introduction_text.setVisibility(View.GONE);
		}

		apartment_broker_view = this.findViewById(R.id.apartment_broker_view);
		if (hasAgent == 0) {
			apartment_broker_layout.setVisibility(View.GONE);
			apartment_broker_view.setVisibility(View.GONE);
		} else {
			apartment_broker_layout.setVisibility(View.VISIBLE);
			apartment_broker_view.setVisibility(View.VISIBLE);
		}

		// Paints characters 0 to 5, the label and the colon, black. Note that this styled offer
		// text goes to textHourseDetail, while textHoursesFavorable gets the plain string.
		SpannableStringBuilder builder = new SpannableStringBuilder(
				propertyPreferential);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.BLACK);
		builder.setSpan(redSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder builder2 = new SpannableStringBuilder(
				PropertyAddr);
		ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color.BLACK);
		builder2.setSpan(redSpan2, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		textHoursesName.setText(PropertyName);
		textHoursesPrice.setText(propertyPrice);
		textHourseDetail.setText(builder);
		textHoursesAddress.setText(builder2);
		// The banner is filled before the grid adapter is created, and the grid then reads the
		// same house style list used for the "查看全部" count.
		showPic();
		apartmentList = propertyList.getHouseStyleInfo();
		apartmentAdapter = new ApartmentAdapter();
		gridview_apartment_layout_diagram = (MyGridView) findViewById(R.id.gridview_apartment_layout_diagram);
		gridview_apartment_layout_diagram.setAdapter(apartmentAdapter);

		// These per-row checks use equals("") without trimming, so a whitespace-only value keeps
		// its row visible.
		if (PropertyStyle.equals("")) {
			building_basic_info_type_layout.setVisibility(View.GONE);
		}
		if (BuildStyle.equals("")) {
			building_basic_info_category_layout.setVisibility(View.GONE);
		}
		if (DecorateStatus.equals("")) {
			building_basic_info_status_layout.setVisibility(View.GONE);
		}
		if (HouseholdNum.equals("")) {
			building_basic_info_household_number_layout.setVisibility(View.GONE);
		} else {
			// A household count that parses to 0 is hidden, but text that does not parse as an int
			// keeps the row visible. For example "0" hides it, while "约500" throws and stays
			// shown. Parking spaces below follow the same rule.
			try{
				if(Integer.parseInt(HouseholdNum)==0){
					building_basic_info_household_number_layout.setVisibility(View.GONE);
				}
			}catch(Exception e){
				building_basic_info_household_number_layout.setVisibility(View.VISIBLE);
			}
			
		}
		if (PlotRatio.equals("")) {
			building_basic_info_volume_ratio_layout.setVisibility(View.GONE);
		}
		if (GreeningRate.equals("")) {
			building_basic_info_greening_rate_layout.setVisibility(View.GONE);
		}
		if (ParkingSpace.equals("")) {
			building_basic_info_parking_space_layout.setVisibility(View.GONE);
		} else {
			try{
				if(Integer.parseInt(ParkingSpace)==0){
					building_basic_info_parking_space_layout.setVisibility(View.GONE);
				}
			}catch(Exception e){
				building_basic_info_parking_space_layout.setVisibility(View.VISIBLE);
			}
		}
		if (ProRightYears.equals("")) {
			building_basic_info_life_layout.setVisibility(View.GONE);
		}
		if (Developer.equals("")) {
			building_basic_info_developers_layout.setVisibility(View.GONE);
		}
		if (PropertyCompany.equals("")) {
			building_basic_info_property_company_layout.setVisibility(View.GONE);
		}
		if (PropertyFee.equals("")) {
			building_basic_info_property_charges_layout
					.setVisibility(View.GONE);
		}
		if (OpeningTime.equals("")) {
			building_basic_info_opening_time_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new list each call by putting the fixed image host prefix before each detail image
	 * path. It stores the list in networkImages and returns it, and the list is empty when there
	 * are no images.
	 */
	public ArrayList<String> getNetworkList() {

		List<String> mArrayList = propertyList.getDetailImageList();
		networkImages = new ArrayList<String>();
		if (mArrayList != null && mArrayList.size() > 0) {
			for (int i = 0; i < mArrayList.size(); i++) {
				networkImages.add("http://images.example:9527"
						+ mArrayList.get(i));
			}

		}
		return networkImages;
	}

	/**
	 * 显示大图滑动图片
	 */
	public void showPic() {
		// Auto-scrolling is stopped first, so repeated calls do not leave an earlier timer
		// running. A null or empty image list leaves the banner with no pages.
		myPager.stopTurning();
		List<String> imageList = propertyList.getDetailImageList();
		if(imageList != null && imageList.size()>0){

			// Unlike getNetworkList, the raw image paths are passed straight to the banner with no
			// host prefix, and NetworkImageHolderView renders each one.
			myPager.setPages(
					new CBViewHolderCreator<NetworkImageHolderView>() {
						@Override
						public NetworkImageHolderView createHolder() {
							return new NetworkImageHolderView();
						}
					}, imageList);

			// With two or more images the banner turns every 3500 ms and shows the two-state page
			// indicator. A single image has paging switched off and no indicator.
			if(imageList.size()>1){
				myPager.startTurning(3500);  
				myPager.setPageIndicator(new int[]{com.talterio.imagebrowse.R.drawable.page_witch_1,com.talterio.imagebrowse.R.drawable.page_witch_2});
			}else{
				myPager.setPagingEnabled(false);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title back button finishes with the same result code 321 as the hardware back key in
		// onKeyDown.
		case R.id.imageButton1:
			setResult(321);
			finish();
			break;
		case R.id.check_commission_detail:
			// Passes the whole listing plus the price label already chosen in getDetailInfo, so
			// the detail screen shows the same price text as this one.
			startActivity(new Intent(HousesDetailActivity.this,
					CommissionDetailActivity.class).putExtra("hoursedetaillist",
					propertyList).putExtra("hoursedetailprice", propertyPrice));
			break;
		case R.id.check_all_apartment:
			startActivity(new Intent(HousesDetailActivity.this,
					ApartmentLayoutDiagramActivity.class).putExtra(
					"hoursedetail", propertyList));
			break;
		case R.id.apartment_call_broker_layout:

			/******************** 需要登录后使用 **********************/
			if (!SixteenHoursApplication.getInstance().isLoginState()) {
				startActivity(new Intent(HousesDetailActivity.this,
						LoginActivity.class));
				return;
			}

			if (bdLocation != null) {
				// A latitude whose string form equals Double.MIN_VALUE ("4.9E-324") is treated as
				// no usable position. The call is aborted with a toast asking the user to enable
				// location permission.
				if (String.valueOf(bdLocation.getLatitude()).equals(
						"4.9E-324")) {
					ToastUtils.showToast("呼叫失败!请开启定位权限");
					return;
				}
				isCall = true;
				callUtil.callAgent(PropertyId,PropertyName);
			}
			break;
		case R.id.apartment_call_car_layout:
			/******************** 需要登录后使用 **********************/
			if (!SixteenHoursApplication.getInstance().isLoginState()) {
				startActivity(new Intent(HousesDetailActivity.this,
						LoginActivity.class));
				return;
			}
			if (bdLocation != null) {
				String cityname = bdLocation.getCity();

				if (String.valueOf(bdLocation.getLatitude()).equals(
						"4.9E-324")) {
					ToastUtils.showToast("呼叫失败!请开启定位权限");
					return;
				}
				isCall = true;
				// Sends the current city, longitude and latitude as strings, with the account
				// phone and the business-area line, so the car request starts from the user's
				// position.
				callUtil.callCarByHouse(PropertyId,
						PropertyName, cityname,
						String.valueOf(bdLocation.getLongitude()),
						String.valueOf(bdLocation.getLatitude()),
						loginAccount.getTelePhone(), propertyAreaLine);
			}
			break;
		}
	}

	/**
	 * Feeds the floor-plan grid from apartmentList, reusing recycled cells through ViewHolder
	 * tags. Each cell opens the image browser over all floor plans, not just the ones shown.
	 */
	protected class ApartmentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Caps the grid at four cells, for example seven floor plans give four cells and two
			// give two.
			return 4 >= apartmentList.size() ? apartmentList.size()
					: 4;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a HouseStyleInfo; nothing shown reads
			// getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.apartment_layout, null);
				holder = new ViewHolder();
				holder.apartment_image = (ImageView) convertView
						.findViewById(R.id.apartment_image);
				holder.apartment_name = (TextView) convertView
						.findViewById(R.id.apartment_name);
				holder.apartment_type = (TextView) convertView
						.findViewById(R.id.apartment_type);
				holder.apartment_size = (TextView) convertView
						.findViewById(R.id.apartment_size);
				holder.apartment_rlayout = (RelativeLayout) convertView
						.findViewById(R.id.apartment_rlayout);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Image URLs are built by putting the fixed image host prefix before each floor plan's
			// picture path. The loader uses the activity's shared mImageLoader and options.
			mImageLoader.displayImage("http://images.example:9527"
					+ apartmentList.get(position).getPicURL(),
					holder.apartment_image, options);
			holder.apartment_name
					.setText(apartmentList.get(position).getHouseTypeName());
			holder.apartment_type
					.setText(apartmentList.get(position).getRoomStyle());
			holder.apartment_size.setText(apartmentList.get(position).getArea());

			// A new listener is attached on every bind, so a recycled cell always opens the
			// browser at its current position.
			holder.apartment_rlayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Rebuilds the URL list and the caption list from the full apartmentList in
					// the same order. Because of this, selectPager indexes both lists, and a grid
					// position below four is always in range.
					imageList = new ArrayList<ImageIntroducction>();
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < apartmentList.size(); i++) {
						String image = "http://images.example:9527"
								+ apartmentList.get(i).getPicURL();
						list.add(image);
					}

					for (int i = 0; i < apartmentList.size(); i++) {
						ImageIntroducction strList = new ImageIntroducction();
						// Each caption carries the floor-plan name, room layout and area in str1,
						// str2 and str3, matching the three text views of the grid cell.
						strList.setStr1(apartmentList.get(i)
								.getHouseTypeName());
						strList.setStr2(apartmentList.get(i).getRoomStyle());
						strList.setStr3(apartmentList.get(i).getArea());

						imageList.add(strList);
					}

					intent.putExtra("objectName", "1");
					intent.putExtra("imageIntroduction",
							(Serializable) imageList);
					intent.putStringArrayListExtra("imageList", list);
					intent.setClass(HousesDetailActivity.this,
							ImageBrowseActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("selectPager", position);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds a grid cell's child views in the cell's tag, so getView only calls findViewById when
	 * it inflates a new cell.
	 */
	private class ViewHolder {
		TextView apartment_name;
		TextView apartment_type;
		TextView apartment_size;
		RelativeLayout apartment_rlayout;
		ImageView apartment_image;
	}

	/**
	 * Opens the image browser over a list of relative image paths, starting at the given index. It
	 * prefixes each path with the same image host used elsewhere.
	 */
	private class HourseImageClick implements View.OnClickListener {

		private List<String> mList;
		private int position;

		public HourseImageClick(List<String> list, int position) {
			this.mList = list;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < mList.size(); i++) {
				String image = "http://images.example:9527"
						+ mList.get(i);
				list.add(image);
			}
			intent.putExtra("objectName", "1");
			intent.putStringArrayListExtra("imageList", list);
			intent.setClass(HousesDetailActivity.this,
					ImageBrowseActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The start index goes under the key "selectPosition", while the adapter's handler
			// uses "selectPager".
			intent.putExtra("selectPosition", position);
			startActivity(intent);
		}

	}

	/*********************** 监听物理返回键 **********************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key lets callUtil finish its own activity state when it exists, returns result
		// 321 and consumes the event. All other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (callUtil != null)
				callUtil.finishActivity();
			setResult(321);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
