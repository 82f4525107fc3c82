/*
 * Wraps a single LocationClient in a process-wide singleton that reports the device position. The
 * constructor registers the inner listener and sets a 10-second scan, and nothing is reported
 * until startMapLocation is called. Each fix is stored in the static location field, broadcast to
 * this app's package, and passed to the optional OnLocationChangeListener. After that the client
 * stops unless repeated location was enabled, and it is torn down entirely when the user is not
 * logged in.
 */
package com.netease.sixteenhours.map;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.netease.sixteenhours.application.SixteenHoursApplication;

/**
 * 地图管理类
 * 
 */
public class MapManage {
	
	public static final String ERROR="-1";
	
	public static final String MAP_DEL_LOCATION="4.9E-324";
	
	// 定位相关
	LocationClient mLocClient;
	
	/**
	 * Callback run on each fix after the broadcast is sent; null means no callback.
	 */
	private OnLocationChangeListener mOver = null;
	
	public MyLocationListenner myListener = new MyLocationListenner();
	
	/**
	 * False by default, so the client stops after the first fix it delivers.
	 */
	private boolean isMultiLocation = false;
	
	/**
	 * Static, so the last fix stays readable until destroyMap clears it; it is null before the
	 * first fix.
	 */
	private static BDLocation location;
	
	/**
	 * Reset to null by destroyMap, so the next getInstance builds a new instance with a new
	 * client.
	 */
	private static MapManage mapManage;
	
	private Context context;
	
	private MapManage(Context c) {
		this.context=c;
		createMap();
	}

	/**
	 * The Context passed on the first call is kept; arguments on later calls are ignored until
	 * destroyMap clears the instance.
	 */
	public static MapManage getInstance(Context c) {
		if(mapManage==null){
			mapManage=new MapManage(c);
		}
		return mapManage;
	}
	
	

	/**
	 * 重复定位
	 * @param isMultiLocation
	 */
	public void setMultiLocation(boolean isMultiLocation) {
		this.isMultiLocation=isMultiLocation;
	}

	public BDLocation getLocation() {
		return location;
	}



	public static void setLocation(BDLocation mLocation) {
		location=mLocation;
	}



	/**
	 * 定时器扫描获取地理位置
	 * @param time 时间 毫秒
	 */
	public void setLocationClientOptionScan(int time){
		// A fresh option replaces all earlier settings on each call, so every setting must be
		// given again here.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型 返回百度经纬度坐标系 ：bd09ll
		option.setScanSpan(time);// 设置发起定位请求的间隔时间
		mLocClient.setLocOption(option);
	}
	
	private void createMap() {
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(myListener);
		// Default scan span: with 10000 ms, a started client requests a fix every 10 seconds.
		setLocationClientOptionScan(10000);
	}
	

	/**
	 * 监听位置变化完成后转向其他界面的接口回调
	 *
	 */
	public void setOnLocationChangeListener(OnLocationChangeListener listener) {
		mOver = listener;
	}
	
	/**
	 * Stops only a started client and keeps it, so startMapLocation can start it again.
	 */
	public void pauseMap() {
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}
	
	
	public void destroyMap() {
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
			
		}
		
		// Only this class's static state is cleared; a caller holding this instance still has its
		// stopped client.
		mapManage=null;
		
		location=null;
	}
	
	
	public void startMapLocation() {
		mLocClient.start();// 开始定位
	}
	
	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			//初始化地址
			MapManage.setLocation(location);
			//获取经纬度
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			//发送广播-------发送当前位置
			Intent intent = new Intent("action.map.location.info");
			// Limits the broadcast to receivers in this app's own package.
			intent.setPackage(context.getPackageName());
			// Coordinates travel as strings, e.g. 39.9 becomes "39.9", and receivers must parse
			// them back.
			intent.putExtra("latitude", String.valueOf(latitude));
			intent.putExtra("longitude", String.valueOf(longitude));
			intent.putExtra("addRes", location.getAddrStr());
			context.sendBroadcast(intent);
			//接口回调返回当前经纬度地址信息
			if (mOver != null) {
				mOver.currentCoordinates(latitude, longitude,location);
			}
			//如果要重复定位则不停止地图定位服务
			if(!isMultiLocation){
				// Pausing comes before the login check, and destroyMap then also clears the
				// location just stored.
				pauseMap();
			}
			
			//判断登录状态 未登录状态 注销地图
			if(!SixteenHoursApplication.getInstance().isLoginState()){
				destroyMap();
			}
			
		}


		public void onReceivePoi(BDLocation poiLocation) {
			
		}

	}
	
	/**
	 * 监听位置变化完成后转向其他界面的接口回调
	 *
	 */
	public interface OnLocationChangeListener {
		void currentCoordinates(double latitude, double longitude,BDLocation l);
	}
	
	
	
}
