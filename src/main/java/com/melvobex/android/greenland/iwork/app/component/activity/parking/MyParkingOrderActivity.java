/*
 * Shows parking orders split into paid and unpaid tabs: a ViewPager holds one ParkingOrderFragment
 * per status, and a PagerSlidingTabStrip mirrors its pages.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.parking;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.common.adapter.CommonPagerAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.parking.ParkingOrderFragment;

public class MyParkingOrderActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager parkingOrderViewPager;
    private PagerSlidingTabStrip tabs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_parking);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("订单详情");
        parkingOrderViewPager = (ViewPager) findViewById(R.id.parkingOrderViewPager);
        // The titles and fragments arrays are matched by index, so they must keep the same length
        // and order.
        String[] titles = {"已支付","未支付"};
        // The second page's argument differs from its tab title; it is the same unpaid-status text
        // that ParkingOrderDetailActivity compares against.
        ParkingOrderFragment[] parkingOrderFragments  = {ParkingOrderFragment.newInstance("已支付"), ParkingOrderFragment.newInstance("未付款")};
        parkingOrderViewPager.setAdapter(new CommonPagerAdapter(getSupportFragmentManager(), titles, parkingOrderFragments));

        tabs = (PagerSlidingTabStrip) findViewById(R.id.parkingtabs);
        // The strip reads its tabs from the pager's adapter, so it must be linked after
        // setAdapter.
        tabs.setViewPager(parkingOrderViewPager);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    public void onClick(View v) {

    }
}
