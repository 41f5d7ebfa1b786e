/*
 * Describes a member record: id, name, virtual card number, score, project id, temporary card,
 * status and expiry time. CustomerDto holds one of these as its member.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import com.melvobex.android.greenland.iwork.app.dto.enums.MemberStatus;

import java.util.Date;

/**
 * 功能：会员
 */
public class MemberDto {

    private Long id;
    private String name;
    private String virtualCardNum;
    /**
     * A boxed Long, so it is null when absent, and unboxing it for arithmetic needs a check first.
     */
    private Long score;
    /**
     * A bare id rather than a ProjectDto, so the project itself must be looked up separately.
     */
    private Long projectId;
    private String temporaryCard;
    private MemberStatus memberStatus;
    /**
     * A mutable Date returned as stored, so comparing it with the current time is left to the
     * caller, and changing it alters this record.
     */
    private Date expireTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVirtualCardNum() {
        return virtualCardNum;
    }

    public void setVirtualCardNum(String virtualCardNum) {
        this.virtualCardNum = virtualCardNum;
    }

    public Long getScore() {
        return score;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getTemporaryCard() {
        return temporaryCard;
    }

    public void setTemporaryCard(String temporaryCard) {
        this.temporaryCard = temporaryCard;
    }

    public MemberStatus getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(MemberStatus memberStatus) {
        this.memberStatus = memberStatus;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }
}
