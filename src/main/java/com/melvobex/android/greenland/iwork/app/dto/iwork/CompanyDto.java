/*
 * Holds a company's name, room number, area and contact phone. It is Serializable so it can be
 * passed between screens.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;

/**
 * 功能：企业
 */
public class CompanyDto implements Serializable {

    private String name;
    private String roomNumber;
    /**
     * Area and room number are Strings, kept exactly as received rather than parsed into numbers.
     */
    private String area;
    private String contactPhone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }
}
