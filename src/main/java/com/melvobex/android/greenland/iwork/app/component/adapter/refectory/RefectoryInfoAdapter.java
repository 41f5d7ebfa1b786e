/*
 * Lists dish names from a string array, one TextView row per dish in array order. The array itself
 * is kept, not a copy.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.refectory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;

/**
 * 描述：中餐菜品，一行一道菜
 */
public class RefectoryInfoAdapter extends BaseAdapter {

    public RefectoryInfoAdapter(String[] dishes, Context context) {
        this.dishes = dishes;
        this.context = context;
    }

    private String[] dishes;

    private Context context;

    @Override
    public int getCount() {
        // The array length is the row count, so an empty array gives an empty list.
        return this.dishes.length;
    }

    @Override
    public Object getItem(int i) {
        // Each item is the dish name string itself.
        return this.dishes[i];
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as ids.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated only when ListView passes none to recycle; the holder in its tag keeps
        // the dish TextView for later binds.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_view_refectory_info, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.dishName = (TextView) view.findViewById(R.id.dishName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.dishName.setText(this.dishes[i]);
        return view;
    }

    class ViewHolder {
        //菜名
        TextView dishName;
    }
}
