/*
 * An EditText with a clear icon that appears and disappears as text is typed or removed. init
 * picks the icon, sets its bounds and registers a TextWatcher. On every change the watcher toggles
 * the icon and notifies the change listener. onTouchEvent detects a release over the icon,
 * notifies the delete listener and empties the box. Emptying the box goes back through the same
 * watcher, so a clear by tap reports del() first and empty() second. Both listeners are optional;
 * a null listener is skipped.
 */
package com.netease.sixteenhours.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.netease.sixteenhour.activity.R;

/**
 * 带清除按钮的输入框. The clear icon is the layout's drawableRight, or a default icon, and shows only
 * while there is text. Every text change is reported to the OnKeyEditChangeListener: editChange
 * with the new text, or empty() once the box is empty.
 */
public class ClearEditText extends EditText
{

	/**
	 * 输入内容变化的回调
	 */
	public interface OnKeyEditChangeListener
	{
		void editChange(String text);

		void empty();
	}

	/**
	 * 点击清除图标的回调
	 */
	public interface OnTextIconDelListener
	{
		void del();
	}

	private Drawable mClearDrawable;

	private OnKeyEditChangeListener onKeyEditChangeListener;

	private OnTextIconDelListener onTextIconDelListener;

	public ClearEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		// getCompoundDrawables returns left, top, right, bottom, so index 2 is the layout's
		// drawableRight.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null)
		{
			mClearDrawable = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
		}
		// setCompoundDrawables draws with the drawable's own bounds, unlike the
		// WithIntrinsicBounds variant, so without this the icon would have zero size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// Text preset in the layout shows the icon at once; an empty box starts without it.
		setClearIconVisible(getText().length() > 0);
		addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The icon follows the new length on every edit, including setText calls from
				// code.
				setClearIconVisible(s.length() > 0);
				if (onKeyEditChangeListener != null)
				{
					if (s.length() > 0)
					{
						onKeyEditChangeListener.editChange(s.toString());
					} else
					{
						onKeyEditChangeListener.empty();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	public void setOnKeyEditChangeListener(OnKeyEditChangeListener listener)
	{
		this.onKeyEditChangeListener = listener;
	}

	public void setOnTextIconDelListener(OnTextIconDelListener listener)
	{
		this.onTextIconDelListener = listener;
	}

	/**
	 * A touch released on the clear icon (the strip between the text area and the right padding)
	 * first tells the OnTextIconDelListener, then empties the box. It is handled here rather than
	 * in an OnTouchListener, so callers keep their own touch and click listeners.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null)
		{
			// getTotalPaddingRight is the right padding plus the icon and its drawable padding, so
			// the hit strip is the icon's column. For example, width 300, padding 10, icon 40 and
			// no drawable padding accept x from 250 to 290.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable)
			{
				if (onTextIconDelListener != null)
				{
					onTextIconDelListener.del();
				}
				// setText goes through the TextWatcher, which hides the icon and calls empty() on
				// the change listener.
				setText("");
			}
		}
		// The event still reaches EditText, so focus, cursor placement and click listeners work as
		// usual.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible)
	{
		Drawable right = visible ? mClearDrawable : null;
		// The left, top and bottom drawables are passed back unchanged, so only the right slot is
		// switched.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}
}
