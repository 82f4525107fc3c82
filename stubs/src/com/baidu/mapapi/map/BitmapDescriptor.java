/*
 * Stand-in for the Baidu map SDK, which no registry serves: the picture of a marker, either a
 * drawable resource (drawn into a bitmap when the map first needs it) or a ready bitmap.
 */
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

	private final int resourceId;
	private Bitmap bitmap;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	BitmapDescriptor(Bitmap bitmap) {
		this.resourceId = 0;
		this.bitmap = bitmap;
	}

	Bitmap getBitmap(Resources resources) {
		if (bitmap == null) {
			Drawable drawable = resources.getDrawable(resourceId, null);
			// a drawable without a size of its own (a shape) is drawn 24dp square
			int side = (int) (24 * resources.getDisplayMetrics().density);
			int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : side;
			int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : side;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(new Canvas(bitmap));
		}
		return bitmap;
	}
}
