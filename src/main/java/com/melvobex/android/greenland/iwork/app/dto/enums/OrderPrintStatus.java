/*
 * Maps the three print order states to the codes 0 to 2; getName returns the constant's
 * identifier.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum OrderPrintStatus {
    未支付(0),
    已支付(1),
    其他(2);

    public int value;

    private OrderPrintStatus(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
