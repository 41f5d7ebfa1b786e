/*
 * Shows the products of an order being submitted, one row per ProductJsonDto with its name, price
 * and count. Each row is inflated once, its text views are cached in a ViewHolder kept in the
 * row's tag, and the texts are filled again on every bind.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.coffee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.coffee.ProductJsonDto;

import java.util.List;

public class SubmitOrderAdapter extends BaseAdapter {
    private Context context;
    private List<ProductJsonDto> productJsonDtoList;
    public SubmitOrderAdapter(List<ProductJsonDto> productJsonDtoList,Context context){
        this.productJsonDtoList = productJsonDtoList;
        this.context = context;
    }


    @Override
    public int getCount() {
        return productJsonDtoList.size();
    }

    @Override
    public Object getItem(int i) {
        return productJsonDtoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids do not follow items when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The DTO is fetched before the recycle check and is the same on both paths.
        ProductJsonDto productJsonDto = productJsonDtoList.get(i);
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_view_submit_order, viewGroup, false);
            holder = new ViewHolder();
            holder.ordercoffeename = (TextView) view.findViewById(R.id.ordercoffeename);
            holder.ordercoffeenum = (TextView) view.findViewById(R.id.ordercoffeenum);
            holder.ordercoffeeprice = (TextView) view.findViewById(R.id.ordercoffeeprice);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.ordercoffeename.setText(productJsonDto.getProductName());
        // Price and count are joined to their prefixes as given, so a price of 18 and a count of 2
        // show as ￥18 and x2.
        holder.ordercoffeeprice.setText("￥"+productJsonDto.getProPrice());
        holder.ordercoffeenum.setText("x"+productJsonDto.getProductCount());


        return view;
    }


    class ViewHolder {
        TextView ordercoffeename;
        TextView ordercoffeenum;
        TextView ordercoffeeprice;

    }
}
