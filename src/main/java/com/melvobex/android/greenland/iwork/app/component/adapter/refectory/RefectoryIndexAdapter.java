/*
 * Shows one row per menu entry. Each entry is a map whose first key, in the map's own iteration
 * order, is the row heading, and whose value maps the meal names 中餐 and 晚餐 to comma-separated dish
 * lists. getView splits each dish string and hands the parts to RefectoryInfoAdapter for lunch and
 * RefectoryDinnerInfoAdapter for dinner, each bound to its own nested list in the row. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.refectory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.common.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 描述：食堂信息
 */
public class RefectoryIndexAdapter extends BaseAdapter {

    public RefectoryIndexAdapter(List<Map<String, Map<String, String>>> list, Context context) {
        this.context = context;
        this.list = list;
    }

    private Context context;

    /**
     * Each element is read for one heading key; any further keys are passed over, and only
     * whichever comes first is used.
     */
    private List<Map<String, Map<String, String>>> list;

    public List<Map<String, Map<String, String>>> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int i) {
        return this.list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //加载事物对象
        Map<String, Map<String, String>> data = list.get(i);

        ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_view_refectory_index, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.week = (TextView) view.findViewById(R.id.week);
            viewHolder.refectoryLunch = (ListViewForScrollView) view.findViewById(R.id.refectoryLunch);
            viewHolder.refectoryDinner = (ListViewForScrollView) view.findViewById(R.id.refectoryDinner);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // For a null entry the row's views are left as last bound, including any recycled
        // contents.
        if (data != null) {
            //设置抬头
            Set<String> weeks = data.keySet();
            // The keys are copied into a list only to take the first one; with a single key such
            // as 周一 the heading reads 周一.
            List<String> weekList = new ArrayList<String>(weeks);
            viewHolder.week.setText(weekList.isEmpty() ? "" : weekList.get(0));
            //菜信息
            Map<String, String> food = data.get(weekList.isEmpty() ? "" : weekList.get(0));

            // When the heading has no meal map, both nested lists keep what they showed before.
            if (food != null) {
                //中餐信息
                String lunch = food.get("中餐");

                // When a meal is missing, that list's adapter is cleared so a recycled row shows no
                // dishes for it.
                if (lunch != null) {
                    // String.split drops trailing empty parts, so rice,soup, gives two dishes,
                    // while an empty string gives one empty dish.
                    String[] lunchStr = lunch.split(",");
                    RefectoryInfoAdapter refectoryInfoAdapter = new RefectoryInfoAdapter(lunchStr, context);
                    viewHolder.refectoryLunch.setAdapter(refectoryInfoAdapter);
                } else {
                    viewHolder.refectoryLunch.setAdapter(null);
                }

                //晚餐信息
                String dinner = food.get("晚餐");

                if (dinner != null) {
                    String[] dinnerStr = dinner.split(",");

                    // Dinner uses its own adapter class, separate from the lunch one, over the
                    // same comma-split format.
                    RefectoryDinnerInfoAdapter refectoryDinnerInfoAdapter = new RefectoryDinnerInfoAdapter(dinnerStr, context);
                    viewHolder.refectoryDinner.setAdapter(refectoryDinnerInfoAdapter);
                } else {
                    viewHolder.refectoryDinner.setAdapter(null);
                }
            }
        }

        return view;
    }


    /**
     * 描述：控件容器
     */
    class ViewHolder {
        /*
        * 抬头
        * */
        TextView week;
        /*
        * 中餐
        * */
        ListViewForScrollView refectoryLunch;
        /*
        * 晚餐
        * */
        ListViewForScrollView refectoryDinner;
    }
}
