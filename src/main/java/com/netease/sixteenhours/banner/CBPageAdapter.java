/*
 * A PagerAdapter that builds a fresh view each time ViewPager asks for a page and removes that
 * view when the page leaves the window. The page view itself is the key object returned from
 * instantiateItem, which is why isViewFromObject compares by identity.
 */
package com.netease.sixteenhours.banner;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 翻页图片的适配器: one page per data item. Each page gets its own Holder from the creator, which
 * builds the page's view and then fills it with that item.
 */
public class CBPageAdapter<T> extends PagerAdapter {

	/**
	 * Builds and fills the view of one page.
	 */
	public interface Holder<T> {
		View createView(Context context);

		void UpdateUI(Context context, int position, T data);
	}

	private List<T> mDatas;

	private CBViewHolderCreator<? extends Holder<T>> holderCreator;

	public CBPageAdapter(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
		this.holderCreator = holderCreator;
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the pager shows no pages instead of failing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new Holder is made for each instantiation and never reused, so a page scrolled back
		// into the window is rebuilt and filled again.
		Holder<T> holder = holderCreator.createHolder();
		View view = holder.createView(container.getContext());
		holder.UpdateUI(container.getContext(), position, mDatas.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
