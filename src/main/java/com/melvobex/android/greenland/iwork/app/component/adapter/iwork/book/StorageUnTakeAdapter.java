/*
 * Shows orders still waiting for pickup, each with the project name, put-in time, cabinet label
 * and a take button. The button starts CaptureActivity for a result from the hosting
 * MyStorageActivity and passes the row position as the int extra i. The Context must therefore be
 * a MyStorageActivity.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.MyStorageActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.qrcode.CaptureActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderCabinetDto;

import java.text.SimpleDateFormat;
import java.util.List;

public class StorageUnTakeAdapter extends BaseAdapter{

    public StorageUnTakeAdapter(List<OrderCabinetDto> orderCabinetDtos, Context context) {
        this.orderCabinetDtos = orderCabinetDtos;
        this.context = context;
    }

    private List<OrderCabinetDto> orderCabinetDtos;

    private Context context;

    /**
     * Request code passed to startActivityForResult; the result comes back to MyStorageActivity
     * with this value.
     */
    private static final int SCANNIN_GREQUEST_CODE_2 = 2;

    @Override
    public int getCount() {
        return orderCabinetDtos.size();
    }

    @Override
    public Object getItem(int position) {
        return orderCabinetDtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {

        OrderCabinetDto orderCabinetDto = orderCabinetDtos.get(i);

        ViewHolder viewHolder;

        // Created per bind with the year-month-day hour:minute pattern used for the put-in time.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");

        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_my_storage_item,parent,false);
            viewHolder = new ViewHolder();

            viewHolder.storageAddress = (TextView) convertView.findViewById(R.id.myStorageAddress);
            viewHolder.storageEnchaseTime = (TextView) convertView.findViewById(R.id.storageEnchaseTime);
            viewHolder.storageType = (TextView) convertView.findViewById(R.id.storageType);
            viewHolder.storageTake = (Button) convertView.findViewById(R.id.storageTake);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
            viewHolder.storageAddress.setText(orderCabinetDto.getProjectName());
            // Put-in time may be missing; it is then shown empty.
            viewHolder.storageEnchaseTime.setText("放入时间: " + (orderCabinetDto.getPutInTime() == null ? "" : sdf.format(orderCabinetDto.getPutInTime())));
            // The label joins category and cabinet number, e.g. category B and number 7 give 储存箱号:
            // B型储存箱 7号.
            viewHolder.storageType.setText("储存箱号: " + orderCabinetDto.getCategory() + "型储存箱 " + orderCabinetDto.getCabinetNumber() + "号");
            // 设置取件按钮
            viewHolder.storageTake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The int extra i carries the row's index in orderCabinetDtos.
                    intent.putExtra("i",i);
                    // 启动使用二维码扫描
                    ((MyStorageActivity) context).startActivityForResult(intent, SCANNIN_GREQUEST_CODE_2);
                }
            });
        return convertView;
    }

    class ViewHolder{
        TextView storageAddress, storageEnchaseTime,storageType;
        Button storageTake;
    }
}
