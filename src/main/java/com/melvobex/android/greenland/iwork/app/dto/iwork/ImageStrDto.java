/*
 * Wraps a single imageStr string with a getter and setter and applies no checks.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

public class ImageStrDto {

    private String imageStr;

    public String getImageStr() {
        return imageStr;
    }

    public void setImageStr(String imageStr) {
        this.imageStr = imageStr;
    }
}
