/*
 * Lists the logged-in user's saved collections. initViews requests them with the login token and
 * either binds them to the list through CollectionListViewAdapter or, for an empty result, shows a
 * placeholder layout.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine.CollectionListViewAdapter;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CollectionDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.util.List;

public class MyCollectionActivity extends BaseActivity {

    private ListView listView;
    private LinearLayout noneCollections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);

        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // 设置导航栏
        setDefaultNavBarBtn();
        setNavBarTitle("我的收藏夹");

        showLoading();
        listView = (ListView) findViewById(R.id.MyCollectionListView);
        noneCollections = (LinearLayout) findViewById(R.id.noneCollections);

        showLoading();
        Api.findCollections(this, getLoginUser().getLoginToken(), new ApiDefaultHandler<List<CollectionDto>>() {
            @Override
            public void onSuccess(Context context, List<CollectionDto> returnObject) {
                // Only a non-empty list gets an adapter. An empty one leaves the ListView without
                // an adapter and makes the noneCollections placeholder visible instead.
                if (returnObject.size() > 0) {
                    listView.setAdapter(new CollectionListViewAdapter(returnObject, MyCollectionActivity.this));
                    listView.invalidate();
                }else {
                    noneCollections.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // Adds nothing to the base class listeners.
        super.initListeners();
    }

}
