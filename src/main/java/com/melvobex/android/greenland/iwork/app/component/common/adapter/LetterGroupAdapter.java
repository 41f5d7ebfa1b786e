/*
 * Base adapter for an ExpandableListView of letter-headed groups. Subclasses only say how to read
 * a group's letter, its children and a child's display name. This class does all counting, lookup
 * and row binding through those three hooks. Group rows and child rows are each inflated from one
 * shared layout and rebound when reused.
 */
package com.melvobex.android.greenland.iwork.app.component.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;

import java.util.List;

/**
 * 按首字母分组的列表：组头显示字母，子项显示名称，顺序与传入的列表相同。
 */
public abstract class LetterGroupAdapter<G, C> extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list appear once the adapter is told
     * its data changed.
     */
    private List<G> groups;

    public LetterGroupAdapter(Context context, List<G> groups) {
        this.context = context;
        this.groups = groups;
    }

    protected abstract String getLetter(G group);

    /**
     * Called for every child count, child lookup and child bind, so implementations should return
     * the stored list cheaply and never null.
     */
    protected abstract List<C> getChildren(G group);

    protected abstract String getName(C child);

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getChildren(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildren(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since the first child of every group gets 0; with
        // hasStableIds false, the list does not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // There is no view holder here: the TextView is looked up on every bind, which works
            // for reused rows because all group rows come from the same layout.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_letter_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.groupLetter)).setText(getLetter(groups.get(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_letter_child, parent, false);
        }
        C child = getChildren(groups.get(groupPosition)).get(childPosition);
        ((TextView) convertView.findViewById(R.id.childName)).setText(getName(child));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }
}
