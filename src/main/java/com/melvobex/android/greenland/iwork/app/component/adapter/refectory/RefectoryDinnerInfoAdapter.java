/*
 * Shows dinner dishes exactly as RefectoryInfoAdapter shows lunch ones, one dish name per row.
 */
package com.melvobex.android.greenland.iwork.app.component.adapter.refectory;

import android.content.Context;

/**
 * 描述：晚餐菜品，与中餐同样显示
 */
public class RefectoryDinnerInfoAdapter extends RefectoryInfoAdapter {

    public RefectoryDinnerInfoAdapter(String[] dishes, Context context) {
        super(dishes, context);
    }
}
