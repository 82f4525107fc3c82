/*
 * Stand-in for the Baidu map SDK, which no registry serves: the view that shows a BaiduMap. It
 * draws no base map (no tiles can be had here): a plain ground with a grid that moves with the map,
 * the overlays (markers, lines), the my-location dot while that layer is on, the compass while it
 * is on, and the info window, which is the window's own view placed as a child of this one.
 * A drag moves the map; a tap goes to the marker under it or to the map (see BaiduMap).
 * It has no children of its own and no zoom controls.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private static final int GROUND_COLOR = 0xFFEDEAE2;
	private static final int GRID_COLOR = 0xFFD6D2C4;

	private final BaiduMap map;
	private final int touchSlop;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX;
	private float lastY;
	private float downX;
	private float downY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** the stand-in has no zoom controls to show */
	public void showZoomControls(boolean show) {
	}

	/** the stand-in draws only when asked, so there is nothing to resume */
	public void onResume() {
	}

	/**
	 * Empty in this stub, while the SDK's MapView pauses its map drawing in onPause.
	 */
	public void onPause() {
	}

	/** drops the overlays, the info window and the status callbacks not yet delivered */
	public void onDestroy() {
		map.destroy();
	}

	void statusChanged() {
		invalidate();
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.infoWindow;
		if (window != null) {
			PointF point = map.getProjection().toScreen(window.position);
			View view = window.view;
			int x = (int) point.x - view.getMeasuredWidth() / 2;
			int y = (int) point.y + window.yOffset;
			view.layout(x, y - view.getMeasuredHeight(), x + view.getMeasuredWidth(), y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(GROUND_COLOR);
		// a grid line every 256 pixels of the world, so a move of the map shows
		MapStatus status = map.getMapStatus();
		double size = Projection.worldSize(status.zoom);
		float offsetX = (float) (((Projection.x(status.target.longitude) * size - getWidth() / 2.0) % 256 + 256) % 256);
		float offsetY = (float) (((Projection.y(status.target.latitude) * size - getHeight() / 2.0) % 256 + 256) % 256);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(GRID_COLOR);
		for (float x = -offsetX; x < getWidth(); x += 256) {
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
		for (float y = -offsetY; y < getHeight(); y += 256) {
			canvas.drawLine(0, y, getWidth(), y, paint);
		}
		map.draw(canvas);
		float density = getResources().getDisplayMetrics().density;
		if (map.myLocationEnabled && map.myLocationData != null) {
			PointF point = map.getProjection().toScreen(new LatLng(map.myLocationData.latitude,
					map.myLocationData.longitude));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF1E88E5);
			canvas.drawCircle(point.x, point.y, 6 * density, paint);
		}
		UiSettings ui = map.getUiSettings();
		if (ui.compassEnabled) {
			float radius = 14 * density;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xCCFFFFFF);
			canvas.drawCircle(ui.compassPosition.x, ui.compassPosition.y, radius, paint);
			paint.setColor(0xFFE53935);
			paint.setTextSize(radius);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("N", ui.compassPosition.x, ui.compassPosition.y + radius / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only one-finger drags and taps are handled here, while the SDK's map view also zooms on
		// a pinch.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				dragging = true;
				map.dragStart();
			}
			if (dragging) {
				map.dragBy(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				map.dragEnd();
			} else {
				map.tap(event.getX(), event.getY());
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				map.dragEnd();
			}
			dragging = false;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
