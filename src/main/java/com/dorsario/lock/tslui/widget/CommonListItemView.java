/*
 * Builds a horizontal row in code: a left icon, a text that takes all the remaining width, then a
 * right icon, each separated by a 12dp gap. The setters pass values straight to the three child
 * views, and either icon must be made visible before it shows.
 */
package com.dorsario.lock.tslui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One list row: a left icon, a single line of text and a right icon. Both icons start hidden.
 */
public class CommonListItemView extends LinearLayout {

    private ImageView mLeftImageView;
    private TextView mTextView;
    private ImageView mRightImageView;

    public CommonListItemView(Context context) {
        super(context);
        init(context);
    }

    public CommonListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 12dp to pixels and rounds to the nearest pixel: at density 2.0 this is (int)
        // 24.5 = 24, and at density 1.5 it is (int) 18.5 = 18.
        int gap = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);

        mLeftImageView = new ImageView(context);
        // FIT_CENTER scales the drawable to fit inside the square set by setLeftIconSize and keeps
        // its aspect ratio.
        mLeftImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mLeftImageView.setVisibility(GONE);
        LayoutParams leftLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLp.leftMargin = gap;
        addView(mLeftImageView, leftLp);

        mTextView = new TextView(context);
        mTextView.setSingleLine(true);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 gives the text all the space the icons leave, so the right icon
        // stays at the right edge and long text is cut with an ellipsis instead of pushing the
        // icon out.
        LayoutParams textLp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textLp.leftMargin = gap;
        textLp.rightMargin = gap;
        addView(mTextView, textLp);

        mRightImageView = new ImageView(context);
        mRightImageView.setVisibility(GONE);
        LayoutParams rightLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLp.rightMargin = gap;
        addView(mRightImageView, rightLp);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setLeftIconResource(int resId) {
        mLeftImageView.setImageResource(resId);
    }

    /**
     * Square size of the left icon in pixels.
     */
    public void setLeftIconSize(int px) {
        // The params always exist here because init added the view with explicit params, and
        // setting them back requests a new layout.
        ViewGroup.LayoutParams lp = mLeftImageView.getLayoutParams();
        lp.width = px;
        lp.height = px;
        mLeftImageView.setLayoutParams(lp);
    }

    public void setLeftIconVisibility(int visibility) {
        mLeftImageView.setVisibility(visibility);
    }

    public View getLeftImageView() {
        return mLeftImageView;
    }

    public void setRightIconResource(int resId) {
        mRightImageView.setImageResource(resId);
    }

    public void setRightIconVisibility(int visibility) {
        mRightImageView.setVisibility(visibility);
    }

    public ImageView getRightImageView() {
        return mRightImageView;
    }
}
