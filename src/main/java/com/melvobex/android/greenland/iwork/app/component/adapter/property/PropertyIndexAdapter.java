/*
 * Binds property notices to ListView rows that show each notice's title and nothing else. The
 * adapter keeps the caller's list rather than a copy of it, so what it shows depends on that
 * list's current contents.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.property.PropertyNoticeDto;

import java.util.List;

/**
 * 描述：物业公告适配器
 */
public class PropertyIndexAdapter extends BaseAdapter {

    /**
     * The list is held by reference; pages the activity appends show after notifyDataSetChanged().
     */
    public PropertyIndexAdapter(List<PropertyNoticeDto> propertyNoticeDtos, Context context) {
        this.propertyNoticeDtos = propertyNoticeDtos;
        this.context = context;
    }

    private List<PropertyNoticeDto> propertyNoticeDtos;

    private Context context;

    @Override
    public int getCount() {
        // Read from the shared list on each call, so an empty list simply gives no rows.
        return this.propertyNoticeDtos.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the notice itself, so a click handler can cast the item back to
        // PropertyNoticeDto.
        return this.propertyNoticeDtos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id only identifies a notice until the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated only when nothing is recycled; the ViewHolder kept in the tag holds
        // the title view, so reused rows skip the lookup.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_view_property_index, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.noticeTitle = (TextView) view.findViewById(R.id.noticeTitle);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        //设置公告标题
        viewHolder.noticeTitle.setText(this.propertyNoticeDtos.get(i).getTitle());
        return view;
    }

    class ViewHolder {
        //公告标题
        TextView noticeTitle;
    }
}
