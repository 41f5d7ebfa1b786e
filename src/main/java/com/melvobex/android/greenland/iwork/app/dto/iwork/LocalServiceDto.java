/*
 * One home-page service entry: display name, picture path and whether it is enabled.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

/**
 * 功能：首页服务
 */
public class LocalServiceDto {

    private String name;
    private String picPath;
    /**
     * A primitive boolean, so a missing value reads as false and isEnable never returns null.
     */
    private boolean enable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
