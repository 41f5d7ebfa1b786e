/*
 * Holds one product category as a numeric id, a title, a description and a pic string, read and
 * written through plain get/set pairs with no checks.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;

/**
 * 功能：产品分类
 */
public class ProductCategoryDto implements Serializable {

    private Long id;
    private String title;
    private String description;
    /**
     * pic is stored as a plain string; nothing here loads or checks the image it refers to.
     */
    private String pic;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
