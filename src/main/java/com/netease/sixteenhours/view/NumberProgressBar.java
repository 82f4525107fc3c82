/*
 * The constructor reads the styled attributes, falling back to dp and sp defaults, and builds one
 * Paint each for the reached bar, the unreached bar and the text. setProgress stores a value in
 * range and invalidates. onDraw then works left to right. It finds where the reached bar ends from
 * the progress ratio and places the text just after it. If the text would pass the right padding,
 * both are pulled back. The unreached bar is drawn from after the text to the right padding.
 * measure sizes the view from the text size and the bar heights unless the layout gives an exact
 * size.
 */
package com.netease.sixteenhours.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.netease.sixteenhour.activity.R;

/**
 * 带百分比数字的进度条: a thin bar whose reached part runs from the left up to the progress,
 * then the percentage text ("45%"), then the unreached part to the right edge. Colours, bar
 * heights, text size, colour and offset, max, start value and text visibility come from the
 * NumberProgressBar attributes.
 */
public class NumberProgressBar extends View
{

	/**
	 * Compared with the text_visibility attribute: only the value 0 shows the percentage, and any
	 * other value hides it.
	 */
	private static final int VISIBLE = 0;

	private int mMaxProgress = 100;

	private int mCurrentProgress = 0;

	private int mReachedBarColor;

	private int mUnreachedBarColor;

	private int mTextColor;

	private float mTextSize;

	private float mReachedBarHeight;

	private float mUnreachedBarHeight;

	private float mOffset;

	private boolean mIfDrawText = true;

	private Paint mReachedBarPaint;

	private Paint mUnreachedBarPaint;

	private Paint mTextPaint;

	private RectF mReachedRectF = new RectF(0, 0, 0, 0);

	private RectF mUnreachedRectF = new RectF(0, 0, 0, 0);

	public NumberProgressBar(Context context, AttributeSet attrs)
	{
		// Layouts without a style take their defaults from the theme's numberProgressBarStyle.
		this(context, attrs, R.attr.numberProgressBarStyle);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		final int defaultReachedColor = Color.rgb(66, 145, 241);
		final int defaultUnreachedColor = Color.rgb(204, 204, 204);
		// density turns the dp defaults into pixels; scaledDensity also follows the user's font
		// size for the sp text default.
		final float density = getResources().getDisplayMetrics().density;
		final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

		// Passing defStyleAttr lets a theme style supply values the layout leaves out.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumberProgressBar, defStyleAttr, 0);
		mReachedBarColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color, defaultReachedColor);
		mUnreachedBarColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, defaultUnreachedColor);
		mTextColor = a.getColor(R.styleable.NumberProgressBar_progress_text_color, defaultReachedColor);
		mTextSize = a.getDimension(R.styleable.NumberProgressBar_progress_text_size, 10 * scaledDensity);
		mReachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, 1.5f * density);
		mUnreachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, 1.0f * density);
		mOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, 3 * density);
		mIfDrawText = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, VISIBLE) == VISIBLE;
		mMaxProgress = a.getInt(R.styleable.NumberProgressBar_progress_max, 100);
		mCurrentProgress = a.getInt(R.styleable.NumberProgressBar_progress_current, 0);
		a.recycle();

		mReachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mReachedBarPaint.setColor(mReachedBarColor);
		mUnreachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mUnreachedBarPaint.setColor(mUnreachedBarColor);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextSize(mTextSize);
	}

	/**
	 * Sets the progress, out of max (100 unless the layout says otherwise). A value below 0 or
	 * above max is ignored.
	 */
	public void setProgress(int progress)
	{
		// Both ends are inclusive, so 0 and max are accepted; out-of-range values keep the old
		// progress without redrawing.
		if (progress <= mMaxProgress && progress >= 0)
		{
			mCurrentProgress = progress;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(measure(widthMeasureSpec, true), measure(heightMeasureSpec, false));
	}

	/**
	 * EXACTLY takes the given size. Otherwise the natural size is the text size wide, and as high
	 * as the text or the thicker bar, plus padding; AT_MOST then fills the width and caps the
	 * height.
	 */
	private int measure(int measureSpec, boolean isWidth)
	{
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.EXACTLY)
		{
			return size;
		}
		int result;
		if (isWidth)
		{
			result = (int) mTextSize + getPaddingLeft() + getPaddingRight();
		} else
		{
			result = (int) Math.max(mTextSize, Math.max(mReachedBarHeight, mUnreachedBarHeight))
					+ getPaddingTop() + getPaddingBottom();
		}
		if (mode == MeasureSpec.AT_MOST)
		{
			// Under AT_MOST the width grows to all the space offered, while the height is capped
			// by it.
			result = isWidth ? Math.max(result, size) : Math.min(result, size);
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth();
		float centerY = getHeight() / 2.0f;
		float barWidth = width - getPaddingLeft() - getPaddingRight();
		// For example, width 220 with padding 10 on each side gives barWidth 200; progress 45 of
		// 100 puts reachedEnd at 10 + 90 = 100.
		float reachedEnd = getPaddingLeft() + barWidth * mCurrentProgress / (float) mMaxProgress;
		float unreachedStart;
		boolean drawReached = mCurrentProgress > 0;

		if (mIfDrawText)
		{
			// Integer division truncates: 45 of 200 shows "22%".
			String text = mCurrentProgress * 100 / mMaxProgress + "%";
			float textWidth = mTextPaint.measureText(text);
			float textStart;
			if (drawReached)
			{
				// The reached bar stops mOffset short of the progress point and the text starts at
				// that point. For example, 100 gives a bar end of 97 and text from 100.
				reachedEnd -= mOffset;
				textStart = reachedEnd + mOffset;
			} else
			{
				// At 0 there is no reached bar, so the text starts at the left padding.
				textStart = getPaddingLeft();
			}
			// The text never runs past the right padding; near 100% the reached bar stops short
			// of it instead.
			if (textStart + textWidth >= width - getPaddingRight())
			{
				// For example, width 220, right padding 10 and text width 30 put the text at 180
				// and end the reached bar at 177.
				textStart = width - getPaddingRight() - textWidth;
				reachedEnd = textStart - mOffset;
			}
			// ascent is negative, so subtracting half of descent + ascent moves the baseline down
			// by about half the text height, centring the glyphs on centerY.
			float baseline = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2.0f;
			canvas.drawText(text, textStart, baseline, mTextPaint);
			// The unreached bar starts mOffset after the text.
			unreachedStart = textStart + textWidth + mOffset;
		} else
		{
			// Without text, the unreached bar starts exactly where the reached bar ends.
			unreachedStart = reachedEnd;
		}

		if (drawReached)
		{
			mReachedRectF.set(getPaddingLeft(), centerY - mReachedBarHeight / 2.0f, reachedEnd,
					centerY + mReachedBarHeight / 2.0f);
			canvas.drawRect(mReachedRectF, mReachedBarPaint);
		}
		// The unreached bar is skipped when the text or the reached bar already fill up to the
		// right padding.
		if (unreachedStart < width - getPaddingRight())
		{
			mUnreachedRectF.set(unreachedStart, centerY - mUnreachedBarHeight / 2.0f, width - getPaddingRight(),
					centerY + mUnreachedBarHeight / 2.0f);
			canvas.drawRect(mUnreachedRectF, mUnreachedBarPaint);
		}
	}
}
