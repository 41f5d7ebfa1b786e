/*
 * Bundles a parking payment order made of an order id, a car count, a total, a payment type and a
 * list of SelectedPayLicNumDto entries, with plain accessors only.
 */
package com.melvobex.android.greenland.iwork.app.dto.parking;

import java.util.List;

public class ParkingOrderJsonDto {
    private String parkingOrderId;
    /**
     * Nothing ties carCount to the size of orderInfoList; a caller that sets three entries must
     * set carCount to 3 itself.
     */
    private Integer carCount;
    /**
     * total is a boxed Double here, unlike the String total in OrderInfoJsonDto, and it may be
     * null until set.
     */
    private Double total;
    private String payType;
    private List<SelectedPayLicNumDto> orderInfoList;

    public String getParkingOrderId() {
        return parkingOrderId;
    }

    public void setParkingOrderId(String parkingOrderId) {
        this.parkingOrderId = parkingOrderId;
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

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public List<SelectedPayLicNumDto> getOrderInfoList() {
        return orderInfoList;
    }

    public void setOrderInfoList(List<SelectedPayLicNumDto> orderInfoList) {
        this.orderInfoList = orderInfoList;
    }
}
