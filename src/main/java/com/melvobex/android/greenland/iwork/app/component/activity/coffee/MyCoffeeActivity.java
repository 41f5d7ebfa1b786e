/*
 * Hosts the coffee menu, which is a tab strip over a ViewPager plus a bottom cart fragment. The
 * pages are built from coffee types fetched from the server. initViews sets up the navigation bar,
 * finds the views and the cart fragment, and requests the types; the pager is filled only when
 * that request succeeds. onResume refreshes the cart. The return button and the back key both
 * finish the screen and ask the cart fragment to save the cart to the server.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.coffee;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.common.adapter.CommonPagerAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.coffee.CoffeeBottomTabFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.coffee.CoffeeFragment;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeTypeDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.util.List;

public class MyCoffeeActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager coffeeViewPager;
	private PagerSlidingTabStrip tabs;
	private CoffeeFragment[] coffeeFragments;
	/**
	 * Declared in the layout and looked up in initViews. onResume and both exit handlers call it,
	 * so they depend on initViews having run first.
	 */
	public CoffeeBottomTabFragment bottomFragment;
	private String[] titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coffee);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();

		setNavBarTitle("G-Coffee");
		setCoffeeDefaultNavBarBtn();

		coffeeViewPager = (ViewPager) findViewById(R.id.coffeeViewPager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		bottomFragment = (CoffeeBottomTabFragment) fragmentManager
				.findFragmentById(R.id.bottomFragment);

		// The request is asynchronous and only onSuccess is overridden here. The pager and tabs
		// stay empty until a successful reply arrives.
		Api.findcoffeeType(this, getLoginUser().getLoginToken(),
				new ApiDefaultHandler<List<CoffeeTypeDto>>() {
					@Override
					public void onSuccess(Context context,
							List<CoffeeTypeDto> coffeeTypeDtoList) {
						// titles and coffeeFragments are parallel arrays, so index i holds both
						// the name and the fragment for the type at position i. For example, three
						// types give three tabs, and tab 2 shows the page for the third type's id.
						titles = new String[coffeeTypeDtoList.size()];
						coffeeFragments = new CoffeeFragment[coffeeTypeDtoList
								.size()];
						for (int i = 0; i < coffeeTypeDtoList.size(); i++) {
							titles[i] = coffeeTypeDtoList.get(i).getName();
							coffeeFragments[i] = CoffeeFragment
									.newInstance(coffeeTypeDtoList.get(i)
											.getId());
						}
						coffeeViewPager.setAdapter(new CommonPagerAdapter(
								getSupportFragmentManager(), titles,
								coffeeFragments));
						tabs.setTextColor(getResources().getColor(R.color.black));
						tabs.setTypeface(null, Typeface.NORMAL);
						// The strip takes its tab titles from the pager's adapter, so the adapter
						// is attached before this call.
						tabs.setViewPager(coffeeViewPager);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart is reloaded every time the screen returns to the foreground, for example after
		// coming back from order submission.
		bottomFragment.updateCoffeeCart();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	public void setCoffeeDefaultNavBarBtn() {
		ImageView imgReturnMainPage = new ImageView(MyCoffeeActivity.this);
		imgReturnMainPage.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_return));
		// The click listener is attached to the RelativeLayout that setNavBarLeftBtn returns, not
		// to the ImageView itself.
		RelativeLayout LeftView = setNavBarLeftBtn(imgReturnMainPage);
		LeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				bottomFragment.saveCoffeeToServer();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// This follows the same exit path as the return button, so the cart is saved whichever way
		// the user leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			bottomFragment.saveCoffeeToServer();
			bool = true;
		}
		return bool;
	}
}
