/*
 * Draws a wrap-around wheel of strings. mCurrentSelected is the data index in the centre row and
 * mMoveLen is the pixel offset of the whole wheel; onDraw paints the rows around that index,
 * shifted by that offset. Touch moves go through moveBy, which keeps the offset within half a row
 * by moving the index whenever a neighbour crosses the middle. On release, settle animates the
 * offset through moveBy to a row boundary and then reports the centred string. setData and
 * setSelected jump without animation or callback.
 */
package com.melvobex.android.greenland.iwork.app.component.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：循环显示文字列表，中间一项为选中项。
 * Dragging scrolls the wheel, a fling runs on for a distance that follows its speed, a tap on a row
 * above or below the centre moves that row to the centre; once the wheel settles, onSelect gets the
 * centred text.
 */
public class PickerView extends View {

    /** Rows drawn on each side of the centred row. */
    private static final int SIDE_ROWS = 2;

    public interface onSelectListener {
        void onSelect(String text);
    }

    private List<String> mDataList = new ArrayList<String>();
    /**
     * Index into mDataList of the centred row, always wrapped into [0, size).
     */
    private int mCurrentSelected;
    /** Offset of the wheel from its resting place, in px; kept within half a row. */
    private float mMoveLen;
    private float mLastY;
    /**
     * Y of ACTION_DOWN, compared on release to tell a tap from a drag; mLastY holds the previous
     * event's Y for per-move deltas.
     */
    private float mDownY;
    private float mMaxTextSize;
    private float mMinTextSize;
    private float mItemHeight;
    private int mTouchSlop;
    private Paint mPaint;
    private Paint mLinePaint;
    private VelocityTracker mVelocityTracker;
    /**
     * The running settle animation, cancelled when a new touch begins.
     */
    private ValueAnimator mAnimator;
    private onSelectListener mSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
        // The row pitch is twice the largest text size.
        mItemHeight = mMaxTextSize * 2;
        // Finger travel below this between down and up counts as a tap.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#333333"));
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.parseColor("#CCCCCC"));
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> data) {
        mDataList = data;
        mCurrentSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * Centres the item at the given index (an int, unlike View.setSelected(boolean)).
     */
    public void setSelected(int selected) {
        if (mDataList.isEmpty()) {
            return;
        }
        // Wraps any index into range, so -1 selects the last item.
        mCurrentSelected = wrap(selected);
        mMoveLen = 0;
        invalidate();
    }

    private int wrap(int index) {
        int size = mDataList.size();
        // Java's % keeps the dividend's sign, so adding size turns negatives positive: with five
        // items, -1 gives (-1 + 5) % 5 = 4, and 7 gives 2.
        return ((index % size) + size) % size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows tall (two on each side of the centre) and four largest characters wide, with
        // resolveSize honouring whatever the parent's spec demands.
        int height = resolveSize((int) (mItemHeight * (SIDE_ROWS * 2 + 1)), heightMeasureSpec);
        int width = resolveSize((int) (mMaxTextSize * 4), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // The two divider lines frame the centre row and are drawn even when there is no data.
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
        if (mDataList.isEmpty()) {
            return;
        }
        // One extra row on each side beyond SIDE_ROWS is drawn, so a row sliding in at an edge is
        // already painted.
        for (int i = -SIDE_ROWS - 1; i <= SIDE_ROWS + 1; i++) {
            float y = centerY + i * mItemHeight + mMoveLen;
            // Rows shrink and fade with their distance from the centre.
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (mItemHeight * (SIDE_ROWS + 1)));
            // Scale falls linearly to 0 at three rows out: the centre row is 20sp and opaque, one
            // row away about 17.7sp at alpha 170, two rows about 15.3sp at alpha 85, three rows
            // 13sp and invisible.
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (255 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Ascent is negative and descent positive, so this baseline centres the glyphs
            // vertically on y.
            float baseline = y - (fm.ascent + fm.descent) / 2;
            // wrap makes the wheel loop, so the last item appears above the first.
            canvas.drawText(mDataList.get(wrap(mCurrentSelected + i)), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            // With no data the view declines touches, leaving them to the parent.
            return false;
        }
        if (mVelocityTracker == null) {
            // Obtained on the first event of a gesture and recycled on UP or CANCEL.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    // Stopping a settle midway leaves the offset where it is, so the new drag
                    // continues from there; the cancel flag in settle suppresses that settle's
                    // onSelect.
                    mAnimator.cancel();
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mDownY = event.getY();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move applies only the change since the previous event.
                moveBy(event.getY() - mLastY);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float target;
                if (Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    // A tap: bring the tapped row to the centre.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    // Rows from the centre to the tap: with 60px rows in a 300px view, a tap at
                    // y=250 gives round(100/60)=2, so the wheel moves up 120px and the row two
                    // below becomes selected. The small leftover offset is zeroed when settle
                    // ends.
                    target = mMoveLen - rows * mItemHeight;
                    performClick();
                } else {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    // Velocity in px per second times 0.3 is the extra travel, e.g. 1000 px/s adds
                    // 300px.
                    float flingDistance = mVelocityTracker.getYVelocity() * 0.3f;
                    // Rounded to whole rows: with 60px rows, offset 10 and 300px of fling,
                    // (10+300)/60 rounds to 5, so the target is 300px down and the item five
                    // before the current one is selected.
                    target = Math.round((mMoveLen + flingDistance) / mItemHeight) * mItemHeight;
                }
                settle(target);
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // An interrupted gesture returns the wheel to rest on the current row and still
                // reports it.
                settle(0);
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        // Nulled so the next gesture obtains a fresh tracker.
        mVelocityTracker = null;
    }

    /**
     * Scrolls by dy px; whenever a neighbour passes the middle it becomes the selected item.
     */
    private void moveBy(float dy) {
        mMoveLen += dy;
        // Moving down past half a row brings the previous item to the centre: with 60px rows an
        // offset of 40 becomes -20 and the index goes back one; the loops cover several rows in
        // one call.
        while (mMoveLen > mItemHeight / 2) {
            mMoveLen -= mItemHeight;
            mCurrentSelected = wrap(mCurrentSelected - 1);
        }
        while (mMoveLen < -mItemHeight / 2) {
            mMoveLen += mItemHeight;
            mCurrentSelected = wrap(mCurrentSelected + 1);
        }
        invalidate();
    }

    /**
     * Animates the offset to target (a whole number of rows from the resting place), then reports
     * the centred text.
     */
    private void settle(float target) {
        // Measured from the current offset, because the update listener feeds moveBy deltas that
        // may wrap the offset and change the selection on the way.
        final float distance = target - mMoveLen;
        mAnimator = ValueAnimator.ofFloat(0f, distance);
        // 150ms plus 40ms per row, capped at 600ms: five rows take 350ms, and twelve or more take
        // 600ms.
        mAnimator.setDuration((long) Math.min(600, 150 + Math.abs(distance) / mItemHeight * 40));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Amount already applied, so each frame adds only its new part.
            private float done = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                moveBy(value - done);
                done = value;
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // An animator reports end after a cancel too, so this flag keeps a cancelled
                // settle from zeroing the offset and calling onSelect.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // Clears what is left after the last frame so the wheel rests exactly on the row.
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
            }
        });
        mAnimator.start();
    }
}
