package com.melvobex.android.greenland.iwork.app.component.fragment.iwork.book;

/**
 * 首页第二个标签“城市”：城市列表。
 */
public class BookFragment extends CityListFragment {
}
