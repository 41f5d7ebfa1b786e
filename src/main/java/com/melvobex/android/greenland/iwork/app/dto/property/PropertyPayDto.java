/*
 * Holds one monthly property bill: the bill date, a Double total and its line items as PayInfoDto
 * entries.
 */
package com.melvobex.android.greenland.iwork.app.dto.property;

import java.util.Date;
import java.util.List;

/**
 * 功能：物业账单（按月）
 */
public class PropertyPayDto {

    private Date billDate;
    /**
     * total is set on its own; nothing here adds up the amounts in payInfoDtoList.
     */
    private Double total;
    private List<PayInfoDto> payInfoDtoList;

    public Date getBillDate() {
        return billDate;
    }

    public void setBillDate(Date billDate) {
        this.billDate = billDate;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public List<PayInfoDto> getPayInfoDtoList() {
        return payInfoDtoList;
    }

    public void setPayInfoDtoList(List<PayInfoDto> payInfoDtoList) {
        this.payInfoDtoList = payInfoDtoList;
    }
}
