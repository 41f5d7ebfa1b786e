/*
 * Wraps a single string so the whole cart can be stored and fetched as one value.
 */
package com.melvobex.android.greenland.iwork.app.dto.coffee;

/**
 * 功能：服务器保存的购物车，productJson 为购物车 JSON 文本
 */
public class ShoppingCarDto {

    private String productJson;

    public String getProductJson() {
        return productJson;
    }

    public void setProductJson(String productJson) {
        this.productJson = productJson;
    }
}
