/*
 * A collection entry holds only the collected product category, so everything shown about it comes
 * from ProductCategoryDto.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

/**
 * 功能：收藏
 */
public class CollectionDto {

    private ProductCategoryDto productCategory;

    public ProductCategoryDto getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(ProductCategoryDto productCategory) {
        this.productCategory = productCategory;
    }
}
