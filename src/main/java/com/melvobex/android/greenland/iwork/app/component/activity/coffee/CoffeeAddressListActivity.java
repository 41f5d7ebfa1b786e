/*
 * Lists the user's saved delivery addresses, fetched with Api.findalladdreelist using the login
 * token, and opens CoffeeAddAddressActivity to add one. initViews requests the list and also
 * passes each address flagged default to saveCoffeeAddress. onResume requests it again through
 * initData, so the first launch makes two requests and coming back from the add screen reloads the
 * list. Each reply replaces coffeeAddressDtoList and sets a new CoffeeAdrressAdapter on the list
 * view.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.coffee;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.coffee.CoffeeAdrressAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.ListViewForScrollView;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeAddressDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.util.List;

public class CoffeeAddressListActivity extends BaseActivity implements View.OnClickListener {
    private Button addAdrress;
    private ListViewForScrollView myCoffeeAddressListView;

    private List<CoffeeAddressDto> coffeeAddressDtoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coffee_address);
        // Looked up before initViews, so the list view is already set when any reply callback uses
        // it.
        myCoffeeAddressListView = (ListViewForScrollView) findViewById(R.id.coffeeAddressListView);

        initViews();
        initListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoading();
        initData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("收货地址");
        addAdrress = (Button) findViewById(R.id.addAddress);
        showLoading();
        Api.findalladdreelist(CoffeeAddressListActivity.this, getLoginUser().getLoginToken(), new ApiDefaultHandler<List<CoffeeAddressDto>>() {
            @Override
            public void onSuccess(Context context, List<CoffeeAddressDto> returnObject) {
                coffeeAddressDtoList = returnObject;
                for (CoffeeAddressDto coffeeAddressDto : coffeeAddressDtoList) {
                    // Each address flagged default is saved in list order; if several are flagged,
                    // the last of them is the last one saved.
                    if (coffeeAddressDto.getIsDefault()) {
                        saveCoffeeAddress(coffeeAddressDto);
                    }
                }
                // An empty reply sets no adapter, so the view keeps whatever it showed before.
                if (coffeeAddressDtoList.size() > 0) {
                    CoffeeAdrressAdapter coffeeAdrressAdapter = new CoffeeAdrressAdapter(coffeeAddressDtoList, getLoginUser().getLoginToken(), CoffeeAddressListActivity.this);
                    myCoffeeAddressListView.setAdapter(coffeeAdrressAdapter);
                }
            }
        });

        myCoffeeAddressListView.invalidate();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        addAdrress.setOnClickListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addAddress:
                Intent intent = new Intent(CoffeeAddressListActivity.this, CoffeeAddAddressActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Same fetch as in initViews, but it does not call saveCoffeeAddress.
     */
    private void initData() {
        showLoading();
        Api.findalladdreelist(CoffeeAddressListActivity.this, getLoginUser().getLoginToken(), new ApiDefaultHandler<List<CoffeeAddressDto>>() {
            @Override
            public void onSuccess(Context context, List<CoffeeAddressDto> returnObject) {
                coffeeAddressDtoList = returnObject;
                if (coffeeAddressDtoList.size() > 0) {
                    CoffeeAdrressAdapter coffeeAdrressAdapter = new CoffeeAdrressAdapter(coffeeAddressDtoList, getLoginUser().getLoginToken(), CoffeeAddressListActivity.this);
                    myCoffeeAddressListView.setAdapter(coffeeAdrressAdapter);
                }
            }
        });
    }
}
