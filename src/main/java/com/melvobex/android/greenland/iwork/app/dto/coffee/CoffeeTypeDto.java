/*
 * Carries the id and name of one coffee category. Unlike the other coffee DTOs, its id is an
 * Integer and it is not Serializable.
 */
package com.melvobex.android.greenland.iwork.app.dto.coffee;

/**
 * 功能：咖啡分类
 */
public class CoffeeTypeDto {

    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
