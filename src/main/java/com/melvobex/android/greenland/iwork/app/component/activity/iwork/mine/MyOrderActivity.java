/*
 * Hosts the order list and two filter panels in a single fragment container. onCreate opens the
 * list with status "0" and a start timestamp parsed from a fixed literal. Tapping the status bar
 * or the date bar swaps the container to the matching filter fragment through the inherited
 * fragmentManager. Each tap builds a fresh transaction and fresh fragment instances.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.mine.OrderListFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.mine.ScreeningDateFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.mine.ScreeningStatusFragment;
import com.melvobex.android.greenland.iwork.app.util.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    private FragmentTransaction transaction;
    private LinearLayout orderStatus;
    private LinearLayout orderDate;
    private Intent intent;
    private ScreeningStatusFragment screeningStatusFragment;
    private ScreeningDateFragment screeningDateFragment;
    private OrderListFragment orderListFragment;
    private String status;
    private Long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initViews();
        initListeners();
        status = "0";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // If parsing throws, the error is logged and startTime stays null, and that null is
            // what OrderListFragment.newInstance receives.
            startTime = sdf.parse("2016-01-01 00:00:00").getTime();
        } catch (ParseException e) {
            Global.errorLog(e);
        }
        orderListFragment = OrderListFragment.newInstance(status, startTime);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out whatever occupies OrderFragmentContainer, so the list is the only
        // fragment there after creation.
        fragmentTransaction.replace(R.id.OrderFragmentContainer, orderListFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setNavBarTitle("我的订单");
        setDefaultNavBarBtn();
        orderStatus = (LinearLayout) findViewById(R.id.orderStatus);
        orderDate = (LinearLayout) findViewById(R.id.orderDate);
        TextView textView = (TextView) findViewById(R.id.selectOrder);
        // Marks the order selector as active by tinting its label with the main color and showing
        // the colored down arrow.
        textView.setTextColor(getResources().getColor(R.color.main_color));
        ImageView imageView = (ImageView) findViewById(R.id.selectOrderImg);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_down_color));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        orderStatus.setOnClickListener(this);
        orderDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both filter fragments are created anew on each click, so a panel never keeps state from
        // an earlier opening. The one matching the tapped view replaces the container, and any
        // other id commits an empty transaction. No back stack entry is added, so Back leaves the
        // activity instead of returning to the list.
        transaction = fragmentManager.beginTransaction();
        screeningStatusFragment = ScreeningStatusFragment.newInstance();
        screeningDateFragment = ScreeningDateFragment.newInstance();
        switch (v.getId()) {
            case R.id.orderStatus:
                transaction.replace(R.id.OrderFragmentContainer, screeningStatusFragment);
                break;
            case R.id.orderDate:
                transaction.replace(R.id.OrderFragmentContainer, screeningDateFragment);
                break;
            default:
                break;
        }
        transaction.commit();
    }
}
