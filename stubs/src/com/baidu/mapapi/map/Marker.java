/*
 * Stand-in for the Baidu map SDK, which no registry serves: a picture at a position of the map,
 * with a title and extra data of the app's own. A tap on it reaches the map's
 * OnMarkerClickListener.
 */
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	LatLng position;
	BitmapDescriptor icon;
	boolean perspective;
	float anchorX;
	float anchorY;
	float rotate;
	String title;
	Bundle extraInfo;

	Marker() {
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		changed();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		changed();
	}

	/** 置顶: drawn over, and tapped before, every other overlay */
	public void setToTop() {
		if (map != null) {
			map.toTop(this);
		}
	}

	/** where the picture is drawn, in view pixels (rotation left out) */
	RectF bounds(Projection projection, Resources resources) {
		PointF point = projection.toScreen(position);
		Bitmap bitmap = icon != null ? icon.getBitmap(resources) : null;
		if (bitmap == null) {
			float radius = dotRadius(resources);
			return new RectF(point.x - radius, point.y - radius, point.x + radius, point.y + radius);
		}
		float left = point.x - anchorX * bitmap.getWidth();
		float top = point.y - anchorY * bitmap.getHeight();
		return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
	}

	@Override
	void draw(Canvas canvas, Projection projection, Resources resources) {
		if (position == null) {
			return;
		}
		Bitmap bitmap = icon != null ? icon.getBitmap(resources) : null;
		PointF point = projection.toScreen(position);
		if (bitmap == null) {
			// 默认图标: a red dot with a white rim, centred on the position
			float radius = dotRadius(resources);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(point.x, point.y, radius, paint);
			paint.setColor(0xFFE53935);
			canvas.drawCircle(point.x, point.y, radius * 0.75f, paint);
			return;
		}
		RectF bounds = bounds(projection, resources);
		canvas.save();
		canvas.rotate(-rotate, point.x, point.y);
		canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
		canvas.restore();
	}

	private static float dotRadius(Resources resources) {
		return 8 * resources.getDisplayMetrics().density;
	}
}
