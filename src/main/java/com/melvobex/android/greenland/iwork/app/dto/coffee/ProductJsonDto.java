/*
 * One product line of an order request: product id, name, price and quantity.
 */
package com.melvobex.android.greenland.iwork.app.dto.coffee;

import java.io.Serializable;

/**
 * 功能：下单商品行（请求体）
 */
public class ProductJsonDto implements Serializable {

    private Long productId;
    private String productName;
    /**
     * The price is a String here while CoffeeDto holds an Integer, so whoever builds this line
     * converts it.
     */
    private String proPrice;
    /**
     * Boxed, so a line built without setting it carries null rather than zero.
     */
    private Integer productCount;

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProPrice() {
        return proPrice;
    }

    public void setProPrice(String proPrice) {
        this.proPrice = proPrice;
    }

    public Integer getProductCount() {
        return productCount;
    }

    public void setProductCount(Integer productCount) {
        this.productCount = productCount;
    }
}
