/*
 * Maps the two constants to the codes 0 and 1; getName returns the identifier unchanged.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum ExpressStatus {
    未取(0),
    已取(1);

    public int value;

    private ExpressStatus(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
