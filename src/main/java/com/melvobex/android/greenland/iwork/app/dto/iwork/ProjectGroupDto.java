/*
 * Pairs a firstLetter string with a list of ObjectDto entries. This class neither derives the
 * letter nor checks that the entries match it.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.util.List;

/**
 * 功能：项目组（按照项目名首字母分组）
 */
public class ProjectGroupDto {

    private String firstLetter;
    private List<ObjectDto> objectDtos;

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public List<ObjectDto> getObjectDtos() {
        return objectDtos;
    }

    public void setObjectDtos(List<ObjectDto> objectDtos) {
        this.objectDtos = objectDtos;
    }
}
