/*
 * Image carousel built as a platform Fragment. onCreateView makes a ViewPager with a row of
 * indicator dots laid over its bottom-right corner, setData fills both, and setWheel starts a
 * main-thread timer that advances one page per tick. In cycle mode the caller passes the views
 * with a copy page at each end; when the pager lands on a copy, it jumps without animation to the
 * matching real page, so swiping and auto-advance seem endless. setData and setIndicatorCenter
 * need the views made in onCreateView, so they must come after it.
 */
package com.melvobex.android.greenland.iwork.app.component.common.view;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvobex.android.greenland.iwork.app.dto.iwork.CarouselDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：在布局中以 fragment 声明。循环时 views 首尾各多一张（尾图的副本在前，首图的副本在后），
 * 翻到副本时跳到它对应的真图；自动轮播每 time 毫秒翻一页，圆点指示当前图片。
 */
public class CycleViewPager extends Fragment {

    /**
     * Receives the tapped image's data item, its ViewPager position (which counts the leading copy
     * in cycle mode) and the tapped view.
     */
    public interface ImageCycleViewListener {
        void onImageClick(CarouselDto info, int position, View imageView);
    }

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Pages in ViewPager order, replaced wholesale by setData; the same ImageView objects are
     * added to and removed from the pager, never inflated here.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    private List<CarouselDto> infos = new ArrayList<CarouselDto>();
    /**
     * One dot per data item rather than per page, so the copy pages add no dots.
     */
    private List<ImageView> indicators = new ArrayList<ImageView>();
    private ImageCycleViewListener listener;
    private boolean isCycle = false;
    private boolean isWheel = false;
    /**
     * Delay between auto-advance ticks, in milliseconds.
     */
    private int time = 5000;
    /**
     * True only while the user drags, so the timer skips a tick rather than moving the page under
     * the finger.
     */
    private boolean isScrolling = false;
    /**
     * Bound to the main looper so the wheel runnable may change the pager from its posts.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop without reposting once the fragment has no activity or the wheel is
            // turned off.
            if (getActivity() == null || !isWheel) {
                return;
            }
            if (!isScrolling && views.size() > 1) {
                // Outside cycle mode the last page wraps to the first, e.g. with three pages, page
                // 2 goes to 0. In cycle mode the jump in onPageSelected keeps the current page
                // below the trailing copy, so it simply moves on by one.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1 >= views.size() ? 0 : viewPager.getCurrentItem() + 1, true);
            }
            // Reposts itself so ticks keep coming every time ms until the check above stops them.
            handler.postDelayed(this, time);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        viewPager = new ViewPager(getActivity());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(getActivity());
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        params.setMargins(0, 0, dp(8), dp(8));
        root.addView(indicatorLayout, params);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int max = views.size() - 1;
                // Needs more than two views, that is, at least one real page between the copies.
                if (isCycle && max > 1) {
                    if (position == 0) {
                        // Landing on the leading copy (of the last image) jumps to the real last
                        // image. With three images, views holds five pages and max is 4, so page 0
                        // jumps to 3. The jump fires onPageSelected again with the real position,
                        // which then sets the dot.
                        viewPager.setCurrentItem(max - 1, false);
                        return;
                    }
                    if (position == max) {
                        // Landing on the trailing copy jumps to the first real image at page 1.
                        viewPager.setCurrentItem(1, false);
                        return;
                    }
                }
                // In cycle mode page 1 holds image 0, hence the minus one.
                setIndicator(isCycle ? position - 1 : position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Settling after a release counts as not scrolling, so only active dragging pauses
                // the timer.
                isScrolling = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so none run after the fragment is destroyed.
        handler.removeCallbacks(wheelRunnable);
    }

    public void setCycle(boolean cycle) {
        this.isCycle = cycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * @param views    循环时比 list 多两张：[尾图副本, 每个 list 项一张, 首图副本]
     * @param list     每张图片对应的数据，点击时交给 listener
     * @param listener 点击监听，position 为 ViewPager 中的位置
     */
    public void setData(List<ImageView> views, List<CarouselDto> list, ImageCycleViewListener listener) {
        this.views = views;
        this.infos = list;
        this.listener = listener;
        // Clears dots left by any earlier call before adding one per list item.
        indicatorLayout.removeAllViews();
        indicators.clear();
        for (int i = 0; i < list.size(); i++) {
            ImageView dot = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.setMargins(dp(3), 0, dp(3), 0);
            indicatorLayout.addView(dot, params);
            indicators.add(dot);
        }
        viewPager.setAdapter(new ViewAdapter());
        // Cycle mode starts on page 1, the first real image, just past the leading copy.
        viewPager.setCurrentItem(isCycle && views.size() > 2 ? 1 : 0, false);
        setIndicator(0);
    }

    public void setWheel(boolean wheel) {
        this.isWheel = wheel;
        // Removing before posting keeps repeated calls from stacking several timers.
        handler.removeCallbacks(wheelRunnable);
        if (wheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    public void setTime(int time) {
        this.time = time;
        // Restarts the timer so the new interval counts from now.
        setWheel(isWheel);
    }

    public void setIndicatorCenter() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, 0, 0, dp(8));
        indicatorLayout.setLayoutParams(params);
    }

    private void setIndicator(int selected) {
        for (int i = 0; i < indicators.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The selected dot is white and the others use 0x80000000; an index outside the list
            // highlights none.
            dot.setColor(i == selected ? Color.WHITE : 0x80000000);
            indicators.get(i).setImageDrawable(dot);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels for this display, dropping any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class ViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Reuses the caller's ImageView instead of creating one; its click listener is set
            // again every time the page is created.
            final ImageView imageView = views.get(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || infos.isEmpty()) {
                        return;
                    }
                    // Maps pager position to data index by dropping the leading copy, e.g.
                    // position 2 is item 1 in cycle mode; clamping keeps the copy pages inside
                    // infos.
                    int index = isCycle && views.size() > infos.size() ? position - 1 : position;
                    index = Math.max(0, Math.min(infos.size() - 1, index));
                    listener.onImageClick(infos.get(index), position, imageView);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in views for the next instantiateItem.
            container.removeView((View) object);
        }
    }
}
