/*
 * Supplies a grid of city names to an Android adapter view. Each CityDto in the list passed in
 * becomes one inflated cell whose text is the city's getChName value, and each position doubles as
 * its item id.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityDto;

import java.util.List;

public class CityListAdapter extends BaseAdapter {

    /**
     * Rows are read from this list on every call, so its size and order define the positions.
     */
    private List<CityDto> cityDtos;

    private Context context;

    public  CityListAdapter(List<CityDto> cityDtos,Context context){
        this.cityDtos = cityDtos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return cityDtos.size();
    }

    @Override
    public Object getItem(int position) {
        return cityDtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        CityDto cityDto = cityDtos.get(i);
        ViewHolder viewHolder;
        // Inflation and findViewById run only for a fresh cell; a recycled cell already carries
        // its ViewHolder in its tag, so the lookup is skipped and only the text is replaced.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_view_city_item,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.cityItem = (TextView) convertView.findViewById(R.id.cityItem);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.cityItem.setText(cityDto.getChName());
        return convertView;
    }
     class ViewHolder{
        TextView cityItem;
    }
}
