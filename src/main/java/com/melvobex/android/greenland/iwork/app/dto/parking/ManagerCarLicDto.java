/*
 * Holds one licence plate entry as an id, the plate text and a default flag.
 */
package com.melvobex.android.greenland.iwork.app.dto.parking;

/**
 * 功能：车牌
 */
public class ManagerCarLicDto {

    private Long id;
    private String licenseNum;
    /**
     * A Boolean wrapper, so it can be null as well as true or false; check for null before
     * unboxing it in a condition.
     */
    private Boolean isDefault;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLicenseNum() {
        return licenseNum;
    }

    public void setLicenseNum(String licenseNum) {
        this.licenseNum = licenseNum;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }
}
