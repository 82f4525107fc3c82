/*
 * A composite banner that inflates its own pager and dot row, then turns pages on a timer posted
 * to the view's own message queue. setPages and setPageIndicator can be called in either order:
 * whichever runs second builds the dots, because each rebuilds them once the other's input is
 * there. The page-change listener keeps the dots in step whether a page changes by swipe or by the
 * timer.
 */
package com.netease.sixteenhours.banner;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.sixteenhour.activity.R;

/**
 * 图片轮播: a ViewPager of pages built by CBPageAdapter, a row of page dots at the bottom, and an
 * optional auto-turn that moves to the next page every given interval, from the last page back
 * to the first.
 */
public class ConvenientBanner<T> extends LinearLayout {

	private CBLoopViewPager viewPager;

	private ViewGroup loPageTurningPoint;

	private CBPageAdapter<T> pageAdapter;

	private List<T> mDatas;

	/**
	 * One dot per data item, in page order, so a dot's index matches the pager position used in
	 * updatePoints.
	 */
	private ArrayList<ImageView> mPointViews = new ArrayList<ImageView>();

	/** {unselected, selected} dot drawables, null until setPageIndicator */
	private int[] page_indicatorId;

	private long autoTurningTime;

	private boolean turning = false;

	/**
	 * Reposts itself after every turn, so one posted task drives the whole cycle. It stops posting
	 * once turning is false or there are no pages. Example with 3 pages: current page 2 gives 3,
	 * which is not below the count, so the page wraps to 0.
	 */
	private Runnable adSwitchTask = new Runnable() {
		@Override
		public void run() {
			if (turning && pageAdapter != null && pageAdapter.getCount() > 0) {
				int page = viewPager.getCurrentItem() + 1;
				if (page >= pageAdapter.getCount()) {
					page = 0;
				}
				viewPager.setCurrentItem(page);
				postDelayed(adSwitchTask, autoTurningTime);
			}
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.include_viewpager, this, true);
		viewPager = (CBLoopViewPager) findViewById(R.id.cbLoopViewPager);
		loPageTurningPoint = (ViewGroup) findViewById(R.id.loPageTurningPoint);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updatePoints(position);
			}
		});
	}

	/**
	 * Shows one page per item, starting at the first. Dots set earlier are rebuilt for the new
	 * count.
	 */
	public void setPages(CBViewHolderCreator<? extends CBPageAdapter.Holder<T>> holderCreator, List<T> datas) {
		this.mDatas = datas;
		pageAdapter = new CBPageAdapter<T>(holderCreator, datas);
		viewPager.setAdapter(pageAdapter);
		if (page_indicatorId != null) {
			setPageIndicator(page_indicatorId);
		}
	}

	/**
	 * One dot per page, page_indicatorId[1] for the page shown and page_indicatorId[0] for the
	 * others.
	 */
	public void setPageIndicator(int[] page_indicatorId) {
		this.page_indicatorId = page_indicatorId;
		loPageTurningPoint.removeAllViews();
		mPointViews.clear();
		// Without data the old dots are only cleared. setPages calls back here once data arrives.
		if (mDatas == null) {
			return;
		}
		for (int i = 0; i < mDatas.size(); i++) {
			ImageView pointView = new ImageView(getContext());
			pointView.setPadding(5, 0, 5, 0);
			mPointViews.add(pointView);
			loPageTurningPoint.addView(pointView);
		}
		// Marks the current page right away instead of waiting for the next page change.
		updatePoints(viewPager.getCurrentItem());
	}

	private void updatePoints(int position) {
		if (page_indicatorId == null) {
			return;
		}
		for (int i = 0; i < mPointViews.size(); i++) {
			mPointViews.get(i).setImageResource(i == position ? page_indicatorId[1] : page_indicatorId[0]);
		}
	}

	/**
	 * Turns to the next page every autoTurningTime ms. A turn already running is stopped first.
	 */
	public void startTurning(long autoTurningTime) {
		// Stopping first removes the pending task. Otherwise two tasks would run side by side and
		// turn the pages twice per interval.
		if (turning) {
			stopTurning();
		}
		this.autoTurningTime = autoTurningTime;
		turning = true;
		postDelayed(adSwitchTask, autoTurningTime);
	}

	public void stopTurning() {
		turning = false;
		removeCallbacks(adSwitchTask);
	}

	/**
	 * false stops the pages from following swipes.
	 */
	public void setPagingEnabled(boolean enabled) {
		viewPager.setCanScroll(enabled);
	}
}
