/*
 * One named line of a property bill, made of a name and a Double amount, both null until set, with
 * no other logic.
 */
package com.melvobex.android.greenland.iwork.app.dto.property;

/**
 * 功能：物业账单明细
 */
public class PayInfoDto {

    private String name;
    private Double total;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }
}
