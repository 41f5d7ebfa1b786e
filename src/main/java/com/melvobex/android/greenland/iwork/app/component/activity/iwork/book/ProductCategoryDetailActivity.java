/*
 * Runs the booking screen for one product category. It loads the category, its favourite state and
 * its buildings, then the floors of the chosen building, and shows an availability map for the
 * chosen floor and time range in a web view. The map page calls back through a JavaScript bridge
 * with the clicked room's JSON, which goes to the main-thread handler to fill in title, price,
 * area and total. Start and end times are set in a dialog that combines a calendar with hour and
 * half-hour pickers; confirming checks the range, clears the chosen room and reloads the map. The
 * OK button checks the range and the room choice, then passes everything to ProductPayActivity.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.book;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.common.view.MyScrollView;
import com.melvobex.android.greenland.iwork.app.component.common.view.MyTheme;
import com.melvobex.android.greenland.iwork.app.component.common.view.PickerView;
import com.melvobex.android.greenland.iwork.app.component.common.view.TouchWebView;
import com.melvobex.android.greenland.iwork.app.component.fragment.NavBarFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.BuildingDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.BuildingFloorDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductCategoryDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.BitmapUtil;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.melvobex.android.greenland.iwork.app.util.StringUtil;
import com.melvobex.android.greenland.iwork.app.util.TimeUtil;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProductCategoryDetailActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout buildingChooseBtn;
	private RelativeLayout floorChooseBtn;
	private NavBarFragment navBarFragment;
	private RelativeLayout rootView;
	private ScrollView scrollView;
	private TextView buildingTextView;
	private TextView floorTextView;
	private TextView startTimeTextView;
	private TextView endTimeTextView;
	private RelativeLayout startTimeBtn;
	private RelativeLayout endTimeBtn;
	private TextView tvMsg;
	/**
	 * Room product id read from the map's click JSON. Null means no room is chosen, which blocks
	 * the OK button, and every change of start or end time resets it to null.
	 */
	private String productId;
	/**
	 * The current booking range. It starts as the next half-hour slot plus 30 minutes and is
	 * replaced only through dateChooseOK.
	 */
	private Date startTime;
	private Date endTime;
	private Date now;
	/**
	 * Date part ("yyyy-MM-dd") of the time being edited. It comes from the tapped time text and is
	 * replaced when a calendar day is picked, then joined with Hour and minutes in dateChooseOK.
	 */
	private String tempDate;
	/**
	 * Room numbers from the last map click, split on commas. Its length multiplies the total
	 * price.
	 */
	private String[] roomNumber;

	private OptionsPopupWindow optionsBuildingWindow;
	private OptionsPopupWindow optionsPopupWindow;

	private ImageView productCategoryImage;
	private String categoryId;
	/**
	 * Holds only the first building's id from the initial load; later building choices use
	 * buildingDto directly.
	 */
	private Long buildingId;
	private List<BuildingDto> buildingDtos;
	private List<BuildingFloorDto> buildingFloorDtos;
	private BuildingDto buildingDto;
	private BuildingFloorDto buildingFloorDto;
	private ProductCategoryDto productCategoryDto;
	private PickerView hourPicker;
	private PickerView minutePicker;

	TextView AreaTextView;
	TextView titleTextView;
	TextView priceTextView;
	private TouchWebView webView;

	private Button okBtn;
	private AlertDialog dialog;
	/**
	 * Both strings are built in the map-click handler and forwarded unchanged to the payment
	 * screen.
	 */
	private String totalHour;
	private String totalPrice;
	/**
	 * Two-digit strings from the time pickers. They are preset when the time dialog opens and read
	 * in dateChooseOK.
	 */
	private String Hour;
	private String minutes;
	/**
	 * Set when a calendar day is picked. The dialog's OK button does nothing until it is true, and
	 * it is reset after the choice is applied.
	 */
	private boolean datePicked;


	/**
	 * Parses and reformats with "yyyy-MM-dd", so a value with a single-digit month or day comes
	 * back zero-padded. On a parse failure the error is logged and tempDate keeps its previous
	 * value.
	 */
	public void setTempDate(String tempDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			this.tempDate = sdf.format(sdf.parse(tempDate));
		} catch (ParseException e) {
			Global.errorLog(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_category_detail);

        // categoryId must be present and numeric, because every request in initViews converts it
        // with Long.valueOf.
        categoryId = getIntent().getStringExtra("categoryId");

		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setDefaultNavBarBtn();
		LinearLayout ll=(LinearLayout)findViewById(R.id.viewContainer);
		DisplayMetrics dm=new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The container is made square: width and height are both set to the screen width minus 40
		// pixels. The same params object is later given to the web view, so the map gets the same
		// square size.
		int width = dm.widthPixels-40;
		int height = dm.heightPixels-20;
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) ll.getLayoutParams();
		linearParams.width = width;
		linearParams.height = width;
		ll.setLayoutParams(linearParams);
        navBarFragment = (NavBarFragment)fragmentManager.findFragmentById(R.id.navBarFragment);
        productCategoryImage = (ImageView) findViewById(R.id.productCategoryImage);
		buildingChooseBtn = (RelativeLayout) findViewById(R.id.buildingChooseBtn);
		floorChooseBtn = (RelativeLayout) findViewById(R.id.floorChooseBtn);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
		buildingTextView = (TextView) findViewById(R.id.buildingTextView);
		floorTextView = (TextView) findViewById(R.id.floorTextView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
		startTimeBtn = (RelativeLayout) findViewById(R.id.startTimeBtn);
		endTimeBtn = (RelativeLayout) findViewById(R.id.endTimeBtn);

		AreaTextView = (TextView) findViewById(R.id.AreaTextView);
		startTimeTextView = (TextView) findViewById(R.id.startTimeTextView);
		endTimeTextView = (TextView) findViewById(R.id.endTimeTextView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        priceTextView = (TextView) findViewById(R.id.priceTextView);

        // The callback does not touch the image itself; it sends the DTO to handler with what = 2,
        // and the picture is loaded there.
        Api.findProductCategoryById(this, Long.valueOf(categoryId), new ApiDefaultHandler<ProductCategoryDto>() {
            @Override
            public void onSuccess(Context context, ProductCategoryDto returnObject) {
                productCategoryDto = returnObject;
				setNavBarTitle(productCategoryDto.getTitle());
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("productCategoryDto", productCategoryDto);
                msg.what = 2;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });


        AreaTextView.setText("");
        okBtn = (Button) findViewById(R.id.okBtn);
		final ProgressBar bar = (ProgressBar) findViewById(R.id.myProgressBar);
		tvMsg = (TextView) findViewById(R.id.msgText);
        webView = (TouchWebView) findViewById(R.id.webView);
        webView.setLayoutParams(linearParams);
        // Wide view port plus overview mode fit the map page to the view width, and zoom support
        // lets the user enlarge it.
        webView.getSettings().setJavaScriptEnabled(true);
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);//设置显示缩放按钮
		settings.setSupportZoom(true);  //支持缩放
			// While loading, the progress bar and message replace the web view. The swap happens
			// only while the bar is still hidden, so later updates just refresh the percentage. At
			// 100 the web view is shown again.
			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					if (newProgress == 100) {
                        bar.setVisibility(View.INVISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        tvMsg.setVisibility(View.INVISIBLE);
					} else {
						if (View.INVISIBLE == bar.getVisibility()) {
                            webView.setVisibility(View.INVISIBLE);
                            bar.setVisibility(View.VISIBLE);
                            tvMsg.setVisibility(View.VISIBLE);
						}
                        tvMsg.setText("地图拼命加载中，请耐心等待..."+newProgress+"%");
                        bar.setProgress(newProgress);
					}
				}
			});

		// Rounding below, worked through: at 14:10 the start becomes 14:30 and the end 15:00; at
		// 14:45 the start becomes 15:00 and the end 15:30. The seconds of the current time are
		// kept in both values.
		startTime = new Date();
		endTime = new Date();

		// round the start time up to the next half hour
		if (new Date().getMinutes() >= 30) {
			startTime = new Date(startTime.getTime() + ((60 - new Date().getMinutes()) * 60 * 1000));
			endTime = new Date(startTime.getTime() + 30*60*1000);
		}

		if (new Date().getMinutes() < 30) {
			startTime = new Date(startTime.getTime() + ((30 - new Date().getMinutes()) * 60 * 1000));
			endTime = new Date(startTime.getTime() + 30*60*1000);
		}

		startTimeTextView.setText(TimeUtil.getTime(startTime,TimeUtil.DATE_FORMAT_DATE_MINUTE));

		endTimeTextView.setText(TimeUtil.getTime(endTime, TimeUtil.DATE_FORMAT_DATE_MINUTE));
		// Both time texts open the same dialog; timeClickOnClick tells start from end by the
		// clicked view's id.
		startTimeTextView.setOnClickListener(new ProductCategoryDetailActivity.TimeClick());
		endTimeTextView.setOnClickListener(new ProductCategoryDetailActivity.TimeClick());


		// With no logged-in user an empty token is sent.
		String loginToken = "";
		if(getLoginUser() != null) {
			loginToken = getLoginUser().getLoginToken();
		}

		showLoading();
		Api.queryExistCustomerCollection(ProductCategoryDetailActivity.this, Long.valueOf(categoryId), loginToken, new ApiDefaultHandler<Boolean>() {
			@Override
			public void onSuccess(Context context, Boolean returnObject) {
				// The navigation bar's scan icon is reused as the favourite toggle. Its tag stores
				// the current favourite state as a Boolean, and the click handler reads it to
				// choose between cancelling and adding.
				final ImageView imageView = (ImageView) navBarFragment.getView().findViewById(R.id.navScan);
				imageView.setTag(returnObject);
				imageView.setVisibility(View.VISIBLE);
				if(returnObject) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_down));
				}else {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_collection));
				}
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {

						// The icon stays disabled until the request's onFinished runs, so a second
						// tap cannot start another request while one is pending. onFinished
						// re-enables it whether or not the call succeeded.
						imageView.setEnabled(false);

						final Boolean result = (Boolean)view.getTag();

						if(result) {
							String loginToken = "";
							if(getLoginUser() != null) {
								loginToken = getLoginUser().getLoginToken();
							}

							showLoading();
							Api.cancelCustomerCollection(ProductCategoryDetailActivity.this, Long.valueOf(categoryId), loginToken, new ApiDefaultHandler<Boolean>() {
								@Override
								public void onSuccess(Context context, Boolean returnObject) {

									// The tag is flipped only on success, so a failed request
									// leaves both the icon and the stored state unchanged.
									view.setTag(!result.booleanValue());
									makeToast("取消收藏成功");
									imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_collection));
								}

								@Override
								public void onFinished(Context context) {
									super.onFinished(context);

									imageView.setEnabled(true);
								}
							});
						}else {
							String loginToken = "";
							if(getLoginUser() != null) {
								loginToken = getLoginUser().getLoginToken();
							}

							showLoading();
							Api.addCustomerCollection(ProductCategoryDetailActivity.this, Long.valueOf(categoryId), loginToken, new ApiDefaultHandler<Boolean>() {
								@Override
								public void onSuccess(Context context, Boolean returnObject) {

									view.setTag(!result.booleanValue());
									makeToast("添加收藏成功");
									imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_down));
								}

								@Override
								public void onFinished(Context context) {
									super.onFinished(context);

									imageView.setEnabled(true);
								}
							});
						}
					}
				});
			}
		});

        // The first building is preselected and its floors are loaded. Picker indices map to
        // buildingDtos and items alike, because items is filled in the same order.
        Api.findBuildingByCategoryId(ProductCategoryDetailActivity.this, Long.valueOf(categoryId), new ApiDefaultHandler<List<BuildingDto>>() {
            @Override
            public void onSuccess(Context context, List<BuildingDto> returnObject) {
                buildingDtos = returnObject;

                optionsBuildingWindow = new OptionsPopupWindow(ProductCategoryDetailActivity.this);

                final ArrayList<String> items = new ArrayList<String>();
                for (BuildingDto building : buildingDtos) {
                    items.add(building.getName());
                }

                if (!returnObject.isEmpty()) {
                    buildingDto = returnObject.get(0);
                    buildingId = buildingDto.getId();
                    buildingTextView.setText(buildingDto.getName());
                }
                optionsBuildingWindow.setPicker(items);
                optionsBuildingWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        buildingDto = buildingDtos.get(options1);

                        String tx = items.get(options1);
                        buildingTextView.setText(tx);

						if(buildingDtos.size() > 0) {
							loadBuildFloor(buildingDto.getId(), Long.valueOf(categoryId));
						}
                    }
                });
                // With no buildings, no floors are requested and the floor text shows a
                // placeholder message.
                if (returnObject.size() > 0) {
                    loadBuildFloor(buildingId,Long.valueOf(categoryId));
                }else {
                    floorTextView.setText("没有对应楼层");
                }
            }
		});
		// The image is made focusable and given focus, so the screen's initial focus lands on it
		// rather than on another focusable view.
		productCategoryImage.setFocusable(true);
		productCategoryImage.setFocusableInTouchMode(true);
		productCategoryImage.requestFocus();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		buildingChooseBtn.setOnClickListener(this);
		floorChooseBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	/**
	 * Created as a field of the activity, so messages are handled on the main thread. The
	 * JavaScript bridge (what = 1) and the category request (what = 2) both update views through
	 * it.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// An empty payload, or one whose roomNumber is empty, clears the room choice
					// and the three text views.
					String jsonVal = msg.getData().getString("data");

					if(!StringUtil.isEmpty(jsonVal)) {
						ObjectMapper om = new ObjectMapper();
						try {
							// The click JSON must carry productId, roomNumber, price, area and
							// title; each is read with toString.
							HashMap<String, Object> map = om.readValue(jsonVal, HashMap.class);
							productId = map.get("productId").toString();
							if(map.get("roomNumber").toString().equals("")){
								productId = null;
								titleTextView.setText("");
								priceTextView.setText("");
								AreaTextView.setText("");
							}else {
								roomNumber = map.get("roomNumber").toString().split(",");
								// The price is the first comma-separated value divided by 100; for
								// example "5000,6000" gives 50.0 per hour.
								double hourlyPrice = Double.valueOf(map.get("price").toString().split(",")[0])/100;
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								double time=0;
								try {
									// Formatting and reparsing at minute precision drops the
									// seconds before subtracting, so 15:00 to 16:30 gives 1.5
									// hours.
									time = (double) (sdf.parse(sdf.format(endTime)).getTime() - sdf.parse(sdf.format(startTime)).getTime())/(3600*1000);
								} catch (ParseException e) {
									Global.errorLog(e);
								}
								String area = map.get("area").toString();
								String title = map.get("title").toString();
								totalHour = time + "";
								// Worked example: 50.0 per hour for 1.5 hours and 2 rooms gives
								// "150.0元" followed by the breakdown. When price times hours is
								// below 0.01, the total becomes 0.01 per room, with no breakdown.
								if(hourlyPrice*time < 0.01){
									totalPrice = (0.01*(roomNumber.length)) + "元";
								}else {
									totalPrice = (hourlyPrice * time * roomNumber.length)+"元" +"(" +time +"小时x" + hourlyPrice + "小时/元" + roomNumber.length + "房间数)";
								}
								// Each pass overwrites the title, so the text keeps only the last
								// room number.
								for (int i = 0; i < roomNumber.length; i++) {
									titleTextView.setText(title +" (" +roomNumber[i] +")");
								}
								priceTextView.setText("单价：" + new DecimalFormat("0.00").format(hourlyPrice)+"元/小时");
								AreaTextView.setText("面积：" + area + "平方米");
							}
						} catch (IOException e) {
							Global.errorLog(e);
						}

					}else {
						productId = null;
						titleTextView.setText("");
						priceTextView.setText("");
						AreaTextView.setText("");
					}
					
					break;
				case 2:

					ProductCategoryDto productCategory = (ProductCategoryDto) msg.getData().getSerializable("productCategoryDto");

					// The category's picture path is appended to the fixed assets URL and loaded
					// into the header image.
					BitmapUtil.loadImage("http://www.workspace-service.example/assets/api/" + productCategory.getPic(), new ImageViewAware(productCategoryImage));
			}
		}
	};

	/**
	 * Forwards taps on the start and end time texts to timeClickOnClick.
	 */
	class TimeClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			timeClickOnClick(v);
		}
	}

	public void onClick(View view) {
		switch(view.getId()) {

			case R.id.buildingChooseBtn:
				if (optionsBuildingWindow != null) {
					optionsBuildingWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				}
				break;

			case R.id.floorChooseBtn:
				// The floor picker exists only after a non-empty floor list has loaded, hence the
				// check before showing it.
				if(buildingFloorDtos != null && buildingFloorDtos.size() > 0) {
					optionsPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				}
				break;

			case R.id.okBtn:
				Intent intent = new Intent(ProductCategoryDetailActivity.this, ProductPayActivity.class);
				// The time range is checked before the room choice. Each failure shows a toast and
				// returns without starting the payment screen.
				if (endTime.getTime() <= startTime.getTime()){
					makeToast("结束时间不能小于开始时间");
					return;
				}
				if(productId == null) {
					makeToast("请选择房间");
					return;
				}
				intent.putExtra("buildingDto",buildingDto);
				intent.putExtra("roomNumber",roomNumber);
				intent.putExtra("productId",productId);
				intent.putExtra("startTime",TimeUtil.getTime(startTime,TimeUtil.DATE_FORMAT_DATE_MINUTE));
				intent.putExtra("endTime",TimeUtil.getTime(endTime,TimeUtil.DATE_FORMAT_DATE_MINUTE));
				intent.putExtra("productCategoryDto",productCategoryDto);
				intent.putExtra("buildingFloorDto",buildingFloorDto);
				intent.putExtra("totalHour",totalHour);
				intent.putExtra("totalPrice",totalPrice);
				startActivity(intent);
		}
	}

	/**
	 * Builds the map URL for one floor and category, adding the time range only when both dates
	 * are non-null. The bridge registered afterwards is what the page calls as
	 * AndroidJsObject.clickRoom.
	 */
	private void loadMap(Long buildingFloorId, Long productCategoryId, Date startTime, Date endTime) {

		String startTimeStr = TimeUtil.getTime(startTime,TimeUtil.DATE_FORMAT_DATE_MINUTE);
		String endTimeStr = TimeUtil.getTime(endTime,TimeUtil.DATE_FORMAT_DATE_MINUTE);
		if(startTime != null && endTime != null) {
			webView.loadUrl("http://www.workspace-service.example/iwork/api/v2/map.do?buildingFloorId=" + buildingFloorId + "&productCategoryId=" +productCategoryId +"&startTime="+ startTimeStr + "&endTime=" +endTimeStr);
		}else{
			webView.loadUrl("http://www.workspace-service.example/iwork/api/v2/map.do?buildingFloorId=" + buildingFloorId + "&productCategoryId=" +productCategoryId);
		}
			webView.addJavascriptInterface(new AndroidJsObject(), "AndroidJsObject");
	}

	/**
	 * Loads the floors of one building for the category. A non-empty result preselects the first
	 * floor and loads its map at once, and choosing another floor reloads the map with the current
	 * start and end times. An empty result shows the placeholder and leaves buildingFloorDtos
	 * empty, which makes the floor button do nothing.
	 */
	private void loadBuildFloor(Long buildingId, final Long categoryId) {
		Api.findFloorByProductCategoryIdAndBuildingId(ProductCategoryDetailActivity.this, categoryId, buildingId, new ApiDefaultHandler<List<BuildingFloorDto>>() {
			@Override
			public void onSuccess(Context context, List<BuildingFloorDto> returnObject) {
				buildingFloorDtos = returnObject;
				if (buildingFloorDtos.size() > 0) {
					optionsPopupWindow = new OptionsPopupWindow(ProductCategoryDetailActivity.this);

					final ArrayList<String> items = new ArrayList<String>();
					for (BuildingFloorDto buildingFloorDto : buildingFloorDtos) {
						items.add(buildingFloorDto.getNumber() + "");
					}


					buildingFloorDto = returnObject.get(0);
					floorTextView.setText(buildingFloorDto.getNumber() + "");

					loadMap(buildingFloorDto.getId(),categoryId,startTime,endTime);
					optionsPopupWindow.setPicker(items);
					optionsPopupWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
						@Override
						public void onOptionsSelect(int options1, int option2, int options3) {
							buildingFloorDto = buildingFloorDtos.get(options1);
							String tx = items.get(options1);
							floorTextView.setText(tx);

							loadMap(buildingFloorDto.getId(),categoryId,startTime,endTime);
						}
					});
				}else {
					floorTextView.setText("没有对应楼层");
				}
			}
		});
	}

	/**
	 * For each picker found whose toString contains "id/minute", sets the range to indices 0
	 * through minutes.length - 1 and shows the given strings in place of the numbers. The SDK
	 * check guards setMinValue, setMaxValue and setDisplayedValues.
	 */
	private void setNumberPickerTextSize(ViewGroup viewGroup, String[] minutes) {
		List<NumberPicker> npList = findNumberPicker(viewGroup);
		if (null != npList) {
			for (NumberPicker numberPicker : npList) {
				if (numberPicker.toString().contains("id/minute")) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						numberPicker.setMinValue(0);
						numberPicker.setMaxValue(minutes.length - 1);
						numberPicker.setDisplayedValues(minutes);
					}
				}
			}
		}
	}

	/**
	 * Scans viewGroup's children depth-first: NumberPicker children are collected, and
	 * LinearLayout children are searched recursively. The first LinearLayout subtree that yields
	 * any picker is returned at once, so pickers collected before it or found later at this level
	 * are not included.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();

		View child = null;
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {

				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);

				}
				else if (child instanceof LinearLayout) {

					List<NumberPicker> result = findNumberPicker((ViewGroup) child);

					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	private void setNumberPickerTextSize(ViewGroup viewGroup) {
		List<NumberPicker> npList = findNumberPicker(viewGroup);
		if (null != npList) {
			for (NumberPicker np : npList) {

				EditText txtInput = findEditText(np);
			}
		}
	}

	/**
	 * Returns the first direct EditText child of the picker, or null when np is null or has none.
	 */
	private EditText findEditText(NumberPicker np) {
		if (np != null) {
			for (int i = 0; i < np.getChildCount(); i++) {
				View child = np.getChildAt(i);
				if (child instanceof EditText) {
					return (EditText) child;
				}
			}
		}
		return null;
	}

	/**
	 * Exposed to the map page by loadMap. The WebView calls clickRoom off the main thread, so it
	 * only packs the JSON into a what = 1 message for handler.
	 */
	class AndroidJsObject
	{
		@JavascriptInterface
		public void clickRoom(String jsonVal)
		{
			Message message = new Message();
			message.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("data", jsonVal);//需要发送的数据
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	/**
	 * Builds and shows the time dialog for the tapped start or end text. v must be a TextView
	 * whose text has the form "yyyy-MM-dd HH:mm", because the date, year and month are split from
	 * it.
	 */
	private void timeClickOnClick(final View v){
		String date = ((TextView)v).getText().toString();
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// The tapped day is registered as the decorated date, so the calendar draws the red circle
		// from drawDecorBG behind it.
		DPTManager.getInstance().initCalendar(new MyTheme());
		tempDate = date.split(" ")[0];
		ArrayList<String> temps = new ArrayList<>();
		temps.add(tempDate);
		DPCManager.getInstance().setDecorBG(temps);
		DatePicker picker = new DatePicker(this);
		// For "yyyy-MM-dd HH:mm", ymd[0] is the year and ymd[1] the month; they open the calendar
		// on that month.
		String[] ymd = date.split("-");
		String[] time = date.split(":");
		View timePicker = LayoutInflater.from(this).inflate(R.layout.activity_time,null);
		hourPicker = (PickerView)timePicker.findViewById(R.id.minute_pv);
		minutePicker = (PickerView) timePicker.findViewById(R.id.second_pv);
		List<String> hours = new ArrayList<>();
		List<String> minuteOptions = new ArrayList<>();
		for(int i=0; i<24; i++){
			hours.add(i < 10 ? ("0" + i):(""+i));
		}
		// The minute list ends up as 00, 30, 00, 30; only indices 0 and 1 are used to preset it.
		for (int i = 0; i < 2; i++) {
			minuteOptions.add("00");
			minuteOptions.add("30");
		}
		hourPicker.setData(hours);
		hourPicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				Hour = text;
			}
		});
		minutePicker.setData(minuteOptions);
		minutePicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				minutes = text;
			}
		});
		// Presets both pickers and the Hour and minutes fields from the current start or end time,
		// so confirming without scrolling keeps those values. Minutes of 30 or more select "30";
		// anything else selects "00".
		switch (v.getId()){
			case R.id.startTimeTextView:
				hourPicker.setSelected(startTime.getHours());
				minutePicker.setSelected(startTime.getMinutes() >= 30 ? 1 : 0);
				Hour = hours.get(startTime.getHours());
				minutes = minuteOptions.get(startTime.getMinutes() >= 30 ? 1 : 0);
				break;
			case R.id.endTimeTextView:
				hourPicker.setSelected(endTime.getHours());
				minutePicker.setSelected(endTime.getMinutes() >= 30 ? 1 : 0);
				Hour = hours.get(endTime.getHours());
				minutes = minuteOptions.get(endTime.getMinutes() >= 30 ? 1 : 0);
				break;
		}
		picker.setDate(Integer.parseInt(ymd[0]),Integer.parseInt(ymd[1]));
		picker.setDPDecor(new DPDecor() {
			@Override
			public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
				paint.setColor(Color.RED);
				canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2.0f, paint);
			}
		});


		picker.setMode(DPMode.SINGLE);
		picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
			@Override
			public void onDatePicked(String date) {
				setTempDate(date);
				datePicked = true;
			}
		});
		// A divider 2 pixels high; the same params are reused for the bottom divider.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
		layoutParams.height = 2;
		View view = new View(this);
		view.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_dark));
		view.setLayoutParams(layoutParams);


		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT,1));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		cancel.setBackgroundColor(getResources().getColor(R.color.white));
		Button ok = new Button(this);
		ok.setText("确认");
		ok.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT,1));
		ok.setBackgroundColor(getResources().getColor(R.color.white));
		// The choice is applied only once a calendar day has been picked since the last applied
		// choice. Otherwise the tap is ignored and the dialog stays open.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(datePicked){
					dateChooseOK(v);
					datePicked = false;
				}
			}
		});
		TextView line = new TextView(this);
		line.setGravity(Gravity.CENTER);
		line.setText("|");
		line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT,1));
		LinearLayout buttonBar = new LinearLayout(this);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setBackgroundColor(getResources().getColor(android.R.color.white));
		buttonBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		buttonBar.addView(cancel);
		buttonBar.addView(line);
		buttonBar.addView(ok);


		View bottomDivider = new View(this);
		bottomDivider.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_dark));
		bottomDivider.setLayoutParams(layoutParams);

		// The divider, time pickers and button bar are stacked under the calendar inside the
		// picker view. The whole stack is wrapped in a scroll view that becomes the dialog's
		// content.
		picker.addView(view);
		picker.addView(timePicker);
		picker.addView(bottomDivider);
		picker.addView(buttonBar);
		MyScrollView scrollView = new MyScrollView(this);
		scrollView.addView(picker);
		dialog.getWindow().setContentView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * Applies the dialog choice to the tapped field v. Missing Hour or minutes are filled in from
	 * startTime first; for example, with no hour chosen and a startTime hour of 9, Hour becomes
	 * "09".
	 */
	private void dateChooseOK(View v){
			if ((Hour == null) && (minutes == null)) {
				Hour = startTime.getHours()+"";
				String min = startTime.getMinutes()+"";
				if (min.equals("0")) {
					minutes = min + "0";
				} else {
					minutes = startTime.getMinutes() + "";
				}
			}else if((Hour != null) && (minutes == null)){
				minutes = "00";
			}else if((Hour == null) && (minutes != null)){
				if (startTime.getHours() > 0 && startTime.getHours() < 10) {
					Hour = "0" + startTime.getHours();
				} else {
					Hour = startTime.getHours() + "";
				}
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			now = new Date();
			switch (v.getId()) {
				case R.id.startTimeTextView:
					Date tempStartTime = null;
					try {
						tempStartTime = simpleDateFormat.parse(tempDate + " " + Hour + ":" +minutes);
					} catch (ParseException e) {
						Global.errorLog(e);
					}
					// A new start must be later than now. When it is, the end is reset to 30
					// minutes (1800000 ms) after it, so a 23:00 start gives 23:30. The end text is
					// zero-padded and written with the picked day.
					if (now.getTime() - tempStartTime.getTime() >= 0) {
						makeToast("请提前30分钟预定");
						return;
					}
					startTime = tempStartTime;
					endTime = new Date(startTime.getTime() + 1800000);
					String Minutes;
					String Hours;
					if (endTime.getMinutes() == 0){
						Minutes = "00";
					}else {
						Minutes = endTime.getMinutes() + "";
					}
					if (endTime.getHours() == 0) {
						Hours = "00";
					} else if (endTime.getHours() > 0 && endTime.getHours() < 10) {
						Hours = "0" + endTime.getHours();
					} else {
						Hours = endTime.getHours() + "";
					}

					endTimeTextView.setText(tempDate + " " + Hours + ":" + Minutes);
					break;
				case R.id.endTimeTextView:
					Date tempEndTime = null;

					try {
						tempEndTime = simpleDateFormat.parse(tempDate + " " + Hour + ":" +minutes);
						Global.debugLog("------------>:结束时间" + tempEndTime.toString());
					} catch (ParseException e) {
						Global.errorLog(e);
					}
					// A new end is accepted only if it is not before now and not before the start.
					// An end equal to the start passes here, but the OK button later rejects it.
					if (now.getTime() <= tempEndTime.getTime() && startTime.getTime() <= tempEndTime.getTime()) {
						endTime = tempEndTime;
					}else{
						makeToast("你选择的开始时间是" + (simpleDateFormat.format(startTime)) + ",请大于开始时间");return;
					}
					break;

			}
			((TextView)v).setText(tempDate + " " + Hour + ":" +minutes);
			// Changing either time clears the chosen room, because productId was read from the map
			// for the old range. The map is then reloaded for the current floor with the new
			// range.
			productId = null;
			if (buildingFloorDto != null) {
				loadMap(buildingFloorDto.getId(), Long.valueOf(categoryId), startTime, endTime);
			}
			// Reached only when the choice was applied; each rejection above returns with a toast
			// and leaves the dialog open.
			dialog.dismiss();
	}
}
