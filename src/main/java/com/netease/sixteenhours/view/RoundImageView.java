/*
 * Reads the border thickness and colours from attributes. onDraw converts the drawable to a bitmap
 * and shrinks the picture's radius by one thickness per coloured ring. It draws the bitmap through
 * a shader clipped to that circle, then strokes the rings outward from it. A colour of 0 means no
 * ring for that side, and a thickness of 0 draws no rings.
 */
package com.netease.sixteenhours.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.sixteenhour.activity.R;

/**
 * 圆形头像. The drawable is cropped to the centre square and drawn as a circle. border_thickness
 * with border_inside_color and/or border_outside_color adds one ring of each given colour around
 * it, the inside ring nearer the picture; the picture shrinks to leave room for the rings.
 */
public class RoundImageView extends ImageView
{

	private int mBorderThickness = 0;

	private int mBorderInsideColor = 0;

	private int mBorderOutsideColor = 0;

	private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context)
	{
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		// Rings are drawn as strokes, so each circle is an outline of mBorderThickness width.
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable drawable = getDrawable();
		// Nothing is drawn until there is a drawable and the view has been laid out with a
		// non-zero size.
		if (drawable == null || getWidth() == 0 || getHeight() == 0)
		{
			return;
		}
		Bitmap bitmap = drawableToBitmap(drawable);
		if (bitmap == null)
		{
			return;
		}
		// The circle fits the shorter side. For example, a 100x80 view with thickness 4 and both
		// colours gives diameter 80 and picture radius 40 - 8 = 32.
		int diameter = Math.min(getWidth(), getHeight());
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// 图片半径: 每有一圈边框就让出一个边框宽度
		int rings = 0;
		if (mBorderInsideColor != 0)
		{
			rings++;
		}
		if (mBorderOutsideColor != 0)
		{
			rings++;
		}
		float radius = diameter / 2f - rings * mBorderThickness;
		// Borders wider than the view leave no room for the picture, but the rings are still
		// drawn.
		if (radius > 0)
		{
			drawCircleBitmap(canvas, bitmap, cx, cy, radius);
		}
		if (mBorderThickness > 0)
		{
			mBorderPaint.setStrokeWidth(mBorderThickness);
			// A stroke is centred on its radius, so the first ring sits half a thickness out: with
			// radius 32 and thickness 4, the inside ring is at 34 (covering 32 to 36) and the
			// outside ring at 38 (covering 36 to 40).
			float ring = radius + mBorderThickness / 2f;
			if (mBorderInsideColor != 0)
			{
				mBorderPaint.setColor(mBorderInsideColor);
				canvas.drawCircle(cx, cy, ring, mBorderPaint);
				ring += mBorderThickness;
			}
			if (mBorderOutsideColor != 0)
			{
				mBorderPaint.setColor(mBorderOutsideColor);
				canvas.drawCircle(cx, cy, ring, mBorderPaint);
			}
		}
	}

	/**
	 * Scales the bitmap so its shorter side fills the circle and centres it (centre crop).
	 */
	private void drawCircleBitmap(Canvas canvas, Bitmap bitmap, float cx, float cy, float radius)
	{
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		// For example, a 200x100 bitmap in a circle of radius 32 scales by 64 / 100 = 0.64, so its
		// height matches the diameter and its width overflows on both sides.
		float scale = radius * 2 / Math.min(bw, bh);
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bw * scale / 2f, cy - bh * scale / 2f);
		// CLAMP repeats edge pixels, which only matters where the scaled bitmap would not reach
		// the circle's edge.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);
	}

	/**
	 * A BitmapDrawable gives its bitmap; any other drawable (colour, shape, transition) is drawn
	 * into a bitmap of its own size, or of the view's size when it has none.
	 */
	private Bitmap drawableToBitmap(Drawable drawable)
	{
		if (drawable instanceof BitmapDrawable)
		{
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A size of 0 or less, as for a plain colour, falls back to the view's size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
