/*
 * Overrides only measuring: the height the parent allows is replaced by AT_MOST a very large size.
 */
package com.netease.sixteenhours.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures to the height of all its rows, so the whole list shows inside a
 * ScrollView instead of scrolling on its own.
 */
public class MyListView extends ListView
{

	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
