/*
 * Carries one cabinet order as a mutable bean: identifiers, cabinet details, a project name, three
 * Long amounts, the put-in and take-out times and a status value. Every field is an object or
 * wrapper type, so any of them can be null when it was never filled. Nothing here validates a
 * value or derives one field from another. It implements Serializable, so an instance can go
 * through Java serialization as long as its status value can too.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import com.melvobex.android.greenland.iwork.app.dto.enums.OrderCabinetStatus;

import java.io.Serializable;
import java.util.Date;

/**
 * 功能：储物柜订单
 */
public class OrderCabinetDto implements Serializable {

    /**
     * Numeric id, separate from the string orderCabinetId below; the class never ties the two
     * together.
     */
    private Long id;
    private String orderCabinetId;
    private String cabinetUniqueNumber;
    private String cabinetNumber;
    private String category;
    private String cabinetSize;
    /**
     * Kept as a String, not a number, so callers that need arithmetic must parse it and handle bad
     * text.
     */
    private String emptyNumber;
    private String projectName;
    /**
     * price, unit and total are Long, so only whole values fit; total is stored as set and is
     * never computed from price and unit here.
     */
    private Long price;
    private Long unit;
    private Long total;
    /**
     * Both times are mutable Date objects stored and returned by reference, so changing a returned
     * Date changes this order too.
     */
    private Date putInTime;
    private Date takeOutTime;
    private OrderCabinetStatus status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderCabinetId() {
        return orderCabinetId;
    }

    public void setOrderCabinetId(String orderCabinetId) {
        this.orderCabinetId = orderCabinetId;
    }

    public String getCabinetUniqueNumber() {
        return cabinetUniqueNumber;
    }

    public void setCabinetUniqueNumber(String cabinetUniqueNumber) {
        this.cabinetUniqueNumber = cabinetUniqueNumber;
    }

    public String getCabinetNumber() {
        return cabinetNumber;
    }

    public void setCabinetNumber(String cabinetNumber) {
        this.cabinetNumber = cabinetNumber;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCabinetSize() {
        return cabinetSize;
    }

    public void setCabinetSize(String cabinetSize) {
        this.cabinetSize = cabinetSize;
    }

    public String getEmptyNumber() {
        return emptyNumber;
    }

    public void setEmptyNumber(String emptyNumber) {
        this.emptyNumber = emptyNumber;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getUnit() {
        return unit;
    }

    public void setUnit(Long unit) {
        this.unit = unit;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Date getPutInTime() {
        return putInTime;
    }

    public void setPutInTime(Date putInTime) {
        this.putInTime = putInTime;
    }

    public Date getTakeOutTime() {
        return takeOutTime;
    }

    public void setTakeOutTime(Date takeOutTime) {
        this.takeOutTime = takeOutTime;
    }

    public OrderCabinetStatus getStatus() {
        return status;
    }

    public void setStatus(OrderCabinetStatus status) {
        this.status = status;
    }
}
