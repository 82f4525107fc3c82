/*
 * Stand-in for the Baidu map SDK, which no registry serves: something drawn on the map, added by
 * BaiduMap.addOverlay. Overlays are drawn by rising zIndex, then in the order they were added.
 */
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;

public abstract class Overlay {

	/** the map it is on, null once removed */
	BaiduMap map;
	int zIndex;

	/** takes it off the map */
	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}

	void changed() {
		if (map != null) {
			map.overlaysChanged();
		}
	}

	abstract void draw(Canvas canvas, Projection projection, Resources resources);
}
