/*
 * GridView that sizes itself to all its rows, so the enclosing ScrollView does the scrolling.
 */
package com.melvobex.android.greenland.iwork.app.component.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：量出全部行的高度，放在ScrollView里时每一项都已布局。
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same unbounded AT_MOST spec as ListViewForScrollView: the largest size MeasureSpec can
        // hold, so the grid measures every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
