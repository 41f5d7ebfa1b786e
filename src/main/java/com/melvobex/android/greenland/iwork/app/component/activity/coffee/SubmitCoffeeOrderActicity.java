/*
 * Confirms a coffee order before payment: shows the items, total count, total price and delivery
 * address, then passes them on to CoffeePayActivity. onCreate first requests the address list,
 * then reads the products, address id, count and total from the extras and builds the views. When
 * the server reply arrives, the default address fills the address fields. An address picked in
 * CoffeeAddressListActivity arrives later through onNewIntent as name, phone, address and
 * addressId. Submitting requires non-empty address text and forwards the address id, the total,
 * the product list and any note.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.coffee;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.coffee.SubmitOrderAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.ListViewForScrollView;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeAddressDto;
import com.melvobex.android.greenland.iwork.app.dto.coffee.ProductJsonDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//提交订单界面
public class SubmitCoffeeOrderActicity extends BaseActivity implements
		View.OnClickListener {
	private ListViewForScrollView listviewSubmitOrder;
	private EditText liuyan;
	private TextView allfree;
	private TextView perAddress;
	private TextView pername;
	private TextView perphone;
	private SubmitOrderAdapter submitOrderAdapter;
	private LinearLayout goodsaddress;
	private String address;
	private String phone;
	private String name;
	private TextView coffeAllCount;
	private List<ProductJsonDto> productJsonDtoList;
	private Button subminCoffeeOrder;
	private String allCount;
	private int allmeony;
	private Long addrId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is asynchronous. Its callback writes to pername, perphone and perAddress,
		// which initViews assigns further down in this method.
		saveAddressToLocal();
		setContentView(R.layout.activity_submit_order);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			productJsonDtoList = (ArrayList<ProductJsonDto>) bundle
					.getSerializable("productJsonDtoList");
			// If a key is missing, Bundle.getLong and getInt return 0, so addrId and allmeony
			// default to 0.
			addrId = bundle.getLong("addressId");
			allCount = bundle.getString("allCount");
			allmeony = bundle.getInt("allFree");
		}
		initViews();
		initListeners();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			name = bundle.getString("name");
			phone = bundle.getString("phone");
			address = bundle.getString("address");
			// The picked address overwrites the addrId that came from the extras or from the
			// server default, so the latest choice is the one submitted.
			addrId = bundle.getLong("addressId");
			pername.setText(name);
			perphone.setText(phone);
			perAddress.setText(address);
		}

	}

	@Override
	protected void initViews() {
		super.initViews();
		setDefaultNavBarBtn();
		setNavBarTitle("提交订单");

		liuyan = (EditText) findViewById(R.id.liuyan);
		goodsaddress = (LinearLayout) findViewById(R.id.goodsaddress);
		subminCoffeeOrder = (Button) findViewById(R.id.subminCoffeeOrder);
		pername = (TextView) findViewById(R.id.pername);
		allfree = (TextView) findViewById(R.id.allFree);
		perphone = (TextView) findViewById(R.id.perphone);
		perAddress = (TextView) findViewById(R.id.perAddress);
		coffeAllCount = (TextView) findViewById(R.id.coffeAllCount);
		coffeAllCount.setText(""+ allCount);
		// allmeony is an int, so the total shows without decimals; for example, 25 displays as
		// "￥25".
		allfree.setText("￥" + allmeony);
		listviewSubmitOrder = (ListViewForScrollView) findViewById(R.id.submitOrder);
		submitOrderAdapter = new SubmitOrderAdapter(productJsonDtoList, this);
		listviewSubmitOrder.setAdapter(submitOrderAdapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		liuyan.setOnClickListener(this);
		goodsaddress.setOnClickListener(this);
		subminCoffeeOrder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.liuyan:
			// Tapping the note field clears its placeholder hint.
			liuyan.setHint("");
			break;
		case R.id.goodsaddress:
			intent.setClass(SubmitCoffeeOrderActicity.this,
					CoffeeAddressListActivity.class);
			startActivity(intent);
			break;
		// 提交订单
		case R.id.subminCoffeeOrder:
			// The check reads the displayed address text. An order can therefore go through only
			// after the server default or a picked address has filled perAddress.
			if (perAddress.getText().toString().equals("")
					|| perAddress.getText().toString() == null) {
				makeToast("请选择收货地址");
			} else {
				liuyan.setHint("");
				Bundle bundle = new Bundle();
			
				intent.setClass(SubmitCoffeeOrderActicity.this,
						CoffeePayActivity.class);
				// The "liuyan" key is added only when the note is non-empty. The other three
				// extras are identical in both branches.
				if (liuyan.getText().toString().equalsIgnoreCase("")) {				
					bundle.putLong("addressId", addrId);				
					// The total arrives as an int under "allFree" but is sent on as a String under
					// the lower-case key "allfree".
					bundle.putString("allfree", "" + allmeony);
					bundle.putSerializable("productJsonDtoList",
							(Serializable) productJsonDtoList);
				}else{					
					bundle.putString("liuyan", liuyan.getText().toString());
					bundle.putLong("addressId", addrId);
					bundle.putString("allfree", "" + allmeony);
					bundle.putSerializable("productJsonDtoList",
							(Serializable) productJsonDtoList);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}

	}

	private void saveAddressToLocal() {
		Api.findalladdreelist(this, getLoginUser().getLoginToken(),
				new ApiDefaultHandler<List<CoffeeAddressDto>>() {
					@Override
					public void onSuccess(Context context,
							List<CoffeeAddressDto> coffeeAddressDtos) {

						// Each address flagged as default is saved and displayed in turn, so if
						// several are flagged, the last one in the list stays on screen. If none
						// is flagged, the fields stay as they are.
						for (CoffeeAddressDto coffeeAddressDto : coffeeAddressDtos) {
							if (coffeeAddressDto.getIsDefault()) {
								saveCoffeeAddress(coffeeAddressDto);
								pername.setText(getCoffeeAddress().getName());
								perphone.setText(getCoffeeAddress().getPhone());
								perAddress.setText(getCoffeeAddress()
										.getAddress());
								addrId=getCoffeeAddress().getId();
							}
						}

					}
				});
	}

}
