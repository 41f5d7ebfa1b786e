package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityGroupDto;

import java.util.List;

/**
 * 城市列表：按英文名首字母分组，组头显示字母，子项显示城市中文名，顺序与传入的列表相同。
 */
public class CityListIndexAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<CityGroupDto> cityGroupDtos;

    public CityListIndexAdapter(Context context, List<CityGroupDto> cityGroupDtos) {
        this.context = context;
        this.cityGroupDtos = cityGroupDtos;
    }

    @Override
    public int getGroupCount() {
        return cityGroupDtos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return cityGroupDtos.get(groupPosition).getCityDtos().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return cityGroupDtos.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return cityGroupDtos.get(groupPosition).getCityDtos().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_letter_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.groupLetter)).setText(cityGroupDtos.get(groupPosition).getFirstLetter());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_letter_child, parent, false);
        }
        CityDto cityDto = cityGroupDtos.get(groupPosition).getCityDtos().get(childPosition);
        ((TextView) convertView.findViewById(R.id.childName)).setText(cityDto.getChName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
