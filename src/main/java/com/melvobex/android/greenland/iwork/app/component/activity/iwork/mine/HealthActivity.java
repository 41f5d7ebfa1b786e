package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.os.Bundle;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;

/**
 * 我的健康。Nothing in the app names what this screen shows (no health API), so it has only its
 * nav bar.
 */
public class HealthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("我的健康");
    }
}
