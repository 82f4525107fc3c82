/*
 * Stand-in for the Baidu map SDK, which no registry serves: geocoding. Without address data a
 * reverse geocode answers with the point it was given, and as its address the point's coordinates
 * written out ("纬度 30.274150, 经度 120.155150"); with no point the answer is RESULT_NOT_FOUND.
 * The answer is posted to the listener on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** @return true: the search was started */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result;
		if (option.location != null) {
			result = new ReverseGeoCodeResult(option.location, String.format(Locale.US,
					"纬度 %.6f, 经度 %.6f", option.location.latitude, option.location.longitude));
		} else {
			result = new ReverseGeoCodeResult(null, null);
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
