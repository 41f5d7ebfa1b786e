package com.melvobex.android.greenland.iwork.app.component.adapter.iwork;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ServiceDto;

import java.util.List;

/**
 * Adapter showing one checkbox per service; the checkbox text is the service name.
 */
public class CheckboxAdapter extends BaseAdapter {
    private Context context;
    private List<ServiceDto> serviceDtos;

    public CheckboxAdapter(List<ServiceDto> serviceDtos, Context context) {
        this.context = context;
        this.serviceDtos = serviceDtos;
    }

    @Override
    public int getCount() {
        return serviceDtos.size();
    }

    @Override
    public Object getItem(int position) {
        return serviceDtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each bind tags the checkbox with the service id so callers can find which service a checked
     * box stands for. The checked state is not reset here, so a recycled checkbox keeps the state
     * from the row it last showed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.grid_view_checkbox_item, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.commonCheckbox);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ServiceDto serviceDto = serviceDtos.get(position);
        holder.checkBox.setTag(serviceDto.getId());
        holder.checkBox.setText(serviceDto.getName());

        return convertView;
    }

    /**
     * Holds the row's single checkbox so recycled rows skip the view lookup.
     */
    public class ViewHolder {

        CheckBox checkBox;


    }
}
