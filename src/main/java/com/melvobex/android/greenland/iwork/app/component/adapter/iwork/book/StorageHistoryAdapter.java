/*
 * Renders locker orders as history rows. Each OrderCabinetDto supplies the project name, put-in
 * time, category and cabinet number, total charge and status. The status alone decides whether the
 * row shows the take-out time with a success icon or a fixed failure message with a fail icon.
 * getOrderCabinetDtos returns the same list object the adapter reads, so changes made through it
 * alter what the rows show.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.enums.OrderCabinetStatus;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderCabinetDto;

import java.text.SimpleDateFormat;
import java.util.List;

public class StorageHistoryAdapter extends BaseAdapter{

    public StorageHistoryAdapter(List<OrderCabinetDto> orderCabinetDtos, Context context) {
        this.orderCabinetDtos = orderCabinetDtos;
        this.context = context;
    }

    private List<OrderCabinetDto> orderCabinetDtos;

    private Context context;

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

    public List<OrderCabinetDto> getOrderCabinetDtos() {
        return orderCabinetDtos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OrderCabinetDto orderCabinetDto = orderCabinetDtos.get(position);

        ViewHolder viewHolder;

        // A new formatter is made per bind; its pattern gives year-month-day, then 24-hour hours
        // and minutes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_view_storage_history_item,parent,false);
            viewHolder = new ViewHolder();

            viewHolder.storageAddress = (TextView) convertView.findViewById(R.id.storageAddress);
            viewHolder.storageEnchaseTime = (TextView) convertView.findViewById(R.id.storageEnchaseTime);
            viewHolder.storageType = (TextView) convertView.findViewById(R.id.storageType);
            viewHolder.storageMoney = (TextView) convertView.findViewById(R.id.storageMoney);

            viewHolder.storageReceptTime = (TextView) convertView.findViewById(R.id.storageReceptTime);

            viewHolder.storageResultImg = (ImageView) convertView.findViewById(R.id.StorageResultImg);
            viewHolder.storageResultText = (TextView) convertView.findViewById(R.id.StorageResultText);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.storageAddress.setText(orderCabinetDto.getProjectName());

        // The put-in time is formatted only when present; otherwise the text is left untouched.
        if (orderCabinetDto.getPutInTime() != null){
            viewHolder.storageEnchaseTime.setText(sdf.format(orderCabinetDto.getPutInTime()));
        }

        // Category and cabinet number are joined with fixed labels, e.g. category A and number 3
        // give A型储存箱 3号.
        viewHolder.storageType.setText(orderCabinetDto.getCategory() + "型储存箱 " + orderCabinetDto.getCabinetNumber() + "号");

        // The total is divided by 100.0, so 250 shows as 2.5元; a null total shows 0元.
        if (orderCabinetDto.getTotal() != null){
            viewHolder.storageMoney.setText(orderCabinetDto.getTotal().longValue() / 100.0 + "元");
        }else {
            viewHolder.storageMoney.setText("0元");
        }

        // Only the 已取 status counts as a successful pickup; every other status, including a null
        // one, takes the failure branch.
        if (orderCabinetDto.getStatus() == OrderCabinetStatus.已取){

            // The take-out time and its black colour are set only when a time exists, while the
            // success icon and text are set regardless.
            if (orderCabinetDto.getTakeOutTime() != null){
                viewHolder.storageReceptTime.setText(sdf.format(orderCabinetDto.getTakeOutTime()));
                viewHolder.storageReceptTime.setTextColor(context.getResources().getColor(R.color.black));
            }

            viewHolder.storageResultImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_success));
            viewHolder.storageResultText.setText("取件成功");
        }else {
            viewHolder.storageReceptTime.setText("未成功取件，请联系管理员");

            viewHolder.storageResultImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_fail));
            viewHolder.storageResultText.setText("取件失败");
        }
        return convertView;
    }

    /**
     * Caches the seven views of a row so recycled rows skip findViewById.
     */
    class ViewHolder{

        TextView storageAddress;

        TextView storageEnchaseTime;

        TextView storageType;

        TextView storageMoney;

        TextView storageReceptTime;

        ImageView storageResultImg;

        TextView storageResultText;
    }
}
