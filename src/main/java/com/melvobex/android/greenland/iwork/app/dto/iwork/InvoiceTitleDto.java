/*
 * Holds one invoice title as an id plus the company name it carries. Neither field is validated
 * here.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

/**
 * 功能：发票抬头
 */
public class InvoiceTitleDto {

    private Long id;
    private String companyName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
