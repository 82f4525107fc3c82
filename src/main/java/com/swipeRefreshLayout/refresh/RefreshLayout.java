/*
 * Adds load-more to pull-to-refresh. The first layout pass finds the list and makes this layout
 * its scroll listener. Touch dispatch records where a gesture began and where the finger is now.
 * Both the lift of the finger and every scroll of the list check whether a load may start. A load
 * sets the loading flag and shows the footer before it tells the listener, so a second lift or
 * scroll during it does nothing. The owner's setLoading(false) clears the flag and the recorded
 * gesture.
 */
package com.swipeRefreshLayout.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.netease.sixteenhour.activity.R;

/**
 * 下拉刷新 + 上拉加载更多. A SwipeRefreshLayout that also asks its OnLoadListener to load more when
 * its list, shown to the end, is pulled up, or is scrolled to its end by a pull. While it loads, the
 * list shows the footer listview_footer. The list is the first AbsListView inside it, whatever its
 * id.
 * The owner ends the loading with setLoading(false), and says with setHasMoreData(false) that the
 * last page came; a pull-to-refresh starts again from the first page, so it allows loading more
 * again.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	/** 滑动到最下面时的上拉操作的最短距离 */
	private final int mTouchSlop;
	private AbsListView mListView;
	private OnLoadListener mOnLoadListener;
	/** ListView 的加载中 footer */
	private View mListViewFooter;
	private int mYDown;
	private int mLastY;
	private boolean isLoading = false;
	private boolean hasMoreData = true;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The system's scaled touch slop in pixels, used as the least upward travel that counts as
		// a pull up.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Inflated once with no parent, so the same footer view is added and removed on every
		// load.
		mListViewFooter = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The search runs only until a list is found; later layout passes keep that first list.
		if (mListView == null) {
			mListView = findListView(this);
			if (mListView != null) {
				mListView.setOnScrollListener(this);
			}
		}
	}

	/**
	 * Depth-first in child order, so a list nested in an earlier child wins over a later sibling
	 * list; returns null when there is none.
	 */
	private static AbsListView findListView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AbsListView) {
				return (AbsListView) child;
			}
			if (child instanceof ViewGroup) {
				AbsListView found = findListView((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y, so the distance does not shift as the list scrolls under the finger.
			mYDown = (int) event.getRawY();
			mLastY = mYDown;
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// Checked before the super dispatch, so the load starts on lift even when the list
			// consumes the gesture.
			if (canLoad()) {
				loadData();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/** 到了最底部, 是上拉状态, 不在加载中, 还有更多数据 */
	private boolean canLoad() {
		return mOnLoadListener != null && !isLoading && hasMoreData && isBottom() && isPullUp();
	}

	private boolean isBottom() {
		// An empty list reports -1 as its last visible position, and its count minus one is also
		// -1, so an empty list counts as at the bottom.
		return mListView != null && mListView.getAdapter() != null
				&& mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
	}

	private boolean isPullUp() {
		// For example, down at y 400 and now at y 200 gives 400 - 200 = 200, which is at least the
		// slop, so it is a pull up.
		return (mYDown - mLastY) >= mTouchSlop;
	}

	private void loadData() {
		// The flag is set first, so anything the listener triggers, such as a scroll from the
		// added footer, finds a load already running.
		setLoading(true);
		mOnLoadListener.onLoad();
	}

	/** 设置加载状态, 加载中时 ListView 显示 footer */
	public void setLoading(boolean loading) {
		isLoading = loading;
		// Footers exist only on ListView; for other AbsListView kinds only the flag changes.
		if (mListView instanceof ListView) {
			ListView listView = (ListView) mListView;
			if (isLoading) {
				// A footer with a parent is already added, so a repeated setLoading(true) does not
				// add it twice.
				if (mListViewFooter.getParent() == null) {
					listView.addFooterView(mListViewFooter, null, false);
				}
			} else {
				listView.removeFooterView(mListViewFooter);
			}
		}
		if (!isLoading) {
			// Zeroing both makes isPullUp false (0 - 0 is below the slop), so scrolls after a load
			// ends start nothing until a new touch begins.
			mYDown = 0;
			mLastY = 0;
		}
	}

	/** false: the last page came, no more loading until the next pull-to-refresh */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	@Override
	public void setOnRefreshListener(final OnRefreshListener listener) {
		super.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新从第一页重新加载, 之后又可以上拉加载更多
				hasMoreData = true;
				listener.onRefresh();
			}
		});
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚动到最底部时, 如果是上拉操作就加载更多
		if (canLoad()) {
			// onScroll also fires on layout and data changes; the same guard applies, so a pull
			// that carries the list to its end loads without waiting for the lift.
			loadData();
		}
	}

	/** 加载更多的监听器 */
	public interface OnLoadListener {
		void onLoad();
	}
}
