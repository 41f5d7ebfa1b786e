/*
 * Shows one stored-cabinet order passed in through the intent, works out how long the item has
 * been kept and what it costs, and then collects payment or opens the cabinet. initViews must run
 * after the order DTO is read, because it fills every field from it and sets the total. When the
 * total is "0.00", the pay button asks the server to open the cabinet directly. Otherwise a
 * payment channel must be chosen first; the server returns a payment string, and it is handed to
 * the Alipay, WeChat or UnionPay SDK. Alipay results arrive through mHandler and UnionPay results
 * through onActivityResult, and both open StorageTakeResultActivity with the same four extras.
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
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderCabinetDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.pay.alipay.PayResult;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button storageDetailZhifubao;
	private Button storageDetailWeixin;
	private Button storageDetailYinlian;
	private Button storageDetailPay;

	private TextView detailAddress;
	private TextView detailCategroy;
	private TextView detailSize;
	private TextView emptyNumber;
	private TextView detailFeeScale;
	private TextView detailPutInTime;
	private TextView detailKeepInTime;
	private TextView detailTotal;
	private LinearLayout detailTotalInfo;

	/**
	 * Charge formatted with two decimals and a '.' separator, set once in initViews; the click
	 * handler, the payment callbacks and onActivityResult all read it, and the exact text "0.00"
	 * marks a free order.
	 */
	private String total;

	/**
	 * Chosen payment channel: -1 until a button is tapped, then 0 for the Alipay button, 1 for
	 * WeChat and 2 for UnionPay; the same number is sent to the server in Api.pay and picks the
	 * SDK branch when the reply arrives.
	 */
	private Integer payType = -1;
	/**
	 * Reply of the open-box call on the free path; only whether it is null decides between the
	 * success and fail result screens.
	 */
	private String cellNo;
	private String payInfo; // app支付请求参数字符串，主要包含商户的订单信息，key=value形式，以&连接
	private IWXAPI wxApi; // 微信前请求第一步 注册第三方appid

	/**
	 * Read from the "orderCabinetDto" extra in onCreate; initViews dereferences it at once, so the
	 * extra must be present, and every result screen receives it back under the same key.
	 */
	private OrderCabinetDto orderCabinetDto;

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * A Handler built with no arguments is bound to the looper of the thread constructing the
	 * activity, so handleMessage runs there even though the Alipay result is posted from a worker
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Intent intent = new Intent(StorageDetailActivity.this,
						StorageTakeResultActivity.class);
				// Only the status decides the branch: "9000" opens the result screen as success,
				// "8000" only shows a toast and leaves the user on this page, and any other status
				// opens the result screen as fail.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					intent.putExtra("result", "success");
					intent.putExtra("total", total);
					// The payment date is the device's local date at the moment the result
					// arrives.
					intent.putExtra("payDate",
							new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
					intent.putExtra("orderCabinetDto", orderCabinetDto);
					startActivity(intent);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					makeToast("支付结果确认中");
				} else {
					intent.putExtra("result", "fail");
					intent.putExtra("total", total);
					intent.putExtra("payDate",
							new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
					intent.putExtra("orderCabinetDto", orderCabinetDto);
					startActivity(intent);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storage_detail);
		// Must come before initViews, which reads this DTO to fill the fields and compute the
		// charge.
		orderCabinetDto = (OrderCabinetDto) getIntent().getSerializableExtra(
				"orderCabinetDto");
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setDefaultNavBarBtn();
		setNavBarTitle("我的储物箱");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 获取页面组件
		this.storageDetailZhifubao = (Button) this
				.findViewById(R.id.storageDetailZhifubao);
		this.storageDetailYinlian = (Button) this
				.findViewById(R.id.storageDetailYinlian);
		this.storageDetailWeixin = (Button) this
				.findViewById(R.id.storageDetailWeixin);
		this.storageDetailPay = (Button) this.findViewById(R.id.storageDetailPay);
		this.detailTotalInfo = (LinearLayout) this.findViewById(R.id.detailTotalInfo);

		this.detailAddress = (TextView) this.findViewById(R.id.detailAddress);
		this.detailCategroy = (TextView) this.findViewById(R.id.detailCategroy);
		this.detailSize = (TextView) this.findViewById(R.id.detailSize);
		this.emptyNumber = (TextView) this.findViewById(R.id.emptyNumber);
		this.detailFeeScale = (TextView) this.findViewById(R.id.detailFeeScale);
		this.detailPutInTime = (TextView) this
				.findViewById(R.id.detailPutInTime);
		this.detailKeepInTime = (TextView) this
				.findViewById(R.id.detailKeepInTime);
		this.detailTotal = (TextView) this.findViewById(R.id.detailTotal);
		// 初始化数据
		this.detailAddress.setText(orderCabinetDto.getProjectName());
		this.detailCategroy.setText(orderCabinetDto.getCategory() + "型储存箱 "
				+ orderCabinetDto.getCabinetNumber() + "号");
		this.detailSize.setText(orderCabinetDto.getCabinetSize() + "cm");
		this.emptyNumber.setText(orderCabinetDto.getEmptyNumber());
		this.detailFeeScale.setText(orderCabinetDto.getPrice()
				+ "元/天 不足24小时按24小时计算");
		// A missing put-in time leaves this field blank and, below, makes the elapsed time, the
		// day count and so the charge all 0.
		if (orderCabinetDto.getPutInTime() != null) {
			this.detailPutInTime.setText(sdf.format(orderCabinetDto
					.getPutInTime()));
		} else {
			this.detailPutInTime.setText("");
		}
		// Milliseconds since the item was put in, measured against the device clock.
		long interval = orderCabinetDto.getPutInTime() == null ? 0 : new Date().getTime()
				- orderCabinetDto.getPutInTime().getTime();
		long take = 0;
		int  unit = 0;
		// 不足一天按一天计算
		if (interval % (1000 * 60 * 60 * 24) == 0) {
			take = interval / (1000 * 60 * 60 * 24);
			unit = new Long(take).intValue();
		} else {
			take = interval / (1000 * 60 * 60 * 24);
			unit = new Long(take).intValue() + 1;
		}
		// Splits the same interval into whole days, hours and minutes for display, dropping
		// seconds; for example 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, shown as
		// 1天1小时1分钟.
		long day = interval / (1000 * 60 * 60 * 24);
		long hour = (interval - day * (1000 * 60 * 60 * 24))
				/ (1000 * 60 * 60);
		long minute = (interval - day * (1000 * 60 * 60 * 24) - hour
				* (1000 * 60 * 60))
				/ (1000 * 60);
		this.detailKeepInTime.setText(((int) day) + "天" + ((int) hour) + "小时"
				+ ((int) minute) + "分钟");

		// 按照单位价格计算总价
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		// Price and unit are cut to whole longs, so the daily rate is integer division, price /
		// (unit / 86400), multiplied by the rounded-up day count; for example price 5 and unit
		// 86400 over two days give 5 / 1 * 2 = 10, formatted as "10.00".
		long priceLong = orderCabinetDto.getPrice().longValue();
		long unitLong = orderCabinetDto.getUnit().longValue();
		// Locale.US fixes '.' as the decimal separator, which the "0.00" comparison below and
		// Double.valueOf in onClick depend on.
		this.total = df.format(priceLong / (unitLong / (60 * 60 * 24)) * unit);
		this.detailTotal.setText("￥" + total);
		// 如果是免费的 隐藏选择支付栏目
		if (this.total.equals("0.00")) {
			this.storageDetailZhifubao.setVisibility(View.GONE);
			this.storageDetailYinlian.setVisibility(View.GONE);
			this.storageDetailWeixin.setVisibility(View.GONE);
			this.detailTotalInfo.setVisibility(View.GONE);
			// onClick checks the same "0.00" text to take the direct-open path instead of a
			// payment.
			this.storageDetailPay.setText("开箱");
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		this.storageDetailZhifubao.setOnClickListener(this);
		this.storageDetailYinlian.setOnClickListener(this);
		this.storageDetailWeixin.setOnClickListener(this);
		this.storageDetailPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Fetched on every click, selection taps included, but its token is only used by the pay
		// button branches.
		final CustomerDto customerDto = this.getLoginUser();
		switch (v.getId()) {
		/* Start: 支付方式 */
		case R.id.storageDetailZhifubao:
			// Each selection tap records the channel and swaps all three backgrounds so only the
			// tapped button shows its selected drawable; nothing is sent until the pay button is
			// pressed.
			payType = 0;
			storageDetailZhifubao
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_zhifubao_selected));
			storageDetailYinlian
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_yinlian_unselected));
			storageDetailWeixin
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_weixin_unselect));
			break;
		case R.id.storageDetailYinlian:
			payType = 2;
			storageDetailZhifubao
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_zhifubao_unselected));
			storageDetailYinlian
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_yinlian_selected));
			storageDetailWeixin
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_weixin_unselect));
			break;
		case R.id.storageDetailWeixin:
			payType = 1;
			storageDetailZhifubao
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_zhifubao_unselected));
			storageDetailYinlian
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_yinlian_unselected));
			storageDetailWeixin
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_weixin_selected));
			break;
		/* End: 支付方式 */

		case R.id.storageDetailPay:
			// Amount in hundredths for the server: "10.00" becomes 1000.0 and then the long 1000,
			// with any fraction of the product dropped by longValue.
			Double payAmountDouble = Double.valueOf(total) * 100;
			final Long payMoney = payAmountDouble.longValue();
			// 如果是免费的
			if (total.equals("0.00")) {
				/* Start: 不选择支付方式直接开箱 */
				this.showLoading();
				// Free path: asks the server to open the cabinet named by its unique number and
				// cabinet number, with no payment SDK involved.
				Api.openByCellNo(this, customerDto.getLoginToken(),
						orderCabinetDto.getCabinetUniqueNumber(),
						orderCabinetDto.getCabinetNumber(),
						new ApiDefaultHandler<String>() {
							@Override
							public void onSuccess(Context context,
									String returnObject) {
								cellNo = returnObject;
								// 开箱成功 调用更新成功支付方法
								if (cellNo != null) {
									// Marks the order as paid with total times 100, which is 0
									// here; the result screen opens only after this call succeeds,
									// and finish keeps Back from returning to this page.
									Api.updateOrderAfterPay(StorageDetailActivity.this,
													getLoginUser()
															.getLoginToken(),
													orderCabinetDto.getId(),
													Double.valueOf(Double.valueOf(total) * 100).longValue(),
													new ApiDefaultHandler<Boolean>() {
														@Override
														public void onSuccess(Context context,
																Boolean returnObject) {
															Intent intent = new Intent(
																	StorageDetailActivity.this,
																	StorageTakeResultActivity.class);
															intent.putExtra("result",
																	"success");
															intent.putExtra("total",
																	total);
															intent.putExtra(
																	"payDate",
																	new SimpleDateFormat(
																			"yyyy-MM-dd")
																			.format(new Date()));
															intent.putExtra(
																	"orderCabinetDto",
																	orderCabinetDto);
															StorageDetailActivity.this
																	.startActivity(intent);
															StorageDetailActivity.this
																	.finish();
														}
													});
								} else {// 失败
									// A null reply counts as a failed open and shows the fail
									// result without updating the order.
									Intent intent = new Intent(
											StorageDetailActivity.this,
											StorageTakeResultActivity.class);
									intent.putExtra("result", "fail");
									intent.putExtra("total", total);
									intent.putExtra("payDate",
											new SimpleDateFormat("yyyy-MM-dd")
													.format(new Date()));
									intent.putExtra("orderCabinetDto",
											orderCabinetDto);
									StorageDetailActivity.this
											.startActivity(intent);
									StorageDetailActivity.this.finish();
								}
							}
						});
				/* End: 不选择支付方式直接开箱 */
			} else if (payType == -1) {
				// A paid order needs a channel chosen first; this click does nothing else.
				makeToast("请选择支付方式");
			} else {
				/* Start: 选择支付方式开箱 */
					this.showLoading();
					// Paid path: the server gets the order id, the channel and the amount in
					// hundredths and replies with a channel-specific payment string, kept in
					// payInfo for the branches below.
					Api.pay(this, customerDto.getLoginToken(), orderCabinetDto.getOrderCabinetId(),
							this.payType, payMoney,
							new ApiDefaultHandler<String>() {
								@Override
								public void onSuccess(Context context,
										final String returnObject) {
									payInfo = returnObject;
									if (payType == 0) {
										// PayTask.pay blocks until the Alipay flow ends, so it
										// runs on a new thread and passes its result string to
										// mHandler under SDK_PAY_FLAG.
										Runnable payRunnable = new Runnable() {
											@Override
											public void run() {
												PayTask alipay = new PayTask(
														StorageDetailActivity.this);
												String result = alipay.pay(
														payInfo, true);
												Message msg = new Message();
												msg.what = SDK_PAY_FLAG;
												msg.obj = result;
												mHandler.sendMessage(msg);
											}
										};
										Thread payThread = new Thread(
												payRunnable);
										payThread.start();
									} else if (payType == 1) {
										// The same app id string is used to create the API object,
										// as req.appId and in registerApp, and registration
										// happens before sendReq.
										wxApi = WXAPIFactory
												.createWXAPI(
														StorageDetailActivity.this,
														"WX_APP_ID_PLACEHOLDER",
														false);
										PayReq req = null;
										try {
											// payInfo is expected to be a JSON object with the
											// keys partnerid, prepayid, noncestr, timestamp,
											// package and sign; a parse error is only logged.
											JSONObject json = new JSONObject(
													payInfo);
											req = new PayReq();
											req.appId = "WX_APP_ID_PLACEHOLDER";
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
											req.extData = "app data";
										} catch (JSONException e) {
											Global.errorLog(e);
										}
										wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
										wxApi.sendReq(req);
									} else {
										// 银联插件未安装时引导安装
										if (payType == 2
												&& UPPayAssistEx.startPay(
														StorageDetailActivity.this,
														null, null, payInfo,
														"01") == -1) {
											UPPayAssistEx.installUPPayPlugin(StorageDetailActivity.this);
										}
									}
								}
							});
				 
				/* End: 选择支付方式开箱 */
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: onActivityResult
	 * @Description: 银联支付回调接口 override the activity's onActivityResult()
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null data intent is ignored; requestCode and resultCode are never checked.
		if (data == null) {
			return;
		}

		// The "pay_result" extra must be present, since str is used without a null check;
		// "success" in any letter case gives a success screen, while "fail", "cancel" and every
		// other value give a fail screen with the same extras.
		String str = data.getExtras().getString("pay_result");

		Intent intent = new Intent(this, StorageTakeResultActivity.class);
		if (str.equalsIgnoreCase("success")) {
			intent.putExtra("result", "success");
			intent.putExtra("total", total);
			intent.putExtra("payDate", new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date()));
			intent.putExtra("orderCabinetDto", orderCabinetDto);
			startActivity(intent);
		} else if (str.equalsIgnoreCase("fail")) {
			intent.putExtra("result", "fail");
			intent.putExtra("orderCabinetDto", orderCabinetDto);
			intent.putExtra("total", total);
			intent.putExtra("payDate", new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date()));
			intent.putExtra("orderCabinetDto", orderCabinetDto);
			startActivity(intent);
		} else if (str.equalsIgnoreCase("cancel")) {
			intent.putExtra("result", "fail");
			intent.putExtra("total", total);
			intent.putExtra("payDate", new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date()));
			intent.putExtra("orderCabinetDto", orderCabinetDto);
			startActivity(intent);
		} else {
			intent.putExtra("result", "fail");
			intent.putExtra("orderCabinetDto", orderCabinetDto);
			intent.putExtra("total", total);
			intent.putExtra("payDate", new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date()));
			intent.putExtra("orderCabinetDto", orderCabinetDto);
			startActivity(intent);
		}
	}

}
