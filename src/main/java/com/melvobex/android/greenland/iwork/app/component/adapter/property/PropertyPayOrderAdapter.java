/*
 * Renders the same bill rows as PropertyNoPayOrderAdapter, one per PropertyPayDto with month,
 * yuan-prefixed total and a nested detail list, but it inflates list_view_property_pay_order and
 * fills the child list with id propertyPayInfo. Rows are recycled through a ViewHolder kept in the
 * view's tag. The adapter works on the list it was given, so changes made through
 * getPropertyPayDtos show after the list view refreshes.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.common.view.ListViewForScrollView;
import com.melvobex.android.greenland.iwork.app.dto.property.PropertyPayDto;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 描述：物业费账单适配器
 */
public class PropertyPayOrderAdapter extends BaseAdapter {
    /**
     * Both arguments are kept as given; the list must be non-null because getCount and getView
     * read it directly.
     */
    public PropertyPayOrderAdapter(List<PropertyPayDto> propertyPayDtos, Context context) {
        this.context = context;
        this.propertyPayDtos = propertyPayDtos;
    }

    /**
     * 物业费账单集合
     */
    private List<PropertyPayDto> propertyPayDtos;

    public List<PropertyPayDto> getPropertyPayDtos() {
        return propertyPayDtos;
    }

    /**
     * Current context
     */
    private Context context;

    @Override
    public int getCount() {
        return this.propertyPayDtos.size();
    }

    @Override
    public Object getItem(int i) {
        return this.propertyPayDtos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        // Only a brand-new row is inflated and searched for its children; a recycled row skips
        // findViewById by reading the holder from its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_view_property_pay_order, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.totals = (TextView) view.findViewById(R.id.totals);
            viewHolder.propertyPayInfo = (ListViewForScrollView) view.findViewById(R.id.propertyPayInfo);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //获取当前账单dto
        final PropertyPayDto propertyPayDto = this.propertyPayDtos.get(i);
        //设置账单月份
        viewHolder.time.setText(new SimpleDateFormat("yyyy年MM月").format(propertyPayDto.getBillDate()));
        //设置消费总额
        viewHolder.totals.setText("￥" + propertyPayDto.getTotal().toString());
        //设置账单详情
        PropertyPayInfoAdapter propertyPayInfoAdapter = new PropertyPayInfoAdapter(propertyPayDto.getPayInfoDtoList(), context);
        // Replacing the adapter on each bind drops whatever details a recycled row showed for a
        // different bill; a total whose toString is 12.50 reads ￥12.50 above them.
        viewHolder.propertyPayInfo.setAdapter(propertyPayInfoAdapter);

        return view;
    }

    /**
     * 描述：控件容器
     */
    class ViewHolder {
        //时间
        TextView time;
        //合计
        TextView totals;
        //账单具体详情
        ListViewForScrollView propertyPayInfo;
    }

}
