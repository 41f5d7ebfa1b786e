/*
 * Shows the user's coffee orders in three swipeable tabs. Each tab is a CoffeeOrderFragment
 * created for one CoffeeOrderStatus name. The titles and fragments go to a CommonPagerAdapter on
 * the ViewPager, and PagerSlidingTabStrip is bound to that pager to show and switch the tabs.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.coffee;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.common.adapter.CommonPagerAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.coffee.CoffeeOrderFragment;
import com.melvobex.android.greenland.iwork.app.dto.enums.CoffeeOrderStatus;

/**
 * 我的订单
 *
 */
public class CoffeeOrderActivity extends BaseActivity {
	private PagerSlidingTabStrip tabs;
	private ViewPager coffeeOrderViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coffee_order);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setDefaultNavBarBtn();
		setNavBarTitle("我的订单");
		coffeeOrderViewPager = (ViewPager) findViewById(R.id.coffeeOrderViewPager);
		// The titles array and the fragment array are built in the same order, one title for each
		// fragment; a new tab needs an entry in both.
		String[] titles = new String[] { "全部", "已支付", "未支付" };
		CoffeeOrderFragment[] datas = new CoffeeOrderFragment[] {
				CoffeeOrderFragment.newInstance(CoffeeOrderStatus.全部.getName()),
				CoffeeOrderFragment.newInstance(CoffeeOrderStatus.已支付.getName()),
				CoffeeOrderFragment.newInstance(CoffeeOrderStatus.未付款.getName()) };
		coffeeOrderViewPager.setAdapter(new CommonPagerAdapter(getSupportFragmentManager(), titles,
				datas));

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextColor(getResources().getColor(R.color.black));
		// Called after the pager's adapter is set, because PagerSlidingTabStrip reads the tab
		// count and titles from that adapter and fails if there is none.
		tabs.setViewPager(coffeeOrderViewPager);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

}
