/*
 * Shows the user's express parcels as two swipeable tabs, uncollected and collected. Each tab is
 * an ExpressFragment created with the matching ExpressStatus value. A CommonPagerAdapter feeds the
 * fragments and titles to the ViewPager, and a PagerSlidingTabStrip is bound to that pager to draw
 * the tab headers.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.common.adapter.CommonPagerAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.mine.ExpressFragment;
import com.melvobex.android.greenland.iwork.app.dto.enums.ExpressStatus;

public class MyExpressActivity extends BaseActivity {

    private PagerSlidingTabStrip tabs;
    private ViewPager expressViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_express);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 设置导航栏
        setDefaultNavBarBtn();
        setNavBarTitle("我的快递箱");

        expressViewPager = (ViewPager) findViewById(R.id.expressViewPager);

        // Titles pair with the fragments below by index, so both arrays must keep the same length
        // and order.
        String[] titles = {"未取", "已取"};

        ExpressFragment[] expressAllFragments = new ExpressFragment[]{
                ExpressFragment.newInstance(ExpressStatus.未取.value),
                ExpressFragment.newInstance(ExpressStatus.已取.value),
        };

        expressViewPager.setAdapter(new CommonPagerAdapter(getSupportFragmentManager(), titles, expressAllFragments));

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setTextColor(getResources().getColor(R.color.black));
        // This must come after setAdapter, because PagerSlidingTabStrip builds its tabs from the
        // pager's adapter when it is bound.
        tabs.setViewPager(expressViewPager);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

}
