/*
 * Shows a list of parcels waiting in storage cells. Each row turns one ExpressDto into formatted
 * text: when the parcel was put in, the project and cell number, the pickup code, the tracking
 * number, the sender, the sender's address and the send time. Rows are recycled through a
 * ViewHolder kept in the row's tag.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ExpressDto;

import java.text.SimpleDateFormat;
import java.util.List;

public class ExpressListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read on every getCount and getView call, so changes made to this list show once the adapter
     * is told the data changed.
     */
    private List<ExpressDto> expressDtos;

    public ExpressListAdapter(List<ExpressDto> expressDtos,Context context) {
        this.context = context;
        this.expressDtos = expressDtos;
    }

    /**
     * Returns the same list the adapter reads, not a copy.
     */
    public List<ExpressDto> getExpressDtos() {
        return expressDtos;
    }


    @Override
    public int getCount() {
        return expressDtos.size();
    }

    @Override
    public Object getItem(int position) {

        return expressDtos.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflates and looks up the seven text views only for a new row; recycled rows take
            // them from the holder in the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_express_item, parent,false);
            holder = new ViewHolder();
            holder.putInTime= (TextView) convertView.findViewById(R.id.putInTime);
            holder.cellNo= (TextView) convertView.findViewById(R.id.cellNo);
            holder.takeCode= (TextView) convertView.findViewById(R.id.takeCode);
            holder.expressNo= (TextView)convertView.findViewById(R.id.expressNo);
            holder.sendName= (TextView) convertView.findViewById(R.id.sendName);
            holder.address= (TextView) convertView.findViewById(R.id.address);
            holder.sendTime= (TextView) convertView.findViewById(R.id.sendTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on every bind, so no text from an earlier parcel survives on a
        // recycled row.
        ExpressDto expressDtoTemp = expressDtos.get(position);
        // The put-in time is formatted to the minute, while the send time below also shows
        // seconds; a new formatter is built for each call.
        holder.putInTime.setText("你的快递于 "+new SimpleDateFormat("yyyy-MM-dd HH:mm").format(expressDtoTemp.getPutIntTime())+" 放入");
        // Joins project name and cell number with a space before the box suffix, so project "A"
        // with cell 12 shows "A 12 号箱内".
        holder.cellNo.setText(expressDtoTemp.getProjectName() + " "+expressDtoTemp.getCellNo()+" 号箱内");
        holder.takeCode.setText(expressDtoTemp.getTakeCode());
        holder.expressNo.setText("快递单号：" + expressDtoTemp.getExpressNo());
        holder.sendName.setText("发件人："+expressDtoTemp.getSendName());
        holder.address.setText("发件地址：" + expressDtoTemp.getAddress());
        holder.sendTime.setText("发件时间："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expressDtoTemp.getSendTime()));
        return convertView;
    }
    /**
     * Only the rows bound by getView use these fields; the adapter keeps no view references of its
     * own.
     */
    class ViewHolder {

        TextView putInTime;
        TextView cellNo;
        TextView takeCode;
        TextView expressNo;
        TextView sendTime;
        TextView sendName;
        TextView address;
    }



}
