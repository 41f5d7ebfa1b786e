/*
 * Maps the six order states to the codes 0 to 5, so value equals ordinal(); getName returns the
 * identifier.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum OrderStatus {
    全部(0),
    已付款未使用(1),
    已退订(2),
    使用中(3),
    已完成(4),
    未付款(5);

    public int value;

    private OrderStatus(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
