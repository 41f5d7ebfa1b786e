/*
 * Shows an order-status picker that mirrors the date picker. It marks the status selector in the
 * host activity's header as active and the date selector as inactive, and it resets the date
 * label. Each of the four options builds a new OrderListFragment for one OrderStatus value and
 * replaces the content of OrderFragmentContainer with it. Every option sends the same fixed start
 * time, so choosing a status also drops any date range picked earlier. The header views are found
 * through getActivity(), so the host layout must contain them.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ScreeningStatusFragment extends BaseFragment implements View.OnClickListener {
    private TextView unPay;
    private TextView paid;
    private TextView unsubscribed;
    private FragmentTransaction transaction;
    private OrderListFragment orderListFragment;
    private TextView orderDate;
    private TextView orderStatus;
    /**
     * Start time shared by every status option; it covers the same range as the date picker's
     * all-dates choice.
     */
    private Long startTime;
    private TextView all;

    public static ScreeningStatusFragment newInstance() {
        ScreeningStatusFragment fragment = new ScreeningStatusFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_status, container, false);
        try {
            // Parsed before any click can happen, since the listeners are attached only at the end
            // of this method.
            startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2016-01-01 00:00:00").getTime();
        } catch (ParseException e) {
            Global.errorLog(e);
        }
        all = (TextView) view.findViewById(R.id.all);
        unPay = (TextView) view.findViewById(R.id.unPay);
        paid = (TextView) view.findViewById(R.id.paid);
        unsubscribed = (TextView) view.findViewById(R.id.unsubscribed);
        orderDate = (TextView) getActivity().findViewById(R.id.selectDate);
        // The date label is reset because every status option below queries from the fixed start
        // time, which is the all-dates range.
        orderDate.setText("全部日期");
        ((ImageView) getActivity().findViewById(R.id.orderImg)).setImageDrawable(getResources().getDrawable(R.drawable.icon_down));
        ((TextView) getActivity().findViewById(R.id.selectDate)).setTextColor(getResources().getColor(R.color.black));
        orderStatus = (TextView) getActivity().findViewById(R.id.selectOrder);
        ((ImageView) getActivity().findViewById(R.id.selectOrderImg)).setImageDrawable(getResources().getDrawable(R.drawable.icon_down_color));
        ((TextView) getActivity().findViewById(R.id.selectOrder)).setTextColor(getResources().getColor(R.color.main_color));
        all.setOnClickListener(this);
        unPay.setOnClickListener(this);
        paid.setOnClickListener(this);
        unsubscribed.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Re-applies the same highlight as onCreateView, then works on a fresh transaction, since
        // each transaction commits only once.
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        ((ImageView) getActivity().findViewById(R.id.selectOrderImg)).setImageDrawable(getResources().getDrawable(R.drawable.icon_down_color));
        ((TextView) getActivity().findViewById(R.id.selectOrder)).setTextColor(getResources().getColor(R.color.main_color));
        ((ImageView) getActivity().findViewById(R.id.orderImg)).setImageDrawable(getResources().getDrawable(R.drawable.icon_down));
        ((TextView) getActivity().findViewById(R.id.selectDate)).setTextColor(getResources().getColor(R.color.black));
        // Four views are registered, one per case, so orderListFragment is always set before the
        // replace; each case sets the label text to match the chosen status.
        switch (view.getId()) {
            case R.id.all:
                orderListFragment = OrderListFragment.newInstance(String.valueOf(OrderStatus.全部.value), startTime);
                orderStatus.setText("全部订单");
                break;
            case R.id.unPay:
                // The enum's value is sent as a string; OrderListFragment passes it unchanged to
                // Api.findOrders.
                orderListFragment = OrderListFragment.newInstance(String.valueOf(OrderStatus.未付款.value), startTime);
                orderStatus.setText("未支付");
                break;
            case R.id.paid:
                orderListFragment = OrderListFragment.newInstance(String.valueOf(OrderStatus.已付款未使用.value), startTime);
                orderStatus.setText("已支付");
                break;
            case R.id.unsubscribed:
                orderListFragment = OrderListFragment.newInstance(String.valueOf(OrderStatus.已退订.value), startTime);
                orderStatus.setText("已取消");
                break;
        }
        // The new list fragment starts loading page 1 by itself shortly after its view is created.
        transaction.replace(R.id.OrderFragmentContainer, orderListFragment);
        transaction.commit();
    }
}
