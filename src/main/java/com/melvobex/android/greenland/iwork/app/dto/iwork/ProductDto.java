/*
 * Holds one product's title, description and list of images. It is Serializable, and the list's
 * element type ProductImageDto is Serializable too. The whole object can therefore be serialized
 * as long as the list implementation itself is.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：产品
 */
public class ProductDto implements Serializable {

    private String title;
    private String description;
    private List<ProductImageDto> productImages;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ProductImageDto> getProductImages() {
        return productImages;
    }

    public void setProductImages(List<ProductImageDto> productImages) {
        this.productImages = productImages;
    }
}
