/*
 * Pairs one first-letter key with its list of cities. Unlike CityDto it is not Serializable, so it
 * cannot go into a Bundle as it is.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.util.List;

/**
 * 功能：城市组（按照城市英文名首字母分组）
 */
public class CityGroupDto {

    private String firstLetter;
    private List<CityDto> cityDtos;

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public List<CityDto> getCityDtos() {
        return cityDtos;
    }

    public void setCityDtos(List<CityDto> cityDtos) {
        this.cityDtos = cityDtos;
    }
}
