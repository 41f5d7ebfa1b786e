/*
 * Generic holder for one page of items of type T; content stays null until it is set.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.util.List;

/**
 * 功能：分页结果（一页的内容）
 */
public class PageDto<T> {

    private List<T> content;

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }
}
