/*
 * Holds one delivery address for coffee orders: recipient name, phone, address text and whether it
 * is the default. Being Serializable lets it travel in a Bundle or Intent.
 */
package com.melvobex.android.greenland.iwork.app.dto.coffee;

import java.io.Serializable;

/**
 * 功能：咖啡配送地址
 */
public class CoffeeAddressDto implements Serializable {

    private Long id;
    private String name;
    private String phone;
    private String address;
    /**
     * A boxed Boolean, so it may be null when unset, and unboxing it without a check throws
     * NullPointerException.
     */
    private Boolean isDefault;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }
}
