/*
 * Lets a signed-in user pay for printing. initViews asks the server for the user's colour and
 * ordinary page counts and a unit price, and hands the result to handler, which fills in the
 * page-count and price views. Every edit of the page-count field recomputes totalPriceT, and
 * onClick records the chosen payment channel in payType. The pay button sends the amount, page
 * count, channel and unit price to Api.createPrinter, then passes the returned payInfo to PayTask
 * on a worker thread, to IWXAPI, or to UPPayAssistEx. PayTask results come back through mHandler
 * and UPPayAssistEx results through onActivityResult, and both can lead back to MainActivity.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderPrintDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.pay.alipay.PayResult;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：我的打印事件处理逻辑
 */
public class PrinterActivity extends BaseActivity implements View.OnClickListener{
    private Intent intent;
    private TextView totalPrice,totalPaper;
    private EditText usefulPaper;
    private Button orderDetailZhifubao,orderDetailYinlian,orderDetailWeixin,payBtn;
    private RelativeLayout show;
    private OrderPrintDto orderPrintDto;
    private String payInfo;
    private Runnable payRunnable;
    private IWXAPI wxApi;
    /**
     * The values 0, 1 and 2 select PayTask, IWXAPI and UPPayAssistEx in the order-creation
     * callback; -1 means no channel has been chosen yet, and the pay button then only shows a
     * toast.
     */
    private  int payType=-1;
    /**
     * Message code the payment worker thread uses to post the PayTask result string to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private int total;//总纸张
    private int totalColor;//有色纸张
    private int totalOrdinary;//普通纸张；
    /**
     * Held in hundredths: every displayed amount divides it by 100, so a value of 150 gives a
     * per-page price of 1.50.
     */
    private double price;//1000打印金额
    /**
     * Amount in whole units; the pay button sends it multiplied by 100 and rounded.
     */
    private double totalPriceT;//总金额
    private Map<String ,Object> datas;

    private TextView notice;

    //支付宝返回结果集
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            makeToast("支付结果确认中");

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            makeToast("支付失败");
                        }
                    }
                    // Every outcome, success included, returns to MainActivity; CLEAR_TOP closes
                    // the activities above an existing MainActivity instead of stacking a new one.
                    Intent intent = new Intent(PrinterActivity.this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                }
                case SDK_CHECK_FLAG: {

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
        setContentView(R.layout.activity_printer);
        // Keeps the soft keyboard hidden when the screen opens, even though usefulPaper is an
        // editable field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // initViews must run first because initListeners attaches listeners to the views it looks
        // up.
        initViews();
        initListeners();
    }

    /**
     * Receives the queryPrint result that initViews posts with what 1. Both counts are cast
     * straight to int, so the server must send them as integer values.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                Map<String,Object> map=(Map<String, Object>) msg.getData().getSerializable("data");
                totalColor=(int)map.get("totalColor");
                totalOrdinary=(int)map.get("totalOrdinary");
                total = totalColor+totalOrdinary;
                // A total below 20 makes the show layout visible, for example 12 colour plus 5
                // ordinary pages; nothing in this class hides it again.
                if(total<20){
                    show.setVisibility(View.VISIBLE);
                }
                totalPaper.setText(""+total);
                ObjectMapper om=new ObjectMapper();
                HashMap<String, Object> priceMap = null;
                try {
                    // The price entry is itself JSON text holding another map, so it is parsed a
                    // second time and that inner map's price key is read.
                    priceMap = om.readValue(""+map.get("price"),HashMap.class);
                } catch (IOException e) {
                    Global.errorLog(e);
                }
                price=Double.valueOf(""+priceMap.get("price"));
                // The first total shown is the price of one page: 150 becomes 1.50 and is
                // displayed as ￥1.50.
                totalPriceT=price/100;
                totalPrice.setText("￥"+new DecimalFormat("0.00").format(totalPriceT));
            }
        }
    };

    /**
     * 初始化控件
     */
    @Override
    protected void initViews(){
        super.initViews();
        setNavBarTitle("打印机");
        setDefaultNavBarBtn();
        totalPrice = (TextView) findViewById(R.id.totalPrice);
        totalPrice.getPaint().setFakeBoldText(true);
        show=(RelativeLayout)findViewById(R.id.show);
        totalPaper=(TextView)findViewById(R.id.totalPaper);
        usefulPaper=(EditText)findViewById(R.id.usefulPaper);

        // queryPrint is asynchronous, so initListeners runs before the counts and price arrive,
        // and price stays 0 until handler receives them.
        showLoading();
        Api.queryPrint(this, getLoginUser().getLoginToken(), new ApiDefaultHandler<Map<String, Object>>() {
            @Override
            public void onSuccess(Context context, Map<String, Object> returnObject) {
                // The map is posted through handler so the views are updated in its handleMessage;
                // it goes into the Bundle as Serializable, so the returned map must be
                // serializable.
                Message message=new Message();
                message.what=1;
                Bundle bundle=new Bundle();
                bundle.putSerializable("data",(Serializable)returnObject);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onServerFailure(Context context, String msg) {
                super.onServerFailure(context, msg);
                makeToast("打印机接口异常");
                // On a server failure the screen closes, because no price can be shown.
                finish();
            }
        });

        orderDetailZhifubao = (Button) findViewById(R.id.orderDetailZhifubao);
        orderDetailYinlian = (Button) findViewById(R.id.orderDetailYinlian);
        orderDetailWeixin = (Button) findViewById(R.id.orderDetailWeixin);
        payBtn = (Button) findViewById(R.id.payBtn);
    }

    /**
     * 绑定监听
     */
    @Override
    protected void initListeners(){
        super.initListeners();
        orderDetailZhifubao.setOnClickListener(this);
        orderDetailYinlian.setOnClickListener(this);
        orderDetailWeixin.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        usefulPaper.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field counts as one page.
                int useCount=1;
                if(!"".equals(usefulPaper.getText().toString())){
                    try {
                        useCount = Integer.parseInt(usefulPaper.getText().toString().trim());
                    }catch (NumberFormatException e){
                        useCount=1;
                        // Clearing the field fires this watcher again with empty text, which
                        // resets the total to the price of one page.
                        usefulPaper.setText("");
                        makeToast("纸张数量过多");
                    }
                    // Only values of at most 10000 typed with more than five characters are
                    // cleared, such as 000050; 123456 is kept because it exceeds 10000.
                    if(useCount<=10000&&usefulPaper.getText().toString().length()>5){
                        usefulPaper.setText("");
                    }
                }
                // A count of zero leaves totalPriceT at its previous value; otherwise, for
                // example, 3 pages at a price of 50 give 3 × 0.50 = 1.50.
                if(useCount!=0)
                    totalPriceT=useCount*(price/100);
                totalPrice.setText("￥"+new DecimalFormat("0.00").format(totalPriceT));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each channel button stores its code in payType and resets all three backgrounds, so only
        // the chosen button shows its selected drawable.
        switch (v.getId()) {
            case R.id.orderDetailZhifubao:
                payType=0;
                orderDetailZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_zhifubao_selected));
                orderDetailYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_yinlian_unselected));
                orderDetailWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_weixin_unselect));
                break;
            case R.id.orderDetailYinlian:
                payType=2;
                orderDetailZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_zhifubao_unselected));
                orderDetailYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_yinlian_selected));
                orderDetailWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_weixin_unselect));
                break;
            case R.id.orderDetailWeixin:
                payType=1;
                orderDetailZhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_zhifubao_unselected));
                orderDetailYinlian.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_yinlian_unselected));
                orderDetailWeixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_weixin_selected));
                break;
            case R.id.payBtn:
                if(payType==-1){
                    makeToast("请选择支付方式");
                }else{
                    showLoading();
                    // The amount is sent in hundredths, rounded to long, so 1.50 is sent as 150.
                    // The page count is read straight from usefulPaper, empty meaning one page, and
                    // the unit price is sent as the raw price truncated.
                    Api.createPrinter(this, getLoginUser().getLoginToken(), Math.round(totalPriceT*100), TextUtils.isEmpty(usefulPaper.getText().toString()) ? 1 : Integer.valueOf(usefulPaper.getText().toString()), payType, Double.valueOf(price).longValue(), new ApiDefaultHandler<OrderPrintDto>() {
                        @Override
                        public void onSuccess(Context context, OrderPrintDto returnObject) {
                            // payInfo is used according to the channel: it is the order string for
                            // PayTask, JSON text for IWXAPI, or the fourth argument to
                            // UPPayAssistEx.startPay.
                            orderPrintDto = returnObject;
                            payInfo = orderPrintDto.getPayInfo();
                            // The runnable is built for every channel but started only when
                            // payType is 0.
                            payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // PayTask.pay blocks until the user leaves the payment screen,
                                    // so it runs on its own thread and hands its result string to
                                    // mHandler.
                                    PayTask alipay = new PayTask(PrinterActivity.this);
                                    String result = alipay.pay(payInfo, true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            switch (payType) {
                                case 0: {
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                    break;
                                }
                                case 1: {
                                    wxApi = WXAPIFactory.createWXAPI(PrinterActivity.this, "WX_APP_ID_PLACEHOLDER", false);
                                    PayReq req = null;
                                    try {
                                        // The JSON keys partnerid, prepayid, noncestr, timestamp,
                                        // package and sign are copied one for one into the PayReq
                                        // fields.
                                        JSONObject json = new JSONObject(payInfo);
                                        req = new PayReq();
                                        req.appId = "WX_APP_ID_PLACEHOLDER";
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
                                    // The app is registered with the same app id passed to
                                    // createWXAPI before the request is sent.
                                    wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
                                    wxApi.sendReq(req);
                                    break;
                                }
                                case 2: {
                                    // A return of -1 leads to installUPPayPlugin; otherwise the
                                    // plugin's result comes back through onActivityResult.
                                    if (UPPayAssistEx.startPay(PrinterActivity.this, null, null, payInfo, "01") == -1) {
                                        UPPayAssistEx.installUPPayPlugin(PrinterActivity.this);
                                    }
                                    break;
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * 银联支付回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        if (data == null) {
            return;
        }
        String str = data.getExtras().getString("pay_result");
        Intent intent = new Intent(PrinterActivity.this,MainActivity.class);
        // success and cancel both return to MainActivity, cancel with a failure toast; fail leaves
        // this screen open.
        if (str.equalsIgnoreCase("success")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (str.equalsIgnoreCase("fail")) {
        } else if (str.equalsIgnoreCase("cancel")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            makeToast("支付失败");
            startActivity(intent);
        }
    }

}
