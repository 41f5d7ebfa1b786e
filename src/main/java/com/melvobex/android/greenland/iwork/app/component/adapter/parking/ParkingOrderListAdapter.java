/*
 * Lists a user's parking orders; each row shows order id, creation time, car count and total, and
 * offers two actions. A paid order hides the pay icon. An unpaid order shows the icon, and tapping
 * it copies each car of the order into a SelectedPayLicNumDto list and starts
 * CarPayOrderFreeActivity with that list, the order total and the order id. Any order can open
 * ParkingOrderDetailActivity carrying the whole ParkingOrderDto. The list is held by reference and
 * exposed through getParkingOrderDtos, so a caller may change it and then call
 * notifyDataSetChanged.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.parking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.parking.CarPayOrderFreeActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.parking.ParkingOrderDetailActivity;
import com.melvobex.android.greenland.iwork.app.dto.enums.ParkingOrderStatus;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderInfoDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.SelectedPayLicNumDto;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ParkingOrderListAdapter extends BaseAdapter implements View.OnClickListener {
    private List<ParkingOrderDto> parkingOrderDtos;
    /**
     * These fields are overwritten on each tap: the pay tap builds a new list and intent, and the
     * detail tap a new intent, so nothing carries over from an earlier tap.
     */
    private List<SelectedPayLicNumDto> selectedPayLicNumDtos;
    private SelectedPayLicNumDto selectedPayLicNumDto;
    private Context context;
    private Intent intent;

    public ParkingOrderListAdapter(List<ParkingOrderDto> parkingOrderDtos, Context context) {
        this.context = context;
        this.parkingOrderDtos = parkingOrderDtos;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up in the rows after
     * notifyDataSetChanged.
     */
    public List<ParkingOrderDto> getParkingOrderDtos() {
        return parkingOrderDtos;
    }

    @Override
    public int getCount() {
        return parkingOrderDtos.size();
    }

    @Override
    public Object getItem(int i) {
        return parkingOrderDtos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_view_parking_order_item, viewGroup, false);
            holder = new ViewHolder();
            holder.orderIds = (TextView) view.findViewById(R.id.orderIds);
            holder.createTime = (TextView) view.findViewById(R.id.createTime);
            holder.carTotal = (TextView) view.findViewById(R.id.carTotal);
            holder.total = (TextView) view.findViewById(R.id.total);
            holder.toParkingPay = (LinearLayout) view.findViewById(R.id.btn_parking_order_detail);
            holder.gopay = (ImageView) view.findViewById(R.id.gopay);
            holder.toParkingDetail = (LinearLayout) view.findViewById(R.id.toParkingDetal);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Final so the click listeners below capture the order this row shows at bind time.
        final ParkingOrderDto parkingOrderDto = parkingOrderDtos.get(i);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The creation time is shown as year-month-day and hour:minute on the 24-hour clock.
        String time = format.format(parkingOrderDto.getCreateTime());
        holder.orderIds.setText(parkingOrderDto.getOrderId());
        holder.createTime.setText(time);
        holder.carTotal.setText(parkingOrderDto.getCarCount() + "");
        holder.total.setText("￥" + parkingOrderDto.getTotal());
        // A recycled row must not keep the pay listener of a previous order
        holder.toParkingPay.setOnClickListener(null);
        // Statuses are compared by their value field. INVISIBLE rather than GONE keeps the icon's
        // space, so paid and unpaid rows line up.
        if (parkingOrderDto.getOrderStatus().value == ParkingOrderStatus.已支付.value) {
            holder.gopay.setVisibility(View.INVISIBLE);
        } else if (parkingOrderDto.getOrderStatus().value == ParkingOrderStatus.未付款.value) {
            holder.gopay.setVisibility(View.VISIBLE);
            holder.toParkingPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent = new Intent(context, CarPayOrderFreeActivity.class);
                    Bundle bundle = new Bundle();
                    selectedPayLicNumDtos = new ArrayList<>();
                    List<ParkingOrderInfoDto> parkingOrderInfoDtoList = parkingOrderDto.getOrderInfoDtoList();
                    // Each car of the order becomes one entry holding its plate, fee, parking time
                    // and start and end times, so an order with two cars yields a two-entry list.
                    for (ParkingOrderInfoDto parkingOrderInfoDto : parkingOrderInfoDtoList) {
                        selectedPayLicNumDto = new SelectedPayLicNumDto();
                        selectedPayLicNumDto.setLicenseNum(parkingOrderInfoDto.getLicenseNum());
                        selectedPayLicNumDto.setTotal(parkingOrderInfoDto.getTotal());
                        selectedPayLicNumDto.setParkingTime(parkingOrderInfoDto.getParkingTime());
                        selectedPayLicNumDto.setStartTime(parkingOrderInfoDto.getStartTime());
                        selectedPayLicNumDto.setEndTime(parkingOrderInfoDto.getEndTime());
                        selectedPayLicNumDtos.add(selectedPayLicNumDto);
                    }
                    // The three extras go under the keys selectedPayLicNumDtos, total and orderId.
                    // The cast holds because the list was built as an ArrayList, which implements
                    // Serializable.
                    bundle.putSerializable("selectedPayLicNumDtos", (Serializable) selectedPayLicNumDtos);
                    bundle.putDouble("total", parkingOrderDto.getTotal());
                    bundle.putString("orderId", parkingOrderDto.getOrderId());

                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
        // The detail listener is set for every order status and replaced on each bind, so the
        // current order goes to the detail screen under the key parkingOrderDto.
        holder.toParkingDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(context, ParkingOrderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("parkingOrderDto", parkingOrderDto);

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return view;
    }

    class ViewHolder {
        TextView orderIds;
        TextView createTime;
        TextView carTotal;
        TextView total;
        LinearLayout toParkingPay;
        ImageView gopay;
        LinearLayout toParkingDetail;
    }

    @Override
    public void onClick(View view) {

    }

}
