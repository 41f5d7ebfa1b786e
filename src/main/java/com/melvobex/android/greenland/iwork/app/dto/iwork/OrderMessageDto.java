/*
 * Holds one order message as its text content and creation time, through plain get/set pairs;
 * unlike most sibling beans it is not Serializable.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.util.Date;

/**
 * 功能：订单消息
 */
public class OrderMessageDto {

    private String content;
    private Date createTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
