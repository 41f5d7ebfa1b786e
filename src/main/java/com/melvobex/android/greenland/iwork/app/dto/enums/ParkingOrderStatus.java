/*
 * Maps the two parking order states to the codes 0 and 1; getName returns the identifier.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum ParkingOrderStatus {
    已支付(0),
    未付款(1);

    public int value;

    private ParkingOrderStatus(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
