/*
 * Maps the two property payment order states to the codes 0 and 1; getName returns the identifier.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum PropertyPayOrderStatus {
    未支付订单(0),
    已支付订单(1);

    public int value;

    private PropertyPayOrderStatus(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
