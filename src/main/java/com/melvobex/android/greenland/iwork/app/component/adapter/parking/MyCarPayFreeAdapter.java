/*
 * Lists parking orders awaiting payment as rows showing license number, parking time, amount and a
 * check icon. The adapter does not keep track of which rows are checked. Instead, each bind asks
 * the hosting MyCarPayFreeActivity for a selection under the row's license number, and the context
 * must be that activity. The icon therefore follows whatever selection that activity holds, and
 * the adapter must be redrawn when that selection changes.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.parking.MyCarPayFreeActivity;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderInfoDto;

import java.util.List;

public class MyCarPayFreeAdapter extends BaseAdapter {
    private List<ParkingOrderInfoDto> parkingOrderInfoDtos;
    private Context context;

    public MyCarPayFreeAdapter(List<ParkingOrderInfoDto> parkingOrderInfoDtos, Context context) {
        this.parkingOrderInfoDtos = parkingOrderInfoDtos;
        this.context = context;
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
        ParkingOrderInfoDto parkingOrderInfoDto = parkingOrderInfoDtos.get(i);
        ViewHolder holder;
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.listview_parking_need_pay,viewGroup,false);
            holder = new ViewHolder();
            holder.carMypayFreeNum = (TextView) view.findViewById(R.id.carMypayFreeNum);
            holder.carMypayFreeTime = (TextView) view.findViewById(R.id.carMypayFreeTime);
            holder.carMypayFreeMeony = (TextView) view.findViewById(R.id.carMypayFreeMoney);
            holder.notchecked = (ImageView) view.findViewById(R.id.notchecked);
            holder.parkingSelected = (LinearLayout) view.findViewById(R.id.parkingSelected);
            holder.carMypayFreeStatus = (TextView) view.findViewById(R.id.carMypayFreeStats);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        holder.carMypayFreeNum.setText(parkingOrderInfoDto.getLicenseNum());
        // The amount becomes text by joining an empty string, so the value is shown as written
        // whatever its numeric type.
        holder.carMypayFreeMeony.setText(parkingOrderInfoDto.getTotal() + "");
        holder.carMypayFreeTime.setText(parkingOrderInfoDto.getParkingTime());
        // A non-null result from getSelectedPayLicNum means the plate is selected, so rows with
        // the same license number always show the same icon. The icon is set on every bind, so a
        // recycled row drops the state of the order it showed before.
        holder.notchecked.setImageResource(((MyCarPayFreeActivity) context).getSelectedPayLicNum(parkingOrderInfoDto.getLicenseNum()) != null
                ? R.drawable.checkthe : R.drawable.notchecked);

        return view;
    }

    class ViewHolder{
        TextView carMypayFreeNum;
        TextView carMypayFreeMeony;
        TextView carMypayFreeTime;
        ImageView notchecked;
        LinearLayout parkingSelected;
        TextView carMypayFreeStatus;
    }
}
