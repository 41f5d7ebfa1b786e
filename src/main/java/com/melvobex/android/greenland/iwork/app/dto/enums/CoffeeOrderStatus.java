/*
 * Maps each constant to an int code from 0 to 5 in declaration order; getName returns the
 * constant's declared identifier.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum CoffeeOrderStatus {
    全部(0),
    已退订(1),
    已支付(2),
    未付款(3),
    准备中(4),
    已完成(5);

    public int value;

    private CoffeeOrderStatus(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
