/*
 * Lists the user's visitors in five tabs: all, card collected, visited, expired and not yet due.
 * Each tab is an InquiryFragment built with the matching VisitStatus value. The ViewPager and the
 * tab strip are set up in onCreate after initViews has set the nav bar, and the adapter must be
 * set before the tab strip is given the pager.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.common.adapter.CommonPagerAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.mine.InquiryFragment;
import com.melvobex.android.greenland.iwork.app.dto.enums.VisitStatus;

/**
 * 访客查询
 */
public class VisitorInquiryActivity extends BaseActivity {
    private PagerSlidingTabStrip tabs;
    private ViewPager inquiryVisitorViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_visitor);
        initViews();
        initListeners();
        inquiryVisitorViewPager = (ViewPager) findViewById(R.id.inquiryVisitorViewPager);
        // Titles and fragments are paired by index, so the two arrays must stay in the same order.
        String[] titles = {"全部", "已取卡", "已访问", "已过期", "未到期"};
        InquiryFragment[] inquiryAllFragments = {InquiryFragment.newInstance(VisitStatus.全部.value), InquiryFragment.newInstance(VisitStatus.已取卡.value), InquiryFragment.newInstance(VisitStatus.已访问.value), InquiryFragment.newInstance(VisitStatus.已过期.value), InquiryFragment.newInstance(VisitStatus.未到期.value)};
        // Keeps two pages on each side of the current one alive, so nearby tabs are not rebuilt
        // when the user swipes to them.
        inquiryVisitorViewPager.setOffscreenPageLimit(2);
        inquiryVisitorViewPager.setAdapter(new CommonPagerAdapter(getSupportFragmentManager(), titles, inquiryAllFragments));
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setTextColor(getResources().getColor(R.color.black));
        tabs.setViewPager(inquiryVisitorViewPager);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setNavBarTitle("访客查询");
        setDefaultNavBarBtn();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }
}
