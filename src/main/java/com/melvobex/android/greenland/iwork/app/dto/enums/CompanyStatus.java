/*
 * Maps the three company states to the codes 0 to 2; getName returns each constant's identifier.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum CompanyStatus {
    未激活(0),
    已激活(1),
    已废弃(2);

    public int value;

    private CompanyStatus(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
