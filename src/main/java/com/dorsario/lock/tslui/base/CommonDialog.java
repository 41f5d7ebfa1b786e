/*
 * Builds its view tree in code: a vertical white panel with the title text above a row of two
 * buttons. The title and both buttons start hidden. Each one appears only once setTitle,
 * setCancelBtn or setOkBtn is called, so the dialog shows just the parts the caller sets. Button
 * text comes from string resources.
 */
package com.dorsario.lock.tslui.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain dialog without a window title: a title line and up to two buttons (cancel, ok). Each button
 * runs its listener and then closes the dialog. Subclasses may replace the whole content with
 * setContentView.
 */
public class CommonDialog extends Dialog {

    private final TextView mTitleView;
    private final Button mOkBtn;
    private final Button mCancelBtn;

    public CommonDialog(Context context) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Bottom padding is half the other sides, e.g. 24 and 12 px at density 1.5.
        root.setPadding(pad, pad, pad, pad / 2);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(0xff333333);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setPadding(0, pad / 2, 0, pad);
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Cancel is added first, so it sits on the left with OK on the right; width 0 with weight
        // 1 gives each half the row, and a lone visible button fills it.
        mCancelBtn = createButton(context, 0xff5a6b75);
        mOkBtn = createButton(context, 0xff00796b);
        buttons.addView(mCancelBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mOkBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private static Button createButton(Context context, int textColor) {
        Button button = new Button(context);
        button.setTextColor(textColor);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setVisibility(View.GONE);
        return button;
    }

    private static int dp(Context context, int dp) {
        // Rounds to nearest: 16 dp at density 2.75 is 44.0, plus 0.5 truncates to 44 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Dialog.setTitle(int) comes here too.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Always shows the title view, even for an empty or null title.
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void setOkBtn(int textRes, View.OnClickListener listener) {
        bindButton(mOkBtn, textRes, listener);
    }

    public void setCancelBtn(int textRes, View.OnClickListener listener) {
        bindButton(mCancelBtn, textRes, listener);
    }

    private void bindButton(Button button, int textRes, final View.OnClickListener listener) {
        // textRes must be a string resource id; an unknown id makes setText throw.
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        // Each call replaces the button's previous click handler.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // The dialog closes after the listener returns, also when no listener was given,
                // so the listener still sees it open.
                dismiss();
            }
        });
    }
}
