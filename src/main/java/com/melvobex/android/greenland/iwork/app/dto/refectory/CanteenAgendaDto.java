/*
 * Holds one canteen menu entry: the weekday, the meal type and the foods for that meal as a single
 * string.
 */
package com.melvobex.android.greenland.iwork.app.dto.refectory;

import com.melvobex.android.greenland.iwork.app.dto.enums.FoodType;
import com.melvobex.android.greenland.iwork.app.dto.enums.WeekDay;

/**
 * 功能：食堂菜单条目（某天某餐）
 */
public class CanteenAgendaDto {

    private WeekDay week;
    private FoodType type;
    /**
     * foods is one string, and nothing here splits it into separate dishes.
     */
    private String foods;

    public WeekDay getWeek() {
        return week;
    }

    public void setWeek(WeekDay week) {
        this.week = week;
    }

    public FoodType getType() {
        return type;
    }

    public void setType(FoodType type) {
        this.type = type;
    }

    public String getFoods() {
        return foods;
    }

    public void setFoods(String foods) {
        this.foods = foods;
    }
}
