/*
 * Feeds project groups into LetterGroupAdapter: each section header shows a group's first letter
 * and each child row shows a project's title, in list order.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book;

import android.content.Context;

import com.melvobex.android.greenland.iwork.app.component.common.adapter.LetterGroupAdapter;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ObjectDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectGroupDto;

import java.util.List;

/**
 * 项目列表：按首字母分组，子项显示项目名。
 */
public class PositioningAdapter extends LetterGroupAdapter<ProjectGroupDto, ObjectDto> {

    public PositioningAdapter(Context context, List<ProjectGroupDto> projectGroupDtos) {
        super(context, projectGroupDtos);
    }

    @Override
    protected String getLetter(ProjectGroupDto group) {
        return group.getFirstLetter();
    }

    @Override
    protected List<ObjectDto> getChildren(ProjectGroupDto group) {
        // Read on every count and child lookup in the parent class, so a group with no projects
        // needs an empty list rather than null.
        return group.getObjectDtos();
    }

    @Override
    protected String getName(ObjectDto child) {
        return child.getTitle();
    }
}
