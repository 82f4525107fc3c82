/*
 * Shows the commission terms of one property: its name, price, commission, housing resources and
 * validity period, plus three labelled notes. All of it comes from a serializable PropertyList and
 * a price string passed in the launching Intent. Any row whose field is an empty string is hidden,
 * and the notes block as a whole is hidden when all three notes are empty. The label prefix of
 * each note is coloured by a span. A click on the recommend-customers row opens the agent's
 * recommend-customer screen.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.entity.PropertyList;

/**
 * 经纪人端 显示佣金详情
 */
public class CommissionDetailActivity extends BaseActivity {

	private TextView commission_detail_house_name;
	private TextView commission_hourses_avg_price;
	private TextView commission_detail_price;
	private TextView commission_detail_housing_resources;
	private TextView commission_detail_validity_period;
	private TextView commission_note_take;
	private TextView commission_note_settlement;
	private TextView commission_note_rule;
	private LinearLayout commission_recommend_customers_layout;
	private LinearLayout commission_detail_price_layout;
	private LinearLayout commission_detail_housing_resources_layout;
	private LinearLayout commission_detail_validity_period_layout;
	private LinearLayout commission_note_title_layout;
	private LinearLayout commission_note_content_layout;
	private LinearLayout commission_note_take_layout;
	private LinearLayout commission_note_settlement_layout;
	private LinearLayout commission_note_rule_layout;
	
	/**
	 * Read once in onCreate from the Intent extra hoursedetaillist; every displayed field comes
	 * from it except the price.
	 */
	private PropertyList propertyList;
	private String propertyPrice;
	private String ComCommission;
	private String ComHouseResource;
	private String ComValidPeriod;
	/**
	 * These three strings hold a label plus the value, so emptiness checks below use the raw
	 * getters instead.
	 */
	private String ComBuildingNote;
	private String ComBalance;
	private String ComTakeSeeRule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commission_detail);
		getTitleViews();
		
		// The launching Intent must carry extras, because getExtras() is dereferenced directly.
		propertyList = (PropertyList) getIntent().getExtras().getSerializable("hoursedetaillist");
		propertyPrice = (String) getIntent().getExtras().getString("hoursedetailprice");
		ComCommission = propertyList.getComCommission();
		ComHouseResource = propertyList.getComHouseResource();
		ComValidPeriod = propertyList.getComValidPeriod();
		ComBuildingNote = "接盘须知 : "+propertyList.getComBuildingNote();
		ComBalance = "佣金结算 : "+propertyList.getComBalance();
		ComTakeSeeRule = "经纪人带看规则 : "+propertyList.getComTakeSeeRule();
		commission_detail_house_name = (TextView) findViewById(R.id.commission_detail_house_name);
		commission_hourses_avg_price = (TextView) findViewById(R.id.commission_hourses_avg_price);
		commission_detail_price = (TextView) findViewById(R.id.commission_detail_price);
		commission_detail_housing_resources = (TextView) findViewById(R.id.commission_detail_housing_resources);
		commission_detail_validity_period = (TextView) findViewById(R.id.commission_detail_validity_period);
		commission_note_take = (TextView) findViewById(R.id.commission_note_take);
		commission_note_settlement = (TextView) findViewById(R.id.commission_note_settlement);
		commission_note_rule = (TextView) findViewById(R.id.commission_note_rule);
		commission_recommend_customers_layout = (LinearLayout) findViewById(R.id.commission_recommend_customers_layout);
		commission_detail_price_layout = (LinearLayout) findViewById(R.id.commission_detail_price_layout);
		commission_detail_housing_resources_layout = (LinearLayout) findViewById(R.id.commission_detail_housing_resources_layout);
		commission_detail_validity_period_layout = (LinearLayout) findViewById(R.id.commission_detail_validity_period_layout);
		commission_note_title_layout = (LinearLayout) findViewById(R.id.commission_note_title_layout);
		commission_note_content_layout = (LinearLayout) findViewById(R.id.commission_note_content_layout);
		commission_note_take_layout = (LinearLayout) findViewById(R.id.commission_note_take_layout);
		commission_note_settlement_layout = (LinearLayout) findViewById(R.id.commission_note_settlement_layout);
		commission_note_rule_layout = (LinearLayout) findViewById(R.id.commission_note_rule_layout);
		// This row is the only view registered with this activity as its click listener here.
		commission_recommend_customers_layout.setOnClickListener(this);
		
		imageButton2.setVisibility(View.GONE);
		imageTitleIcon.setVisibility(View.GONE);
		textActionBarTitle.setVisibility(View.VISIBLE);
		textActionBarTitle.setText("佣金详情");
		
		commission_detail_house_name.setText(propertyList.getPropertyName());
		commission_hourses_avg_price.setText(propertyPrice);
		commission_detail_price.setText(ComCommission);
		commission_detail_housing_resources.setText(ComHouseResource);
		commission_detail_validity_period.setText(ComValidPeriod);
		
		
		//有可能无这几项内容
		if (ComCommission.equals("")) {
			// A row is hidden only for an exactly empty string; whitespace still shows the row.
			commission_detail_price_layout.setVisibility(View.GONE);
		}
		if (ComHouseResource.equals("")) {
			commission_detail_housing_resources_layout.setVisibility(View.GONE);
		}
		if (ComValidPeriod.equals("")) {
			commission_detail_validity_period_layout.setVisibility(View.GONE);
		}
		
		// The getters are checked here because ComBuildingNote and the other two notes already
		// begin with a label and so are never empty.
		if (propertyList.getComBuildingNote().equals("")) {
			commission_note_take_layout.setVisibility(View.GONE);
		}
		if (propertyList.getComBalance().equals("")) {
			commission_note_settlement_layout.setVisibility(View.GONE);
		}
		if (propertyList.getComTakeSeeRule().equals("")) {
			commission_note_rule_layout.setVisibility(View.GONE);
		}
		// The notes title and content are hidden only when all three notes are empty. Their text
		// views are still filled below either way.
		if (propertyList.getComBuildingNote().equals("") && 
				propertyList.getComBalance().equals("")
				&& propertyList.getComTakeSeeRule().equals("")) {
			commission_note_title_layout.setVisibility(View.GONE);
			commission_note_content_layout.setVisibility(View.GONE);
		}
		//设置相关字体颜色
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(ComBuildingNote);
		// Each span paints the label prefix opaque black (ARGB 0xFF000000). Here 0..7 covers the
		// four characters of 接盘须知, the space, the colon and the trailing space.
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFF000000);
		stringBuilder.setSpan(redSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder stringBuilder2 = new SpannableStringBuilder(ComBalance);
		ForegroundColorSpan redSpan2 = new ForegroundColorSpan(0xFF000000);
		// Here 0..6 covers 佣金结算, the space and the colon, and stops before the trailing space.
		stringBuilder2.setSpan(redSpan2, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder stringBuilder3 = new SpannableStringBuilder(ComTakeSeeRule);
		ForegroundColorSpan redSpan3 = new ForegroundColorSpan(0xFF000000);
		// Here 0..9 covers the seven characters of 经纪人带看规则, the space and the colon.
		stringBuilder3.setSpan(redSpan3, 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		commission_note_take.setText(stringBuilder);
		commission_note_settlement.setText(stringBuilder2);
		commission_note_rule.setText(stringBuilder3);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// imageButton1 closes this screen.
		case R.id.imageButton1:
			finish();
			break;
		//跳转到推荐客户页面
		case R.id.commission_recommend_customers_layout:
			// Opens the recommend-customer screen without passing any extras.
			Intent intent = new Intent();
			intent.setClass(this, AgentRecommendCustomerActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
