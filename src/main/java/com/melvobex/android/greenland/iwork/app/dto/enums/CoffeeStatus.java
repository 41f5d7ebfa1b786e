/*
 * Maps the two constants to the codes 0 and 1; getName returns the identifier itself.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum CoffeeStatus {

    饮品(0),

    美食(1);

    public int value;

    private CoffeeStatus(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
