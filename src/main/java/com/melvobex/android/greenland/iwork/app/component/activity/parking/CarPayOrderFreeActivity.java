/*
 * Lets the user pay a parking order with Alipay, WeChat or UnionPay. onCreate reads the selected
 * plates, the total and the order id from the launching Intent's extras, shows them, and registers
 * one click listener for the payment rows, their icons and the confirm button. Choosing a method
 * sets both payType (the Chinese method name sent to the server) and payTypes (0, 1 or 2 for the
 * local switch). Confirming sends orderId and payType to the server, and the payInfo string that
 * comes back goes to the matching payment SDK. Alipay's answer returns through mHandler and
 * UnionPay's through onActivityResult, and both open ParkingPayResultActivity.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.parking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.parking.CarPayFreeAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.ListViewForScrollView;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.SelectedPayLicNumDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.pay.alipay.PayResult;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarPayOrderFreeActivity extends BaseActivity implements View.OnClickListener {

    private ListViewForScrollView carPayFreeListView;

    /**
     * Created only when WeChat is the chosen method, inside the order request's success callback.
     */
    private IWXAPI wxApi;

    private TextView payAllParking;

    private List<SelectedPayLicNumDto> selectedPayLicNumDtos;

    /**
     * Boxed total taken from the extras and shown as total + "元": 12.5 displays as "12.5元", and a
     * bundle without a "total" key gives getDouble's 0.0, so "0.0元".
     */
    private Double total;

    private String orderId;

    private LinearLayout zhifubaoParking;

    private LinearLayout weixinParking;

    private LinearLayout yinlianParking;

    private ImageView zfbnotchecked;

    private ImageView weixinchecked;

    private ImageView yinlianchecked;

    private Button confirmpay;

    private String orderdetailList;

    private ParkingOrderDto parkingOrderDto;

    /**
     * The empty string means no method has been chosen yet; the confirm branch of onClick refuses
     * to create the order while it stays empty.
     */
    private String payType = "";
    /**
     * Filled in onSuccess, then read by the Alipay runnable on its own thread or directly by the
     * WeChat and UnionPay branches.
     */
    private String payInfo;
    /**
     * -1 matches no case of the switch in onSuccess, so no SDK is started until a method is
     * picked.
     */
    private Integer payTypes = -1;

    /**
     * Overlay shown from the moment the order request is sent until its success or failure
     * callback runs.
     */
    private LinearLayout progressBar2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_payfee);
        carPayFreeListView = (ListViewForScrollView) findViewById(R.id.carPayFreeListView);
        payAllParking = (TextView) findViewById(R.id.payAllParking);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            selectedPayLicNumDtos = (List<SelectedPayLicNumDto>) bundle.getSerializable("selectedPayLicNumDtos");
            total = bundle.getDouble("total");
            orderId = bundle.getString("orderId");
        }
        // The list from the extras goes to CarPayFreeAdapter unchanged; the activity keeps no
        // other view of the selected plates.
        CarPayFreeAdapter carPayFreeAdapter = new CarPayFreeAdapter(selectedPayLicNumDtos, CarPayOrderFreeActivity.this);
        carPayFreeListView.setAdapter(carPayFreeAdapter);
        // Looked up here rather than in initViews because initListeners registers this activity as
        // its click listener.
        confirmpay = (Button) findViewById(R.id.confirmpay);

        payAllParking.setText(total + "元");
        progressBar2 = (LinearLayout) findViewById(R.id.progressBar2);
        progressBar2.setVisibility(View.GONE);
        // initViews must run before initListeners, since the listeners are attached to the rows
        // and icons that initViews looks up.
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("立即缴费");
        zhifubaoParking = (LinearLayout) findViewById(R.id.zhifubaoParking);
        weixinParking = (LinearLayout) findViewById(R.id.weixinParking);
        yinlianParking = (LinearLayout) findViewById(R.id.yinlianParking);
        zfbnotchecked = (ImageView) findViewById(R.id.zfbnotchecked);
        // The WeChat and UnionPay icons are stored under names ending in "checked" but use the
        // "notchecked" ids, which are the ids onClick switches on.
        weixinchecked = (ImageView) findViewById(R.id.weixinnotchecked);
        yinlianchecked = (ImageView) findViewById(R.id.yinliannotchecked);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        confirmpay.setOnClickListener(this);
        zhifubaoParking.setOnClickListener(this);
        weixinParking.setOnClickListener(this);
        yinlianParking.setOnClickListener(this);
        zfbnotchecked.setOnClickListener(this);
        weixinchecked.setOnClickListener(this);
        yinlianchecked.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each method has two cases, its row and its icon, that set identical state, so tapping
        // either selects it; all three icons are redrawn every time so only one shows the checkthe
        // image.
        switch (v.getId()) {
            case R.id.zhifubaoParking:
                payTypes = 0;
                payType = "支付宝";
                zfbnotchecked.setImageResource(R.drawable.checkthe);
                yinlianchecked.setImageResource(R.drawable.notchecked);
                weixinchecked.setImageResource(R.drawable.notchecked);
                break;
            case R.id.zfbnotchecked:
                payTypes = 0;
                payType = "支付宝";
                zfbnotchecked.setImageResource(R.drawable.checkthe);
                yinlianchecked.setImageResource(R.drawable.notchecked);
                weixinchecked.setImageResource(R.drawable.notchecked);
                break;
            case R.id.weixinParking:
                payTypes = 1;
                payType = "微信";
                zfbnotchecked.setImageResource(R.drawable.notchecked);
                yinlianchecked.setImageResource(R.drawable.notchecked);
                weixinchecked.setImageResource(R.drawable.checkthe);

                break;
            case R.id.weixinnotchecked:
                payTypes = 1;
                payType = "微信";
                zfbnotchecked.setImageResource(R.drawable.notchecked);
                yinlianchecked.setImageResource(R.drawable.notchecked);
                weixinchecked.setImageResource(R.drawable.checkthe);
                break;
            case R.id.yinlianParking:
                payTypes = 2;
                payType = "银联";
                zfbnotchecked.setImageResource(R.drawable.notchecked);
                yinlianchecked.setImageResource(R.drawable.checkthe);
                weixinchecked.setImageResource(R.drawable.notchecked);
                break;
            case R.id.yinliannotchecked:
                payTypes = 2;
                payType = "银联";
                zfbnotchecked.setImageResource(R.drawable.notchecked);
                yinlianchecked.setImageResource(R.drawable.checkthe);
                weixinchecked.setImageResource(R.drawable.notchecked);
                break;
            case R.id.confirmpay:
                //交易创建
                if (payType.equals("")) {
                    makeToast("请选择支付方式");
                } else {
                    // Both progress indicators are switched on here and switched off in onSuccess
                    // and onServerFailure.
                    progressBar2.setVisibility(View.VISIBLE);
                    setProgressBarIndeterminateVisibility(true);
                    // The server gets the login token, the order id and the Chinese method name;
                    // the payInfo it returns is read per method, and for WeChat it is a JSON
                    // object with the keys read below.
                    Api.orderPayByParking(CarPayOrderFreeActivity.this, getLoginUser().getLoginToken(), orderId, payType, new ApiDefaultHandler<ParkingOrderDto>() {
                        @Override
                        public void onSuccess(Context context, ParkingOrderDto returnObject) {
                            parkingOrderDto = returnObject;
                            payInfo = returnObject.getPayInfo();

                            //支付宝支付
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(CarPayOrderFreeActivity.this);
                                    String result = alipay.pay(payInfo, true);

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            switch (payTypes) {
                                //支付宝支付
                                case 0:
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                    break;
                                //微信支付
                                case 1:
                                    // The same app id string is used to create the API, to
                                    // register the app and as req.appId, so all three must agree.
                                    wxApi = WXAPIFactory.createWXAPI(CarPayOrderFreeActivity.this, "YOUR_WECHAT_APP_ID", false);
                                    PayReq req = null;
                                    // Each key is copied into the matching PayReq field; a missing
                                    // key makes getString throw JSONException, which is only
                                    // logged through Global.errorLog.
                                    try {
                                        JSONObject json = new JSONObject(payInfo);
                                        req = new PayReq();
                                        req.appId = "YOUR_WECHAT_APP_ID";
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
                                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                                    wxApi.sendReq(req);
                                    break;
                                //银联支付
                                case 2:
                                    // A return of -1 from startPay leads to installUPPayPlugin;
                                    // otherwise UnionPay's answer arrives later in
                                    // onActivityResult.
                                    if (UPPayAssistEx.startPay(CarPayOrderFreeActivity.this, null, null, payInfo, "01") == -1) {
                                        UPPayAssistEx.installUPPayPlugin(CarPayOrderFreeActivity.this);
                                    }
                                    break;
                             default:
                                 break;
                            }
                            // The progress is hidden as soon as the SDK has been launched, not
                            // when the payment itself finishes.
                            progressBar2.setVisibility(View.GONE);
                            setProgressBarIndeterminateVisibility(false);
                        }

                        @Override
                        public void onServerFailure(Context context, String msg) {
                            super.onServerFailure(context, msg);
                            progressBar2.setVisibility(View.GONE);
                            setProgressBarIndeterminateVisibility(false);
                        }
                    });
                }


            default:
                break;
        }
    }

    /**
     * The UnionPay answer (extra "pay_result": success, fail or cancel) opens the same result
     * screen as the Alipay one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null result Intent is forwarded; a null one leaves this screen open with
        // nothing shown.
        if (data != null) {
            ParkingPayResultActivity.showUnionPayResult(this, data);
        }
    }

    /**
     * what-code for Alipay result messages; handleMessage ignores every other code.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * A Handler built without a Looper binds to the thread constructing the activity, the main
     * thread, so handleMessage may update views and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw Alipay string into the status code and result text
                    // read below.
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 同步返回需要验证的信息
                    Bundle bundle = new Bundle();
                    String resultInfo = payResult.getResult();
                    Intent intent = new Intent(CarPayOrderFreeActivity.this, ParkingPayResultActivity.class);
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        bundle.putString("result", "success");
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // In this branch no "result" extra is added, so
                            // ParkingPayResultActivity still opens but with an empty bundle, while
                            // the toast tells the user the result is being confirmed.
                            makeToast("支付结果确认中");

                        } else {
                            bundle.putString("result", "fail");
                        }
                    }
                    // With CLEAR_TOP and SINGLE_TOP an existing ParkingPayResultActivity in the
                    // task is reused with the activities above it cleared, and finish removes this
                    // payment screen from the back stack.
                    intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    CarPayOrderFreeActivity.this.finish();
                    break;
                }
                default:
                    break;
            }
        }
    };
}
