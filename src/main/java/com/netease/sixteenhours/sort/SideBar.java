/*
 * Draws the letter index and turns vertical touch positions into letter indexes. Drawing and touch
 * handling both split the view height by b.length. The touch state lives in choose: the touch
 * handler updates it and calls invalidate, and onDraw reads it to paint the selected letter in
 * another color. Callers set the listener and the overlay TextView through the two setters, and
 * either may be left null.
 */
package com.netease.sixteenhours.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;

/**
 * 右侧字母索引条: A-Z and "#" stacked top to bottom in equal slots. Touching or sliding over it
 * reports each newly touched letter to the listener, highlights it, and shows it in the overlay
 * TextView; releasing hides the overlay.
 */
public class SideBar extends View
{

	public interface OnTouchingLetterChangedListener
	{
		void onTouchingLetterChanged(String s);
	}

	private static String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/** 当前选中的字母, -1 为没有 */
	private int choose = -1;

	private Paint paint = new Paint();

	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog)
	{
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener)
	{
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: with a height of 550 and 27 letters each slot is 20 px, and the
		// remaining 10 px stay blank at the bottom.
		int singleHeight = height / b.length;
		for (int i = 0; i < b.length; i++)
		{
			paint.setColor(Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			// 字号随每格高度变化, 占格高的七成
			paint.setTextSize(singleHeight * 0.7f);
			if (i == choose)
			{
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			// Centers the letter by subtracting half its measured width from the horizontal
			// middle.
			float xPos = width / 2 - paint.measureText(b[i]) / 2;
			// drawText takes a baseline, so the letter of slot i sits on that slot's bottom edge.
			// For i = 2 and 20 px slots that is y = 60.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(b[i], xPos, yPos, paint);
			// reset drops the highlight color and fake bold, so the next letter starts again from
			// the default style.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// 点击y坐标所占总高度的比例 * b数组的长度就等于点击b中的个数
		final int c = (int) (y / getHeight() * b.length);

		switch (action)
		{
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A transparent background removes the highlight that was shown while touching.
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			choose = -1;
			invalidate();
			if (mTextDialog != null)
			{
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundResource(R.drawable.sidebar_background);
			// Fires only when the index changes and lies in 0..26. Sliding within one letter
			// reports it once, and positions outside the letters are ignored while the last choice
			// stays.
			if (oldChoose != c && c >= 0 && c < b.length)
			{
				if (onTouchingLetterChangedListener != null)
				{
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				if (mTextDialog != null)
				{
					mTextDialog.setText(b[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true consumes every event, including ACTION_DOWN, so the view keeps receiving
		// the move and up events of the gesture.
		return true;
	}
}
