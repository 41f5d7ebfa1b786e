/*
 * Keeps child views only for the adapter positions on screen and moves that window through the
 * list as the scroll position changes. Gestures and the Scroller only change mNextX and request a
 * layout. onLayout then clamps mNextX, removes children that left the screen, adds adapter views
 * on either side, positions all of them and commits mNextX to mCurrentX. While the Scroller runs,
 * onLayout posts another layout request, so a fling or scrollTo advances one layout pass per
 * frame.
 */
package com.dorsario.lock.tslui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its items out from left to right and scrolls horizontally (drag, fling or
 * scrollTo). Only the visible items exist as child views; views that leave the screen are reused.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public interface OnScrollStateChangedListener {

        enum ScrollState {
            /**
             * Not moving.
             */
            SCROLL_STATE_IDLE,
            /**
             * Following the finger.
             */
            SCROLL_STATE_TOUCH_SCROLL,
            /**
             * Moving by itself after a fling or a scrollTo.
             */
            SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    private ListAdapter mAdapter;
    /**
     * Adapter index just left of the first child, and just right of the last child.
     */
    private int mLeftViewIndex = -1;
    /**
     * The children always cover positions mLeftViewIndex + 1 to mRightViewIndex - 1. With -1 and 0
     * the window is empty, and filling starts at position 0.
     */
    private int mRightViewIndex = 0;
    /**
     * Scroll position shown now, and the one the next layout moves to.
     */
    private int mCurrentX;
    /**
     * mNextX grows as the list moves toward its end. The next layout shifts the children by
     * mCurrentX - mNextX, so 0 - 30 = -30 moves every child 30 px left.
     */
    private int mNextX;
    /**
     * Stays Integer.MAX_VALUE until the last adapter item has been added, because only then is the
     * full width of the list known.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * Left edge of the first child relative to this view.
     */
    private int mDisplayOffset = 0;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Views taken off screen wait here and are handed back to the adapter as convertView. One
     * queue serves every item, with no check of view type.
     */
    private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
    private boolean mDataChanged = false;
    private OnScrollStateChangedListener.ScrollState mScrollState =
            OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
    private OnScrollStateChangedListener mOnScrollStateChangedListener;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only flags the change. The next onLayout rebuilds the children and keeps the current
            // scroll position.
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data also drops the scroll position and starts again from position 0.
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mOnScrollStateChangedListener = listener;
    }

    @Override
    public int getFirstVisiblePosition() {
        return mLeftViewIndex + 1;
    }

    @Override
    public int getLastVisiblePosition() {
        return mRightViewIndex - 1;
    }

    /**
     * The child view of the first visible item, null when nothing is shown.
     */
    public View getLeftmostChild() {
        return getChildAt(0);
    }

    /**
     * Scrolls smoothly to the horizontal position x (pixels from the start of the list).
     */
    public void scrollTo(int x) {
        // Starts from mNextX rather than mCurrentX, so a scroll that is already requested is not
        // lost. With mNextX 100 and x 300 it animates by +200. The target is clamped to 0..mMaxX
        // in onLayout, not here.
        mScroller.startScroll(mNextX, 0, x - mNextX, 0);
        setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
        requestLayout();
    }

    private void reset() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        // Stopping the Scroller keeps a running animation from moving the rebuilt list. Clearing
        // the queue keeps views from a previous adapter from being reused.
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        mRemovedViewQueue.clear();
    }

    private void setCurrentScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnScrollStateChangedListener != null) {
                mOnScrollStateChangedListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an exact height the list is as tall as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && mAdapter != null && mAdapter.getCount() > 0) {
            // Borrows a recycled view to measure and puts it back in the queue, so the first
            // layout can reuse it.
            View first = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
            measureItem(first, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mRemovedViewQueue.offer(first);
            // A first item 80 px high with 8 px padding at top and bottom gives 96, and under
            // AT_MOST 90 this becomes 90. The width stays as the superclass measured it.
            int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    private void measureItem(View child, int heightSpec) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            child.setLayoutParams(lp);
        }
        // A fixed width is used exactly. WRAP_CONTENT and MATCH_PARENT both measure with no width
        // limit, so each item takes its own natural width.
        int widthSpec = lp.width >= 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, lp, true);
        // Reads the current height, so this is only meaningful during layout, once the view has
        // its size. A viewPos of -1 appends the child and 0 puts it first.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int heightSpec = lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, lp.height == LayoutParams.MATCH_PARENT
                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        measureItem(child, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }

        // reset zeroes mCurrentX, so the value is saved first and restored as mNextX. The rebuild
        // then fills from position 0 and shifts back to the old offset.
        if (mDataChanged) {
            int oldCurrentX = mCurrentX;
            reset();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }

        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // The order matters. Children are removed by their old positions plus dx, the gaps are
        // filled, and everything is placed before mCurrentX changes, because fillListRight needs
        // the old value to compute mMaxX.
        int dx = mCurrentX - mNextX;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;

        // The right end may only become known while filling; clamp again once it is.
        if (mCurrentX > mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
            // Posting makes the follow-up requestLayout run after this pass ends, so each frame of
            // a running Scroller gets its own layout.
            post(mRequestLayoutRunnable);
        } else if (!mScroller.isFinished()) {
            post(mRequestLayoutRunnable);
        } else if (mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    private final Runnable mRequestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    /**
     * Edges are taken from mDisplayOffset and the measured widths, not from the children's
     * positions, so they also hold after a jump that removed every child.
     */
    private void fillList(int dx) {
        int leftEdge = mDisplayOffset + getPaddingLeft();
        int rightEdge = leftEdge;
        for (int i = 0; i < getChildCount(); i++) {
            rightEdge += getChildAt(i).getMeasuredWidth();
        }
        fillListRight(rightEdge, dx);
        fillListLeft(leftEdge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Adds items while the shifted right edge falls short of the padded right border and the
        // adapter still has items.
        while (rightEdge + dx < getWidth() - getPaddingRight() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // rightEdge is still unshifted, so mCurrentX + rightEdge is where the list ends in
                // scroll coordinates. With mCurrentX 0, width 400, no padding and items totalling
                // 1000 px, mMaxX is 600. Items totalling 300 px give 0, and the list cannot
                // scroll.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth() + getPaddingRight());
            }
            mRightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        while (leftEdge + dx > getPaddingLeft() && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            // Each item added on the left moves mDisplayOffset back by its width, so positionItems
            // places it just before the old first child.
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            // Growing mDisplayOffset by the width that was removed keeps the remaining children
            // where they were.
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // dx is applied to the offset once here. The children are then laid side by side from
            // that offset, each at its measured size and below the top padding.
            mDisplayOffset += dx;
            int left = mDisplayOffset + getPaddingLeft();
            int top = getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first and the gesture detector always sees it too, so taps on
        // items still reach them while drags scroll the list.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // After a fling the Scroller is still running, so the state stays FLING until onLayout
        // sees the Scroller finish.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mScroller.isFinished()) {
            setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        return handled;
    }

    private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Touching the list stops a running fling. Returning true makes the detector deliver
            // the later scroll and fling callbacks.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Keeps a parent, such as a vertical scroller, from taking over the gesture once a
            // horizontal drag has begun.
            getParent().requestDisallowInterceptTouchEvent(true);
            setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            // distanceX is positive when the finger moves left, which moves the list toward its
            // end. The cast drops fractions, so 2.7 becomes 2.
            mNextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a rightward swipe scrolls back toward 0. While mMaxX is
            // still Integer.MAX_VALUE the upper bound is open, and onLayout clamps later.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(viewRect);
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    // Children are in adapter order, so child i is position mLeftViewIndex + 1 +
                    // i. With mLeftViewIndex 4, the third child (i = 2) is position 7.
                    int position = mLeftViewIndex + 1 + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    };
}
