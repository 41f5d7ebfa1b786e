/*
 * Shows a project in two swipeable tabs, hot rooms and the project description, under a title
 * taken from the project. The ProjectDto passed as the "projectDto" extra is read in onCreate
 * before initViews, which needs it for the title and to build both fragments.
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
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index.HotCategoryFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index.ProjectDescriptionFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectDto;

public class HotProductCategoryActivity extends BaseActivity{

	private ProjectDto projectDto;
	private ViewPager hotProjectViewPager;

	private PagerSlidingTabStrip tabs;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_product_category);
		projectDto = (ProjectDto) getIntent().getSerializableExtra("projectDto");
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setDefaultNavBarBtn();
		setNavBarTitle(projectDto.getTitle());

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		hotProjectViewPager = (ViewPager) findViewById(R.id.hotProjectViewPager);

		// Titles pair with fragments by index, so both arrays must keep the same length and order.
		String[] titles = {"热门房间", "项目介绍"};
		Fragment[] fragments = new Fragment[]{HotCategoryFragment.newInstance(projectDto),
				ProjectDescriptionFragment.newInstance(projectDto)};
		PagerAdapter commonPagerAdapter = new CommonPagerAdapter(getSupportFragmentManager(),
				titles, fragments);
		hotProjectViewPager.setAdapter(commonPagerAdapter);
		// Stretches the two tabs to share the strip's full width; setViewPager needs the pager's
		// adapter already set so it can read the page titles.
		tabs.setShouldExpand(true);
		tabs.setViewPager(hotProjectViewPager);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}
}
