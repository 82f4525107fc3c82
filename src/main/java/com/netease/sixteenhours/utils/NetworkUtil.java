/*
 * Reports whether the device has a connected active network.
 */
package com.netease.sixteenhours.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetworkUtil {

	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 * @return 当前活动网络已连接时为true
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network yields null, which counts as disconnected instead of throwing.
		return info != null && info.isConnected();
	}
}
