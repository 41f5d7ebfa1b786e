/*
 * Maps the three payment constants to the codes 0 to 2; getName returns the identifier.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum PayType {
    支付宝(0),
    微信(1),
    银联(2);

    public int value;

    private PayType(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
