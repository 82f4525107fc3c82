/*
 * Stand-in for the Baidu map SDK, which no registry serves: a line through some points of the map.
 */
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Only getPoints is public here, while the Baidu SDK's Polyline also has setters for its points,
 * colour and width.
 */
public final class Polyline extends Overlay {

	List<LatLng> points;
	int color;
	int width;

	Polyline() {
	}

	public List<LatLng> getPoints() {
		return points;
	}

	@Override
	void draw(Canvas canvas, Projection projection, Resources resources) {
		if (points.size() < 2) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			PointF point = projection.toScreen(points.get(i));
			if (i == 0) {
				path.moveTo(point.x, point.y);
			} else {
				path.lineTo(point.x, point.y);
			}
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		canvas.drawPath(path, paint);
	}
}
