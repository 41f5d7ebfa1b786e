/*
 * Adapter contract for pull-to-refresh lists: replace all items, or append a page.
 */
package com.dorsario.lock.tslui.adapter;

import android.widget.Adapter;

public interface PullToRefreshAdapter<T> extends Adapter {
    boolean isDataEmpty();

    void replaceAllItems(PageListDto<T> dto);

    void add(PageListDto<T> dto);
}
