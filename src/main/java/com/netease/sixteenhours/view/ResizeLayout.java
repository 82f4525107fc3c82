/*
 * onSizeChanged forwards the new and old sizes to the listener after the RelativeLayout has
 * handled them. Without a listener nothing is reported.
 */
package com.netease.sixteenhours.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的布局. Every size change is passed on to the OnResizeListener; with
 * adjustResize the height shrinks when the keyboard opens and grows when it closes. The first
 * layout reports an old size of 0.
 */
public class ResizeLayout extends RelativeLayout
{

	private OnResizeListener mListener;

	public interface OnResizeListener
	{
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l)
	{
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The super call runs first, so the layout's own size handling is done before the listener
		// hears of it.
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null)
		{
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
