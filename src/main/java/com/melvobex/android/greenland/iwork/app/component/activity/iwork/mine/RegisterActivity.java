/*
 * Registers a new account from a phone number, a password typed twice, an SMS code and an
 * agreement checkbox. The get-code button checks the phone with checkForCode, starts a 60-second
 * MessageCodeBtnTimeCount on that button and asks Api.msgCode to send the code; server errors
 * cancel the countdown and restore the button. The register button checks every field with
 * checkForResiter, calls Api.register, stores the returned user and opens MainActivity. The
 * agreement link reuses the launching Intent to open AgreeItemsActivity.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.JSONError;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.melvobex.android.greenland.iwork.app.util.StringUtil;

import java.util.List;

/**
 * 功能：注册事件处理逻辑
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private Intent intent;
    private EditText mobileText,password1,password2,code;
    private Button getCode,registerBtn;
    private String _code,pwd1,pwd2,phoneNum;
    private boolean isChecked;
    private CheckBox agreeItems;
    private TextView registerAgreeItems;
    /**
     * A new timer is created on each valid get-code click, and the msgCode error callback uses it
     * to stop the countdown.
     */
    private MessageCodeBtnTimeCount timeCount;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The base setup runs first; the form views are looked up after it, and their listeners
        // are attached only once every lookup is done.
        initViews();
        initListeners();
        mobileText = (EditText) findViewById(R.id.registerMobile);
        password1 = (EditText) findViewById(R.id.registerPassword1);
        password2 = (EditText) findViewById(R.id.registerPassword2);
        code = (EditText) findViewById(R.id.registerCode);
        getCode = (Button) findViewById(R.id.registerGetCode);
        registerBtn = (Button) findViewById(R.id.registerBtn);
        agreeItems = (CheckBox) findViewById(R.id.registerAgree);
        registerAgreeItems=(TextView)findViewById(R.id.registerAgreeItems);
        registerAgreeItems.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        getCode.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        agreeItems.setOnCheckedChangeListener(this);
        registerAgreeItems.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews(){
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("注册");
    }
    /**
     * 绑定监听
     */
    @Override
    protected void initListeners(){
        super.initListeners();
    }
    @Override
    public void onClick(View v) {
        // Phone and passwords are read on every click, whichever view was tapped; the phone is
        // trimmed but the passwords are kept exactly as typed.
        phoneNum=mobileText.getText().toString().trim();
        pwd1 = password1.getText().toString();
        pwd2 = password2.getText().toString();
        switch (v.getId()){
            case R.id.registerGetCode:
                boolean codePass=checkForCode(phoneNum);
                if(codePass){
                    // 60000 ms with 1000 ms ticks: the button stays disabled and counts down in
                    // whole seconds until onFinish re-enables it.
                    timeCount = new MessageCodeBtnTimeCount(60000, 1000,getCode);
                    timeCount.start();
                    Api.msgCode(this, phoneNum, new ApiDefaultHandler<Boolean>() {
                        @Override
                        public void onSuccess(Context context, Boolean returnObject) {
                            if(!returnObject){
                                makeToast("发送验证码失败");
                            }
                        }
                        @Override
                        public void onErrors(Context context, List<JSONError> errors) {
                            for(JSONError j:errors){
                                makeToast(j.getMessage());
                                // stop the running countdown so the button stays reset
                                timeCount.cancel();
                                // cancel alone does not call onFinish, so onFinish is invoked
                                // directly to restore the text and make the button clickable
                                // again.
                                timeCount.onFinish();
                            }
                        }
                    });
                }
                break;
            case R.id.registerBtn:
                _code = code.getText().toString().trim();
                // The agreement state is read from the checkbox at click time; onCheckedChanged
                // does nothing.
                isChecked = agreeItems.isChecked();
                boolean pass=checkForResiter(phoneNum, pwd1,pwd2,_code,isChecked);

                if(pass){
                    showLoading();
                    Api.register(this,phoneNum,pwd1,_code,new ApiDefaultHandler<CustomerDto>() {
                        @Override
                        public void onSuccess(Context context, CustomerDto returnObject) {
                            // The returned customer is stored as the logged-in user before
                            // MainActivity starts; this screen is not finished, so it stays in the
                            // back stack.
                            saveLoginUser(returnObject);
                            Intent intent= new Intent(RegisterActivity.this,MainActivity.class);
                            startActivity(intent);
                            makeToast("注册成功");
                        }

                        @Override
                        public void onErrors(Context context, List<JSONError> errors) {
                            for(JSONError j:errors){
                                makeToast(j.getMessage());
                            }
                        }
                    });
                }
                break;
            case R.id.registerAgreeItems:
                // getIntent returns the Intent that launched this screen, so its extras are
                // carried over to AgreeItemsActivity.
                intent = getIntent();
                intent.setClass(this, AgreeItemsActivity.class);
                startActivity(intent);
                break;
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

    }

    /**
     * 获取验证码验证
     */
    private boolean checkForCode(String phoneNum){
        boolean checked=false;
        if(StringUtil.isEmpty(phoneNum)){
            Toast.makeText(RegisterActivity.this, "手机号码为空", Toast.LENGTH_SHORT).show();
        }else if(!Global.validatePhoneNum(phoneNum)){
            makeToast("请输入正确的手机号");
        }else {
            checked=true;
        }
        return checked;
    }
    /**
     * 注册验证
     */
    private boolean checkForResiter(String phoneNum,String pwd1,String pwd2, String _code, boolean isChecked ){
        boolean checked=false;
        if(StringUtil.isEmpty(phoneNum)){
            Toast.makeText(RegisterActivity.this, "手机号码为空", Toast.LENGTH_SHORT).show();
        }else if(!Global.validatePhoneNum(phoneNum)){
            makeToast("请输入正确的手机号");
        } else if(StringUtil.isEmpty(pwd1)){
            Toast.makeText(RegisterActivity.this, "密码为空", Toast.LENGTH_SHORT).show();
        }else if(StringUtil.isEmpty(pwd2)){
            Toast.makeText(RegisterActivity.this, "密码为空", Toast.LENGTH_SHORT).show();
        } else if(!pwd1.equals(pwd2)){
            Toast.makeText(RegisterActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        }else if (StringUtil.isEmpty(_code)) {
                Toast.makeText(RegisterActivity.this, "验证码为空!", Toast.LENGTH_SHORT).show();
        }else if(!isChecked){
                Toast.makeText(RegisterActivity.this, "请选中同意注册条款", Toast.LENGTH_SHORT).show();
        }else{
            checked=true;
        }
        return checked;
    }

    /**
     * Drives the get-code button during the countdown: disabled with a seconds label while
     * ticking, and clickable again with a retry label at the end.
     */
    private class MessageCodeBtnTimeCount extends CountDownTimer{
        private Button button;

        /**
         *
         * @param millisInFuture    The number of millis in the future from the call
         *   to {@link #start()} until the countdown is done and {@link #onFinish()}
         *   is called.
         * @param countDownInterval The interval along the way to receive
         *   {@link #onTick(long)} callbacks.
         * @param button the button whose text and clickability follow the countdown
         */
        public MessageCodeBtnTimeCount(long millisInFuture, long countDownInterval,Button button) {
            super(millisInFuture, countDownInterval);
            this.button=button;
        }

        @Override
        public void onFinish() {
            button.setText("重新验证");
            button.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            button.setClickable(false);
            button.setText("(" + millisUntilFinished / 1000 + "s)" + "重新获取");
        }
    }
}
