/*
 * Shows one property notice. onCreate takes the "noticeId" string from the extras. initViews
 * styles the nav bar blue with a white title, then requests the notice detail with the login token
 * and fills the title and content views when it arrives. The back button finishes the screen.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.property;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.fragment.NavBarFragment;
import com.melvobex.android.greenland.iwork.app.dto.property.PropertyNoticeDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.io.IOException;

/**
 * 物业公告详情
 */
public class PropertyNoticeInfoActivity extends BaseActivity {
    private TextView titles, contents;
    private String noticeId;
    private String title;
    private NavBarFragment navBarFragment;
    private TextView navBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_info);
        // Must be read before initViews, which sends it in the detail request. The extras must
        // exist and carry "noticeId" as a string, which is how PropertyIndexActivity puts it.
        noticeId=getIntent().getExtras().getString("noticeId");
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("日常公告");
        navBarFragment = (NavBarFragment) fragmentManager.findFragmentById(R.id.navBarFragment);
        navBarFragment.getView().setBackgroundColor(Color.parseColor("#2095f2"));
        navBarTitle = (TextView) findViewById(R.id.navBarTitle);
        navBarTitle.setTextColor(Color.parseColor("#ffffff"));

        titles = (TextView) findViewById(R.id.title);
        contents = (TextView)findViewById(R.id.content);
        showLoading();
        // The request starts while the views are being set up. The two text views are found just
        // above, so the callback can fill them as soon as it runs.
        Api.queryPropertyNoticeDetail(PropertyNoticeInfoActivity.this, getLoginUser().getLoginToken(),noticeId , new ApiDefaultHandler<PropertyNoticeDto>() {
            @Override
            public void onSuccess(Context context, PropertyNoticeDto returnObject) throws IOException {
                titles.setText(returnObject.getTitle());
                contents.setText(returnObject.getContent());
            }
       });
    }

    @Override
    protected void initListeners() {
        // Adds no listeners of its own; only the back button set in setDefaultNavBarBtn reacts to
        // taps.
        super.initListeners();
    }
    @Override
    protected void setDefaultNavBarBtn() {
        // Same back button as the other property screens: an image in the nav bar's left slot that
        // finishes this activity.
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_returnxx));
        RelativeLayout left = setNavBarLeftBtn(imageView);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
