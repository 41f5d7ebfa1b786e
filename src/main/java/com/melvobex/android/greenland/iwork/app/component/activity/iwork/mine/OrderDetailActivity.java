/*
 * Shows one order passed in the "orderDto" extra and, while it is unpaid, lets the user choose a
 * payment channel and pay. initViews formats the order into the text views and shows the pay box
 * only for the status "未付款". A channel button sets payType and swaps the button backgrounds. The
 * pay button asks Api.orderPay for a channel-specific payInfo string and hands it to the Alipay,
 * WeChat or UnionPay SDK. Alipay results come back through mHandler, results delivered to
 * onActivityResult are mapped to the same "result" extra, and both paths open OrderSuccessActivity
 * with the order.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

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
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.book.OrderSuccessActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderInfoDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.pay.alipay.PayResult;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 * 
 * 
 */
public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView orderDetailAddress, orderDetailType, orderDetailBuilding,
			orderDetailRoom, orderDetailArea, orderDetailStartTime,
			orderDetailEndTime, orderDetailTotalTime, orderDetailTheme,
			orderDetailInvoice, orderDetailService, orderDetailMeno,
			orderDetailStatus, orderDetailPrice, threm;
	private Button orderDetailZhifubao, orderDetailYinlian, orderDetailWeixin,
			orderDetailPay;
	private OrderInfoDto orderDto;
	private Intent intent;
	private LinearLayout orderDetailPayBox;
	private IWXAPI wxApi;
	private String payInfo;
	/**
	 * Selected channel: -1 for none yet, 0 Alipay, 1 WeChat, 2 UnionPay. The same value is sent to
	 * orderPay and picks the SDK branch in its callback.
	 */
	private int payType = -1;

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Rebuilt on each orderPay success; it blocks inside PayTask.pay, so it is only run on its own
	 * thread.
	 */
	private Runnable payRunnable;

	/** 支付宝支付之后结果 */

	private Handler mHandler = new Handler() {
		// The handler is created in a field initializer on the main thread, so messages sent from
		// the pay thread are handled on the UI thread, where the next screen is started.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: // 支付宝
			{
				PayResult payResult = new PayResult((String) msg.obj);

				payResult.getResult();

				// 判断订单状态
				Intent i = new Intent(OrderDetailActivity.this,
						OrderSuccessActivity.class);

				// 判断resultStatus 为9000则代表支付成功
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					i.putExtra("result", "success");
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// resultStatus 为“8000”代表支付结果确认中
					makeToast("支付结果确认中");
				} else {
					// Any other status counts as failure. The 8000 branch shows a toast and still
					// opens the screen, but without a "result" extra.
					i.putExtra("result", "fail");
				}
				// CLEAR_TOP together with SINGLE_TOP reuses an OrderSuccessActivity already in the
				// task, finishing the activities above it and delivering this intent through
				// onNewIntent instead of creating a new instance.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("orderInfoDto", orderDto);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);

				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();
		// initViews reads orderDto with no null check, so the caller must put an OrderInfoDto
		// under "orderDto".
		orderDto = (OrderInfoDto) intent.getSerializableExtra("orderDto");
		// The content view is set before initViews because initViews looks up widgets in this
		// layout.
		setContentView(R.layout.activity_order_detail);

		initViews();
		initListeners();

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initViews() {
		super.initViews();
		setDefaultNavBarBtn();
		setNavBarTitle("订单详情");
		orderDetailAddress = (TextView) findViewById(R.id.orderDetailAddress);
		orderDetailType = (TextView) findViewById(R.id.orderDetailType);
		orderDetailBuilding = (TextView) findViewById(R.id.orderDetailBuilding);
		orderDetailRoom = (TextView) findViewById(R.id.orderDetailRoom);
		orderDetailArea = (TextView) findViewById(R.id.orderDetailArea);
		orderDetailStartTime = (TextView) findViewById(R.id.orderDetailStartTime);
		orderDetailEndTime = (TextView) findViewById(R.id.orderDetailEndTime);
		orderDetailTotalTime = (TextView) findViewById(R.id.orderDetailTotalTime);
		orderDetailTheme = (TextView) findViewById(R.id.orderDetailTheme);
		orderDetailInvoice = (TextView) findViewById(R.id.orderDetailInvoice);
		orderDetailService = (TextView) findViewById(R.id.orderDetailService);
		orderDetailMeno = (TextView) findViewById(R.id.orderDetailMeno);
		orderDetailStatus = (TextView) findViewById(R.id.orderDetailStatus);
		orderDetailPrice = (TextView) findViewById(R.id.orderDetailPrice);
		// threm is relabelled "办公室：" only when the category name contains 办公室; otherwise it keeps
		// the layout's text.
		threm = (TextView) findViewById(R.id.threm);

		orderDetailPayBox = (LinearLayout) findViewById(R.id.orderDetailPayBox);
		orderDetailZhifubao = (Button) findViewById(R.id.orderDetailZhifubao);
		orderDetailYinlian = (Button) findViewById(R.id.orderDetailYinlian);
		orderDetailWeixin = (Button) findViewById(R.id.orderDetailWeixin);
		orderDetailPay = (Button) findViewById(R.id.orderDetailPay);

		orderDetailAddress.setText(orderDto.getAddress());
		orderDetailType.setText(orderDto.getProductCategoryName());
		if (orderDto.getProductCategoryName().contains("办公室")) {
			threm.setText("办公室：");
		}
		orderDetailBuilding.setText(orderDto.getBuildingName());
		// Rooms and areas arrive as comma-joined strings and are rejoined with commas. split drops
		// trailing empty parts, so "101,102," shows as "101,102".
		String[] room = orderDto.getProductRoomNumber().split(",");
		String[] area = orderDto.getProductArea().split(",");
		orderDetailRoom.setText(room[0]);
		for (int i = 1; i < room.length; i++) {
			orderDetailRoom.setText(orderDetailRoom.getText() + "," + room[i]);
		}
		// Areas are wrapped in brackets with a unit suffix, e.g. "20,35" becomes "(20,35)平方米".
		orderDetailArea.setText("(" + area[0]);
		for (int i = 1; i < area.length; i++) {
			orderDetailArea.setText(orderDetailArea.getText() + "," + area[i]);
		}
		orderDetailArea.setText(orderDetailArea.getText() + ")平方米");

		// A missing time leaves the field blank instead of formatting null.
		if (orderDto.getStartTime() != null) {
			orderDetailStartTime.setText(new SimpleDateFormat(
					"yyyy-MM-dd HH:mm").format(orderDto.getStartTime()));
		} else {
			orderDetailStartTime.setText("");
		}

		if (orderDto.getEndTime() != null) {
			orderDetailEndTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(orderDto.getEndTime()));
		} else {
			orderDetailEndTime.setText("");
		}

		if (orderDto.getStartTime() != null && orderDto.getEndTime() != null) {
			// The duration in hours is a double: milliseconds divided by 3,600,000.0, so a
			// 90-minute booking gives 5,400,000 / 3,600,000.0 = 1.5小时. It stays blank unless both
			// ends are set.
			orderDetailTotalTime.setText((orderDto.getEndTime().getTime() - orderDto
					.getStartTime().getTime())
					/ (60 * 60 * 1000.0) + "小时");
		} else {
			orderDetailTotalTime.setText("");
		}
		orderDetailTheme.setText(orderDto.getTitle());
		orderDetailInvoice.setText(orderDto.getBill());
		orderDetailService.setText(orderDto.getService());
		orderDetailMeno.setText(orderDto.getMemo());
		orderDetailStatus.setText(orderDto.getOrderStatusStr());
		// The total is truncated to int and divided by 100, e.g. 12345 becomes "123.45元".
		orderDetailPrice.setText(orderDto.getTotal().intValue() / 100.0 + "元");
		// Only this exact status string reveals the pay box, so orders with any other status
		// cannot start payment from this screen.
		if (orderDto.getOrderStatusStr().equals("未付款")) {
			orderDetailPayBox.setVisibility(View.VISIBLE);
		} else {
			orderDetailPayBox.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		orderDetailZhifubao.setOnClickListener(this);
		orderDetailYinlian.setOnClickListener(this);
		orderDetailWeixin.setOnClickListener(this);
		orderDetailPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.orderDetailZhifubao:
			// Each channel click records its type and gives only its own button the selected
			// drawable. The three cases differ only in which button is selected.
			payType = 0;
			orderDetailZhifubao.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_zhifubao_selected));
			orderDetailYinlian.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_yinlian_unselected));
			orderDetailWeixin.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_weixin_unselect));
			break;
		case R.id.orderDetailYinlian:
			payType = 2;
			orderDetailZhifubao.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_zhifubao_unselected));
			orderDetailYinlian.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_yinlian_selected));
			orderDetailWeixin.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_weixin_unselect));
			break;
		case R.id.orderDetailWeixin:
			payType = 1;
			orderDetailZhifubao.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_zhifubao_unselected));
			orderDetailYinlian.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_yinlian_unselected));
			orderDetailWeixin.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.btn_weixin_selected));
			break;
		case R.id.orderDetailPay:
			// Without a chosen channel no request is sent, only a toast is shown.
			if (payType == -1) {
				makeToast("请选择支付方式");
			} else {
				showLoading();
				Api.orderPay(this, getLoginUser().getLoginToken(),
						orderDto.getOrderId(), payType,
						new ApiDefaultHandler<String>() {

							@Override
							public void onSuccess(Context context,
									String returnObject) {
								// payInfo is kept in a field so the pay thread can read it after
								// this callback returns.
								payInfo = returnObject;                                                               

								payRunnable = new Runnable() {
									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(
												OrderDetailActivity.this);
										// 调用支付接口，获取支付结果
										String result = alipay.pay(payInfo,
												true);

										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								if (payType == 0) {// 支付宝
									// PayTask.pay waits for the user to finish paying, so it runs
									// off the main thread and reports back through mHandler.
									Thread payThread = new Thread(payRunnable);
									payThread.start();
								} else if (payType == 1) {// 微信
									wxApi = WXAPIFactory.createWXAPI(
											OrderDetailActivity.this,
											"YOUR_WECHAT_APP_ID", false);
									PayReq req = null;
									try {
										// For WeChat, payInfo is a JSON object whose partnerid,
										// prepayid, noncestr, timestamp, package and sign keys
										// fill the PayReq field by field.
										JSONObject json = new JSONObject(
												payInfo);									
										req = new PayReq();
										req.appId = "YOUR_WECHAT_APP_ID";
										req.partnerId = json
												.getString("partnerid");
										req.prepayId = json
												.getString("prepayid");
										req.nonceStr = json
												.getString("noncestr");
										req.timeStamp = json
												.getString("timestamp");
										req.packageValue = json
												.getString("package");
										req.sign = json.getString("sign");
										req.extData = "app data"; // optional																				
									} catch (JSONException e) {
										Global.errorLog(e);
									}
									wxApi.registerApp("YOUR_WECHAT_APP_ID");
									wxApi.sendReq(req);
								} else if (payType == 2) {// 银联
									// Here payInfo is passed through as a plain string, unlike the
									// WeChat branch, which parses it as JSON.
									int ret = UPPayAssistEx.startPay(
											OrderDetailActivity.this, null,
											null, payInfo, "01");
									// -1：未安装银联支付插件
									if (ret == -1) {
										UPPayAssistEx
												.installUPPayPlugin(OrderDetailActivity.this);
									}
								}
							}
						});
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No screen change happens when no data is delivered. requestCode and resultCode are not
		// checked, so any result that has data is treated as a payment result.
		if (data == null) {
			return;
		}
		// pay_result is compared ignoring case. success maps to success, while fail and cancel
		// both map to fail. Any other text opens the screen with no "result" extra.
		String result = data.getExtras().getString("pay_result");
		Intent intent = new Intent(this, OrderSuccessActivity.class);
		if (result.equalsIgnoreCase("success")) {
			intent.putExtra("result", "success");
		} else if (result.equalsIgnoreCase("fail")) {
			// 支付失败！
			intent.putExtra("result", "fail");
		} else if (result.equalsIgnoreCase("cancel")) {
			// 用户取消了支付
			intent.putExtra("result", "fail");
		}
		// These are the same flags and order extra as the Alipay path, so every channel ends on
		// one OrderSuccessActivity instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("orderInfoDto", orderDto);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
