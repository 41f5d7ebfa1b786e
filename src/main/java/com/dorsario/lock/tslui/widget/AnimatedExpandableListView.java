/*
 * Expanding registers a one-shot pre-draw listener and then expands the group. On the next frame,
 * after the new rows are laid out, each visible row of the group gets a slide-and-fade animation.
 * Collapsing fades the group's visible rows, keeps them transparent, and posts the real
 * collapseGroup after the same duration. mCollapsingGroup makes repeated collapse requests for
 * that group fail meanwhile. getVisibleChildViews finds the rows by mapping each on-screen view to
 * its packed group and child position, so rows off screen appear or vanish without animation.
 */
package com.dorsario.lock.tslui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView whose groups can open and close with an animation: the rows of an opening
 * group slide and fade in, the rows of a closing group fade out before the group collapses.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * In milliseconds; the fade, the slide and the delayed collapse all use it, so they end
     * together.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Group whose rows are fading out, -1 when none.
     */
    private int mCollapsingGroup = -1;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getAnimationDuration() {
        return ANIMATION_DURATION;
    }

    /**
     * Expands the group; its rows animate in once they are laid out.
     */
    public boolean expandGroupWithAnimation(final int groupPos) {
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the listener runs for one frame only; the observer is fetched
                // again because the captured one may no longer be alive.
                getViewTreeObserver().removeOnPreDrawListener(this);
                // Pre-draw comes after layout, so the rows added by expandGroup already exist as
                // child views.
                for (View child : getVisibleChildViews(groupPos)) {
                    child.startAnimation(createExpandAnimation());
                }
                return true;
            }
        });
        // The listener is added even when expandGroup returns false, so the group's visible rows
        // still animate on the next frame.
        return expandGroup(groupPos);
    }

    /**
     * Fades the group's visible rows out and collapses the group when that ends (after
     * getAnimationDuration()). Returns false when the group is not expanded or already closing.
     */
    public boolean collapseGroupWithAnimation(final int groupPos) {
        // A second collapse during the fade returns false instead of starting another fade and
        // another delayed collapse.
        if (!isGroupExpanded(groupPos) || mCollapsingGroup == groupPos) {
            return false;
        }
        final List<View> children = getVisibleChildViews(groupPos);
        if (children.isEmpty()) {
            // With no row on screen, for example when the group's rows are scrolled out of view,
            // the group collapses at once.
            return collapseGroup(groupPos);
        }
        mCollapsingGroup = groupPos;
        for (View child : children) {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(ANIMATION_DURATION);
            // Keeps the rows at zero alpha after the fade until the delayed collapse, so they do
            // not flash back.
            fadeOut.setFillAfter(true);
            child.startAnimation(fadeOut);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (View child : children) {
                    // Cleared so the row views, which the list may reuse, are not left
                    // transparent.
                    child.clearAnimation();
                }
                // Reset before collapsing so a later collapse of this group is accepted again.
                mCollapsingGroup = -1;
                collapseGroup(groupPos);
            }
        }, ANIMATION_DURATION);
        return true;
    }

    private Animation createExpandAnimation() {
        // true makes both animations share one interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // Slides each row down from half its own height above its place; a 100 px row starts 50 px
        // higher.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0f));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    private List<View> getVisibleChildViews(int groupPos) {
        List<View> views = new ArrayList<View>();
        int first = getFirstVisiblePosition();
        // View i shows flat position first + i; group header rows fail the type check and are
        // skipped.
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPos) {
                views.add(getChildAt(i));
            }
        }
        return views;
    }

    /**
     * Adapter for this list: subclasses give their rows through getRealChildView and
     * getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * Final, so the list always gets its rows through the real methods.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
