package com.melvobex.android.greenland.iwork.app.component.common.pullableview;

/**
 * 描述：下拉刷新视图
 */
public interface Pullable {
    /**
     * 描述：判断是否可以下拉，如果不需要下拉功能可以直接return false
     */
    boolean canPullDown();

    /**
     * 描述：判断是否可以上拉，如果不需要上拉功能可以直接return false
     */
    boolean canPullUp();
}
