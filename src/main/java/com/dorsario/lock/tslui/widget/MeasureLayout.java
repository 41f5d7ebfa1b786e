/*
 * A FrameLayout whose only change is public access to measureChild, which builds each child's
 * specs from the given parent specs, this layout's padding and the child's layout params.
 */
package com.dorsario.lock.tslui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Parent used only to measure views that are not shown: it makes measureChild callable from
 * outside.
 */
public class MeasureLayout extends FrameLayout {

    public MeasureLayout(Context context) {
        super(context);
    }

    public MeasureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }
}
