/*
 * Lays out adapter views in a horizontal row that scrolls by drag and fling. The GestureDetector
 * changes mNextX on a drag, or starts the Scroller on a fling, and requests layout. onLayout does
 * all the moving. It clamps mNextX to 0..mMaxX and turns the step into dx. It then drops children
 * pushed fully off either side into a reuse queue, fills gaps on the right and then the left from
 * the adapter, and places the children from mDisplayOffset. While a fling runs, each layout posts
 * the next one. A data change rebuilds the children at the same scroll position; an invalidation
 * resets to the start.
 */
package com.netease.sixteenhours.view;

import java.util.LinkedList;
import java.util.Queue;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滑动的列表. Items are laid out left to right at their measured width and the row scrolls
 * and flings sideways. Only the items in view are attached; those scrolled out are kept for reuse
 * as convertView. A tap on an item goes to the OnItemClickListener with its adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{

	private ListAdapter mAdapter;

	/** adapter position of the item just left of the first attached child */
	private int mLeftViewIndex = -1;

	/** adapter position of the item just right of the last attached child */
	private int mRightViewIndex = 0;

	/** scroll position drawn now, and the one the next layout moves to */
	private int mCurrentX;

	private int mNextX;

	/** largest scroll position, known once the last item has been attached */
	private int mMaxX = Integer.MAX_VALUE;

	/** left edge of the first attached child, relative to the view */
	private int mDisplayOffset = 0;

	private Scroller mScroller;

	private GestureDetector mGesture;

	/**
	 * Views dropped off screen, polled as the convertView for the next getView; poll gives null
	 * when the queue is empty.
	 */
	private Queue<View> mRemovedViewQueue = new LinkedList<View>();

	/**
	 * Set by the data observer so that the next onLayout rebuilds every child.
	 */
	private boolean mDataChanged = false;

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
		// mOnGesture is a field initializer, so it is already set when this line runs.
		mGesture = new GestureDetector(context, mOnGesture);
	}

	private void initView()
	{
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		// Creating a new Scroller also drops any fling the old one was running.
		mScroller = new Scroller(getContext());
	}

	private DataSetObserver mDataObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			// Only marks the change; the rebuild waits for onLayout, so several notifications cost
			// one pass.
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated()
		{
			// Invalidated data returns to item 0 and scroll 0.
			reset();
			invalidate();
			requestLayout();
		}
	};

	@Override
	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null)
		{
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// reset clears children and scroll state, so a new adapter starts at its first item.
		reset();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setSelection(int position)
	{
	}

	private void reset()
	{
		initView();
		removeAllViewsInLayout();
		requestLayout();
	}

	private void addAndMeasureChild(View child, int viewPos)
	{
		LayoutParams params = child.getLayoutParams();
		if (params == null)
		{
			// Without layout params a child is as wide as its content and as tall as the row.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// Adding with preventRequestLayout true keeps each add made during onLayout from
		// requesting another layout; -1 appends and 0 prepends.
		addViewInLayout(child, viewPos, params, true);
		// AT_MOST with the row's own size means no child is measured wider or taller than the row.
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null)
		{
			return;
		}
		// 数据变化后从头重建子项, 但保留当前滚动位置
		if (mDataChanged)
		{
			// The rebuild sets mCurrentX to 0 and mNextX to the old position, so this pass fills
			// from item 0 and shifts the row left by the old scroll. For example, an old scroll of
			// 500 gives dx -500.
			int oldCurrentX = mCurrentX;
			initView();
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		// During a fling the Scroller's current x is the target; computeScrollOffset returns false
		// once it has ended.
		if (mScroller.computeScrollOffset())
		{
			mNextX = mScroller.getCurrX();
		}
		// Hitting either end also stops the fling. mMaxX stays Integer.MAX_VALUE until the last
		// item has been attached, so until then only the left end limits scrolling.
		if (mNextX <= 0)
		{
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX)
		{
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// dx is how far the children move on screen, negative when scrolling forward. For example,
		// mCurrentX 100 and mNextX 130 give dx -30.
		int dx = mCurrentX - mNextX;
		// Removal runs before filling so the freed views are queued for reuse in the same pass.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		// Each pass posts the next one until the Scroller finishes, which moves the fling frame by
		// frame.
		if (!mScroller.isFinished())
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					requestLayout();
				}
			});
		}
	}

	private void fillList(int dx)
	{
		int edge = 0;
		// Edges are taken before the move; the fill loops add dx themselves.
		View child = getChildAt(getChildCount() - 1);
		if (child != null)
		{
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null)
		{
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx)
	{
		// Items are added while the row's right edge, after the move, is still inside the view and
		// the adapter has more.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount())
		{
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1)
			{
				// This is the scroll at which the last item's right edge meets the view's right
				// edge. For example, mCurrentX 200, edge 1000 and width 720 give 480. A row
				// narrower than the view comes out negative and is raised to 0.
				mMaxX = mCurrentX + rightEdge - getWidth();
			}
			if (mMaxX < 0)
			{
				mMaxX = 0;
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx)
	{
		// mLeftViewIndex reaches -1 once item 0 is attached, which ends the loop.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0)
		{
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// Each prepended width is taken from mDisplayOffset so positionItems keeps the old
			// first child where it was.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx)
	{
		View child = getChildAt(0);
		// A child whose right edge would be at or left of 0 after the move is fully hidden.
		while (child != null && child.getRight() + dx <= 0)
		{
			// Adding the removed width keeps the next child in place as the new first child.
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// From the right, a child whose left edge would be at or beyond the width is fully hidden;
		// its position is handed back to mRightViewIndex.
		while (child != null && child.getLeft() + dx >= getWidth())
		{
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx)
	{
		if (getChildCount() > 0)
		{
			// The move is applied once to the first child's left edge; the others follow by width,
			// each from the top at its measured height.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Children get the event first and the detector sees every event as well, so a drag that
		// starts on a clickable item still scrolls.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// A touch stops a running fling, and returning true keeps the detector receiving the
			// rest of the gesture.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// The velocity is negated because a leftward fling has negative velocityX but must
			// raise the scroll position; the fling is bounded by 0 and mMaxX.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// distanceX is the previous x minus the current x, so dragging left adds to the scroll
			// position; onLayout does the clamping.
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			Rect viewRect = new Rect();
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				viewRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				if (viewRect.contains((int) e.getX(), (int) e.getY()))
				{
					// Child i is adapter position mLeftViewIndex + 1 + i. For example, with
					// mLeftViewIndex 4 the third child (i = 2) is item 7.
					int position = mLeftViewIndex + 1 + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					break;
				}
			}
			return true;
		}
	};
}
