/*
 * Lists a user's orders. Each row shows the order number, a status label mapped from the order's
 * status string, the booking time, the usage time and the category name. Tapping the row or its
 * pay button starts OrderDetailActivity with the whole order passed as a serializable extra under
 * "orderDto". The pay button is shown only for unpaid orders. Rows are recycled through a
 * ViewHolder, and both click listeners are set anew on every bind.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.OrderDetailActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderInfoDto;

import java.text.SimpleDateFormat;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private Context context;
    private List<OrderInfoDto> orderDtos;
    /**
     * Shared by every row's click handlers and overwritten on each click; each handler builds the
     * intent and reads the order afresh before using them.
     */
    private Intent intent;
    private OrderInfoDto orderDto;
    private RelativeLayout orderListItemLayout;
    private Button orderPay;
    public OrderListAdapter(Context context, List<OrderInfoDto> orderDtos) {
        this.context = context;
        this.orderDtos = orderDtos;
    }

    public List<OrderInfoDto> getOrderDtos() {
        return  orderDtos;
    }

    @Override
    public int getCount() {
        return orderDtos.size();
    }

    @Override
    public Object getItem(int i) {
        return orderDtos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The final position is captured by both click listeners created below for this bind.
     */
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_my_order_item, viewGroup,false);
            holder = new ViewHolder();
            holder.orderId = (TextView) convertView.findViewById(R.id.orderId);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
            holder.startDate= (TextView) convertView.findViewById(R.id.startDate);
            holder.orderPay= (Button) convertView.findViewById(R.id.orderPay);
            holder.orderUsingTime= (TextView)convertView.findViewById(R.id.orderUsingTime);
            holder.productName = (TextView) convertView.findViewById(R.id.productName);
            holder.orderListItemLayout= (RelativeLayout) convertView.findViewById(R.id.orderListItemLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Replaced on every bind, so a recycled row opens the order now at this position.
        holder.orderListItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent=new Intent(context, OrderDetailActivity.class);
                // Reads the order from the list by position when clicked, not from the one bound.
                orderDto= orderDtos.get(i);
                Bundle bundle=new Bundle();

                bundle.putSerializable("orderDto", orderDto);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        OrderInfoDto orderInfoDtoTemp = orderDtos.get(i);
        holder.orderId.setText("订单编号："+orderInfoDtoTemp.getOrderId());
        // The status string is compared with four known values, each mapped to a display label; a
        // null status string throws here.
        if (orderInfoDtoTemp.getOrderStatusStr().equals("未付款")) {
            holder.orderStatus.setText("未支付");
        } else if(orderInfoDtoTemp.getOrderStatusStr().equals("已完成")){
            holder.orderStatus.setText("已支付");
        }else if(orderInfoDtoTemp.getOrderStatusStr().equals("已退订")){
            holder.orderStatus.setText("已取消");
        }else if(orderInfoDtoTemp.getOrderStatusStr().equals("使用中")){
            holder.orderStatus.setText("使用中");
        }else {
            // Any status other than the four checked above, including unknown ones, shows as paid
            // but not yet used.
            holder.orderStatus.setText("已付款未使用");
        }
        // The booking time comes from getCreateTime, formatted to the minute.
        holder.startDate.setText("预订时间："+new SimpleDateFormat("yyyy-MM-dd HH:mm").format(orderInfoDtoTemp.getCreateTime()));
        // Checks the label just set, so the pay button is visible only when the source status was
        // "未付款".
        if(holder.orderStatus.getText().equals("未支付")){
            holder.orderPay.setVisibility(View.VISIBLE);
        }else {
            holder.orderPay.setVisibility(View.GONE);
        }
        //支付
        holder.orderPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Does the same as the row click: it opens the detail screen with the order, and
                // no payment is started here.
                intent=new Intent(context, OrderDetailActivity.class);
                orderDto= orderDtos.get(i);
                Bundle bundle=new Bundle();
                bundle.putSerializable("orderDto", orderDto);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // getUsingTime is shown as it is, with no formatting.
        holder.orderUsingTime.setText("使用时间：" + orderInfoDtoTemp.getUsingTime());
        holder.productName.setText("分类名称："+orderInfoDtoTemp.getProductCategoryName());

        return convertView;
    }
    class ViewHolder {

        TextView orderId;
        TextView orderStatus;
        Button orderPay;
        TextView orderUsingTime;
        TextView startDate;
        TextView productName;
        RelativeLayout orderListItemLayout;
    }
}
