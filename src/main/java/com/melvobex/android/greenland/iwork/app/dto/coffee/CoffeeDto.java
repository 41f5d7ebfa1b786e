/*
 * Describes one coffee product with its category name and pictures, and through productCount the
 * quantity that a cart or order line holds. It is nested in the product list of CoffeeOrderDto.
 */
package com.melvobex.android.greenland.iwork.app.dto.coffee;

import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductPictureDto;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：咖啡商品（购物车中带数量）
 */
public class CoffeeDto implements Serializable {

    private Long id;
    private String name;
    private String description;
    /**
     * A boxed Integer, so it is null when absent. ProductJsonDto carries the price as a String
     * instead, so converting between the two is up to the caller.
     */
    private Integer price;
    private String typeName;
    private Integer productCount;
    /**
     * Serializing this object also writes this list, so the list implementation and
     * ProductPictureDto must be serializable too.
     */
    private List<ProductPictureDto> productPictureDtos;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Integer getProductCount() {
        return productCount;
    }

    public void setProductCount(Integer productCount) {
        this.productCount = productCount;
    }

    public List<ProductPictureDto> getProductPictureDtos() {
        return productPictureDtos;
    }

    public void setProductPictureDtos(List<ProductPictureDto> productPictureDtos) {
        this.productPictureDtos = productPictureDtos;
    }
}
