/*
 * Stand-in for the Baidu map SDK, which no registry serves: the map that a MapView shows. It holds
 * the map status (centre and zoom), the overlays and the info window, and tells its listeners:
 *  - a status change (setMapStatus/animateMapStatus, which moves at once, without animation) is
 *    reported to the OnMapStatusChangeListener posted on the main thread (start, change, finish);
 *    a drag on the view reports start, change while it moves and finish when it ends;
 *  - a tap on a marker reaches the OnMarkerClickListener, a tap elsewhere the OnMapClickListener
 *    with the tapped coordinates.
 * Each listener kind has one listener; setting another replaces it.
 * Before any status is set the map looks at 0°N 0°E at zoom 12.
 */
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		/** @return true when the tap was handled */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings;
	private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
	/** in the order they were added; setToTop moves one to the end */
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	boolean myLocationEnabled = false;
	MyLocationData myLocationData;

	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
		this.uiSettings = new UiSettings(mapView);
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Projection getProjection() {
		return new Projection(status, width(), height());
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		mapView.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		mapView.invalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		mapView.invalidate();
		return overlay;
	}

	/** 清空地图所有的覆盖物 */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		mapView.invalidate();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		mapView.addView(window.view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	void removeOverlay(Overlay overlay) {
		overlay.map = null;
		overlays.remove(overlay);
		mapView.invalidate();
	}

	void overlaysChanged() {
		mapView.invalidate();
	}

	void toTop(Overlay overlay) {
		for (Overlay other : overlays) {
			overlay.zIndex = Math.max(overlay.zIndex, other.zIndex);
		}
		overlays.remove(overlay);
		overlays.add(overlay);
		mapView.invalidate();
	}

	/** the overlays in drawing order: by zIndex, then as added */
	private List<Overlay> drawingOrder() {
		List<Overlay> sorted = new ArrayList<Overlay>(overlays);
		Collections.sort(sorted, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
			}
		});
		return sorted;
	}

	void draw(Canvas canvas) {
		Projection projection = getProjection();
		Resources resources = mapView.getResources();
		for (Overlay overlay : drawingOrder()) {
			overlay.draw(canvas, projection, resources);
		}
	}

	/** a tap at a point of the view: the topmost marker under it, or the map */
	void tap(float x, float y) {
		Projection projection = getProjection();
		List<Overlay> order = drawingOrder();
		for (int i = order.size() - 1; i >= 0; i--) {
			Overlay overlay = order.get(i);
			if (overlay instanceof Marker && ((Marker) overlay).position != null
					&& ((Marker) overlay).bounds(projection, mapView.getResources()).contains(x, y)) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick((Marker) overlay);
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreen(x, y));
		}
	}

	void dragStart() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
		}
	}

	/** moves the map with the finger by dx, dy pixels */
	void dragBy(float dx, float dy) {
		status = new MapStatus(getProjection().fromScreen(width() / 2f - dx, height() / 2f - dy), status.zoom);
		mapView.statusChanged();
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(status);
		}
	}

	void dragEnd() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeFinish(status);
		}
	}

	void destroy() {
		handler.removeCallbacksAndMessages(null);
		hideInfoWindow();
		clear();
	}

	private void changeStatus(MapStatusUpdate update) {
		status = update.apply(status, width(), height());
		mapView.statusChanged();
		final MapStatus changed = status;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (statusChangeListener != null) {
					statusChangeListener.onMapStatusChangeStart(changed);
					statusChangeListener.onMapStatusChange(changed);
					statusChangeListener.onMapStatusChangeFinish(changed);
				}
			}
		});
	}

	/** the view's size, or the display's while the view is not laid out yet */
	private int width() {
		if (mapView.getWidth() > 0) {
			return mapView.getWidth();
		}
		DisplayMetrics dm = mapView.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	private int height() {
		if (mapView.getHeight() > 0) {
			return mapView.getHeight();
		}
		DisplayMetrics dm = mapView.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
