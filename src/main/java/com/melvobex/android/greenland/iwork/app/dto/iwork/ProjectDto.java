/*
 * Holds one project as a numeric id, a title, an address, a memo and a pic string, through plain
 * get/set pairs with no validation; it is Serializable and every field is a String or Long.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;

/**
 * 功能：项目
 */
public class ProjectDto implements Serializable {

    private Long id;
    private String title;
    private String address;
    private String memo;
    /**
     * pic is only a string reference; loading the image is left to callers.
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
