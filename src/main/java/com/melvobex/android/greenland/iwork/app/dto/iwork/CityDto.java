/*
 * Describes one city by id, Chinese and English names, picture and status.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;

/**
 * 功能：城市
 */
public class CityDto implements Serializable {

    private Long id;
    private String chName;
    /**
     * CityGroupDto groups cities by the first letter of this English name.
     */
    private String enName;
    private String pic;
    /**
     * A boxed Boolean, so it is null when the server sends none. Test it with Boolean.TRUE.equals
     * rather than by unboxing.
     */
    private Boolean status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChName() {
        return chName;
    }

    public void setChName(String chName) {
        this.chName = chName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
