/*
 * Opens a fixed finance web page in a WebView with JavaScript enabled and shows a loading state
 * until the page finishes. Pages whose TLS certificate fails validation are not loaded, because
 * the SSL error callback cancels the request.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.index;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;

public class JinFuActivity extends BaseActivity{
	private WebView webView;
	private static final String URL = "https://finance.example/www/index.html?&linkType=IOS&appVersion=10400&channel=1101&#/tab/main";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jinfu);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setNavBarTitle("金服");
		setDefaultNavBarBtn();
		showLoading();
		webView = (WebView) findViewById(R.id.jinfuWebView);
		// The client is set before loadUrl, so onPageFinished is in place for the first load and
		// hides the loading state started just above.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoading();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling stops the load on any certificate error, so the page is not shown.
				handler.cancel();
			}

		});
		//设置可用JS
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(URL);
	}

	@Override
	protected void initListeners() {
		super.initListeners();

	}
}
