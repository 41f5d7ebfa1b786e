package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ObjectDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectGroupDto;

import java.util.List;

/**
 * 项目列表：按首字母分组，组头显示字母，子项显示项目名，顺序与传入的列表相同。
 */
public class PositioningAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<ProjectGroupDto> projectGroupDtos;

    public PositioningAdapter(Context context, List<ProjectGroupDto> projectGroupDtos) {
        this.context = context;
        this.projectGroupDtos = projectGroupDtos;
    }

    @Override
    public int getGroupCount() {
        return projectGroupDtos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return projectGroupDtos.get(groupPosition).getObjectDtos().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return projectGroupDtos.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return projectGroupDtos.get(groupPosition).getObjectDtos().get(childPosition);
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
        ((TextView) convertView.findViewById(R.id.groupLetter)).setText(projectGroupDtos.get(groupPosition).getFirstLetter());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_letter_child, parent, false);
        }
        ObjectDto objectDto = projectGroupDtos.get(groupPosition).getObjectDtos().get(childPosition);
        ((TextView) convertView.findViewById(R.id.childName)).setText(objectDto.getTitle());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
