/*
 * Maps the three parking payment constants to the codes 0 to 2; getName returns the declared
 * identifier.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum ParkingPayType {
    支付宝(0),
    微信(1),
    银联(2);

    public int value;

    private ParkingPayType(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
