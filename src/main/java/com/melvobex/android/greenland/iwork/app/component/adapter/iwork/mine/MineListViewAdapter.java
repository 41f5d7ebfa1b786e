/*
 * Binds the "mine" page menu items to list rows, each setting an icon from a drawable resource id
 * and a name. Rows follow the order of the list passed in, which is held by reference.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;

import java.util.List;

/**
 * 我的页面菜单列表，一行一个图标加名称，顺序与传入的列表相同。
 */
public class MineListViewAdapter extends BaseAdapter {

    private List<MineListViewItem> items;
    private Context context;

    public MineListViewAdapter(List<MineListViewItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay stable only while the item list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view; the ViewHolder tag keeps the icon
        // and name views for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_mine_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.mineItemIcon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.mineItemName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MineListViewItem item = items.get(position);
        // The int from getIcon is passed straight to setImageResource as a drawable resource id.
        viewHolder.icon.setImageResource(item.getIcon());
        viewHolder.name.setText(item.getName());
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
