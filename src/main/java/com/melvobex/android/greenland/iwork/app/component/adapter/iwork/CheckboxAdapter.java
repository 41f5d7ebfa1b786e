/*
 * Shows one checkbox per service and keeps the set of checked service ids in the adapter. Because
 * that state lives in the set rather than in a checkbox, recycled grid cells redraw with the right
 * state. Each bind first restores a box from the set and then attaches a listener that writes
 * later changes back into it.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ServiceDto;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckboxAdapter extends BaseAdapter {
    private Context context;
    private List<ServiceDto> serviceDtos;
    /**
     * Ids are matched by equals and hashCode, so two services with the same id share one checked
     * state, and ids stay in the set when the service list changes.
     */
    private final Set<Object> checkedIds = new HashSet<Object>();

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
        // The position serves as the id, so ids do not follow services when the list changes.
        return position;
    }

    /**
     * Each bind tags the checkbox with the service id so callers can find which service a checked
     * box stands for. The checked state is kept per service id and restored here, so a recycled
     * checkbox shows the state of the service it now stands for.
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
        // Captured as final so the listener made below adds or removes the id of the service this
        // bind is for.
        final Object serviceId = serviceDto.getId();
        // Removing the old listener first keeps setChecked from firing it: a box recycled from
        // checked service A to unchecked service B would otherwise call A's listener with false
        // and drop A from the set.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checkedIds.contains(serviceId));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedIds.add(serviceId);
                } else {
                    checkedIds.remove(serviceId);
                }
            }
        });

        return convertView;
    }

    public class ViewHolder {

        CheckBox checkBox;


    }
}
