/*
 * Only inflates fragment_nav_bar; the fragment has no state or logic of its own.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvobex.android.greenland.iwork.app.R;

/**
 * 顶部导航栏：标题、左右按钮区和首页用到的定位、扫描、消息图标，由所在的Activity设置。
 */
public class NavBarFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_nav_bar, container, false);
    }
}
