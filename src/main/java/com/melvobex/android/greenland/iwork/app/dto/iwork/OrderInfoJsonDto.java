/*
 * Bundles an order request made of an address id, a message, a total, a payment type and the
 * ProductJsonDto lines. Each value is kept as set, with no validation.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import com.melvobex.android.greenland.iwork.app.dto.coffee.ProductJsonDto;

import java.util.List;

public class OrderInfoJsonDto {

    private String addrId;
    private String message;
    /**
     * total is a String, not a number, so any arithmetic needs parsing first; a value such as
     * "12.50" is kept exactly as text.
     */
    private String total;
    private String payType;
    private List<ProductJsonDto> productJsonDtoList;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getAddrId() {
        return addrId;
    }

    public void setAddrId(String addrId) {
        this.addrId = addrId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<ProductJsonDto> getProductJsonDtoList() {
        return productJsonDtoList;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up here.
     */
    public void setProductJsonDtoList(List<ProductJsonDto> productJsonDtoList) {
        this.productJsonDtoList = productJsonDtoList;
    }
}
