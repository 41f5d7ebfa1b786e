/*
 * Lets the user add a new delivery address, or edit one passed in under the extra key
 * "coffeeAddressDto". onCreate reads that extra before initViews, so the form and the default
 * checkbox can be prefilled from it. onClick does one of two things. It toggles the default flag,
 * or it checks the fields, turns them into a JSON string with Jackson and sends them through
 * Api.addAddress. Whether a DTO was passed in decides two things: whether the request carries an
 * id, and which success message the callback shows. That choice is recorded in type.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.coffee;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeAddressDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

public class CoffeeAddAddressActivity extends BaseActivity implements View.OnClickListener {

    private EditText address_name, address_phone, address_address;
    private Button okcoffeeaddress;
    private CheckBox checkboxAddress;

    /**
     * Starts in step with isDefault, where true matches "1" and false matches "0"; initViews and
     * the checkbox handler change both together. Only defaultAddress goes into the request.
     */
    private Boolean defaultAddress = false;
    private String name;
    private String addr;
    private String phone;
    private String addrEdit;
    private String isDefault ="0";

    private CoffeeAddressDto coffeeAddressDto;

    private Context context;

    /**
     * Set to 1 for a new address and 0 for an edit just before the request; the success callback
     * reads it to choose its toast.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coffee_add_address);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, coffeeAddressDto stays null and the screen works in add mode.
        if (bundle != null) {
            coffeeAddressDto = (CoffeeAddressDto) bundle.getSerializable("coffeeAddressDto");
        }
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("收货地址");

        address_name = (EditText) findViewById(R.id.address_name);
        address_phone = (EditText) findViewById(R.id.address_phone);
        address_address = (EditText) findViewById(R.id.address_address);
        okcoffeeaddress = (Button) findViewById(R.id.okcoffeeaddress);
        checkboxAddress = (CheckBox) findViewById(R.id.checkboxAddress);
        // Only a passed-in DTO whose flag is true changes the defaults; in every other case the
        // flags stay false and "0".
        if (coffeeAddressDto != null)
            if (coffeeAddressDto.getIsDefault()) {
                checkboxAddress.setChecked(true);
                defaultAddress=true;
                isDefault="1";
            }
        if (coffeeAddressDto != null){
            address_name.setText(coffeeAddressDto.getName());
            address_phone.setText(coffeeAddressDto.getPhone());
            address_address.setText(coffeeAddressDto.getAddress());
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        okcoffeeaddress.setOnClickListener(this);
        checkboxAddress.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {

            // Flips the stored flag on each click instead of reading checkbox.isChecked(), so it
            // relies on initViews having set the flags and the checkbox to match.
            case R.id.checkboxAddress:
                if (defaultAddress == false) {
                    defaultAddress = true;
                    isDefault="1";
                } else {
                    defaultAddress = false;
                    isDefault="0";
                }
                break;

            case R.id.okcoffeeaddress:

                name = address_name.getText().toString();
                addr = address_address.getText().toString();

                // Checks run in this order: name, phone not empty, phone format, then address. The
                // first failure shows its message and sends nothing. Only an exact empty string
                // fails, so text made only of spaces gets through.
                if (!name.equals("")) {
                    if (!address_phone.getText().toString().equals("")) {
                        if (!ValidateUtil.isMobile(address_phone.getText().toString())) {
                            Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
                            // Leaves the switch before any request is built.
                            break;
                        }
                        phone = address_phone.getText().toString();
                        Map<String, Object> param = new HashMap<String, Object>();
                        // The add and edit maps differ only in the extra id entry. For example, a
                        // passed-in DTO with id 7 sends "id":7 and sets type 0.
                        if (coffeeAddressDto == null) {
                            param.put("name", name);
                            param.put("address", addr);
                            param.put("phone", phone);
                            param.put("isDefault", defaultAddress);
                            type = 1;
                        } else {
                            param.put("id", coffeeAddressDto.getId());
                            param.put("name", name);
                            param.put("address", addr);
                            param.put("phone", phone);
                            param.put("isDefault", defaultAddress);
                            type = 0;
                        }
                        // Turns the map into a string such as
                        // {"name":"A","address":"B","phone":"…","isDefault":false}; since a
                        // HashMap is used, the key order is not fixed.
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            addrEdit = mapper.writeValueAsString(param);
                        } catch (JsonProcessingException e) {
                            e.printStackTrace();
                        }
                        if (!addr.equals("")) {
                            showLoading();
                            Api.addAddress(this, getLoginUser().getLoginToken(), addrEdit, new ApiDefaultHandler<Boolean>() {
                                @Override
                                public void onSuccess(Context context, Boolean returnObject) {
                                    // The activity closes only when the server returns true; any
                                    // other reply leaves the form open with its contents.
                                    if (true == returnObject) {
                                        if (type == 0) {
                                            makeToast("地址编辑成功");
                                        } else if (type == 1) {
                                            makeToast("地址新增成功");
                                        }
                                        finish();
                                    }
                                }
                            });
                        } else {
                            makeToast("地址不能为空");
                        }
                    } else {
                        makeToast("电话不能为空");
                    }
                } else {
                    makeToast("姓名不能为空");
                }
        }
    }
}
