/*
 * Shows a login form prefilled from the login_info preferences and sends a mobile/password login
 * to the server. initViews and initListeners are called in order from onCreate. The login button
 * drives the main path: save the entered values, validate them, hash the password, call Api.login,
 * then on success store the user, register the JPush alias, log into the lock SDK, fetch the
 * default coffee address and close the screen. The other two buttons only open the register or
 * forgot-password screens.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.melvobex.android.greenland.iwork.app.MApplication;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeAddressDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.JSONError;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.DigestUtil;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.melvobex.android.greenland.iwork.app.util.StringUtil;
import com.dorsario.lock.library.TerminusSDK;
import com.dorsario.lock.library.remote.RequestCallBack;
import com.dorsario.lock.library.remote.bean.VillageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /** ---------------- 控件 ---------------- */
    private Button loginBtn;
    private EditText mobile;
    private EditText password;
    private TextView retrievePassword;//找回密码
    private TextView loginRegisterButton;

    /**
     * 意图
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        //设置导航栏
        setDefaultNavBarBtn();
        setNavBarTitle("登录");
        loginBtn = (Button) findViewById(R.id.loginLoginButton);
        mobile = (EditText) findViewById(R.id.loginMobile);
        password = (EditText) findViewById(R.id.loginPassword);
        retrievePassword = (TextView) findViewById(R.id.retrievePassword);
        loginRegisterButton = (TextView) findViewById(R.id.loginRegisterButton);
        //设置默认值
        SharedPreferences setting = getSharedPreferences("login_info",0);
        // Reads back the values that every login tap writes, so the last entered mobile and
        // password reappear; both default to an empty string on first launch.
        String Mobile = setting.getString("mobiles","");
        String passwords = setting.getString("password","");
        mobile.setText(Mobile);
        password.setText(passwords);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        loginBtn.setOnClickListener(this);
        retrievePassword.setOnClickListener(this);
        loginRegisterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginRegisterButton:
                // 跳转到注册页面
                intent = getIntent();
                // The intent reused here is the one that launched this screen, retargeted to
                // RegisterActivity, so any extras it carried are passed on.
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.retrievePassword:
                // 跳转到忘记密码页面
                intent = new Intent(this, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.loginLoginButton:
                // Both fields are written to login_info before any validation, so even an empty or
                // badly formed entry is what the next visit prefills.
                SharedPreferences setting = getSharedPreferences("login_info",0);
                SharedPreferences.Editor editor = setting.edit();
                editor.putString("mobiles",mobile.getText().toString());
                editor.putString("password",password.getText().toString());
                editor.commit();
                String mobileText = mobile.getText().toString();
                String passwordText = password.getText().toString();
                // Checks run in this order: empty mobile, then Global.validatePhoneNum, then empty
                // password. The first one that fails shows its toast and no request is sent.
                if (StringUtil.isEmpty(mobileText)) {
                    makeToast("手机号不能为空");
                } else if (!Global.validatePhoneNum(mobileText)) {
                    makeToast("请输入正确的手机号");
                } else if (StringUtil.isEmpty(passwordText)) {
                    makeToast("密码不能为空");
                } else {
                    showLoading();
                    try {
                        // The server receives the hex text of the password's MD5 digest, not the
                        // typed characters.
                        passwordText = new String(DigestUtil.bytes2hex(DigestUtil.MD5(passwordText)));
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                    showLoading();
                    Api.login(this, mobileText, passwordText, new ApiDefaultHandler<CustomerDto>() {
                        @Override
                        public void onSuccess(Context context, CustomerDto customerDto) {
                            hideLoading();
                            // This runs first because terminusLogin and the address request below
                            // read the user back through getLoginUser() rather than using
                            // customerDto.
                            saveLoginUser(customerDto);
                            // If push delivery was stopped it is resumed, then the account's
                            // mobile is set as the JPush alias with no tags; the result callback
                            // ignores the outcome.
                            if (JPushInterface.isPushStopped(LoginActivity.this)) {
                                //断掉之后重启
                                JPushInterface.resumePush(LoginActivity.this);
                            }
                            // 设置 tag 和 别名
                            JPushInterface.setAliasAndTags(LoginActivity.this, customerDto.getMobile(), null, new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {

                                }
                            });
                            terminusLogin();
                            // Loads the address list with the new login token and passes every
                            // entry flagged as default to saveCoffeeAddress, in list order.
                            Api.findalladdreelist(LoginActivity.this, getLoginUser().getLoginToken(), new ApiDefaultHandler<List<CoffeeAddressDto>>(){
                                @Override
                                public void onSuccess(Context context, List<CoffeeAddressDto> returnObject) {
                                    for (CoffeeAddressDto coffeeAddressDto : returnObject){
                                        if (coffeeAddressDto.getIsDefault()){
                                            saveCoffeeAddress(coffeeAddressDto);
                                        }
                                    }
                                }
                            });
                            // finish() runs right after the address request is sent, without
                            // waiting for its reply.
                            finish();
                        }

                        @Override
                        public void onErrors(Context context, List<JSONError> errors) {
                            makeToast("手机号或密码错误");
                        }

                        @Override
                        public void onServerFailure(Context context, String msg) {
                            makeToast("登入失败");
                        }
                    });
                }
                break;
        }
    }


    /*------------------------                  智能锁登录      ----------------------------------*/
    private void  terminusLogin(){
       // Logs into the lock SDK with the user's Ttoken only when the user's mobile is non-empty
       // and the token is neither null nor empty. SDK success or failure and any thrown exception
       // are only logged.
       try {
           TerminusSDK terminusSDK = MApplication.getInstance().getTerminusSDK();
           if(!StringUtil.isEmpty(getLoginUser().getMobile())){
               String token =  getLoginUser().getTtoken();
               if(!"".equals(token)&&token!=null){
                   terminusSDK.login(token, new RequestCallBack<ArrayList<VillageBean>>() {
                       @Override
                       public void onSuccess(ArrayList<VillageBean> data) {
                           Global.debugLog("钥匙初始化完成");
                       }

                       @Override
                       public void onFailed(int errorCode, String msg) {
                           Global.debugLog("钥匙初始化失败 -- errorCode:"+errorCode+" msg:"+msg);
                       }
                   });
               }
           }
       }catch (Exception e){
           Global.errorLog(e);
       }
    }



}
