/*
 * Runs checkout for a new coffee order. It reads the delivery address, total, note and product
 * list from the launching intent, and lets the user pick one of three payment methods. On confirm
 * it checks membership and serializes an OrderInfoJsonDto with Jackson. It then calls
 * Api.createCoffeeOrder, and on success empties the cart and hands the returned payInfo to the
 * Alipay, WeChat or UnionPay SDK. Each SDK reports back by a different path. Alipay uses a worker
 * thread that posts to mHandler, WeChat uses the "isPayByWeixin" cache flag checked in onResume,
 * and UnionPay uses onActivityResult.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.coffee;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.MApplication;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.fragment.coffee.CoffeeBottomTabFragment;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeOrderDto;
import com.melvobex.android.greenland.iwork.app.dto.coffee.ProductJsonDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderInfoJsonDto;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clickable payment rows and the confirm button share this activity as their listener, so
 * every tap is routed through onClick.
 */
public class CoffeePayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The message.what value that the Alipay worker thread posts, and the only case mHandler acts
     * on.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    private ImageView zfbnotchecked;
    private ImageView weixinnotchecked;
    private ImageView yinliannotchecked;
    private LinearLayout clickzhifubao;
    private LinearLayout clickweixin;
    private LinearLayout clickyinlian;
    private Button confirmzhifu;
    /**
     * Method label sent to the server in the order body. The empty string means no method has been
     * picked yet, which blocks confirm.
     */
    private String payType = "";
    /**
     * Selects the SDK branch in onSuccess: 0 is Alipay, 1 is WeChat, 2 is UnionPay. It is always
     * set together with payType, so a non-empty payType implies a value of 0 to 2.
     */
    private Integer payTypes = -1;
    private TextView allmeony;
    /**
     * Order total as passed in by the caller. It is shown with a currency prefix and sent
     * unchanged as the order total.
     */
    private String allfree;
    /**
     * Read with Bundle.getLong, so it is 0 if the caller did not supply "addressId". It is sent to
     * the server as a decimal string.
     */
    private long addrId;
    /**
     * The buyer's note from the "liuyan" extra. It can be null and is replaced by "" before
     * serialization.
     */
    private String message;
    private List<ProductJsonDto> productJsonDtoList;
    /**
     * JSON request body for createCoffeeOrder. It is rebuilt on every confirm tap.
     */
    private String orderInfoList;
    private LinearLayout progressBar1;
    /**
     * Server response kept so mHandler can forward it to the result screen.
     */
    private CoffeeOrderDto coffeeOrderDto;
    private CoffeeBottomTabFragment coffeeBottomTabFragment;
    /**
     * SDK-specific payload returned by the server. Alipay and UnionPay receive it as a raw string,
     * while the WeChat branch parses it as JSON.
     */
    private String payInfo;
    private IWXAPI wxApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coffee_pay);

        // The bottom tab fragment is kept in a field as well as hidden, because onSuccess later
        // calls emptyCoffeeCart on it.
        coffeeBottomTabFragment = (CoffeeBottomTabFragment) fragmentManager.findFragmentById(R.id.bottomFragment);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (coffeeBottomTabFragment != null) {
            ft.hide(coffeeBottomTabFragment);
        }
        ft.commit();

        Intent intent = getIntent();
        // The extras must be read before initViews, because initViews writes allfree into the
        // total label.
        Bundle bundle = intent.getExtras();
        addrId = bundle.getLong("addressId");
        allfree = bundle.getString("allfree");
        message = bundle.getString("liuyan");
        // The caller must put an ArrayList of ProductJsonDto under this key, or the cast fails.
        productJsonDtoList = (ArrayList<ProductJsonDto>) bundle.getSerializable("productJsonDtoList");

        // initListeners depends on the views that initViews has just looked up, so this order must
        // be kept.
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();

        setDefaultNavBarBtn();
        setNavBarTitle("支付订单");

        zfbnotchecked = (ImageView) findViewById(R.id.zfbnotchecked);

        weixinnotchecked = (ImageView) findViewById(R.id.weixinnotchecked);
        yinliannotchecked = (ImageView) findViewById(R.id.yinliannotchecked);
        clickzhifubao = (LinearLayout) findViewById(R.id.clickzhifubao);
        clickweixin = (LinearLayout) findViewById(R.id.clickweixin);
        clickyinlian = (LinearLayout) findViewById(R.id.clickyinlian);
        confirmzhifu = (Button) findViewById(R.id.confirmzhifu);
        allmeony = (TextView) findViewById(R.id.allmeony);
        allmeony.setText("￥" + allfree);
        progressBar1 = (LinearLayout) findViewById(R.id.progressBar1);
        // The progress overlay stays hidden until an order request is in flight.
        progressBar1.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        clickzhifubao.setOnClickListener(this);
        clickweixin.setOnClickListener(this);
        clickyinlian.setOnClickListener(this);
        confirmzhifu.setOnClickListener(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Completes the WeChat path. onSuccess stores "true" before launching WeChat, and when
        // this screen resumes afterwards the flag is reset first so the redirect fires only once.
        // CLEAR_TOP with SINGLE_TOP then brings back an existing CoffeeIndexActivity and drops the
        // activities above it.
        String isPayByWeixin = ACache.get(MApplication.getInstance()).getAsString("isPayByWeixin");
        if ("true".equals(isPayByWeixin)) {
            ACache.get(MApplication.getInstance()).put("isPayByWeixin", "false");
            Intent intent = new Intent(CoffeePayActivity.this, CoffeeIndexActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

        // Each method choice sets both payType and payTypes and redraws all three icons, so
        // exactly one shows as checked.
        switch (v.getId()) {

            case R.id.zfbnotchecked:
                payTypes = 0;
                payType = "支付宝";
                zfbnotchecked.setImageResource(R.drawable.checkthe);
                yinliannotchecked.setImageResource(R.drawable.notchecked);
                weixinnotchecked.setImageResource(R.drawable.notchecked);
                break;

            case R.id.weixinnotchecked:
                payTypes = 1;
                payType = "微信";
                zfbnotchecked.setImageResource(R.drawable.notchecked);
                yinliannotchecked.setImageResource(R.drawable.notchecked);
                weixinnotchecked.setImageResource(R.drawable.checkthe);
                break;

            case R.id.yinliannotchecked:
                payTypes = 2;
                payType = "银联";
                zfbnotchecked.setImageResource(R.drawable.notchecked);
                yinliannotchecked.setImageResource(R.drawable.checkthe);
                weixinnotchecked.setImageResource(R.drawable.notchecked);
                break;

            case R.id.clickzhifubao:
                payTypes = 0;
                payType = "支付宝";
                zfbnotchecked.setImageResource(R.drawable.checkthe);
                yinliannotchecked.setImageResource(R.drawable.notchecked);
                weixinnotchecked.setImageResource(R.drawable.notchecked);
                break;

            case R.id.clickweixin:
                payTypes = 1;
                payType = "微信";
                zfbnotchecked.setImageResource(R.drawable.notchecked);
                yinliannotchecked.setImageResource(R.drawable.notchecked);
                weixinnotchecked.setImageResource(R.drawable.checkthe);
                break;

            case R.id.clickyinlian:
                payTypes = 2;
                payType = "银联";
                zfbnotchecked.setImageResource(R.drawable.notchecked);
                yinliannotchecked.setImageResource(R.drawable.checkthe);
                weixinnotchecked.setImageResource(R.drawable.notchecked);
                break;

            case R.id.confirmzhifu:
                // payType is still "" until a method row has been tapped.
                if (payType.equals("")) {
                    makeToast("请选择支付方式");
                } else {
                    // Only members may order: the login user's member status must be non-null with
                    // value 1, otherwise a toast is shown and no request is sent.
                    if (getLoginUser().getMember().getMemberStatus() == null || getLoginUser().getMember().getMemberStatus().value != 1) {
                        makeToast("您还不是会员");
                    } else {

                        ObjectMapper objectMapper = new ObjectMapper();
                        OrderInfoJsonDto orderInfoJsonDto = new OrderInfoJsonDto();
                        orderInfoJsonDto.setAddrId(addrId + "");
                        if (message == null) {
                            message = "";
                        }
                        orderInfoJsonDto.setMessage(message + "");
                        orderInfoJsonDto.setPayType(payType);
                        orderInfoJsonDto.setProductJsonDtoList(productJsonDtoList);
                        orderInfoJsonDto.setTotal(allfree);
                        try {
                            // Jackson turns the DTO into the JSON string. If it throws, the error
                            // is logged and orderInfoList keeps its previous value.
                            orderInfoList = objectMapper.writeValueAsString(orderInfoJsonDto);
                        } catch (JsonProcessingException e) {
                            Global.errorLog(e);
                        }

                        // The spinner is shown before the asynchronous request and hidden in both
                        // callbacks below.
                        progressBar1.setVisibility(View.VISIBLE);
                        setProgressBarIndeterminateVisibility(true);

                        // Sends the login token and the order JSON, and expects a CoffeeOrderDto
                        // that carries payInfo.
                        Api.createCoffeeOrder(CoffeePayActivity.this, getLoginUser().getLoginToken(), orderInfoList, new ApiDefaultHandler<CoffeeOrderDto>() {
                            @Override
                            public void onSuccess(Context context, CoffeeOrderDto returnObject) {
                                // The cart is emptied only once the order has been created.
                                coffeeBottomTabFragment.emptyCoffeeCart();    //清空购物车
                                coffeeOrderDto = returnObject;
                                payInfo = returnObject.getPayInfo();

                                // PayTask.pay runs on a new thread and returns a raw result
                                // string. It is posted to mHandler so the result handling and
                                // navigation happen on the handler's thread.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(CoffeePayActivity.this);
                                        String result = alipay.pay(payInfo, true);

                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                };

                                // Only the branch chosen by payTypes runs. Any value outside 0 to
                                // 2 launches no SDK, but the spinner is still hidden.
                                switch (payTypes) {
                                    case 0:
                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();
                                        break;

                                    case 1:
                                        // The flag is set before the WeChat request goes out, so
                                        // onResume can recognise the return from WeChat.
                                        ACache.get(MApplication.getInstance()).put("isPayByWeixin", "true");
                                        wxApi = WXAPIFactory.createWXAPI(CoffeePayActivity.this, "YOUR_WEIXIN_APP_ID", false);
                                        PayReq req = null;
                                        try {
                                            // payInfo must be a JSON object with the keys
                                            // partnerid, prepayid, noncestr, timestamp, package
                                            // and sign, which are copied into the PayReq.
                                            JSONObject json = new JSONObject(payInfo);
                                            req = new PayReq();
                                            req.appId = "YOUR_WEIXIN_APP_ID";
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
                                        // The app is registered with the WeChat API before sendReq
                                        // is called.
                                        wxApi.registerApp("YOUR_WEIXIN_APP_ID");
                                        wxApi.sendReq(req);
                                        break;

                                    case 2:
                                        // When startPay returns -1, the UnionPay plugin installer
                                        // is opened instead. Otherwise the result comes back
                                        // through onActivityResult.
                                        if (UPPayAssistEx.startPay(CoffeePayActivity.this, null, null, payInfo, "01") == -1) {
                                            UPPayAssistEx.installUPPayPlugin(CoffeePayActivity.this);
                                        }
                                        break;
                                }
                                // The spinner is hidden as soon as the SDK is launched, not when
                                // payment finishes. The server failure callback hides it too.
                                progressBar1.setVisibility(View.GONE);
                                setProgressBarIndeterminateVisibility(false);
                            }

                            @Override
                            public void onServerFailure(Context context, String message) {
                                super.onServerFailure(context, message);
                                // On a server failure the overlay is cleared and nothing else
                                // changes, so the user can tap confirm again.
                                progressBar1.setVisibility(View.GONE);
                                setProgressBarIndeterminateVisibility(false);
                            }
                        });
                    }

                }
                break;

            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper. It
     * handles only SDK_PAY_FLAG and ignores any other message.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SDK_PAY_FLAG: {
                    // PayResult splits the raw Alipay string, and its resultStatus decides the
                    // outcome.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String result = payResult.getResult();
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(CoffeePayActivity.this, CoffeePaySucceedActivity.class);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        bundle.putString("result", "success");
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // For this status no "result" extra is added, yet the result screen is
                            // still opened below.
                            makeToast("支付结果确认中");

                        } else {
                            // 其他值就可以判断为支付失败
                            bundle.putString("result", "fail");
                        }
                    }

                    // Opens CoffeePaySucceedActivity with the order DTO and orderPay set to 1. The
                    // sibling order-payment screen passes 0. finish() then takes this payment
                    // screen off the stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bundle.putSerializable("coffeeOrderDto", coffeeOrderDto);
                    bundle.putInt("orderPay", 1);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                    break;
                }

                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UnionPay returns its outcome here. A null data intent is ignored.
        if (data == null) {
            return;
        }

        // A pay_result of "success" maps to success, while "fail" and "cancel" both map to fail.
        // This path passes no order DTO and does not finish this activity.
        String pay_result = data.getExtras().getString("pay_result");
        Intent intent = new Intent(CoffeePayActivity.this, CoffeePaySucceedActivity.class);
        if (pay_result.equalsIgnoreCase("success")) {
            intent.putExtra("result", "success");

        } else if (pay_result.equalsIgnoreCase("fail")) {
            intent.putExtra("result", "fail");

        } else if (pay_result.equalsIgnoreCase("cancel")) {
            intent.putExtra("result", "fail");
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

}
