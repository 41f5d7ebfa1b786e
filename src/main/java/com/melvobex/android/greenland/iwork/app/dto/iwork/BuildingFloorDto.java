/*
 * One floor of a building: its id and floor number, both boxed and so null when absent.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;

/**
 * 功能：楼层
 */
public class BuildingFloorDto implements Serializable {

    private Long id;
    private Integer number;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }
}
