/*
 * Describes one parcel: when it was put in, the project name, the cell number and take code for
 * collection, the express number, sender name, address and send time.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.util.Date;

/**
 * 功能：快递
 */
public class ExpressDto {

    /**
     * The getter and setter names mirror putIntTime, so renaming the field also changes the
     * accessor names that callers use.
     */
    private Date putIntTime;
    private String projectName;
    private String cellNo;
    private String takeCode;
    private String expressNo;
    private String sendName;
    private String address;
    /**
     * Both times are java.util.Date objects returned as stored, so a caller that changes one
     * changes the value held here.
     */
    private Date sendTime;

    public Date getPutIntTime() {
        return putIntTime;
    }

    public void setPutIntTime(Date putIntTime) {
        this.putIntTime = putIntTime;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getCellNo() {
        return cellNo;
    }

    public void setCellNo(String cellNo) {
        this.cellNo = cellNo;
    }

    public String getTakeCode() {
        return takeCode;
    }

    public void setTakeCode(String takeCode) {
        this.takeCode = takeCode;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }
}
