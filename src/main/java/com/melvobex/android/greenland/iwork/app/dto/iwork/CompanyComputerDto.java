/*
 * Carries one company computer record: an id, mac, name, enable flag, the owning CompanyDto and
 * four rly account strings, all through plain getters and setters. It implements Serializable, so
 * it can be written with Java serialization, and that serialization also reaches the nested
 * companyDto.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;

public class CompanyComputerDto implements Serializable {
    private Long id;
    private String rlySubAccount;
    private String mac;
    private String name;
    /**
     * This is a boxed type, so it can be null as well as true or false; using getEnable() directly
     * as a condition throws NullPointerException when the value is null.
     */
    private Boolean enable;
    /**
     * When this field is non-null, serializing the outer object also serializes companyDto, which
     * fails with NotSerializableException unless CompanyDto is Serializable.
     */
    private CompanyDto companyDto;
    private String rlyVoipPassword;
    private String rlySubToken;
    private String rlyVoipAccount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRlySubAccount() {
        return rlySubAccount;
    }

    public void setRlySubAccount(String rlySubAccount) {
        this.rlySubAccount = rlySubAccount;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public CompanyDto getCompanyDto() {
        return companyDto;
    }

    public void setCompanyDto(CompanyDto companyDto) {
        this.companyDto = companyDto;
    }

    public String getRlyVoipPassword() {
        return rlyVoipPassword;
    }

    public void setRlyVoipPassword(String rlyVoipPassword) {
        this.rlyVoipPassword = rlyVoipPassword;
    }

    public String getRlySubToken() {
        return rlySubToken;
    }

    public void setRlySubToken(String rlySubToken) {
        this.rlySubToken = rlySubToken;
    }

    public String getRlyVoipAccount() {
        return rlyVoipAccount;
    }

    public void setRlyVoipAccount(String rlyVoipAccount) {
        this.rlyVoipAccount = rlyVoipAccount;
    }
}
