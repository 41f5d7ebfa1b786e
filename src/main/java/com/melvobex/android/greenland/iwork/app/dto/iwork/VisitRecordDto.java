/*
 * Holds one visit record: an invitation code, a name, the visitor's name and phone, a number, the
 * visit status both as an Integer code and as display text, a type string and the visit time.
 * Nothing here keeps visitStatus and visitStatusStr in agreement, because each is set on its own.
 * It is Serializable, and all its fields are String, Integer or Date.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.io.Serializable;
import java.util.Date;

/**
 * 功能：访客记录
 */
public class VisitRecordDto implements Serializable {

    private String invitationCode;
    private String name;
    private String visitorName;
    private String visitorPhone;
    /**
     * These Integer wrappers stay null until set, so unboxing them to int without a check throws
     * NullPointerException.
     */
    private Integer number;
    private Integer visitStatus;
    private String visitStatusStr;
    private String visitTypeStr;
    /**
     * The getter returns the stored Date itself, not a copy.
     */
    private Date visitTime;

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getVisitorPhone() {
        return visitorPhone;
    }

    public void setVisitorPhone(String visitorPhone) {
        this.visitorPhone = visitorPhone;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Integer getVisitStatus() {
        return visitStatus;
    }

    public void setVisitStatus(Integer visitStatus) {
        this.visitStatus = visitStatus;
    }

    public String getVisitStatusStr() {
        return visitStatusStr;
    }

    public void setVisitStatusStr(String visitStatusStr) {
        this.visitStatusStr = visitStatusStr;
    }

    public String getVisitTypeStr() {
        return visitTypeStr;
    }

    public void setVisitTypeStr(String visitTypeStr) {
        this.visitTypeStr = visitTypeStr;
    }

    public Date getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(Date visitTime) {
        this.visitTime = visitTime;
    }
}
