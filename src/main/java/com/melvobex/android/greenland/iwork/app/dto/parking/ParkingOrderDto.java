/*
 * Holds one parking payment order: its id, creation time, car count, a Double total, a status
 * value, pay info text and one ParkingOrderInfoDto per plate. The per-plate entries are
 * Serializable. The order and its list can therefore be serialized together, provided the status
 * value and the list implementation are serializable too.
 */
package com.melvobex.android.greenland.iwork.app.dto.parking;

import com.melvobex.android.greenland.iwork.app.dto.enums.ParkingOrderStatus;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 功能：停车缴费订单
 */
public class ParkingOrderDto implements Serializable {

    private String orderId;
    private Date createTime;
    /**
     * carCount is stored on its own and is never checked against the size of orderInfoDtoList.
     */
    private Integer carCount;
    /**
     * The total is a Double stored as given; nothing here sums the per-plate totals into it.
     */
    private Double total;
    private ParkingOrderStatus orderStatus;
    private String payInfo;
    private List<ParkingOrderInfoDto> orderInfoDtoList;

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

    public Integer getCarCount() {
        return carCount;
    }

    public void setCarCount(Integer carCount) {
        this.carCount = carCount;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public ParkingOrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(ParkingOrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public List<ParkingOrderInfoDto> getOrderInfoDtoList() {
        return orderInfoDtoList;
    }

    public void setOrderInfoDtoList(List<ParkingOrderInfoDto> orderInfoDtoList) {
        this.orderInfoDtoList = orderInfoDtoList;
    }
}
