/*
 * Holds a repair request: the contact name and phone, a description, a list of ImageStrDto
 * pictures and an in-memory Bitmap. The Bitmap accessors are marked @JsonIgnore, so Jackson leaves
 * that property out when writing or reading JSON. The other four fields map normally.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * 功能：报修（提交的报修单，也是图片格子的一项）
 */
public class RePairDto {

    private String name;
    private String phone;
    private String description;
    private List<ImageStrDto> repairPicList;
    /**
     * Lives only in memory and is never part of the JSON form.
     */
    private Bitmap reBitmap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ImageStrDto> getRepairPicList() {
        return repairPicList;
    }

    public void setRepairPicList(List<ImageStrDto> repairPicList) {
        this.repairPicList = repairPicList;
    }

    @JsonIgnore
    public Bitmap getReBitmap() {
        return reBitmap;
    }

    @JsonIgnore
    public void setReBitmap(Bitmap reBitmap) {
        this.reBitmap = reBitmap;
    }
}
