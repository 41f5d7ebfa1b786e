/*
 * Shows a city's project description page in a WebView and turns taps inside that page into native
 * screens. The page calls clickRoom with a JSON string; the call is forwarded through handler to
 * the main thread, parsed into a map, and its "flag" picks the target: "category" opens the
 * category list for the project, and "room" opens a category's detail when the stored login is
 * valid and has a member, otherwise login is shown. The CityDto extra is required, since initViews
 * reads its name and id.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.book.ProductCategoryActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.book.ProductCategoryDetailActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.LoginActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityDto;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.melvobex.android.greenland.iwork.app.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;

public class CityProjectActivity extends BaseActivity {
	private WebView webView;
	private CityDto cityDto;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_project);
		cityDto = (CityDto) getIntent().getSerializableExtra("cityDto");
		initViews();
		initListeners();
	}

	class AndroidJsObject {
		@JavascriptInterface
		public void clickRoom(String jsonVal) {

			// WebView calls bridge methods on its own background thread, not the main thread, so
			// the JSON is handed to handler instead of starting activities here.
			Message message = new Message();
			message.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("data", jsonVal);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	/**
	 * Created during construction on the main thread, so it runs on the main looper; what 1 marks
	 * a clickRoom payload.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if (msg.what == 1){
				String jsonValue = msg.getData().getString("data");
				if(!StringUtil.isEmpty(jsonValue)) {
					ObjectMapper om = new ObjectMapper();
					HashMap<String, Object> mapData = null;
					try {
						// The JSON object becomes a map whose keys, such as flag, projectId and
						// categoryId, drive the branches below.
						mapData = om.readValue(jsonValue, HashMap.class);
					} catch (IOException e) {
						Global.errorLog(e);
					}
					String urlFlag = (String) mapData.get("flag");
					if (urlFlag.equals("category")) {
						Intent intent = new Intent(CityProjectActivity.this,ProductCategoryActivity.class);
						intent.putExtra("cityDto",cityDto);
						// Concatenating with "" turns the id into a String whatever JSON type it
						// had, e.g. the number 12 becomes "12" and a missing key becomes "null".
						intent.putExtra("projectId",""+mapData.get("projectId"));
						startActivity(intent);
					}
					else if (urlFlag.equals("room")) {
						Intent intent = new Intent(CityProjectActivity.this,ProductCategoryDetailActivity.class);
						// Login is judged by the stored user's create time; a valid login whose
						// user has no member leaves the tap with no effect.
						if (Global.validateToken(CityProjectActivity.this.getLoginUser().getCreateTime())){
							if (CityProjectActivity.this.getLoginUser().getMember()!=null){
								intent.putExtra("projectId",""+mapData.get("projectId"));
								intent.putExtra("categoryId",""+mapData.get("categoryId"));
								startActivity(intent);					
							}					
						}else {
							// Only an invalid login reaches here: a toast is shown and login is
							// opened on top of this page, which stays underneath.
							makeToast("您还没有登录,请登录");
							Intent loginIntent = new Intent(CityProjectActivity.this,LoginActivity.class);
							startActivity(loginIntent);

						}
					}
				}
			}
		}
	};

	@Override
	protected void initViews() {
		super.initViews();
		setDefaultNavBarBtn();
		// cityDto comes from the launching intent, so launching without the "cityDto" extra fails
		// here.
		setNavBarTitle(cityDto.getChName());
		showLoading();
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("http://office.example/iwork/api/v2/projectDescription.do?cityId="+cityDto.getId());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new AndroidJsObject(),"AndroidJsObject");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Ends the loading state started in initViews once the page finishes.
				hideLoading();
			}
		});
	}

}
