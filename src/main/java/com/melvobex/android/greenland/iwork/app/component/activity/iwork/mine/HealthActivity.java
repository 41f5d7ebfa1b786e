/*
 * Shows the health site with JavaScript enabled and keeps the loading indicator up from before the
 * load until a page finishes.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.network.Api;

/** 我的健康: the health service's site (Api.URL.BASE_HEALTH_URL) in a web view, as JinFuActivity shows 金服. */
public class HealthActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("我的健康");
        showLoading();
        webView = (WebView) findViewById(R.id.healthWebView);
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser. onPageFinished hides the loading indicator, and it also runs for later
        // pages.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(Api.URL.BASE_HEALTH_URL);
    }
}
