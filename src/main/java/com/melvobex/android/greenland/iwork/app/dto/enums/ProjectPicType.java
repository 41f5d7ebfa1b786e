/*
 * Maps the two picture kinds to the codes 0 and 1; getName returns the declared identifier.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

public enum ProjectPicType {
    轮播图片(0),
    首页图片(1);

    public int value;

    private ProjectPicType(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
