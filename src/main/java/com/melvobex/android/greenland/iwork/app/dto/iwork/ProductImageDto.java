/*
 * Holds a single pic string for one product image, and is Serializable so it can sit inside a
 * serialized ProductDto.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;

/**
 * 功能：产品图片
 */
public class ProductImageDto implements Serializable {

    private String pic;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
