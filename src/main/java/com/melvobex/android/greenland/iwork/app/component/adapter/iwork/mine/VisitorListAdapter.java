/*
 * Lists visit records. Each row shows the visitor's name, phone, visit date and a status label
 * whose colours depend on whether the visit status equals VisitStatus.未到期's value. The row's click
 * listener is attached once at inflation and finds its record through a position stored under a
 * keyed tag that is rewritten on every bind. Tapping a row starts VisitorDetailActivity with the
 * record as a serializable extra under "visitRecordDto". The holder sits in the row's plain tag.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.VisitorDetailActivity;
import com.melvobex.android.greenland.iwork.app.dto.enums.VisitStatus;
import com.melvobex.android.greenland.iwork.app.dto.iwork.VisitRecordDto;

import java.text.SimpleDateFormat;
import java.util.List;

public class VisitorListAdapter extends BaseAdapter {
    /**
     * The context is used for inflating, for resources and for starting the detail activity.
     */
    private Context context;
    private List<VisitRecordDto> visitRecordDtos;
    /**
     * Rewritten on every row click; each click sets them again before they are used.
     */
    private Intent intent;
    private VisitRecordDto visitRecordDto;
    /**
     * These row views are fields of the adapter, not of the holder, so they are looked up again
     * from the row being bound.
     */
    private LinearLayout statusLayout;
    /**
     * Like statusLayout, these point at whichever row was bound last.
     */
    private RelativeLayout InquiryListItemLayout;
    private TextView inquiryListItemStatus;
    public VisitorListAdapter(List<VisitRecordDto> visitRecordDtos, Context context) {
        this.context = context;
        this.visitRecordDtos = visitRecordDtos;
    }

    public List<VisitRecordDto> getVisitRecordDtos() {
        return visitRecordDtos;
    }

    @Override
    public int getCount() {

        return visitRecordDtos.size();
    }

    @Override
    public Object getItem(int position) {
        return visitRecordDtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The holder takes the plain tag, while the click position uses a tag keyed by a resource
        // id, so the two never overwrite each other.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_inquiry_item, parent,false);
            InquiryListItemLayout = (RelativeLayout) convertView.findViewById(R.id.InquiryListItemLayout);

            inquiryListItemStatus = (TextView) convertView.findViewById(R.id.inquiryListItemStatus);

            // The listener is set only when the row is inflated; it reads the position tagged on
            // the row at each bind.
            InquiryListItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent= new Intent();
                    intent.setClass(context, VisitorDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Reads the position stored by the latest bind, so a recycled row opens the
                    // record it currently shows.
                    visitRecordDto = visitRecordDtos.get((Integer) v.getTag(R.id.InquiryListItemLayout));
                    bundle.putSerializable("visitRecordDto", visitRecordDto);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            holder = new ViewHolder();

            // This lookup on inflation is repeated for every row a few lines below, so the field
            // always holds the row being bound.
            statusLayout  = (LinearLayout) convertView.findViewById(R.id.inquiryListItemStatusLayout);
            holder.name = (TextView) convertView.findViewById(R.id.inquiryListItemName);
            holder.phone = (TextView) convertView.findViewById(R.id.inquiryListItemPhone);
            holder.date= (TextView) convertView.findViewById(R.id.inquiryListItemDate);
            holder.status= (TextView)convertView.findViewById(R.id.inquiryListItemStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, since the listener above depends on this tag being
        // current.
        InquiryListItemLayout = (RelativeLayout) convertView.findViewById(R.id.InquiryListItemLayout);
        // Stores the position as an Integer under this key; the click handler casts it back and
        // uses it as the list index.
        InquiryListItemLayout.setTag(R.id.InquiryListItemLayout, position);
        statusLayout = (LinearLayout) convertView.findViewById(R.id.inquiryListItemStatusLayout);
        // The holder's status view is the same view found through inquiryListItemStatus on
        // inflation, so either reference works for this row.
        inquiryListItemStatus = holder.status;
        VisitRecordDto visitRecordDtoTemp = visitRecordDtos.get(position);
        holder.name.setText(visitRecordDtoTemp.getName());
        holder.phone.setText(visitRecordDtoTemp.getVisitorPhone());
        // The pattern gives a two-digit month, 月, a two-digit day and 日, with no year or time.
        holder.date.setText(new SimpleDateFormat("MM月dd日").format(visitRecordDtoTemp.getVisitTime()));
        // Compares the record's status code with VisitStatus.未到期's value; any other code takes the
        // white style below.
        if (visitRecordDtoTemp.getVisitStatus() == VisitStatus.未到期.value) {

            // The matching status gets the common_btn drawable behind its text and white text.
            inquiryListItemStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_btn));

            inquiryListItemStatus.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            // Here the white background goes on the whole status layout, not on the text view, and
            // the text uses textColor.
            statusLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            inquiryListItemStatus.setTextColor(context.getResources().getColor(R.color.textColor));

        }
        // Writes through the shared field, which now points at this row's view.
        inquiryListItemStatus.setText(visitRecordDtoTemp.getVisitStatusStr());
        return convertView;
    }

    class ViewHolder{
        TextView name;
        TextView phone;
        TextView status;
        TextView date;
    }
}
