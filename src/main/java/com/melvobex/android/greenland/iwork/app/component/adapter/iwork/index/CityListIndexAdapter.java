/*
 * Feeds city groups into LetterGroupAdapter: each section is headed by the group's first letter
 * and each city row shows its Chinese name.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index;

import android.content.Context;

import com.melvobex.android.greenland.iwork.app.component.common.adapter.LetterGroupAdapter;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityGroupDto;

import java.util.List;

/**
 * 城市列表：按英文名首字母分组，子项显示城市中文名。
 */
public class CityListIndexAdapter extends LetterGroupAdapter<CityGroupDto, CityDto> {

    public CityListIndexAdapter(Context context, List<CityGroupDto> cityGroupDtos) {
        super(context, cityGroupDtos);
    }

    @Override
    protected String getLetter(CityGroupDto group) {
        return group.getFirstLetter();
    }

    @Override
    protected List<CityDto> getChildren(CityGroupDto group) {
        // Read on every count and child lookup in the parent class, so a group with no cities
        // needs an empty list rather than null.
        return group.getCityDtos();
    }

    @Override
    protected String getName(CityDto child) {
        return child.getChName();
    }
}
