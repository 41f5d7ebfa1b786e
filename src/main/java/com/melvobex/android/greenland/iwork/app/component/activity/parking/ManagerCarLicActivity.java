/*
 * Manages the user's licence plates: on creation it fetches the saved plates from the server and
 * lists them, and the submit icon adds the typed plate. A submission must pass three checks in
 * order (not empty, not already in managerCarLicDtoList, and ValidateUtil.isPlateNo) before
 * saveLicToServer posts it as JSON. A true reply reloads the whole list through queryLicNum. The
 * nav bar back button and the hardware back key both finish this screen and open
 * MineParkingActivity.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.parking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.parking.ManagerCarLicAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.ListViewForScrollView;
import com.melvobex.android.greenland.iwork.app.dto.parking.ManagerCarLicDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.ValidateUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ManagerCarLicActivity extends BaseActivity implements View.OnClickListener {


    private EditText addLicNum;

    private ListViewForScrollView carLicListView;

    private ImageView submitLicNum;

    private ManagerCarLicAdapter managerCarLicAdapter;

    /**
     * Last list returned by the server; null until the first query answers, which the duplicate
     * check allows for.
     */
    private List<ManagerCarLicDto> managerCarLicDtoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carlic_manager);
        carLicListView = (ListViewForScrollView) findViewById(R.id.carLicListView);

        // The query is asynchronous, and carLicListView is looked up before it because onSuccess
        // sets that view's adapter.
        queryLicNum();
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setParkingDefaultNavBarBtn();
        setNavBarTitle("车牌管理");
        addLicNum = (EditText) findViewById(R.id.addLicNum);


        submitLicNum = (ImageView) findViewById(R.id.submitLicNum);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        submitLicNum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitLicNum:
                // The body is serialized before any validation: "沪A12345" becomes a JSON object
                // with licenseNum "沪A12345" and isDefault false; on JsonProcessingException the
                // trace is printed and licenseNumEdit stays null.
                HashMap<String, Object> licenseBody = new HashMap<String, Object>();
                licenseBody.put("licenseNum", addLicNum.getText().toString());
                licenseBody.put("isDefault", false);
                ObjectMapper mapper = new ObjectMapper();
                String licenseNumEdit = null;
                try {
                    licenseNumEdit = mapper.writeValueAsString(licenseBody);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }

                if (!addLicNum.getText().toString().equals("")) {
                    //判断是否存在车牌
                    boolean isexit = false;
                    // Exact, case-sensitive equality against each saved plate; the loop keeps
                    // going after a match, but the flag stays true once set.
                    if (managerCarLicDtoList != null)
                        for (ManagerCarLicDto managerCarLicDto : managerCarLicDtoList) {
                            //判断是否找到此车牌
                            if (managerCarLicDto.getLicenseNum().equals(addLicNum.getText().toString())) {
                                isexit = true;
                            }
                        }
                    if (!isexit) {

                        //验证车牌号的格式
                        if (ValidateUtil.isPlateNo(addLicNum)) {
                            //提交车牌到服务器
                            saveLicToServer(licenseNumEdit, true);
                            // The input is cleared right after the request is sent, before the
                            // server has answered.
                            addLicNum.setText("");
                        } else {
                            makeToast("您输入的车牌号有误");
                        }

                    }
                    //如果提交的车牌是已存在的提示
                    else {
                        makeToast("您提交的车牌已存在");
                    }
                } else {
                    makeToast("请输入车牌号");
                }

            default:
                break;
        }
    }

    /**
     * Every call replaces both the list and the adapter instead of updating the existing adapter.
     */
    public void queryLicNum() {
        Api.querylicenseNumInfo(this, getLoginUser().getLoginToken(), new ApiDefaultHandler<List<ManagerCarLicDto>>() {
            @Override
            public void onSuccess(Context context, List<ManagerCarLicDto> returnObject) throws IOException {
                managerCarLicDtoList = returnObject;
                managerCarLicAdapter = new ManagerCarLicAdapter(managerCarLicDtoList, ManagerCarLicActivity.this);
                carLicListView.setAdapter(managerCarLicAdapter);

            }
        });
    }


    public void saveLicToServer(String licenseNumEdit, final boolean isAdd) {

        Api.editlicenseNumInfo(this, getLoginUser().getLoginToken(), licenseNumEdit, new ApiDefaultHandler<Boolean>() {
            @Override
            public void onSuccess(Context context, Boolean returnObject) throws IOException {
                // The refresh and the success toast happen only when the server returns true and
                // isAdd is set; a false reply shows nothing.
                if (returnObject && isAdd) {
                    addLic();
                    makeToast("车牌提交成功");
                }
            }
        });
    }

    public void addLic() {
        queryLicNum();
    }

    public void setParkingDefaultNavBarBtn() {
        ImageView btn = new ImageView(this);
        btn.setImageDrawable(getResources().getDrawable(R.drawable.btn_return));
        RelativeLayout layout = setNavBarLeftBtn(btn);
        // Finishes this screen and then opens MineParkingActivity without CLEAR_TOP, unlike the
        // hardware back key in onKeyDown.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(ManagerCarLicActivity.this, MineParkingActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * 函数的功能是点击back键返回上一个页面
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 lets only the first event of a held key act; returning true consumes
        // it so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            Intent intent = new Intent(this, MineParkingActivity.class);
            intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 函数的功能是用来判断是否是车牌号
     *
     * @param licNum
     * @return
     */
    public static boolean isLicNum(String licNum) {
        // matches requires the whole string to fit: "沪A12345" passes, "沪a12345" fails on the
        // lowercase second character, and "沪A1234" fails with only four characters after the
        // letter.
        String plateRegex = "[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}";
        // 一个中文，一个大写字母，五位大写字母、数字或下划线
        if (TextUtils.isEmpty(licNum)) return false;
        else return licNum.matches(plateRegex);
    }


}
