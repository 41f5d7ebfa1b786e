/*
 * Holds one coffee order: its id string, creation time, status and pay information, plus the
 * ordered products. Each CoffeeDto in productDtoList carries its own productCount, so the quantity
 * of each line lives in the product itself.
 */
package com.melvobex.android.greenland.iwork.app.dto.coffee;

import com.melvobex.android.greenland.iwork.app.dto.enums.CoffeeOrderStatus;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 功能：咖啡订单
 */
public class CoffeeOrderDto implements Serializable {

    private String orderId;
    private Date createTime;
    private CoffeeOrderStatus orderStatus;
    private String payInfo;
    /**
     * Serializing the order writes the whole product list, so everything in it must be
     * serializable. The list may be null when not set.
     */
    private List<CoffeeDto> productDtoList;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public CoffeeOrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(CoffeeOrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public List<CoffeeDto> getProductDtoList() {
        return productDtoList;
    }

    public void setProductDtoList(List<CoffeeDto> productDtoList) {
        this.productDtoList = productDtoList;
    }
}
