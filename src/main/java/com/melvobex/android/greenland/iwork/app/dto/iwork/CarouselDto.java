/*
 * Holds only the picture path of one carousel image.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

/**
 * 功能：轮播图片
 */
public class CarouselDto {

    private String pic;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
