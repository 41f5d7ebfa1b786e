/*
 * Maps the three member states to the codes 0 to 2; getName returns each constant's declared
 * identifier.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum MemberStatus {
    未激活(0),
    已激活(1),
    已废弃(2);

    public int value;

    private MemberStatus(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
