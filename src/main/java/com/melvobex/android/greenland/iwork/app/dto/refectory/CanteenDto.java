/*
 * Wraps the full canteen menu as a list of CanteenAgendaDto entries, stored and returned by
 * reference with no ordering or grouping by day.
 */
package com.melvobex.android.greenland.iwork.app.dto.refectory;

import java.util.List;

/**
 * 功能：食堂菜单
 */
public class CanteenDto {

    private List<CanteenAgendaDto> canteenAgendaDtoList;

    public List<CanteenAgendaDto> getCanteenAgendaDtoList() {
        return canteenAgendaDtoList;
    }

    public void setCanteenAgendaDtoList(List<CanteenAgendaDto> canteenAgendaDtoList) {
        this.canteenAgendaDtoList = canteenAgendaDtoList;
    }
}
