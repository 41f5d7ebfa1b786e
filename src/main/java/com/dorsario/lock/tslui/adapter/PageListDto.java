/*
 * Gson-mapped page of a paged list response: the items, the total count, and a continuation string
 * whose presence signals another page.
 */
package com.dorsario.lock.tslui.adapter;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PageListDto<T> {
    public static final String PAGE_KEY = "NextString";
    public static final String DATA_LIST_KEY = "DataList";

    @SerializedName(DATA_LIST_KEY)
    public ArrayList<T> dataList;
    @SerializedName(PAGE_KEY)
    public String pageKey;
    @SerializedName("Total")
    public int total;

    public String getPageKey() {
        return pageKey;
    }

    public ArrayList<T> getDataList() {
        return dataList;
    }

    public boolean hasMore() {
        // Only a null page key marks the last page.
        return this.pageKey != null;
    }
}
