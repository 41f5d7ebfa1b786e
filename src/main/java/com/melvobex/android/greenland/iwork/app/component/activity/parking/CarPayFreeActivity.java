/*
 * Pays the parking fees for car plates chosen on an earlier screen. It reads the selected plates,
 * the total and an optional order id from the intent extras, lists the plates, and lets the user
 * pick Alipay, WeChat or UnionPay. Confirm serialises a ParkingOrderJsonDto with Jackson and sends
 * it through Api.createParkingOrder, then hands the returned payInfo to the chosen payment SDK.
 * Alipay runs PayTask on a background thread and posts its result string to mHandler, which opens
 * ParkingPayResultActivity and finishes. UnionPay answers return through onActivityResult. payType
 * names the method for the server and payTypes picks the SDK, so the selection clicks always set
 * both together.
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
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.parking.CarPayFreeAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.ListViewForScrollView;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderJsonDto;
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

/**
 * 停车缴费
 */
public class CarPayFreeActivity extends BaseActivity implements View.OnClickListener {
    private ListViewForScrollView carPayFreeListView;
    /**
     * Filled by bundle.getDouble, which yields 0.0 when the key is missing; with no extras at all
     * it stays null and the label reads "null元".
     */
    private Double total;
    private String orderId;
    private TextView payAllParking;
    private Button confirmpay; //立即支付按钮
    private List<SelectedPayLicNumDto> selectedPayLicNumDtos;

    /**
     * The empty string means no method has been chosen yet, which is the only thing confirm checks
     * before ordering.
     */
    private String payType = "";

    //缴费按钮
    private LinearLayout zhifubaoParking;
    private LinearLayout weixinParking;
    private LinearLayout yinlianParking;

    //选中图片
    private ImageView zfbnotchecked;
    private ImageView weixinchecked;
    private ImageView yinlianchecked;

    private ParkingOrderDto parkingOrderDto;

    private LinearLayout progressBar2;

    /**
     * Used as msg.what for the Alipay result, so mHandler can tell it from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Stays -1 until a method is clicked; confirm requires payType to be set first, and payType is
     * only set together with this field.
     */
    private Integer payTypes = -1;// 0 支付宝 1 微信 2 银联

    //微信
    private IWXAPI wxApi;
    //接收到的支付信息
    private String payInfo;

    /**
     * Holds the JSON body for the order request; if serialisation throws, it keeps its previous
     * value and that value is sent.
     */
    private String orderdetailList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_payfee);

        carPayFreeListView = (ListViewForScrollView) findViewById(R.id.carPayFreeListView);

        payAllParking = (TextView) findViewById(R.id.payAllParking);

        //接收传值内容
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        //转入车牌
        if (bundle != null){
            // An unchecked cast of the Serializable extra; this same list is shown by the adapter
            // and later sent as orderInfoList, with its size as carCount.
            selectedPayLicNumDtos = (List<SelectedPayLicNumDto>) bundle.getSerializable("selectedPayLicNumDtos"); //选中车牌List
            total = bundle.getDouble("total"); //总费用
            orderId = bundle.getString("orderId");
        } 

        //批缴费金额总计
        CarPayFreeAdapter carPayFreeAdapter = new CarPayFreeAdapter(selectedPayLicNumDtos, this);
        carPayFreeListView.setAdapter(carPayFreeAdapter);

        confirmpay = (Button) findViewById(R.id.confirmpay);
        // Double's string form is used, so a total of 30 shows as "30.0元" and 12.5 as "12.5元".
        payAllParking.setText(total + "元");

        progressBar2 = (LinearLayout)findViewById(R.id.progressBar2);
        // Hidden at start and shown only while the order request is running.
        progressBar2.setVisibility(View.GONE);

        initViews();
        initListeners();
    }

    @Override
    protected void initViews(){
        super.initViews();

        setDefaultNavBarBtn();
        setNavBarTitle("立即缴费");

        zhifubaoParking = (LinearLayout)findViewById(R.id.zhifubaoParking);
        weixinParking = (LinearLayout)findViewById(R.id.weixinParking);
        yinlianParking = (LinearLayout)findViewById(R.id.yinlianParking);

        //选中图片
        zfbnotchecked = (ImageView)findViewById(R.id.zfbnotchecked);
        // These fields hold the images whose ids end in "notchecked"; onClick swaps them between
        // the checkthe and notchecked drawables to show the current choice.
        weixinchecked = (ImageView)findViewById(R.id.weixinnotchecked);
        yinlianchecked = (ImageView)findViewById(R.id.yinliannotchecked);
    }

    @Override
    protected void initListeners(){
        super.initListeners();

        confirmpay.setOnClickListener(this);
        zhifubaoParking.setOnClickListener(this);
        weixinParking.setOnClickListener(this);
        yinlianParking.setOnClickListener(this);

        // The indicator images get the same listener as their rows, so tapping either one selects
        // the method.
        zfbnotchecked.setOnClickListener(this);
        weixinchecked.setOnClickListener(this);
        yinlianchecked.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row and its image form a pair of identical cases: set both payment fields, mark
        // that method's image as checked and the other two as not checked.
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
                if (payType.equals("")){
                    this.makeToast("请选择支付方式");
                } else {
                    ObjectMapper mapper = new ObjectMapper();
                    ParkingOrderJsonDto parkingOrderJsonDto = new ParkingOrderJsonDto();

                    // The parking order id is sent only when the extras carried one.
                    if(orderId != null) {
                        parkingOrderJsonDto.setParkingOrderId(orderId);
                    }
                    // For example, three selected plates give a carCount of 3, sent alongside the
                    // total passed in from the previous screen.
                    parkingOrderJsonDto.setCarCount(selectedPayLicNumDtos.size());
                    parkingOrderJsonDto.setPayType(payType);
                    parkingOrderJsonDto.setTotal(total);
                    parkingOrderJsonDto.setOrderInfoList(selectedPayLicNumDtos);
                    try {
                        orderdetailList = mapper.writeValueAsString(parkingOrderJsonDto);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }

                    // The progress overlay stays visible until onSuccess or the failure
                    // callback hides it.
                    progressBar2.setVisibility(View.VISIBLE);
                    this.setProgressBarIndeterminateVisibility(true);
                    Api.createParkingOrder(CarPayFreeActivity.this, getLoginUser().getLoginToken(), orderdetailList, new ApiDefaultHandler<ParkingOrderDto>() {
                        @Override
                        public void onSuccess(Context context, ParkingOrderDto returnObject) {
                            //支付操作
                            parkingOrderDto = returnObject;
                            // payInfo is passed whole to Alipay and UnionPay; for WeChat it is
                            // parsed as JSON with partnerid, prepayid, noncestr, timestamp,
                            // package and sign keys.
                            payInfo = returnObject.getPayInfo();

                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // PayTask.pay blocks until the Alipay flow ends, which is why
                                    // it runs on its own thread rather than inside this callback.
                                    PayTask alipay = new PayTask(CarPayFreeActivity.this);
                                    String result = alipay.pay(payInfo, true);

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    // Hands the raw result string back to mHandler so the result
                                    // screen is started from the handler's thread.
                                    mHandler.sendMessage(msg);
                                }
                            };
                            switch (payTypes) {
                                case 0:// 支付宝
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                    break;
                                case 1:// 微信
                                    // The same app id is used to create the API object, fill the
                                    // request and register the app before sendReq.
                                    wxApi = WXAPIFactory.createWXAPI(CarPayFreeActivity.this, "WECHAT_APP_ID_PLACEHOLDER", false);

                                    PayReq req = null;
                                    try {
                                        JSONObject json = new JSONObject(payInfo);
                                        req = new PayReq();
                                        req.appId = "WECHAT_APP_ID_PLACEHOLDER";
                                        req.partnerId = json.getString("partnerid");
                                        req.prepayId = json.getString("prepayid");
                                        req.nonceStr = json.getString("noncestr");
                                        req.timeStamp = json.getString("timestamp");
                                        req.packageValue = json.getString("package");
                                        req.sign = json.getString("sign");
                                        req.extData = "app data";
                                    }catch (JSONException e){
                                        Global.errorLog(e);
                                    }
                                    wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
                                    wxApi.sendReq(req);
                                    break;
                                case 2:// 银联
                                    // A return of -1 from startPay leads to the UnionPay plugin
                                    // install prompt instead of a payment.
                                    if (UPPayAssistEx.startPay(CarPayFreeActivity.this, null, null, payInfo, "01") == -1) {
                                        UPPayAssistEx.installUPPayPlugin(CarPayFreeActivity.this);
                                    }
                            }

                            // The overlay is hidden as soon as the SDK call is started, not when
                            // the payment finishes; the Alipay thread may still be running.
                            progressBar2.setVisibility(View.GONE);
                            CarPayFreeActivity.this.setProgressBarIndeterminateVisibility(false);
                        }

                        @Override
                        public void onServerFailure(Context context, String msg) {
                            // Lets the base handler deal with the server message first, then
                            // removes the overlay so the user can try again.
                            super.onServerFailure(context, msg);
                            progressBar2.setVisibility(View.GONE);
                            CarPayFreeActivity.this.setProgressBarIndeterminateVisibility(false);
                        }
                    });
                }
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
        // Neither requestCode nor resultCode is checked; any result that carries data is forwarded
        // to the result screen.
        if (data != null) {
            ParkingPayResultActivity.showUnionPayResult(this, data);
        }
    }

    /**
     * Runs on the main thread and handles only the Alipay result; the UnionPay result comes to
     * onActivityResult and the WeChat one to none of this class's handlers.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the string Alipay returned into the status and result
                    // fields read below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    Bundle bundle=new Bundle();
                    Intent intent=new Intent(CarPayFreeActivity.this,ParkingPayResultActivity.class);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        bundle.putString("result", "success");
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            CarPayFreeActivity.this.makeToast("支付结果确认中");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            bundle.putString("result", "fail");
                        }
                    }
                    // setFlags replaces earlier flags, then SINGLE_TOP is added; together with
                    // CLEAR_TOP, an existing result screen in the task has the screens above it
                    // cleared and gets the new intent instead of a new copy being started.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    // Closing this screen keeps the back button from returning to an order that
                    // has already been handled.
                    finish();
                    break;
                }
                default:
                    break;
            }
        };
    };

}
