/*
 * Adapts a list of SelectedPayLicNumDto entries to read-only list rows, each showing a license
 * number, a parking time and a fee in yuan. The list is held by reference, so a caller that
 * changes it must call notifyDataSetChanged for the rows to follow. Rows are inflated once and
 * then reused through the ViewHolder kept in each view's tag.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.parking.SelectedPayLicNumDto;

import java.util.List;

public class CarPayFreeAdapter extends BaseAdapter {

    private List<SelectedPayLicNumDto> selectedPayLicNumDtos;
    private Context context;

    public CarPayFreeAdapter(List<SelectedPayLicNumDto> selectedPayLicNumDtos, Context context) {
        this.selectedPayLicNumDtos = selectedPayLicNumDtos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return selectedPayLicNumDtos.size();
    }

    @Override
    public Object getItem(int i) {
        return selectedPayLicNumDtos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        SelectedPayLicNumDto selectedPayLicNumDto = selectedPayLicNumDtos.get(i);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_view_carpay_free, viewGroup, false);
            holder = new ViewHolder();
            holder.carlicnum = (TextView) view.findViewById(R.id.carlicnum);
            holder.carTimeLongFree = (TextView) view.findViewById(R.id.carTimeLongFree);
            holder.carPayfree = (TextView) view.findViewById(R.id.carPayfree);
            holder.notchecked = (ImageView) view.findViewById(R.id.notchecked);
            view.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so no findViewById lookups are
            // repeated.
            holder = (ViewHolder) view.getTag();
        }

        // The total is joined to the yuan sign as text, so a total of 12.5 shows as 12.5元.
        holder.carPayfree.setText(selectedPayLicNumDto.getTotal() + "元");
        holder.carlicnum.setText(selectedPayLicNumDto.getLicenseNum());
        holder.carTimeLongFree.setText(selectedPayLicNumDto.getParkingTime() + "");
        return view;
    }

    class ViewHolder {
        TextView carlicnum;
        TextView carTimeLongFree;
        TextView carPayfree;
        ImageView notchecked;
    }
}
