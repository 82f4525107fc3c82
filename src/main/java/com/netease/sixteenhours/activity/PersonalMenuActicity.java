/*
 * Grid version of the personal-center menu that fills a GridView with icons from one of three
 * arrays chosen by user type. getData turns the array into a list of single-key maps and binds it
 * through a SimpleAdapter. Clicks are sent to other screens by position for types 1 and 2, but by
 * icon resource for type 0, because that list can have entries removed. The header name and avatar
 * are refreshed on every resume, the background is set once in initViews, and the grid is rebuilt
 * when the broker-registration broadcast arrives.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.TabBaseActivity;
import com.netease.sixteenhours.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心 菜单列表
 * 
 * 
 */
public class PersonalMenuActicity extends TabBaseActivity {
	/**
	 * One map per grid cell, holding the icon resource under "image"; the click handler reads it
	 * back by position.
	 */
	private List<Map<String, Object>> data_list;

	private SimpleAdapter sim_adapter;// 数组适配信息

	private int clickTemp = -1;

	/** c端资源数组 */
	private int[] iconuser = { R.drawable.setting_car,
			R.drawable.setting_mycustomer, R.drawable.setting_account,
			R.drawable.setting_set, R.drawable.area_top, R.drawable.area_top,
			R.drawable.area_top, R.drawable.area_top, R.drawable.area_top };

	/** 宇航员资源数组 */
	private int[] icondriver = { R.drawable.setting_set, R.drawable.area_top,
			R.drawable.area_top, R.drawable.area_top, R.drawable.area_top,
			R.drawable.area_top, R.drawable.area_top, R.drawable.area_top,
			R.drawable.area_top };
	
	/** 自由经纪人 */
	private int[] iconbroker = { R.drawable.setting_set, R.drawable.super_identity,
			R.drawable.area_top, R.drawable.area_top, R.drawable.area_top,
			R.drawable.area_top, R.drawable.area_top, R.drawable.area_top,
			R.drawable.area_top };
	
	private GridView gview;

	/**
	 * 小头像
	 */
	private RoundImageView imageHead;
	/**
	 * 用户名
	 */
	private TextView person_center_name;
	
	private FrameLayout settbackground;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initUniversalImage(
				R.drawable.default_16img,
				R.drawable.default_16img,
				R.drawable.default_16img);
		setContentView(R.layout.setting_grid_item);
		initViews();
		// gview must be assigned before getData, which sets the adapter on it.
		gview = (GridView) findViewById(R.id.gview);
		addBroadcast("action.register.freedom.broker");//处理自由经纪人注册成功后菜单显示
		data_list = new ArrayList<Map<String, Object>>();
		getData();

		
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> dadapter, View view,
					int position, long id) {
				// Cast back from the Integer stored under "image" in getData.
				int iconRes=(Integer) data_list.get(position).get("image");
				
				// Type 1 only reacts to position 0 (settings); the other cells are placeholder
				// icons.
				if (loginAccount.getUserType() == 1) {
				
					//设置
					if (position == 0) {
						Intent intent4=new Intent(PersonalMenuActicity.this, PersonSettingActivity.class);
						startActivity(intent4);
					} 
				} else if (loginAccount.getUserType() == 0) {
					// Type 0 is matched by icon because the non-middleman list drops customer and
					// account, which shifts settings from position 3 to position 1.
					if (iconRes == R.drawable.setting_car) {
						//我的车辆
						Intent intent=new Intent(PersonalMenuActicity.this, MyCarActivity.class);
						startActivity(intent);
					} else if (iconRes == R.drawable.setting_mycustomer) {
						//我的客户
						Intent intent1=new Intent(PersonalMenuActicity.this, MyCustomerActivity.class);
						getParent().startActivityForResult(intent1,134);
					} else if(iconRes == R.drawable.setting_account){
						//我的帐户
						Intent intent2=new Intent(PersonalMenuActicity.this, MyAccountActivity.class);
						getParent().startActivityForResult(intent2,134);
					}else if (iconRes == R.drawable.setting_set) {
						//设置
						Intent intent4=new Intent(PersonalMenuActicity.this, PersonSettingActivity.class);
						getParent().startActivityForResult(intent4,134);
					}
				}else if (loginAccount.getUserType() == 2) {
					// Type 2: position 0 is settings and position 1, the super_identity icon,
					// opens MyIdentityActivity.
					if (position == 0) {
						//设置
						Intent intent3=new Intent(PersonalMenuActicity.this, PersonSettingActivity.class);
						startActivity(intent3);
					} else if(1 == position){
						Intent intent = new Intent(PersonalMenuActicity.this,
								MyIdentityActivity.class);//个人身份
						startActivity(intent); 
					}
				}
			}
		});


	}

	/**
	 * 处理数据
	 */
	public void getData() {
		// Clearing first lets the broadcast rebuild the list without keeping duplicate entries.
		data_list.clear();
		Map<String, Object> map = null;
		if(loginAccount.getUserType() == 1){//宇航员情况
			for (int i = 0; i < icondriver.length; i++) {
				map = new HashMap<String, Object>();
				map.put("image", icondriver[i]);
				data_list.add(map);
			}
		}else if(loginAccount.getUserType() == 0){//c端
			for (int i = 0; i < iconuser.length; i++) {
				map = new HashMap<String, Object>();
				map.put("image", iconuser[i]);
				data_list.add(map);
			}
			
			// For a non-middleman the list first grows from 9 to 11 with two placeholders, then
			// remove(1) twice drops customer and account: [car, customer, account, set, ...]
			// becomes [car, set, ...], back to 9 cells.
			if(!loginAccount.getGeneralUser().isMiddleman()){//老板层判断
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.area_top);
				// The same map object is added twice, so both placeholder cells share one entry.
				data_list.add(map);
				data_list.add(map);
				data_list.remove(1);//删除我的客户
				data_list.remove(1);//删除我的帐户
			}
		}else if (loginAccount.getUserType() == 2) {
			for (int i = 0; i < iconbroker.length; i++) {
				map = new HashMap<String, Object>();
				map.put("image", iconbroker[i]);
				data_list.add(map);
			}
		}
		
		
			
		String[] from = { "image" };
		// Binds the Integer under "image" to the ImageView image_setting in grid_item as a
		// drawable resource.
		int[] to = { R.id.image_setting };
		sim_adapter = new SimpleAdapter(this, data_list, R.layout.grid_item,
				from, to);
		// A new adapter replaces the previous one on each call.
		gview.setAdapter(sim_adapter);
	}

	@Override
	protected void onResume() {
		mImageLoader.displayImage(loginAccount.getHeadUrl(),
				imageHead, options);
		person_center_name.setText(loginAccount.getRealName());
		super.onResume();
	}

	@Override
	public void onClick(View v) {
	}

	private void initViews() {
		imageHead = (RoundImageView) findViewById(R.id.roundImageView1);
		person_center_name = (TextView) findViewById(R.id.person_center_name);
		settbackground=(FrameLayout)findViewById(R.id.menusetting_bg);
		
		// Uses the same background per type as the personal center: 1 bg_setting2, 0 bg_setting, 2
		// bg_setting3.
		if (loginAccount.getUserType() == 1) {
			
			settbackground.setBackgroundResource(R.drawable.bg_setting2);
		}else if (loginAccount.getUserType() == 0) {
			settbackground.setBackgroundResource(R.drawable.bg_setting);
		}else if (loginAccount.getUserType() == 2) {
			settbackground.setBackgroundResource(R.drawable.bg_setting3);
		}
	}
	
	public void setSeclection(int position){
		clickTemp = position;
	}
	
	@Override
	public void broadcastReceiver(String action, Intent intent) {
		if (action.equals("action.register.freedom.broker")) {//处理自由经纪人注册成功后菜单显示
			getData();
		}
		super.broadcastReceiver(action, intent);
	}

}
