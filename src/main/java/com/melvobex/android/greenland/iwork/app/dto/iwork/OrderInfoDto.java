/*
 * Describes one booking order: title, address, building, room, area and category name, billing and
 * service text, a memo, the status already as a display string, payment info text, a Long total
 * and three Date values. Fields are filled and read through plain get/set pairs with no checks, so
 * any of them may be null. It is Serializable, and all its field types are String, Long or Date,
 * so the whole object can go through Java serialization.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;
import java.util.Date;

/**
 * 功能：预订订单
 */
public class OrderInfoDto implements Serializable {

    private String orderId;
    private String title;
    private String address;
    private String buildingName;
    private String productCategoryName;
    private String productRoomNumber;
    private String productArea;
    /**
     * bill, service and memo are free text; nothing here splits or parses them.
     */
    private String bill;
    private String service;
    private String memo;
    /**
     * usingTime is text rather than a Date, unlike startTime and endTime below, and the class does
     * not keep the two in step.
     */
    private String usingTime;
    /**
     * Status arrives as a ready string with no enum behind it, so checking it means comparing
     * text.
     */
    private String orderStatusStr;
    /**
     * payInfo is an opaque string passed along as given.
     */
    private String payInfo;
    private Long total;
    /**
     * The getters hand out the stored Date objects themselves, so a caller that mutates one
     * changes this order too.
     */
    private Date createTime;
    private Date startTime;
    private Date endTime;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getProductCategoryName() {
        return productCategoryName;
    }

    public void setProductCategoryName(String productCategoryName) {
        this.productCategoryName = productCategoryName;
    }

    public String getProductRoomNumber() {
        return productRoomNumber;
    }

    public void setProductRoomNumber(String productRoomNumber) {
        this.productRoomNumber = productRoomNumber;
    }

    public String getProductArea() {
        return productArea;
    }

    public void setProductArea(String productArea) {
        this.productArea = productArea;
    }

    public String getBill() {
        return bill;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getUsingTime() {
        return usingTime;
    }

    public void setUsingTime(String usingTime) {
        this.usingTime = usingTime;
    }

    public String getOrderStatusStr() {
        return orderStatusStr;
    }

    public void setOrderStatusStr(String orderStatusStr) {
        this.orderStatusStr = orderStatusStr;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
