/*
 * Wraps three preference stores: the default shared preferences, a private file named
 * otherPreferences, and a launchCount file. Every setter uses commit, which writes synchronously,
 * so the value is on disk when the call returns. getPrefOtherString/setPrefOtherString and
 * getOtherPreferences/setOtherPreferences read and write the same file in the same way, so a key
 * written through one pair is visible through the other.
 */
package com.netease.sixteenhours.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences读写工具。
 * The "Pref" methods use the default preferences, which other code (chat screens,
 * ChatObjDataManage) also writes directly, for example "CurrentObjTelePhone". The "Other" methods
 * use a separate file that is cleared at login, logout and forced upgrade.
 */
public class PreferenceUtils {

	/** 登录、退出时清空的配置文件 */
	private static final String OTHER_PREFERENCES = "otherPreferences";
	/** 启动次数,与FullScreenAdDialog的广告位置共用该文件 */
	private static final String LAUNCH_COUNT = "launchCount";

	public static String getPrefString(Context context, String key,
			String defaultValue) {
		// defaultValue is returned only when the key is absent. A key stored with another type
		// throws ClassCastException.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, value).commit();
	}

	public static int getPrefInt(Context context, String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				key, defaultValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key,
			boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, defaultValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, value).commit();
	}

	/**
	 * 清空默认配置(帐号在其他设备登录时)
	 */
	public static void clearPreference(Context context) {
		// Removes every key of the default file, including keys other classes wrote directly, not
		// only keys set through this class.
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear()
				.commit();
	}

	private static SharedPreferences getOther(Context context) {
		// MODE_PRIVATE keeps this file readable only by this app.
		return context.getSharedPreferences(OTHER_PREFERENCES,
				Context.MODE_PRIVATE);
	}

	public static String getPrefOtherString(Context context, String key,
			String defaultValue) {
		return getOther(context).getString(key, defaultValue);
	}

	public static void setPrefOtherString(Context context, String key,
			String value) {
		getOther(context).edit().putString(key, value).commit();
	}

	public static String getOtherPreferences(Context context, String key,
			String defaultValue) {
		return getOther(context).getString(key, defaultValue);
	}

	public static void setOtherPreferences(Context context, String key,
			String value) {
		getOther(context).edit().putString(key, value).commit();
	}

	public static void clearOtherPreferences(Context context) {
		// Leaves the default preferences and the launch count untouched.
		getOther(context).edit().clear().commit();
	}

	/**
	 * 获取启动次数并记录本次启动。首次启动返回"0"。
	 * 
	 * @param context
	 * @return 本次启动之前的启动次数
	 */
	public static String getLaunchCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LAUNCH_COUNT,
				Context.MODE_PRIVATE);
		// Reads first and then increments: the first call reads 0 and stores 1, and the third call
		// reads 2 and stores 3.
		int count = sp.getInt("count", 0);
		// The new count is stored before returning, so every call counts as a launch, including
		// repeated calls within one run.
		sp.edit().putInt("count", count + 1).commit();
		return String.valueOf(count);
	}
}
