/*
 * Pays for an order that already exists, identified by the "orderId" extra, and shows the total
 * passed in "allfree". The user picks Alipay, WeChat or UnionPay, and confirm calls
 * Api.goToPayOrder with the order id and the method label. The payInfo in the returned
 * CoffeeOrderDto is passed to the chosen SDK. Alipay results arrive through mHandler from a worker
 * thread and UnionPay results through onActivityResult; both open CoffeePaySucceedActivity and
 * finish this screen. Unlike new-order checkout, there is no membership check, no cart emptying
 * and no WeChat return flag.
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
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.fragment.coffee.CoffeeBottomTabFragment;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeOrderDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.pay.alipay.PayResult;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

public class CoffeePayOrderActivity extends BaseActivity implements View.OnClickListener {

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
     * Method label sent to goToPayOrder. The empty string means nothing has been chosen yet, which
     * blocks confirm.
     */
    private String payType = "";
    /**
     * Selects the SDK branch after the server replies: 0 is Alipay, 1 is WeChat, 2 is UnionPay,
     * and -1 means none has been chosen.
     */
    private Integer payTypes = -1;
    private TextView allmeony;
    /**
     * Shown exactly as received, without the currency prefix the new-order screen adds.
     */
    private String allfree;
    /**
     * Id of the order being paid, passed unchanged to goToPayOrder. It stays null when the intent
     * has no extras.
     */
    private String orderId;
    private LinearLayout progressBar1;
    /**
     * Last server response. onActivityResult forwards it to the result screen.
     */
    private CoffeeOrderDto coffeeOrderDto;
    /**
     * Only hidden on this screen. It is never called because no cart is emptied here.
     */
    private CoffeeBottomTabFragment coffeeBottomTabFragment;
    private String payInfo;
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coffee_pay);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The extras are optional here. Without them allfree and orderId stay null and the total
        // label shows nothing.
        if (bundle != null) {
            allfree = bundle.getString("allfree");
            orderId = bundle.getString("orderId");
        }

        // Hides the bottom tab fragment if the layout has one. The transaction is committed either
        // way.
        coffeeBottomTabFragment = (CoffeeBottomTabFragment)fragmentManager.findFragmentById(R.id.bottomFragment);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (coffeeBottomTabFragment != null) {
            ft.hide(coffeeBottomTabFragment);
        }
        ft.commit();

        // The extras are read before initViews, because initViews displays allfree. initListeners
        // relies on the views found there.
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
        clickzhifubao = (LinearLayout) findViewById(R.id.clickzhifubao);
        clickweixin = (LinearLayout) findViewById(R.id.clickweixin);
        yinliannotchecked = (ImageView) findViewById(R.id.yinliannotchecked);
        clickyinlian = (LinearLayout) findViewById(R.id.clickyinlian);
        confirmzhifu = (Button) findViewById(R.id.confirmzhifu);
        allmeony = (TextView) findViewById(R.id.allmeony);
        allmeony.setText(allfree);
        progressBar1 = (LinearLayout) findViewById(R.id.progressBar1);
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
    public void onClick(View v) {

        // Each row sets payTypes and payType together and redraws the three icons, so only the
        // chosen one is checked.
        switch (v.getId()) {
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
                // Until a row is tapped payType is "", so a toast is shown and no request is made.
                if (payType.equals("")) {
                    makeToast("请选择支付方式");
                } else {
                    // The spinner is shown before the asynchronous request and hidden in both
                    // callbacks.
                    progressBar1.setVisibility(View.VISIBLE);
                    setProgressBarIndeterminateVisibility(true);

                    // Asks the server to pay the existing order with the chosen method. The
                    // returned DTO carries the SDK payload in payInfo.
                    Api.goToPayOrder(CoffeePayOrderActivity.this, getLoginUser().getLoginToken(), orderId, payType, new ApiDefaultHandler<CoffeeOrderDto>() {
                        @Override
                        public void onSuccess(Context context, CoffeeOrderDto returnObject) {

                            coffeeOrderDto = returnObject;
                            payInfo = returnObject.getPayInfo();

                            // The Alipay call runs on a new thread, and its raw result string is
                            // handed to mHandler for handling on the main looper.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(CoffeePayOrderActivity.this);
                                    String result = alipay.pay(payInfo, true);

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };


                            // Any payTypes value outside 0 to 2 launches nothing, but the spinner
                            // is still cleared below.
                            switch (payTypes) {
                                case 0:
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                    break;

                                // Unlike the new-order screen, no return flag is cached before
                                // WeChat is launched, so this class does nothing special on
                                // resume.
                                case 1:
                                    wxApi = WXAPIFactory.createWXAPI(CoffeePayOrderActivity.this, "YOUR_WEIXIN_APP_ID", false);
                                    PayReq req = null;
                                    try {
                                        // payInfo must parse as a JSON object with partnerid,
                                        // prepayid, noncestr, timestamp, package and sign.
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
                                    wxApi.registerApp("YOUR_WEIXIN_APP_ID");
                                    wxApi.sendReq(req);
                                    break;

                                case 2:
                                    // A return of -1 from startPay opens the UnionPay plugin
                                    // installer. Otherwise the outcome arrives in
                                    // onActivityResult.
                                    if (UPPayAssistEx.startPay(CoffeePayOrderActivity.this, null, null, payInfo, "01") == -1) {
                                        UPPayAssistEx.installUPPayPlugin(CoffeePayOrderActivity.this);
                                    }
                                    break;
                            }
                            // The spinner is cleared once an SDK has been launched. The
                            // server-failure callback clears it too.
                            progressBar1.setVisibility(View.GONE);
                            setProgressBarIndeterminateVisibility(false);
                        }

                        @Override
                        public void onServerFailure(Context context, String message) {
                            super.onServerFailure(context, message);
                            // The overlay is cleared on failure, leaving the selection intact so
                            // confirm can be tapped again.
                            progressBar1.setVisibility(View.GONE);
                            setProgressBarIndeterminateVisibility(false);
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    /**
     * Bound to the main looper because it is created during activity construction. Only
     * SDK_PAY_FLAG is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SDK_PAY_FLAG: {
                    // PayResult parses the raw Alipay string, and its resultStatus picks the
                    // outcome.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String result = payResult.getResult();
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(CoffeePayOrderActivity.this, CoffeePaySucceedActivity.class);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        bundle.putString("result", "success");
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // For this status no "result" extra is set, but the result screen is
                            // still opened.
                            makeToast("支付结果确认中");

                        } else {
                            // 其他值就可以判断为支付失败
                            bundle.putString("result", "fail");
                        }
                    }

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // orderPay is 0 here, while the new-order screen sends 1. This bundle carries
                    // no order DTO, unlike the UnionPay path below.
                    bundle.putInt("orderPay", 0);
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
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only when UnionPay returned data. "success" maps to success, "fail" and "cancel"
        // both map to fail, the stored order DTO is attached, and this screen is finished.
        if (null != data) {
            Bundle bundle = new Bundle();
            String pay_result = data.getExtras().getString("pay_result");
            Intent intent = new Intent(CoffeePayOrderActivity.this, CoffeePaySucceedActivity.class);

            if (pay_result.equalsIgnoreCase("success")) {
                bundle.putString("result", "success");

            } else if (pay_result.equalsIgnoreCase("fail")) {
                bundle.putString("result", "fail");

            } else if (pay_result.equalsIgnoreCase("cancel")) {
                bundle.putString("result", "fail");
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            bundle.putSerializable("coffeeOrderDto", coffeeOrderDto);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}
