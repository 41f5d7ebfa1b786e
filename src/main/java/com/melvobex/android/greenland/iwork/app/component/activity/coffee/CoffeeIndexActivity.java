/*
 * Shows the coffee home page in a WebView. The page URL carries the login token and the projectId
 * from the extras as query parameters. JavaScript is turned on and AndroidJsObject is exposed to
 * the page, so page script can open MyCoffeeActivity or a CoffeeInfoActivity for a product. The
 * top-right image opens CoffeeOrderActivity. The loading indicator is shown before the page loads
 * and hidden in onPageFinished.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.coffee;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页
 *
 */
public class CoffeeIndexActivity extends BaseActivity {
	private WebView webView;
	private String projectId;
	private ImageView navScan; // 右上角订单按钮
	private String token;

	private String webViewHeaderKey;
	private String webViewHeaderValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coffee_index);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setNavBarTitle("G-Coffee");
		setDefaultNavBarBtn();
		Bundle data = getIntent().getExtras();
		// With no extras, projectId is empty, so the query ends with "projectId=" and no value
		// rather than the text "null".
		if (data != null) {
			projectId = data.getString("projectId");
		} else {
			projectId = "";
		}
		navScan = (ImageView) findViewById(R.id.navScan);
		navScan.setImageResource(R.drawable.btn_vieworders);
		navScan.setVisibility(View.VISIBLE);

		webViewHeaderKey = "Content-Type";
		webViewHeaderValue = "text/html";
		// A single Content-Type entry is sent as an extra header with this one load.
		Map<String,String> headers = new HashMap<String,String>();
		headers.put(webViewHeaderKey, webViewHeaderValue);
		token = getLoginUser().getLoginToken();
		showLoading();
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("https://www.coffee-shop.example/IbuildingCoffee/api/v2/index.do?loginToken="
				+ token + "&&projectId=" + projectId,
				headers);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new AndroidJsObject(), "AndroidJsObject");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoading();
			}
		});
	}

	class AndroidJsObject {
		@JavascriptInterface
		public void loadMore() {
			Intent intent = new Intent(CoffeeIndexActivity.this, MyCoffeeActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void goToProductDetail(String jsonVal) {
			Intent infoIntent = new Intent(CoffeeIndexActivity.this, CoffeeInfoActivity.class);
			infoIntent.putExtra("productId", jsonVal);
			startActivity(infoIntent);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		navScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CoffeeIndexActivity.this, CoffeeOrderActivity.class);
				startActivity(intent);
			}
		});

	}
}
