/*
 * Holds one plate picked for payment: the plate text, the parking time as text, a Double total and
 * start and end Date values. It is a plain bean with no checks. Its field names match
 * ParkingOrderInfoDto, but it has no hikVisionOrderId.
 */
package com.melvobex.android.greenland.iwork.app.dto.parking;

import java.io.Serializable;
import java.util.Date;

/**
 * 功能：选中缴费的车牌（请求体）
 */
public class SelectedPayLicNumDto implements Serializable {

    private String licenseNum;
    private String parkingTime;
    /**
     * total is a Double, so binary rounding applies to any sum built from it.
     */
    private Double total;
    private Date startTime;
    private Date endTime;

    public String getLicenseNum() {
        return licenseNum;
    }

    public void setLicenseNum(String licenseNum) {
        this.licenseNum = licenseNum;
    }

    public String getParkingTime() {
        return parkingTime;
    }

    public void setParkingTime(String parkingTime) {
        this.parkingTime = parkingTime;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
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
