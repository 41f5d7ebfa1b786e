/*
 * A plain ScrollView with only the code constructor, so it is built in code rather than inflated
 * from XML.
 */
package com.melvobex.android.greenland.iwork.app.component.common.view;

import android.content.Context;
import android.widget.ScrollView;

/**
 * 对话框中承载日期选择器的ScrollView。
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }
}
