/*
 * Lets a logged-in user change their password. The three fields hold the old password, the new one
 * and its repeat; checkForUpdate validates them and toasts the first problem, and only then are
 * the old and new passwords turned into hex MD5 strings and sent with the login token through
 * Api.passwordReset. On success the screen finishes, the saved login user is cleared and
 * UpdatePwdSuccessActivity opens; on error the first server message is toasted. A link opens
 * ForgetPwdActivity and the cancel button just closes the screen.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.JSONError;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.DigestUtil;
import com.melvobex.android.greenland.iwork.app.util.Global;

import java.util.List;

/**
 * 修改密码界面
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText updatePwd1;
    private EditText updatePwd2;
    private EditText updatePwd3;
    private TextView forgetPwd;
    private Button updatePwdBtn;
    private Button updatePwdCancel;
    /**
     * Hex MD5 digests of the old and new passwords, set in onClick right before the reset request
     * is sent.
     */
    private String originalPassword;
    private String newPassword;
    /**
     * Shared by the forgot-password navigation and the success navigation.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setNavBarTitle("修改密码");
        setDefaultNavBarBtn();
        updatePwd1 = (EditText) findViewById(R.id.updatePwd1);
        updatePwd2 = (EditText) findViewById(R.id.updatePwd2);
        updatePwd3 = (EditText) findViewById(R.id.updatePwd3);
        forgetPwd = (TextView) findViewById(R.id.forgetPwd);
        updatePwdBtn = (Button) findViewById(R.id.updatePwdBtn);
        updatePwdCancel = (Button) findViewById(R.id.updatePwdCancel);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        forgetPwd.setOnClickListener(this);
        updatePwdBtn.setOnClickListener(this);
        updatePwdCancel.setOnClickListener(this);
    }

    /**
     * 修改密码检查
     */
    public boolean checkForUpdate(String oldPassword, String newPassword, String confirmPassword) {
        // Checks run in a fixed order: old, new and confirm must be non-empty, then confirm must
        // equal new. Only the first failing rule is toasted, and true is returned only when all
        // pass; for example "a", "b", "c" toasts the mismatch message and returns false.
        boolean update = false;
        if (oldPassword.equals("") || oldPassword == null) {
            makeToast("请输入原密码");
        } else if (newPassword.equals("") || newPassword == null) {
            makeToast("请输入新密码");
        } else if (confirmPassword.equals("") || confirmPassword == null) {
            makeToast("请再次输入新密码");
        } else if (!confirmPassword.equals(newPassword)) {
            makeToast("两次输入的密码不一致!");
        } else {
            update = true;
        }
        return update;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetPwd:
                intent = new Intent(this, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.updatePwdBtn:
                // Arguments are passed in the order old, new, confirm, matching the three fields.
                boolean update = checkForUpdate(updatePwd1.getText().toString(), updatePwd2.getText().toString(), updatePwd3.getText().toString());
                if (update) {
                    showLoading();
                    try {
                        // Only digests are sent: the raw text is MD5-hashed by DigestUtil and
                        // converted to a hex string.
                        originalPassword = new String(DigestUtil.bytes2hex(DigestUtil.MD5(updatePwd1.getText().toString())));
                        newPassword = new String(DigestUtil.bytes2hex(DigestUtil.MD5(updatePwd2.getText().toString())));
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                    showLoading();
                    // The request carries the current login token, so a login user must be stored
                    // when this runs.
                    Api.passwordReset(this, getLoginUser().getLoginToken(), originalPassword, newPassword, new ApiDefaultHandler<Boolean>() {
                        @Override
                        public void onSuccess(Context context, Boolean returnObject) {
                            // Finishes this screen and clears the saved login user before opening
                            // the success page; CLEAR_TOP drops any activities above an existing
                            // success screen in the task.
                            UpdatePwdActivity.this.finish();
                            clearLoginUser();
                            intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(UpdatePwdActivity.this, UpdatePwdSuccessActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onErrors(Context context, List<JSONError> errors) {
                            super.onErrors(context, errors);
                            // After the default error handling, only the first error's message is
                            // shown to the user.
                            makeToast(errors.get(0).getMessage());
                        }
                    });
                }
                break;
            case R.id.updatePwdCancel:
                finish();
                break;
        }
    }
}
