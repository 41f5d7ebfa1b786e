/*
 * Shows a date-range picker for the order list and drives the filter header that lives in the host
 * activity. On creation it marks the date selector as active and the status selector as inactive,
 * and it resets the status label. Each of the three options builds a new OrderListFragment with
 * the all-status value and a start time, then swaps it into OrderFragmentContainer. The header
 * views and the container are looked up through getActivity(), so the host layout must hold
 * selectDate, orderImg, selectOrder, selectOrderImg and OrderFragmentContainer.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.iwork.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.enums.OrderStatus;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.melvobex.android.greenland.iwork.app.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreeningDateFragment extends BaseFragment implements View.OnClickListener {
    private TextView dateAll;
    private TextView lastWeek;
    private TextView lastMonth;
    private FragmentTransaction transaction;
    private OrderListFragment orderListFragment;
    private TextView orderDate;
    private TextView orderStatus;
    /**
     * Start time for the all-dates option, parsed once in onCreateView from a fixed timestamp
     * string in the device's default time zone.
     */
    private Long allDate;

    public static ScreeningDateFragment newInstance() {
        ScreeningDateFragment fragment = new ScreeningDateFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_date, container, false);
        dateAll = (TextView) view.findViewById(R.id.dateAll);
        lastWeek = (TextView) view.findViewById(R.id.lastWeek);
        lastMonth = (TextView) view.findViewById(R.id.lastMonth);
        // orderDate and orderStatus point at the activity's header labels, not at views in this
        // fragment's layout.
        orderDate = (TextView) getActivity().findViewById(R.id.selectDate);
        ((ImageView) getActivity().findViewById(R.id.orderImg)).setImageDrawable(getResources().getDrawable(R.drawable.icon_down_color));
        ((TextView) getActivity().findViewById(R.id.selectDate)).setTextColor(getResources().getColor(R.color.main_color));
        orderStatus = (TextView) getActivity().findViewById(R.id.selectOrder);
        // Picking a date range resets the status filter, matching the all-status value that every
        // option below sends.
        orderStatus.setText("全部订单");
        ((ImageView) getActivity().findViewById(R.id.selectOrderImg)).setImageDrawable(getResources().getDrawable(R.drawable.icon_down));
        ((TextView) getActivity().findViewById(R.id.selectOrder)).setTextColor(getResources().getColor(R.color.black));
        try {
            allDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2016-01-01 00:00:00").getTime();
        } catch (ParseException e) {
            Global.errorLog(e);
        }
        dateAll.setOnClickListener(this);
        lastWeek.setOnClickListener(this);
        lastMonth.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View view) {
        // A new transaction is begun on each click because a FragmentTransaction can be committed
        // only once.
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        ((ImageView) getActivity().findViewById(R.id.orderImg)).setImageDrawable(getResources().getDrawable(R.drawable.icon_down_color));
        ((TextView) getActivity().findViewById(R.id.selectDate)).setTextColor(getResources().getColor(R.color.main_color));
        ((ImageView) getActivity().findViewById(R.id.selectOrderImg)).setImageDrawable(getResources().getDrawable(R.drawable.icon_down));
        ((TextView) getActivity().findViewById(R.id.selectOrder)).setTextColor(getResources().getColor(R.color.black));
        // Only these three views get this listener, so every click matches one case and
        // orderListFragment is set before the replace.
        switch (view.getId()) {
            case R.id.dateAll:
                orderListFragment = OrderListFragment.newInstance(String.valueOf(OrderStatus.全部.value), allDate);
                orderDate.setText("全部日期");
                break;
            case R.id.lastWeek:
                // The start time is one week before the current moment, computed at click time, so
                // repeated clicks move the window forward.
                orderListFragment = OrderListFragment.newInstance(String.valueOf(OrderStatus.全部.value), TimeUtil.offsiteWeek(new Date(), -1).getTime());
                orderDate.setText("最近一周");
                break;
            case R.id.lastMonth:
                orderListFragment = OrderListFragment.newInstance(String.valueOf(OrderStatus.全部.value), TimeUtil.offsiteMonth(new Date(), -1).getTime());
                orderDate.setText("最近一月");
                break;
        }
        // replace drops the previous list fragment in the container, and the new one loads its
        // first page by itself through auto-refresh.
        transaction.replace(R.id.OrderFragmentContainer, orderListFragment);
        transaction.commit();
    }
}
