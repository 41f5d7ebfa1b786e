/*
 * Describes the logged-in customer: profile fields, the tokens issued at login, company name,
 * creation time and the linked member record. It is not Serializable, so it cannot be put into the
 * serializable slot of a Bundle as it is.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.util.Date;

/**
 * 功能：登录用户
 */
public class CustomerDto {

    private String nickname;
    private String email;
    private String mobile;
    /**
     * Kept as received; nothing in this class checks or refreshes it.
     */
    private String loginToken;
    private String headIcon;
    private String ttoken;
    private String companyName;
    private Date createTime;
    /**
     * May be null when unset, so check it before reading fields such as getMember().getScore().
     */
    private MemberDto member;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getTtoken() {
        return ttoken;
    }

    public void setTtoken(String ttoken) {
        this.ttoken = ttoken;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public MemberDto getMember() {
        return member;
    }

    public void setMember(MemberDto member) {
        this.member = member;
    }
}
