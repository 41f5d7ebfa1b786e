/*
 * Holds the details of one property company: its name, address and phone, an account and account
 * name, and a picture path. All are plain strings read and written through get/set pairs with no
 * validation.
 */
package com.melvobex.android.greenland.iwork.app.dto.property;

/**
 * 功能：物业公司
 */
public class PropertyDto {

    private String name;
    private String address;
    private String phone;
    /**
     * account and accountName are stored as given; nothing here formats or masks them.
     */
    private String account;
    private String accountName;
    /**
     * picPath is a string only; no image is loaded here.
     */
    private String picPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }
}
