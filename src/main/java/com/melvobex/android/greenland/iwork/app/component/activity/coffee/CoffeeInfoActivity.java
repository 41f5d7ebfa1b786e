/*
 * Shows a product detail page in a WebView, with a CoffeeBottomTabFragment acting as the cart bar.
 * Page script calls AndroidJsObject.send with a JSON string. WebView runs interface methods on a
 * background thread, so send posts a Message to handler. The handler then parses the name, price
 * and id and adds a CoffeeDto to the cart on the main thread. Leaving by the nav back arrow or the
 * back key finishes the activity and asks the fragment to save the cart to the server.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.coffee;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.fragment.coffee.CoffeeBottomTabFragment;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeDto;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.melvobex.android.greenland.iwork.app.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 详情
 *
 */
public class CoffeeInfoActivity extends BaseActivity {
	private WebView webView;
	private String productId;
	private String token;

	private String webViewHeaderKey;
	private String webViewHeaderValue;
	public CoffeeBottomTabFragment bottomFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coffee_info);
		productId = getIntent().getStringExtra("productId");
		// Found before initViews, which calls updateCoffeeCart on it.
		bottomFragment = (CoffeeBottomTabFragment) fragmentManager
				.findFragmentById(R.id.bottomFragment);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setNavBarTitle("G-Coffee");
		setCoffeeDefaultNavBarBtn();
		showLoading();
		bottomFragment.updateCoffeeCart();

		webViewHeaderKey = "Content-Type";
		webViewHeaderValue = "text/html";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(webViewHeaderKey, webViewHeaderValue);
		token = getLoginUser().getLoginToken();
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(
				"https://www.coffee-shop.example/IbuildingCoffee/api/v2/info.do?productId=" + productId
						+ "&loginToken=" + token, headers);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new AndroidJsObject(), "AndroidJsObject");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoading();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/* receive message for update the cart */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only code 1 is handled, which is the code send uses.
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				String jsonVal = bundle.getString("data");
				if (!StringUtil.isEmpty(jsonVal)) {
					ObjectMapper om = new ObjectMapper();
					HashMap<String, Object> map = null;
					try {
						map = om.readValue(jsonVal, HashMap.class);
					} catch (IOException e) {
						Global.errorLog(e);
					}
					// Expects every value to be a string. For example,
					// {"name":"Latte","price":"28","id":"15"} gives name Latte, price 28 and id
					// 15L. Price and id must hold whole numbers in text form, because parseInt and
					// parseLong throw on anything else, such as "28.5".
					String name = (String) map.get("name");
					String prices = (String) map.get("price");
					String ids = (String) map.get("id");
					Integer price = Integer.parseInt(prices);
					Long id = Long.parseLong(ids);
					CoffeeDto coffeeDto = new CoffeeDto();
					coffeeDto.setName(name);
					coffeeDto.setId(id);
					coffeeDto.setPrice(price);
					bottomFragment.addCoffeeToCart(coffeeDto);
				}
			}
		}
	};

	/**
	 * Replaces the default nav button so that the back arrow also saves the cart, the same way
	 * onKeyDown does.
	 */
	public void setCoffeeDefaultNavBarBtn() {
		ImageView leftButton = new ImageView(this);
		leftButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_return));
		RelativeLayout leftView = setNavBarLeftBtn(leftButton);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				bottomFragment.saveCoffeeToServer();
			}
		});
	}

	class AndroidJsObject {
		@JavascriptInterface
		public void send(String jsonVal) {
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("data", jsonVal);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back-key event; repeats from a held key and all other keys return
		// false and are not consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			bottomFragment.saveCoffeeToServer();
			return true;
		}
		return false;
	}
}
