/*
 * Draws a one-line cell: a title at the left and an optional icon at the right, both inset by a
 * 16dp margin inside the view's padding. Every constructor routes through init, which reads the
 * CommonCellView styled attributes with defaults and then builds the text paint.
 * invalidateTextPaintAndMeasurements pushes size and colour into that paint and caches the font's
 * bottom metric, which onDraw uses to place the title baseline. Size comes from the default View
 * measurement.
 */
package com.melvobex.android.greenland.iwork.app.component.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.util.Global;

/**
 * 定义cell的基本格式视图控件
 */
public class CommonCellView extends View {
    //标题内容
    private String cellTitle;
    //右侧内容
    private String cellContent;
    //文字颜色，默认黑色
    private int cellTextColor = 0xff000000;
    //文字大小,默认15
    private float cellTextSize = 15f;
    //右侧图标
    private Drawable cellRightIcon;

    private TextPaint mTextPaint;
    private float mTextWidth;
    private float mTextHeight;
    private int defaultPadding;

    /**
     * Built from code there is no attribute set, so init falls back to every default.
     */
    public CommonCellView(Context context) {
        super(context);
        init(null, 0);
    }

    public CommonCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CommonCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * 初始化控件
     *
     * @param attrs defStyle
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CommonCellView, defStyle, 0);

        //标题内容
        cellTitle = a.getString(R.styleable.CommonCellView_cellTitle);
        if (cellTitle == null) {
            cellTitle = "";
        }
        //右侧内容
        cellContent = a.getString(R.styleable.CommonCellView_cellContent);
        //文字颜色，默认黑色
        cellTextColor = a.getColor(R.styleable.CommonCellView_cellTextColor, cellTextColor);
        //文字大小,默认15
        cellTextSize = a.getDimension(R.styleable.CommonCellView_cellTextSize, Global.dip2px(getContext(), cellTextSize));
        // The icon is read only when the attribute is present; setCallback lets the drawable ask
        // this view to redraw, which animated drawables need.
        if (a.hasValue(R.styleable.CommonCellView_cellRightIcon)) {
            //右侧图标
            cellRightIcon = a.getDrawable(R.styleable.CommonCellView_cellRightIcon);
            cellRightIcon.setCallback(this);
        }

        // Recycle only after every attribute has been read, since the TypedArray must not be used
        // afterwards.
        a.recycle();

        //初始化画笔
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        // The 16dp margin is converted to pixels once, here; both the title and the icon use it.
        defaultPadding = Global.dip2px(getContext(), 16f);

        //初始化界面
        invalidateTextPaintAndMeasurements();
    }

    /**
     * 画笔配置
     */
    private void invalidateTextPaintAndMeasurements() {
        mTextPaint.setTextSize(cellTextSize);
        mTextPaint.setColor(cellTextColor);
        // The title is never null here; init falls back to an empty title.
        mTextWidth = mTextPaint.measureText(cellTitle);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // bottom is the font's lowest extent below the baseline, a positive pixel value used in
        // the vertical centring.
        mTextHeight = fontMetrics.bottom;
    }


    /**
     * 画图
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // Baseline y is paddingTop plus half of content height, text bottom and a fixed 10 pixels;
        // with height 100, no padding and bottom 10 it is (100 + 10 + 10) / 2 = 60.
        canvas.drawText(cellTitle, paddingLeft + defaultPadding, paddingTop + (contentHeight + mTextHeight + 10) / 2, mTextPaint);

        if (cellRightIcon != null) {
            //设置大小
            int iconHeight = cellRightIcon.getIntrinsicHeight();
            int iconWidth = cellRightIcon.getIntrinsicWidth();

            // The icon keeps its intrinsic size, right-aligned and vertically centred; with width
            // 400, no padding, a 48 by 48 icon, defaultPadding 32 and content height 100, the
            // bounds are left 320, top 26, right 368, bottom 74.
            cellRightIcon.setBounds(getWidth() - paddingRight - iconWidth - defaultPadding,
                    (contentHeight - iconHeight) / 2 + paddingTop,
                    getWidth() - paddingRight - defaultPadding,
                    (contentHeight - iconHeight) / 2 + paddingTop + iconHeight
            );

            //绘制右侧图标
            cellRightIcon.draw(canvas);
        }
    }

    /**
     * 确定控件大小
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement is left to View, which gives a wrap_content dimension the full space
        // offered, so a compact cell needs a fixed height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
