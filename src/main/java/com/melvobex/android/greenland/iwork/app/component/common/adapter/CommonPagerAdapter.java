/*
 * Supplies a ViewPager with a fixed set of fragments and their tab titles, paired by index.
 */
package com.melvobex.android.greenland.iwork.app.component.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 标题与页面一一对应的分页适配器，titles[i] 是 fragments[i] 的标签标题。
 */
public class CommonPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private Fragment[] fragments;

    public CommonPagerAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        // The page count comes from fragments alone, so titles must have at least as many entries
        // for getPageTitle to find one for every page.
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
