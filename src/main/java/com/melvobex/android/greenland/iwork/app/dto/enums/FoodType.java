/*
 * Maps the two constants to the codes 0 and 1; getName returns the declared identifier.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum FoodType {
    中餐(0),
    晚餐(1);

    public int value;

    private FoodType(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
