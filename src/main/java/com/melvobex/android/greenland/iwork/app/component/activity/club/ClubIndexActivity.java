/*
 * Queries with the logged-in user's token right after the views are bound. The success callback
 * rebuilds clubGroups from scratch, inflating one group view per entry with a ClubIndexAdapter on
 * its embedded list. A null or empty answer shows noneClubs instead.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.club;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.club.ClubIndexAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.ListViewForScrollView;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CompanyDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.util.List;
import java.util.Map;

/**
 * 绿地商会：按分组列出会员企业（房间号、名称、电话）。
 * The server answers a map from group name to that group's companies; each group shows as a
 * heading followed by its companies, in the order the server sent them.
 */
public class ClubIndexActivity extends BaseActivity {

    private LinearLayout clubGroups;
    private TextView noneClubs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_index);
        initViews();
        // Runs after initViews because the callback writes into clubGroups and noneClubs.
        queryClub();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("绿地商会");
        clubGroups = (LinearLayout) findViewById(R.id.clubGroups);
        noneClubs = (TextView) findViewById(R.id.noneClubs);
    }

    public void queryClub() {
        showLoading();
        Api.queryClub(this, getLoginUser().getLoginToken(), new ApiDefaultHandler<Map<String, List<CompanyDto>>>() {
            @Override
            public void onSuccess(Context context, Map<String, List<CompanyDto>> returnObject) {
                // Clearing first keeps a repeated query from stacking duplicate groups.
                clubGroups.removeAllViews();
                if (returnObject == null || returnObject.isEmpty()) {
                    noneClubs.setVisibility(View.VISIBLE);
                    // Returning here leaves clubGroups empty after the clear above.
                    return;
                }
                for (Map.Entry<String, List<CompanyDto>> group : returnObject.entrySet()) {
                    // Inflating against clubGroups without attaching gives the group view layout
                    // params from that parent, and addView below attaches it.
                    View groupView = LayoutInflater.from(ClubIndexActivity.this).inflate(R.layout.list_view_club_group, clubGroups, false);
                    ((TextView) groupView.findViewById(R.id.clubGroupName)).setText(group.getKey());
                    ((ListViewForScrollView) groupView.findViewById(R.id.clubGroupList))
                            .setAdapter(new ClubIndexAdapter(group.getValue(), ClubIndexActivity.this));
                    clubGroups.addView(groupView);
                }
            }
        });
    }
}
