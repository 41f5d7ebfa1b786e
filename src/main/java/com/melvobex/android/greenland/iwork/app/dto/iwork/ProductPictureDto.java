/*
 * Describes one picture by its path plus width and height. Width and height are Integer, so they
 * stay null until set and unboxing them unchecked throws NullPointerException.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;

/**
 * 功能：咖啡商品图片
 */
public class ProductPictureDto implements Serializable {

    private Integer width;
    private Integer height;
    private String path;

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
