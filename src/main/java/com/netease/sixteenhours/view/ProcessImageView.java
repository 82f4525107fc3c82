/*
 * setProgress stores the value and invalidates. onDraw draws the image, then, for any progress
 * below 100, draws a mask over the top and the centred percentage over it.
 */
package com.netease.sixteenhours.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带上传/下载进度的图片. Below 100 the part of the picture not yet done (from the top down) is
 * covered by a translucent dark mask, with the percentage in white in the middle; at 100 the
 * picture shows plainly.
 */
public class ProcessImageView extends ImageView
{

	private Paint mMaskPaint;

	private Paint mTextPaint;

	private int progress = 0;

	public ProcessImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMaskPaint.setColor(Color.parseColor("#70000000"));
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Sets the progress in percent, 0 to 100, and redraws.
	 */
	public void setProgress(int progress)
	{
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// A value of 100 or above draws no mask or text.
		if (progress < 100)
		{
			// 遮罩高度: 未完成的比例, 例如 30% 时盖住上面 70%
			int maskBottom = getHeight() * (100 - progress) / 100;
			canvas.drawRect(0, 0, getWidth(), maskBottom, mMaskPaint);
			String text = progress + "%";
			// Half the leftover width on each side centres the text horizontally.
			float x = (getWidth() - mTextPaint.measureText(text)) / 2;
			// Subtracting half of descent + ascent (ascent is negative) lowers the baseline so the
			// glyphs are centred vertically.
			float y = getHeight() / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
			canvas.drawText(text, x, y, mTextPaint);
		}
	}
}
