/*
 * Maps the five visit states to the codes 0 to 4 in declaration order; getName returns the
 * identifier.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum VisitStatus {
    全部(0),
    已取卡(1),
    已访问(2),
    已过期(3),
    未到期(4);
    public int value;

    private VisitStatus(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
