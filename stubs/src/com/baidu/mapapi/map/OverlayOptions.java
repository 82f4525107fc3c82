/*
 * Stand-in for the Baidu map SDK, which no registry serves: the description of an overlay, which
 * BaiduMap.addOverlay turns into one.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
