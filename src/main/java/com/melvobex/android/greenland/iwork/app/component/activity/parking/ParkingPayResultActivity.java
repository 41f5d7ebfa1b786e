/*
 * Shows the outcome of a parking payment. onCreate reads the "result" extra, and initViews picks
 * the nav title, description text and icon for "success" or "fail"; any other value leaves the
 * layout as inflated. showUnionPayResult is the entry point from a pay screen: it turns a UnionPay
 * answer into that extra and closes the caller. The single button closes this screen and brings
 * MineParkingActivity forward.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;

/**
 * 缴费结果界面
 */
public class ParkingPayResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView orderSuccessBtn;
    private TextView orderDescription;
    private ImageView orderDetailLogo;
    private Intent intent;
    private String result;

    /**
     * Shows the result of a UnionPay answer (extra "pay_result": success, fail or cancel) that a
     * parking pay screen got, as its Alipay result is shown, and closes that screen.
     */
    static void showUnionPayResult(Activity payScreen, Intent data) {
        Intent intent = new Intent(payScreen, ParkingPayResultActivity.class);
        // Only a case-insensitive "success" maps to success, so "cancel", "fail" or a missing
        // extra all become "fail". For example, "SUCCESS" gives "success" and null gives "fail".
        intent.putExtra("result", "success".equalsIgnoreCase(data.getStringExtra("pay_result")) ? "success" : "fail");
        // With CLEAR_TOP and SINGLE_TOP, if a result screen is already in the task, the activities
        // above it are removed and that instance receives this intent instead of a new one being
        // created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        payScreen.startActivity(intent);
        // Finishing the pay screen after starting this one keeps Back from returning to it.
        payScreen.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent =getIntent();
        // Read before initViews, which branches on this value to choose title, text and icon.
        result=intent.getStringExtra("result");
        setContentView(R.layout.activity_parking_pay_result);

        initViews();
        initListeners();
    }
    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        orderSuccessBtn = (Button)findViewById(R.id.orderSuccessBtn);
        orderDescription=(TextView)findViewById(R.id.orderDescription);
        orderDetailLogo=(ImageView)findViewById(R.id.orderDetailLogo);


        if(result.equals("success")) {
            setNavBarTitle("支付成功");
            orderDescription.setText("您的订单支付成功");
            orderDetailLogo.setImageDrawable(getResources().getDrawable(R.drawable.checkthe));
        }

        else if(result.equals("fail")) {
            setNavBarTitle("支付失败");
            orderDescription.setText("您的订单支付失败");
            orderDetailLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_pay_fail));
        }

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        orderSuccessBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.orderSuccessBtn:
                finish();
                // CLEAR_TOP removes any activities stacked above an existing MineParkingActivity
                // in the task, so the user lands on it rather than on a copy above the payment
                // screens.
                intent = new Intent(this,MineParkingActivity.class);
                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }
}
