/*
 * Turns a LatLng into screen pixels through the map's projection and sends a down and an up there
 * as one tap.
 */
package com.baidu.mapapi.map;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

/** For tests: a finger's tap on a map view. */
public final class MapTap {

	private MapTap() {
	}

	/** A tap on the icon of a marker at this position: just above the point it stands on. */
	public static void marker(MapView view, LatLng position) {
		PointF p = view.getMap().getProjection().toScreen(position);
		long t = SystemClock.uptimeMillis();
		// Four pixels above the anchor point, where the icon is drawn; the up comes 50 ms after
		// the down, on the same time base.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
	}
}
