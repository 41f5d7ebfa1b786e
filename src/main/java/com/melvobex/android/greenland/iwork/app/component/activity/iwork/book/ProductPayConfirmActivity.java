/*
 * Shows a booking summary built from Intent extras, lets the user pick one of three payment
 * channels, and on the pay button creates the order through Api.createOrder before handing the
 * returned payInfo to the chosen SDK. Alipay runs on a worker thread and posts its result string
 * to mHandler, which opens OrderSuccessActivity on the main thread. WeChat Pay leaves no result
 * here: a cache flag is set so that onResume redirects to CityProjectActivity when the user comes
 * back. UnionPay results arrive in onActivityResult. The fields payType, payInfo and orderInfoDto
 * are shared by the click handler, the order callback, the handler and the result callback.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.melvobex.android.greenland.iwork.app.MApplication;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.CityProjectActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.BuildingDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.BuildingFloorDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderInfoDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductCategoryDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.pay.alipay.PayResult;
import com.melvobex.android.greenland.iwork.app.util.ACache;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPayConfirmActivity extends BaseActivity implements View.OnClickListener {

	private static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";

	/**
	 * Comes from the "roomNumber" extra, is shown comma-joined and is passed unchanged to
	 * createOrder; initViews reads element 0, so the array must be non-null and non-empty.
	 */
	private String[] roomNumber;

	private BuildingDto buildingDto;
	private BuildingFloorDto buildingFloorDto;
	private ProductCategoryDto productCategoryDto;
	private ProductDto productDto;
	private ArrayList<Long> serviceIdList;

	private String title;
	private String invoice;
	private String memo;
	private String totalPrice;

	private TextView theme, startTimeTextView, endTimeTextView, servicesTextView, totalPriceTextView, titleTextView,
			invoiceTextView, memoTextView;
	private TextView floorTextView, roomNumView, payOrderArea; // 选择楼层
	
	private TextView orderDetailAddress, orderDetailType, orderDetailBuilding, orderDetailRoom, orderDetailTotalTime,
			orderDetailStatus; // 订单详情
	private LinearLayout orderDetailPayBox; // 支付box
	private Button orderDetailZhifubao; // 支付宝
	private Button orderDetailYinlian; // 银联
	private Button orderDetailWeixin; // 微信
	private Button payBtn; // 在线支付

	private String startTime;
	private String endTime;
	private String totalHour;
	private String services;

	private int offsite;
	private String productId;

	private IWXAPI wxApi;

	/**
	 * Stays -1 until a channel button is tapped; onClick then sets 0 for the Alipay button, 1 for
	 * WeChat and 2 for UnionPay, and the same value is sent to createOrder and picks the branch in
	 * the success callback.
	 */
	private Integer payType = -1; // 支付方式

	/**
	 * The payment payload returned with the created order; Alipay's PayTask gets it as a string,
	 * the WeChat branch parses it as a JSON object, and UnionPay receives it unchanged.
	 */
	private String payInfo;

	private ArrayList<OrderInfoDto> orderInfoDtoList;
	/**
	 * Null until createOrder succeeds; afterwards it is forwarded as the "orderInfoDto" extra by
	 * both result paths.
	 */
	private OrderInfoDto orderInfoDto;

	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Has a case in mHandler that does nothing.
	 */
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * start activities after the Alipay thread finishes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签
				payResult.getResult();// 同步返回需要验证的信息
				// The intent is built before the status check, so a "8000" status shows the toast
				// and still opens OrderSuccessActivity, with no "result" extra.
				Intent intent = new Intent(ProductPayConfirmActivity.this, OrderSuccessActivity.class);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					intent.putExtra("result", "success");
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						makeToast("支付结果确认中");

					} else {
						intent.putExtra("result", "fail");
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					}
				}
				// CLEAR_TOP together with SINGLE_TOP makes an OrderSuccessActivity already in the
				// task receive this intent, with the activities above it cleared, rather than
				// stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("orderInfoDto", orderInfoDto);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

				break;
			case SDK_CHECK_FLAG:

				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_pay_confirm);
		Intent intent = getIntent();
		// Every DTO extra and roomNumber is dereferenced in initViews, so the launching screen
		// must supply all of them; a missing one fails during onCreate.
		productCategoryDto = (ProductCategoryDto) intent.getSerializableExtra("productCategoryDto");
		productDto = (ProductDto) intent.getSerializableExtra("productDto");
		title = intent.getStringExtra("title");
		invoice = intent.getStringExtra("invoice");
		memo = intent.getStringExtra("memo");
		startTime = intent.getStringExtra("startTime");
		endTime = intent.getStringExtra("endTime");
		productId = intent.getStringExtra("productId");
		services = intent.getStringExtra("services");
		roomNumber = intent.getStringArrayExtra("roomNumber");
		// Unchecked cast; the list is only passed on to createOrder.
		serviceIdList = (ArrayList<Long>) intent.getSerializableExtra("serviceIdList");
		buildingFloorDto = (BuildingFloorDto) intent.getSerializableExtra("buildingFloorDto");
		buildingDto = (BuildingDto) intent.getSerializableExtra("buildingDto");
		totalHour = intent.getStringExtra("totalHour");
		totalPrice = intent.getStringExtra("totalPrice");

		// 初始化控件
		initViews();

		// 初始化监听
		initListeners();

	}

	@Override
	protected void initViews() {
		super.initViews();

		/* nav bar */
		setNavBarTitle("订单支付");
		setDefaultNavBarBtn();

		theme = (TextView) findViewById(R.id.theme);
		startTimeTextView = (TextView) findViewById(R.id.startTimeTextView);
		endTimeTextView = (TextView) findViewById(R.id.endTimeTextView);
		servicesTextView = (TextView) findViewById(R.id.servicesTextView);
		totalPriceTextView = (TextView) findViewById(R.id.totalPriceTextView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		invoiceTextView = (TextView) findViewById(R.id.invoiceTextView);
		memoTextView = (TextView) findViewById(R.id.memoTextView);

		floorTextView = (TextView) findViewById(R.id.floorTextView);
		roomNumView = (TextView) findViewById(R.id.roomNumTextView);

		// 订单详情
		orderDetailAddress = (TextView) findViewById(R.id.orderDetailAddress); // 地址
		orderDetailType = (TextView) findViewById(R.id.orderDetailType); // 服务类别
		orderDetailBuilding = (TextView) findViewById(R.id.orderDetailBuilding); // 楼名
		orderDetailRoom = (TextView) findViewById(R.id.orderDetailRoom); // 房间号
		payOrderArea = (TextView) findViewById(R.id.payOrderArea); // 面积
		orderDetailTotalTime = (TextView) findViewById(R.id.orderDetailTotalTime); // 总时长
		orderDetailStatus = (TextView) findViewById(R.id.orderDetailStatus); // 订单状态

		// 支付
		orderDetailPayBox = (LinearLayout) findViewById(R.id.orderDetailPayBox);
		orderDetailZhifubao = (Button) findViewById(R.id.orderDetailZhifubao); // 支付宝
		orderDetailYinlian = (Button) findViewById(R.id.orderDetailYinlian); // 银联
		orderDetailWeixin = (Button) findViewById(R.id.orderDetailWeixin); // 微信

		// 在线支付
		payBtn = (Button) findViewById(R.id.payBtn);

		// 办公室类订单显示公司名
		if (productCategoryDto.getTitle() != null) {
			if (productCategoryDto.getTitle().contains("办公室")) {
				theme.setText("公司名：");
			}
		}
		// 显示默认的订单状态
		orderDetailStatus.setText("未支付");
		orderDetailStatus.setTextColor(getResources().getColor(R.color.main_color));
		// 面积列表
		String[] Areas = this.productDto.getDescription().split(",");
		payOrderArea.setText("(" + Areas[0]);

		for (int i = 1; i < Areas.length; i++) {
			payOrderArea.setText(payOrderArea.getText() + "," + Areas[i]);
		}
		payOrderArea.setText(payOrderArea.getText() + ")平方米");

		orderDetailBuilding.setText(buildingDto.getName());
		orderDetailAddress.setText(buildingDto.getProject().getAddress());
		// E.g. floor number 3 with product title "A" gives "3层-A".
		floorTextView.setText(buildingFloorDto.getNumber() + "层-" + productDto.getTitle());
		// Joins the room numbers with commas, e.g. {"501","502"} becomes "501,502".
		roomNumView.setText(roomNumber[0]);
		for (int i = 1; i < roomNumber.length; i++) {
			roomNumView.setText(roomNumView.getText() + "," + roomNumber[i]);

		}
		startTimeTextView.setText(startTime);
		endTimeTextView.setText(endTime);
		servicesTextView.setText(services);
		orderDetailType.setText(productCategoryDto.getTitle());
		totalPriceTextView.setText(totalPrice);
		orderDetailTotalTime.setText(totalHour + "小时");
		titleTextView.setText(title);
		invoiceTextView.setText(invoice);
		memoTextView.setText(memo);

	}

	@Override
	protected void initListeners() {
		super.initListeners();

		payBtn.setOnClickListener(this);
		orderDetailZhifubao.setOnClickListener(this);
		orderDetailYinlian.setOnClickListener(this);
		orderDetailWeixin.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is written "true" just before WeChat is launched, so a resume with that value
		// means the user is back from WeChat; it is reset to "false" first so the redirect happens
		// only once. On a normal first resume the flag is absent or "false" and nothing happens.
		String isPayByWeixin = ACache.get(MApplication.getInstance()).getAsString("iworkIsPayByWeixin");
		if ("true".equals(isPayByWeixin)) {
			ACache.get(MApplication.getInstance()).put("iworkIsPayByWeixin", "false");
			Intent intent = new Intent(this, CityProjectActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

		}
	}

	@Override
	public void onClick(View v) {
		// Each channel button sets payType and redraws all three backgrounds so that only the
		// chosen one looks selected; the pay button acts on whatever payType holds at that moment.
		switch (v.getId()) {
		case R.id.orderDetailZhifubao:
			payType = 0;
			orderDetailZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_zhifubao_selected));
			orderDetailYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_yinlian_unselected));
			orderDetailWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_weixin_unselect));
			break;
		case R.id.orderDetailWeixin:
			payType = 1;
			orderDetailZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_zhifubao_unselected));
			orderDetailYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_yinlian_unselected));
			orderDetailWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_weixin_selected));
			break;
		case R.id.orderDetailYinlian:
			payType = 2;
			orderDetailZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_zhifubao_unselected));
			orderDetailYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_yinlian_selected));
			orderDetailWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_weixin_unselect));
			break;
		case R.id.payBtn:
			/** 如果支付方式为空,则提示选择 */
			if (this.payType == -1) {
				makeToast("请选择支付方式");
			} else {
				// 显示Loaging动画
				showLoading();
				// 创建订单
				Api.createOrder(this, this.getLoginUser().getLoginToken(), this.productCategoryDto.getId(),
						this.serviceIdList, this.buildingFloorDto.getId(), this.buildingDto.getId(), invoice, title,
						memo, startTime, endTime, payType, roomNumber, productId,
						new ApiDefaultHandler<OrderInfoDto>() {
							@Override
							public void onSuccess(Context context, OrderInfoDto returnObject) {
								// 保存唯一订单信息
								orderInfoDto = returnObject;
								// 保存支付信息
								payInfo = returnObject.getPayInfo();
								// 支付宝支付任务
								Runnable payRunnable = new Runnable() {
									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(ProductPayConfirmActivity.this);
										// 调用支付接口，获取支付结果
										String result = alipay.pay(payInfo, true);

										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};

								// 根据不同的支付方式,编程不同的支付模式
								switch (payType) {
								case 0:
									Thread payThread = new Thread(payRunnable);
									payThread.start();
									break;
								case 1:
									// Set before sendReq so that the onResume after returning from
									// WeChat sees it and redirects.
									ACache.get(MApplication.getInstance()).put("iworkIsPayByWeixin", "true");
									wxApi = WXAPIFactory.createWXAPI(ProductPayConfirmActivity.this,
											WEIXIN_APPID, false);
									PayReq req = null;
									try {
										// PayReq fields are copied from the payload keys
										// partnerid, prepayid, noncestr, timestamp, package and
										// sign; appId is taken from WEIXIN_APPID and not from the
										// payload. A parse error is only logged.
										JSONObject json = new JSONObject(payInfo);
										req = new PayReq();
										req.appId = WEIXIN_APPID;
										req.partnerId = json.getString("partnerid");
										req.prepayId = json.getString("prepayid");
										req.nonceStr = json.getString("noncestr");
										req.timeStamp = json.getString("timestamp");
										req.packageValue = json.getString("package");
										req.sign = json.getString("sign");
										req.extData = "app data"; // optional
									} catch (JSONException e) {
										Global.errorLog(e);
									}
									// The app is registered with the same id used for createWXAPI
									// and req.appId before the request is sent.
									wxApi.registerApp(WEIXIN_APPID);
									wxApi.sendReq(req);
									break;
								case 2:
									// The UnionPay outcome is not returned here; it arrives later
									// in onActivityResult as the "pay_result" extra.
									if (UPPayAssistEx.startPay(ProductPayConfirmActivity.this, null, null, payInfo,
											"01") == -1) {
										// 如果没有安装银联的app,提示用户安装
										UPPayAssistEx.installUPPayPlugin(ProductPayConfirmActivity.this);
									}
									break;
								default:
									break;
								}
							}

							@Override
							public void onServerFailure(Context context, String msg) {
								super.onServerFailure(context, msg);
								// Runs the base failure handling first, then maps an empty server
								// message to the room-already-booked toast.
								if (msg.equals("")) {
									makeToast("房间已被预订,请重新选择.");
								}
							}
						});
				// 显示Loading动画
				showLoading();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked; any non-null data is read as a UnionPay
		// result and always leads to OrderSuccessActivity.
		if (data != null) {
			// 如果产生了返回结果
			String str = data.getExtras().getString("pay_result");
			Intent intent = new Intent(ProductPayConfirmActivity.this, OrderSuccessActivity.class);
			// Matching ignores case, so "CANCEL" gives "fail" like "fail" does; any other value
			// leaves the intent without a "result" extra.
			if (str.equalsIgnoreCase("success")) {
				// 支付成功
				intent.putExtra("result", "success");
			} else if (str.equalsIgnoreCase("fail")) {
				// 支付失败！
				intent.putExtra("result", "fail");
			} else if (str.equalsIgnoreCase("cancel")) {
				// 用户取消了支付
				intent.putExtra("result", "fail");
			}
			// Same flags and order extra as the Alipay path, so both channels land on one
			// OrderSuccessActivity instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("orderInfoDto", orderInfoDto);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}

	}
}
