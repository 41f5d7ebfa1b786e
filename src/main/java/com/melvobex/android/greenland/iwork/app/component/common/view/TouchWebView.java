/*
 * A WebView that keeps most touch gestures from its parent scroll container and shows a hint toast
 * on some presses. onTouchEvent first lets WebView handle the event. It then compares the scaled
 * content height with the visible bottom, height plus scrollY, to tell whether the page is at its
 * top, at its bottom, or fits entirely. That result decides whether the parent may intercept and
 * what is returned.
 */
package com.melvobex.android.greenland.iwork.app.component.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.melvobex.android.greenland.iwork.app.R;

/**
 * 描述：定制 web view
 */
public class TouchWebView extends WebView {
    /**
     * Construct the View with right mode
     *
     * @param context Current application context
     * @param attrs   Attribute set
     */
    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchWebView(Context context) {
        super(context);
    }

    /**
     * This field refers to this view itself.
     */
    WebView webView = this;

    /**
     * The method is triggered when touch event happens
     *
     * @param event Touch event
     * @return True if the event was handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both heights are taken before super handles the event, so they reflect the scroll
        // position from before it.
        float webcontent = webView.getContentHeight() * webView.getScale();//获取webview内容的高度
        float webnow = webView.getHeight() + webView.getScrollY();//当前webview的高度
        boolean e = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Content 2000, height 800 and scrollY 0 differ by 1200 at the top, so the press
                // shows the hint and claims the gesture.
                if ((Math.abs(webcontent - webnow) >= 1) && this.getScrollY() == 0) {
                    Toast.makeText(getContext(), "提示：请在地图区域外滑动", Toast.LENGTH_SHORT).show();
                    requestDisallowInterceptTouchEvent(true);//通知父类不要拦截事件
                    e = true;
                }

                break;

            case MotionEvent.ACTION_UP:
                if ((Math.abs(webcontent - webnow) < 1) && this.getScrollY() != 0) {
                    Toast.makeText(getContext(), "提示：请在地图区域外滑动", Toast.LENGTH_SHORT).show();
                    requestDisallowInterceptTouchEvent(true);
                    e = true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are claimed so the parent does not intercept them, unless the check below
                // finds the content fits.
                requestDisallowInterceptTouchEvent(true);
                e = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                requestDisallowInterceptTouchEvent(false);
        }
        // Both conditions hold only when the content fits within the view, for example content 800
        // at height 800 with no scroll; then moves and the lift are handed back to the parent, and
        // the lift reports false.
        if ((Math.abs(webcontent - webnow) < 1) && this.getScrollY() == 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    requestDisallowInterceptTouchEvent(false);
                    break;

                case MotionEvent.ACTION_UP:
                    requestDisallowInterceptTouchEvent(false);
                    e = false;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    requestDisallowInterceptTouchEvent(false);
            }
        }
        return e;
    }
}
