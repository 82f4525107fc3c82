/*
 * Process-wide Application that starts the app's shared services and holds state that activities
 * and the service read and write. onCreate stores the application context and a static
 * self-reference, then initializes the Baidu map SDK and ImageLoader, starts SixteenHoursService,
 * and loads login info. It then resets two unread counters and calls CrashHandler.getInstance. The
 * rest is plain fields with getters and setters, such as chat state, version info and UI flags,
 * shared through getInstance.
 */
package com.netease.sixteenhours.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.crash.CrashHandler;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.service.SixteenHoursService;
import com.netease.sixteenhours.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SixteenHoursApplication extends Application {

	private Context context;
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static SixteenHoursApplication mApp;
	private String[] versionInfo = null;// 版本信息
	private boolean isTopChat = false;
	private boolean newVersion = false;
	private boolean loginState = false;
	private String curChatJid = "";
	private String curGroupChatJid = "";
	private boolean showHomeAd = false;
	/**
	 * Public and mutable, so any caller can change this shared message list directly.
	 */
	public List<ChatMsgEntity> objList = new ArrayList<ChatMsgEntity>();
	/**
	 * Starts at 1 for each new process; only setPageTag changes it.
	 */
	private int pageTag = 1;
	private int currentChatNum = 0;
	private boolean showChatWid = true;
	private boolean exitFlag = false;
	/**
	 * The setter replaces the whole map, so callers holding the old map no longer see updates.
	 */
	private Map<String,String> driverChatMap = new HashMap<String,String>();

	public Map<String, String> getDriverChatMap() {
		return driverChatMap;
	}

	public void setDriverChatMap(Map<String, String> driverChatMap) {
		this.driverChatMap = driverChatMap;
	}

	public boolean isExitFlag() {
		return exitFlag;
	}

	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}

	public boolean isShowChatWid() {
		return showChatWid;
	}

	public void setShowChatWid(boolean showChatWid) {
		this.showChatWid = showChatWid;
	}

	// get current chat num
	public int getCurrentChatNum() {
		return currentChatNum;
	}

	// set current chat num
	public void setCurrentChatNum(int currentChatNum) {
		this.currentChatNum = currentChatNum;
	}

	private String housename;
	
	
	
	

	public String getHousename() {
		return housename;
	}

	public void setHousename(String housename) {
		this.housename = housename;
	}

	public int getPageTag() {
		return pageTag;
	}

	public void setPageTag(int pageTag) {
		this.pageTag = pageTag;
	}

	public boolean isActivityStartFlag() {
		return activityStartFlag;
	}

	public void setActivityStartFlag(boolean activityStartFlag) {
		this.activityStartFlag = activityStartFlag;
	}

	/**
	 * Declared after its accessors but still initialized to true when the object is constructed.
	 */
	private boolean activityStartFlag = true; // activity startFlag

	public boolean isShowHomeAd() {
		return showHomeAd;
	}

	public void setShowHomeAd(boolean showHomeAd) {
		this.showHomeAd = showHomeAd;
	}

	@Override
	public void onCreate() {
		Log.i("nnn", "开启");
		// Assigned first because startBackgroundService reads the context field, and code run
		// later in onCreate may call getInstance.
		context = getApplicationContext();
		mApp = this;

		SDKInitializer.initialize(this);
		initImageLoader(context);
		startBackgroundService();
		LoginAccount.getInstance().getLoginInfo(context);
		// Called after all initialization above rather than first.
		super.onCreate();

		// 重置未读消息数和未处理呼叫数
		PreferenceUtils.setPrefInt(this, "UnreadMessage", 0);
		// Both counters go back to 0 on every process start, so counts from an earlier run are not
		// carried over.
		PreferenceUtils.setPrefInt(this, "UnhandleCall", 0);
		
		// 抓取错误日志
		CrashHandler.getInstance();
	}

	public void startBackgroundService() {

		// The service is started only when Utils.isWorked returns false for its class name, so no
		// second start request is sent if it is already running.
		if (!Utils.isWorked(
				"com.netease.sixteenhours.service.SixteenHoursService", context)) {
			context.startService(new Intent(context,
					SixteenHoursService.class));
		}
	}

	public static SixteenHoursApplication getInstance() {
		return mApp;
	}

	public Context getContext() {
		return context;
	}

	public boolean isLoginState() {
		return loginState;
	}

	public void setLoginState(boolean loginState) {
		this.loginState = loginState;
	}

	public String getCurChatJid() {
		return curChatJid;
	}

	public void setCurChatJid(String curChatJid) {
		this.curChatJid = curChatJid;
	}

	public String getCurGroupChatJid() {
		return curGroupChatJid;
	}

	public void setCurGroupChatJid(String curGroupChatJid) {
		this.curGroupChatJid = curGroupChatJid;
	}

	public boolean isTopChat() {
		return isTopChat;
	}

	public void setTopChat(boolean isTopChat) {
		this.isTopChat = isTopChat;
	}

	private static void initImageLoader(Context context) {
		// Threads run at NORM_PRIORITY - 2, which is 3. Last-in-first-out order loads the newest
		// requests first, so images scrolled into view come before stale ones. Disk-cache file
		// names are MD5 hashes, and only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public boolean isNewVersion() {
		return newVersion;
	}

	public void setNewVersion(boolean newVersion) {
		this.newVersion = newVersion;
	}

	public String[] getVersionInfo() {
		return versionInfo;
	}

	/**
	 * Stores the array reference as given; getVersionInfo returns that same array.
	 */
	public void setVersionInfo(String[] versionInfo) {
		this.versionInfo = versionInfo;
	}
}
