/*
 * Binds the lines of a property bill to ListView rows, one charge per row, showing the charge's
 * name and its amount prefixed with ￥. The list is kept by reference from the caller.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.property.PayInfoDto;

import java.util.List;

/**
 * 描述：物业账单明细适配器，一行一个收费项
 */
public class PropertyPayInfoAdapter extends BaseAdapter {

    public PropertyPayInfoAdapter(List<PayInfoDto> payInfoDtoList, Context context) {
        this.payInfoDtoList = payInfoDtoList;
        this.context = context;
    }

    private List<PayInfoDto> payInfoDtoList;

    private Context context;

    @Override
    public int getCount() {
        return this.payInfoDtoList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the PayInfoDto for that row, so callers can cast the item back.
        return this.payInfoDtoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, not charge identities.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled one is given; the ViewHolder in its tag holds
        // both text views for reuse.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_view_property_pay_info, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.payInfoName = (TextView) view.findViewById(R.id.payInfoName);
            viewHolder.payInfoTotal = (TextView) view.findViewById(R.id.payInfoTotal);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The amount is joined to ￥ by string concatenation, so it appears exactly as the value's
        // text form, e.g. 120.5 shows as ￥120.5.
        PayInfoDto payInfoDto = this.payInfoDtoList.get(i);
        //收费项名称
        viewHolder.payInfoName.setText(payInfoDto.getName());
        //收费项金额
        viewHolder.payInfoTotal.setText("￥" + payInfoDto.getTotal());
        return view;
    }

    class ViewHolder {
        TextView payInfoName;
        TextView payInfoTotal;
    }
}
