/*
 * Shows one parking order passed in as the serializable "parkingOrderDto" extra: its line items in
 * a list, its status, and for unpaid orders a bottom bar with the total and a pay button. The pay
 * button turns each line item into a SelectedPayLicNumDto. It then starts CarPayOrderFreeActivity
 * with that list, the order total and the order id. onCreate must fill parkingOrderDto before
 * initViews, which reads the order's status and total.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.parking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.parking.ParkingOrderInfosAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.ListViewForScrollView;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderInfoDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.SelectedPayLicNumDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParkingOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private ParkingOrderDto parkingOrderDto;
    private ListViewForScrollView listView;
    private ParkingOrderInfosAdapter parkingOrderInfosAdapter;
    private ImageView quzhifu;
    private TextView payStatus, parkingTotal;
    private View carbottomFragment;
    private Intent intent;
    private List<SelectedPayLicNumDto> selectedPayLicNumDtos;
    private SelectedPayLicNumDto selectedPayLicNumDto ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_order_detail);
        listView = (ListViewForScrollView) findViewById(R.id.orderInfos);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras parkingOrderDto stays null and the next line throws, so the screen needs
        // the extra to open.
        if(bundle != null){
            parkingOrderDto = (ParkingOrderDto) bundle.getSerializable("parkingOrderDto");
        }
        // The list view is looked up here rather than in initViews because its adapter is set
        // before initViews runs.
        parkingOrderInfosAdapter = new ParkingOrderInfosAdapter(parkingOrderDto.getOrderInfoDtoList(),this);
        listView.setAdapter(parkingOrderInfosAdapter);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("订单详情");
        // The pay image has id gopays, which is the case onClick tests for.
        quzhifu = (ImageView) findViewById(R.id.gopays);
        payStatus = (TextView) findViewById(R.id.payStatus);
        carbottomFragment = findViewById(R.id.carbottomFragment);
        parkingTotal = (TextView) findViewById(R.id.parkingTotal);
        payStatus.setText(parkingOrderDto.getOrderStatus().getName());
        // Status is matched by exact name. Any other name leaves the bottom bar as the layout
        // declares it and the total text unset.
        if(parkingOrderDto.getOrderStatus().getName().equals("已支付")){
            carbottomFragment.setVisibility(View.GONE);
        }else if(parkingOrderDto.getOrderStatus().getName().equals("未付款")){
            carbottomFragment.setVisibility(View.VISIBLE);
            // The total is appended after a fixed label and currency sign; e.g. 20.0 makes the
            // text end in ￥20.0.
            parkingTotal.setText("合计：￥" +parkingOrderDto.getTotal());
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Only the pay image gets this listener.
        quzhifu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gopays:
                intent = new Intent(this,CarPayOrderFreeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectedPayLicNumDtos", (Serializable) getOrderDetail());
                // The order's own total is sent, not a sum of the line items' totals.
                bundle.putDouble("total",parkingOrderDto.getTotal());
                bundle.putString("orderId",parkingOrderDto.getOrderId());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    public List<SelectedPayLicNumDto> getOrderDetail(){
        // A fresh list is built on each tap, so repeated taps do not accumulate entries.
        selectedPayLicNumDtos = new ArrayList<>();
        // One entry per line item, in list order, copying plate, fee, duration, start time and end
        // time.
        for(ParkingOrderInfoDto parkingOrderInfoDto : parkingOrderDto.getOrderInfoDtoList()){
            selectedPayLicNumDto = new SelectedPayLicNumDto();
            selectedPayLicNumDto.setLicenseNum(parkingOrderInfoDto.getLicenseNum());
            selectedPayLicNumDto.setTotal(parkingOrderInfoDto.getTotal());
            selectedPayLicNumDto.setParkingTime(parkingOrderInfoDto.getParkingTime());
            selectedPayLicNumDto.setStartTime(parkingOrderInfoDto.getStartTime());
            selectedPayLicNumDto.setEndTime(parkingOrderInfoDto.getEndTime());
            selectedPayLicNumDtos.add(selectedPayLicNumDto);
        }
        return selectedPayLicNumDtos;
    }


}
