/*
 * Fills a list of coffee orders, one row per CoffeeOrderDto, with the order id, creation time,
 * item count, price total and a nested list of the order's products, and gives each row actions
 * that depend on its status. Rows are recycled through a ViewHolder kept in the row's tag, so each
 * bind must reset every view it may have changed. The pay button opens CoffeePayOrderActivity with
 * the order id and the shown total. The cancel button asks for confirmation, calls Api.quitOrder,
 * and on success removes the order from the same list the caller passed in and redraws. Cancelling
 * needs the context to be a CoffeeOrderActivity, since it is cast to one.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.coffee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.coffee.CoffeeOrderActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.coffee.CoffeePayOrderActivity;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeDto;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeOrderDto;
import com.melvobex.android.greenland.iwork.app.dto.enums.CoffeeOrderStatus;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.Global;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.text.SimpleDateFormat;
import java.util.List;

public class CoffeeOrderListAdapter extends BaseAdapter {

    /**
     * The caller's own list is kept rather than a copy, so cancelling an order removes it from
     * this list and getCoffeeOrderDtos returns the list with that change.
     */
    private List<CoffeeOrderDto> coffeeOrderDtos;
    private Context context;
    private ImageLoader imageLoader;
    private List<CoffeeDto> coffeeDtos;
    private CoffeeOrderStatus orderStatus;
    /**
     * Running sum for the row being bound; it is set back to zero before each summation so one
     * row's total never carries into the next.
     */
    private int total = 0;

    public List<CoffeeOrderDto> getCoffeeOrderDtos() {
        return coffeeOrderDtos;
    }

    public CoffeeOrderListAdapter(List<CoffeeOrderDto> coffeeOrderDtos, Context context) {
        this.context = context;
        this.coffeeOrderDtos = coffeeOrderDtos;
    }

    public int getCount() {
        return coffeeOrderDtos.size();
    }


    public Object getItem(int i) {
        return coffeeOrderDtos.get(i);
    }


    /**
     * Positions double as ids, so once an earlier order is removed an id no longer names the same
     * order.
     */
    public long getItemId(int i) {
        return i;
    }


    /**
     * The listeners set below capture the final holder and order and are replaced on every bind,
     * so a recycled row always acts on the order it currently shows.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {

            // SetImageLoader client
            imageLoader = ImageLoaderFactory.create(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_view_coffee_order_item, viewGroup, false);
            holder = new ViewHolder();
            holder.pay = (ImageView) view.findViewById(R.id.payBtn);
            holder.unsubscribed = (ImageView) view.findViewById(R.id.unsubscribed);
            holder.paySucceed = (TextView) view.findViewById(R.id.paySucceed);
            holder.coffeeOrderAddress = (TextView) view.findViewById(R.id.coffeeOrderAddress);
            holder.coffeeOrderTime = (TextView) view.findViewById(R.id.coffeeOrderTime);
            holder.coffeeOrderInfo = (ListView) view.findViewById(R.id.coffeeOrderInfo);
            holder.productNum = (TextView) view.findViewById(R.id.productNum);
            holder.productSum = (TextView) view.findViewById(R.id.productsum);
            holder.progressBar = (LinearLayout) view.findViewById(R.id.progressBar3);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        final CoffeeOrderDto coffeeOrderDto = coffeeOrderDtos.get(i);

        // Statuses are compared by their name string; a name that matches none of the branches
        // below leaves the three status views as the recycled row last had them.
        String statueName = coffeeOrderDto.getOrderStatus().getName();

        // This branch sets the label text too, because a recycled row can still show the text a
        // different status set earlier.
        if ("已支付".equals(statueName)) {
            holder.paySucceed.setVisibility(View.VISIBLE);
            holder.pay.setVisibility(View.GONE);
            holder.unsubscribed.setVisibility(View.GONE);
            holder.paySucceed.setText("已支付");
        }else if ("未付款".equals(statueName)){
            // This is the only branch that shows the pay and cancel buttons; every other branch
            // hides both and puts the status name in the label.
            holder.pay.setVisibility(View.VISIBLE);
            holder.unsubscribed.setVisibility(View.VISIBLE);
            holder.paySucceed.setVisibility(View.GONE);
        }else if ("已退订".equals(statueName)){
            holder.paySucceed.setVisibility(View.VISIBLE);
            holder.pay.setVisibility(View.GONE);
            holder.unsubscribed.setVisibility(View.GONE);
            holder.paySucceed.setText("已退订");
        }else if ("准备中".equals(statueName)){
            holder.paySucceed.setVisibility(View.VISIBLE);
            holder.pay.setVisibility(View.GONE);
            holder.unsubscribed.setVisibility(View.GONE);
            holder.paySucceed.setText("准备中");
        }else if ("已完成".equals(statueName)){
            holder.paySucceed.setVisibility(View.VISIBLE);
            holder.pay.setVisibility(View.GONE);
            holder.unsubscribed.setVisibility(View.GONE);
            holder.paySucceed.setText("已完成");
        }
        // The view held as coffeeOrderAddress receives the order id.
        holder.coffeeOrderAddress.setText(coffeeOrderDto.getOrderId());
        // A new formatter is made on each bind and shows the creation time to the minute in the
        // device's default time zone.
        holder.coffeeOrderTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(coffeeOrderDto.getCreateTime()));
        int productCount = 0;

        List<CoffeeDto> productDtoList = coffeeOrderDto.getProductDtoList();
        // Both branches add the same way, since assigning onto zero equals adding to it; two
        // products with counts 2 and 3 give 5, shown as 共5件商品.
        for (CoffeeDto product : productDtoList) {
            if (productCount == 0) {
                productCount = product.getProductCount();

            } else {
                productCount += product.getProductCount();
            }
        }
        holder.productNum.setText("共"+productCount+"件商品");

        if(total !=0){total = 0;}
        // Each product adds price times count, with intValue dropping any fraction of the price
        // first: a price of 12.5 with count 2 adds 24.
        for (CoffeeDto product : productDtoList) {
            if (total == 0) {
                total = product.getPrice().intValue()*product.getProductCount();
            } else {
                total += product.getPrice().intValue()*product.getProductCount();
            }
        }
        holder.productSum.setText("￥" + total);
        holder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            Intent intent = new Intent(context, CoffeePayOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderId",coffeeOrderDto.getOrderId());
                // The total goes out as the label text with its currency sign, such as ￥24, not as
                // a number.
                bundle.putString("allfree",""+ holder.productSum.getText());
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });
        // Confirming sends the cancel request; the negative button only closes the dialog.
        holder.unsubscribed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context).setTitle("")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // An empty token is sent when the activity has no logged-in user.
                                String loginToken = "";
                                if (((CoffeeOrderActivity) context).getLoginUser() !=null){
                                    loginToken = ((CoffeeOrderActivity) context).getLoginUser().getLoginToken();
                                }
                                // The progress bar stays visible until onSuccess hides it.
                                holder.progressBar.setVisibility(View.VISIBLE);
                                Api.quitOrder(context, loginToken, coffeeOrderDto.getOrderId(), new ApiDefaultHandler<Boolean>() {
                                    @Override
                                    public void onSuccess(Context context, Boolean returnObject) {
                                        ((CoffeeOrderActivity) context).makeToast("订单已退订");
                                        // The status is changed on the object before it is
                                        // removed, so any other reference to this same DTO sees it
                                        // as cancelled.
                                        coffeeOrderDto.setOrderStatus(CoffeeOrderStatus.已退订);
                                        holder.progressBar.setVisibility(View.GONE);
                                        // List.remove(Object) drops the first element equal to
                                        // this order, and notifyDataSetChanged makes the list ask
                                        // for its count and rows again, so the row disappears.
                                        coffeeOrderDtos.remove(coffeeOrderDto);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFinished(Context context) {
                                        super.onFinished(context);
                                    }
                                });
                            }
                        }).setMessage("确认退订吗？").show();
            }
        });
        // Each bind builds a new CoffeeOrderInfoAdapter for the order's products and sets it on
        // the nested ListView. It then passes that ListView, with 10dp converted to pixels by
        // Global.dip2px, to Global.setListViewHeightBasedOnChildren.
        CoffeeOrderInfoAdapter coffeeOrderInfoAdapter = new CoffeeOrderInfoAdapter(coffeeOrderDto.getProductDtoList(), context);
        holder.coffeeOrderInfo.setAdapter(coffeeOrderInfoAdapter);
        Global.setListViewHeightBasedOnChildren(holder.coffeeOrderInfo, Global.dip2px(context, 10));
        return view;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
     */
    class ViewHolder {
        ImageView pay;
        TextView paySucceed;
        ImageView unsubscribed;
        TextView coffeeOrderAddress;
        TextView coffeeOrderTime;
        ListView coffeeOrderInfo;
        TextView productNum;
        TextView productSum;
        LinearLayout progressBar;
    }
}
