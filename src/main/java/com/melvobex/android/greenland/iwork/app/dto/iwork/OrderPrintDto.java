/*
 * Wraps a single payInfo string for printing an order, with no other state or logic.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

/**
 * 功能：打印订单
 */
public class OrderPrintDto {

    private String payInfo;

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }
}
