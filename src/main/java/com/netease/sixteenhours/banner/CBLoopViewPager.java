/*
 * A ViewPager whose touch handling can be switched off. When canScroll is false, both touch hooks
 * return false before reaching ViewPager, so swipes neither move pages nor are taken from child
 * views.
 */
package com.netease.sixteenhours.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The banner's ViewPager. With scrolling switched off it ignores swipes; pages still change
 * through setCurrentItem.
 */
public class CBLoopViewPager extends ViewPager {

	/**
	 * Starts true, so the pager swipes normally until setCanScroll(false) is called.
	 */
	private boolean canScroll = true;

	public CBLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return canScroll && super.onInterceptTouchEvent(ev);
	}
}
