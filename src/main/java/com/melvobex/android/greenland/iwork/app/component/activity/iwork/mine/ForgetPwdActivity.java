/*
 * Resets a forgotten password by phone verification. The code button checks the phone number,
 * starts a 60-second countdown on itself and asks the server to send a code. The submit button
 * checks the fields in order, hashes the new password to a hex MD5 digest and sends it with the
 * phone number and code. On success it closes this screen, clears the stored login user and opens
 * UpdatePwdSuccessActivity. MessageCodeBtnTimeCount owns the code button's text and clickable
 * state while it counts down.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.JSONError;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.DigestUtil;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.melvobex.android.greenland.iwork.app.util.StringUtil;

import java.util.List;

/**
 * 忘记密码
 *
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText forgetMobile;
	private EditText forgetPasswordCode;
	private Button forgetPasswordCodeBtn;
	
	private EditText forgetPassword1;
	private EditText forgetPassword2;
	
	private Button forgetPasswordBtn;
	
	/**
	 * Holds the hex MD5 digest of the new password; it is set just before the reset request and
	 * sent in place of the typed text.
	 */
	private String newPassword;
	
	private Intent intent;

	private String Errors = null;

	/**
	 * initViews runs after setContentView because it looks up views and attaches this activity as
	 * their click listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		this.setDefaultNavBarBtn();
		this.setNavBarTitle("忘记密码");
		forgetMobile = (EditText) findViewById(R.id.forgetMobile);
		forgetPasswordCode = (EditText) findViewById(R.id.forgetPasswordCode);
		forgetPasswordCodeBtn = (Button) findViewById(R.id.forgetPasswordCodeBtn);
		
		forgetPassword1 = (EditText) findViewById(R.id.forgetPassword1);
		forgetPassword2 = (EditText) findViewById(R.id.forgetPassword2);
		
		forgetPasswordBtn = (Button) findViewById(R.id.forgetPasswordBtn);
		
		// Both buttons are wired here rather than in initListeners; onClick tells them apart by
		// view id.
		forgetPasswordCodeBtn.setOnClickListener(this);
		forgetPasswordBtn.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击获取验证码
		case R.id.forgetPasswordCodeBtn:
			
			// The checks run in order, and the first failure shows a toast and breaks, so the
			// countdown and request start only for a non-empty number that passes
			// Global.validatePhoneNum.
			if (StringUtil.isEmpty(forgetMobile.getText().toString())) {
				makeToast("请输入手机号");
				break;
			}
			// 检验手机号是否正确
			if (!StringUtil.isEmpty(forgetMobile.getText().toString()) && !Global.validatePhoneNum(forgetMobile.getText().toString())) {
				makeToast("请输入正确的手机号");
				break;
			}
			
			// 倒计时
			new MessageCodeBtnTimeCount(60000, 1000, forgetPasswordCodeBtn).start();
			// 获得验证码
			Api.forgetPwdMsgCode(ForgetPwdActivity.this, forgetMobile.getText().toString(), new ApiDefaultHandler<Boolean>() {
				// The countdown already started before this request, so the button stays blocked
				// for the full minute even when sending fails.
				@Override
				public void onSuccess(Context context, Boolean returnObject) {
					// A false result means the server answered but did not send a code.
					if (!returnObject) {
						makeToast("发送验证码失败");
					}
				}
				@Override
				public void onErrors(Context context, List<JSONError> errors) {
					super.onErrors(context, errors);
					// Only the message of the first error in the list is shown.
					makeToast(errors.get(0).getMessage());
				}
				@Override
				public void onNotLogin(Context context) {
					super.onNotLogin(context);
				}
				@Override
				public void onClientFailure(Context context, String msg) {
					super.onClientFailure(context, msg);
				}
			});
			break;
		
		// 修改密码
		case R.id.forgetPasswordBtn:
			
			// Each empty field or mismatch stops at its own toast, checked in order: mobile, code,
			// password, repeat. So the user sees one problem per tap.
			if (StringUtil.isEmpty(forgetMobile.getText().toString())) {
				makeToast("请输入手机号");
				break;
			}

			if (StringUtil.isEmpty(forgetPasswordCode.getText().toString())) {
				makeToast("验证码不能为空！");
				break;
			}

			if (StringUtil.isEmpty(forgetPassword1.getText().toString())) {
				makeToast("请输入密码");
				break;
			}

			if (StringUtil.isEmpty(forgetPassword2.getText().toString())) {
				makeToast("请再次输入密码");
				break;
			}
			// 判断两次输入密码是否一致
			if (!forgetPassword2.getText().toString().equals(forgetPassword1.getText().toString())) {
				makeToast("输入的两次密码不一致");
				break;
			}
			
			try {
				// MD5 of the typed string is turned into hex text. For example a 16-byte digest
				// becomes 32 hex characters.
				newPassword = new String(DigestUtil.bytes2hex(DigestUtil.MD5(forgetPassword1.getText().toString())));
			} catch (Exception e) {
				Global.errorLog(e);
			}
			
			this.showLoading();
			// 调用忘记密码接口
			Api.forgetPassword(ForgetPwdActivity.this, 
								forgetMobile.getText().toString(), 
								forgetPasswordCode.getText().toString(), 
								newPassword, 
								new ApiDefaultHandler<Boolean>() {
									// The screen is finished and the stored login user cleared, so
									// the old credentials are not reused after a reset.
									@Override
									public void onSuccess(Context context,Boolean returnObject) {
										
										// 忘记密码成功
										ForgetPwdActivity.this.finish();
										ForgetPwdActivity.this.clearLoginUser();
										
										intent = new Intent();
										// With CLEAR_TOP, if UpdatePwdSuccessActivity is already
										// in the task, the activities above it are removed instead
										// of a second copy being stacked on top.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.setClass(ForgetPwdActivity.this, UpdatePwdSuccessActivity.class);
										startActivity(intent);
									}
									
									@Override
									public void onErrors(Context context, List<JSONError> errors) {
										super.onErrors(context, errors);
										makeToast(errors.get(0).getMessage());
									}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * define count time button
	 * 
	 */
	private class MessageCodeBtnTimeCount extends CountDownTimer {
		
		/**
		 * The button whose label and clickability this timer controls; it is given in the
		 * constructor.
		 */
		private Button button;

		public MessageCodeBtnTimeCount(long millisInFuture, long countDownInterval, Button button) {
			super(millisInFuture, countDownInterval);
			this.button = button;
		}

		/**
		 * When the time runs out, the button's label changes to "重新验证" and it becomes clickable
		 * again.
		 */
		@Override
		public void onFinish() {
			this.button.setText("重新验证");
			this.button.setClickable(true);
		}

		/**
		 * Each tick disables the button and shows the seconds left using integer division. With
		 * 60000 ms and 1000 ms steps, a tick at 59999 ms shows "(59s)重新获取", and the last ticks
		 * show small single-digit counts.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			this.button.setClickable(false);
			this.button.setText("(" + millisUntilFinished / 1000 + "s)重新获取");
		}
	}

}
