/*
 * Stand-in for the Baidu map SDK, which no registry serves. The stand-in map (see map.MapView) is
 * drawn by the views themselves and needs no engine, key or native library, so there is nothing to
 * start here.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
