/*
 * Keeps the device on WiFi: the constructor takes the WifiManager from the application context,
 * openWifi switches WiFi on only when it is off, and acquireWifiLock creates a WifiLock and holds
 * it so the radio stays up while the screen sleeps.
 */
package com.netease.sixteenhours.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 司机和置业顾问端保持WiFi连接:打开WiFi并持有WifiLock,避免休眠时断网
 */
public class WifiUtils {

	private WifiManager wifiManager;
	private WifiManager.WifiLock wifiLock;

	public WifiUtils(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 打开WiFi(已打开时不做处理)
	 */
	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * 创建并持有WifiLock
	 */
	public void acquireWifiLock() {
		wifiLock = wifiManager.createWifiLock("sixteenhours");
		wifiLock.acquire();
	}
}
