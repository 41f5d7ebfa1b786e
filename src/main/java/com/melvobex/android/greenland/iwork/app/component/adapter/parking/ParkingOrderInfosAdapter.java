/*
 * Shows the cars of one parking order as read-only rows: license number, the parking period from
 * start to end time, the parking duration and the total cost, each with a Chinese label. Rows are
 * inflated once and reused through the ViewHolder in the view tag. The list is the caller's own
 * and is read on every bind.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.parking;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderInfoDto;

import java.text.SimpleDateFormat;
import java.util.List;

public class ParkingOrderInfosAdapter extends BaseAdapter implements View.OnClickListener {
    public static int flag = 0;
    private List<ParkingOrderInfoDto> parkingOrderInfoDtos;
    private Context context;
    private Intent intent;

    public ParkingOrderInfosAdapter(List<ParkingOrderInfoDto> parkingOrderInfoDtos, Context context) {
        this.context = context;
        this.parkingOrderInfoDtos = parkingOrderInfoDtos;
    }

    @Override
    public int getCount() {
        return parkingOrderInfoDtos.size();
    }

    @Override
    public Object getItem(int i) {
        return parkingOrderInfoDtos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_view_parking_order_detail, viewGroup, false);
            holder = new ViewHolder();
            holder.licenseNum = (TextView) view.findViewById(R.id.licenseNum);
            holder.parkingDate = (TextView) view.findViewById(R.id.parkingDate);
            holder.parkingTime = (TextView) view.findViewById(R.id.parkingTime);
            holder.total = (TextView) view.findViewById(R.id.total);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ParkingOrderInfoDto parkingOrderInfoDto = parkingOrderInfoDtos.get(i);
        // The pattern gives year-month-day followed by hour and minute on the 24-hour clock. Start
        // and end must be non-null, since SimpleDateFormat cannot format null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String startTime = format.format(parkingOrderInfoDto.getStartTime());
        String endTime = format.format(parkingOrderInfoDto.getEndTime());
        holder.licenseNum.setText(parkingOrderInfoDto.getLicenseNum());
        // Start and end are joined by 至, so the text reads as a period running from the first time
        // to the second.
        holder.parkingDate.setText(startTime + "至" + endTime);
        // The duration is shown as the DTO provides it, after its label. The total follows the
        // total-cost label with no currency sign.
        holder.parkingTime.setText("停车时长：" + parkingOrderInfoDto.getParkingTime());
        holder.total.setText("合计费用：" + parkingOrderInfoDto.getTotal());

        return view;
    }

    class ViewHolder {
        TextView licenseNum;
        TextView parkingDate;
        TextView parkingTime;
        TextView total;
    }

    @Override
    public void onClick(View view) {

    }
}
