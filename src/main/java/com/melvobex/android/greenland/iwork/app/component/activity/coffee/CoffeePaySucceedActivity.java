/*
 * Shows the result of a coffee order payment and then returns the user to CoffeeIndexActivity.
 * onCreate reads the "orderPay" int and "result" string extras before inflating the layout,
 * because initViews chooses the title, message and icon from result. The button and the back key
 * both finish this screen and start CoffeeIndexActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.coffee;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;

public class CoffeePaySucceedActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView orderDescription;
	private TextView orderSuccessBtn;
	private ImageView orderDetailLogo;
	private WebView orderDetail;
	private Intent intent;
	private int orderPay;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			// When no extras bundle is present, orderPay keeps its default of 0.
			orderPay=bundle.getInt("orderPay");
		}
		result=intent.getStringExtra("result");
		setContentView(R.layout.activity_order_success);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		orderDetail = (WebView) findViewById(R.id.orderDetail);
		orderSuccessBtn = (Button) findViewById(R.id.orderSuccessBtn);
		orderDescription = (TextView) findViewById(R.id.orderDescription);
		orderDetailLogo = (ImageView) findViewById(R.id.orderDetailLogo);
		// Only the values "success" and "fail" change the screen, and both hide the WebView; any
		// other value leaves the layout as inflated.
		if(result.equals("success")){
			setNavBarTitle("支付成功");
			orderDetail.setVisibility(View.GONE);
			orderDescription.setText("您的订单支付成功");
			orderDetailLogo.setImageDrawable(getResources().getDrawable(
					R.drawable.checkthe));
		}else if(result.equals("fail")){
			setNavBarTitle("支付失败");
            orderDetail.setVisibility(View.GONE);
			orderDescription.setText("您的订单支付失败");
			orderDetailLogo.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_pay_fail));
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		orderSuccessBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderSuccessBtn:
			finish();
			// Both orderPay values 0 and 1 build an intent for the same CoffeeIndexActivity.
			if(orderPay==0){
				intent=new Intent(CoffeePaySucceedActivity.this, CoffeeIndexActivity.class);
			}else if(orderPay==1){
				intent=new Intent(CoffeePaySucceedActivity.this, CoffeeIndexActivity.class);
			}
			// With CLEAR_TOP, if CoffeeIndexActivity is already in the task, the activities above
			// it are removed instead of a new copy being stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
			break;

		default:
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool=false;
		// Only the first back-key event (repeat count 0) is handled. Returning true consumes it,
		// so the default back handling does not also run. Every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			    finish();
				Intent intent=new Intent(CoffeePaySucceedActivity.this, CoffeeIndexActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
			bool=true;
		}
		return bool;
	}
}
