/*
 * Maps the three cabinet order states to the codes 0 to 2; getName returns the constant's
 * identifier.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum OrderCabinetStatus {
    未取(0),
    已取(1),
    其他(2);

    public int value;

    private OrderCabinetStatus(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
