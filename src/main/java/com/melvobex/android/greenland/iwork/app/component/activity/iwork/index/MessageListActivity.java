/*
 * Shows the user's messages in two swipeable tabs, booking messages and system messages, each
 * handled by its own fragment. The pager gets its adapter before the tab strip is bound, so the
 * strip can take its titles from the adapter.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.common.adapter.CommonPagerAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index.OrderMessageFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index.SystemMessageFragment;

public class MessageListActivity extends BaseActivity {
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabs;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 统一在每个页面的onCreate方法中调用setContentView来设置页面的内容布局
		setContentView(R.layout.activity_message_list);
		initViews();
		initListeners();
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {
		super.initViews();
		setNavBarTitle("我的消息");
		setDefaultNavBarBtn();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		// Titles pair with fragments by index: the first tab shows OrderMessageFragment and the
		// second shows SystemMessageFragment.
		String[] titles = { "预订消息", "系统消息" };
		Fragment[] fragments = { new OrderMessageFragment(),
				new SystemMessageFragment() };
		PagerAdapter commonPagerAdapter = new CommonPagerAdapter(
				fragmentManager, titles, fragments);
		viewPager.setAdapter(commonPagerAdapter);
		// Spreads the two tabs evenly across the strip's full width.
		tabs.setShouldExpand(true);
		tabs.setViewPager(viewPager);

	}

	/**
	 * 初始化监听器
	 */
	protected void initListeners() {
		super.initListeners();
	}

}
