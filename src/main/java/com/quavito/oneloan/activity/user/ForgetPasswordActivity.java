/*
 * Runs the reset-login-password screen: the user requests an SMS code for a phone number, then
 * enters a new password twice and submits it with that code. A code request checks the phone
 * number. On the first send of each tap it starts a countdown on the get-code view, and it sends
 * again automatically when the error code is 0. The reset call shows a progress dialog, closes the
 * screen on success and toasts the server message on failure. Both requests deliver their
 * callbacks through mHandler, and onDestroy cancels the countdown.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavito.library.utils.StringUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.common.GetMsgTimer;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

/**
 * Function:忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity {
	private Button confirmBT;
	private EditText newPwdET1;
	private EditText newPwdET2;
	private EditText phoneET;
	private EditText msgCodeET;
	private TextView getMsgCodeTV;
	private GetMsgTimer timer;
	/**
	 * Counts code requests for the current tap; the tap handler sets it to 0, so the countdown
	 * starts only on the first request and the automatic re-sends stop once it reaches 3.
	 */
	private int mgs;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_forget_login_password;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setToolbar("找回登录密码");
		confirmBT = (Button) findViewById(R.id.confirmBT);
		newPwdET1 = (EditText) findViewById(R.id.newPwdET1);
		newPwdET2 = (EditText) findViewById(R.id.newPwdET2);
		getMsgCodeTV = (TextView) findViewById(R.id.getMsgCodeTV);
		msgCodeET = (EditText) findViewById(R.id.msgCodeET);
		phoneET = (EditText) findViewById(R.id.phoneET);
	}

	@Override
	protected void setListener() {
		super.setListener();
		confirmBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkInput();
			}
		});
		getMsgCodeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mgs = 0;
				getMsgCode();
			}
		});
		ArrayList<EditText> ets = new ArrayList<EditText>();
		ets.add(newPwdET1);
		ets.add(newPwdET2);
		ets.add(msgCodeET);
		// Only the two password fields and the code field are tied to the confirm button here; the
		// phone field matters only to the get-code tap.
		ViewUtils.setAllTextChangedListener(ets, confirmBT);
	}

	private void checkInput() {
		String msgCode = msgCodeET.getText().toString().trim();
		String newPwd1 = newPwdET1.getText().toString().trim();
		String newPwd2 = newPwdET2.getText().toString().trim();
		// The checks run in order, so a bad format is reported before a mismatch; both values are
		// trimmed first, so leading or trailing spaces do not count toward either check.
		if (!StringUtils.isPassword(newPwd1)) {
			AppContext.showToast("密码格式不正确");
		} else if (!StringUtils.equals(newPwd1, newPwd2)) {
			AppContext.showToast("两次输入的密码不一致");
		} else {// 重置登录密码
			resetPassword(newPwd1, msgCode);
		}
	}

	private void resetPassword(String password, String msgCode) {
		showLoadProgress("操作中");
		// Both callbacks dismiss the progress first; success toasts and finishes the screen, while
		// failure keeps it open with its inputs so the user can submit again.
		UserApi.resetLoginPassword(password, msgCode, mHandler,
				new BaseResponseHandler() {
					@Override
					public void OnRequestSuccess(BaseResponse baseResponse) {
						super.OnRequestSuccess(baseResponse);
						dismissLoadProgress();
						AppContext.showToast("密码已重置");
						finish();
					}

					@Override
					public void onRequestFailure(BaseResponse baseResponse) {
						super.onRequestFailure(baseResponse);
						dismissLoadProgress();
						AppContext.showToast(baseResponse.getErrMsg());
					}

					@Override
					public Handler getMainHandler() {
						return mHandler;
					}
				});
	}

	// 获取验证码
	private void getMsgCode() {
		String phone = phoneET.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			AppContext.showToast(R.string.please_input_phone);
		} else if (!StringUtils.isPhoneNum(phone)) {
			AppContext.showToast(R.string.please_input_right_phone);
		} else {
			// Automatic re-sends reach here with mgs already at 1 or 2, so they do not restart the
			// countdown that the first send started.
			if (mgs == 0) {
				doTimerCount();
			}
			mgs++;
			UserApi.getMsgCode("/findPwd/captcha", phone, mHandler,new BaseResponseHandler() {
				@Override
				public void OnRequestSuccess(BaseResponse baseResponse) {
					super.OnRequestSuccess(baseResponse);
				}

				@Override
				public void onRequestFailure(BaseResponse baseResponse) {
					super.onRequestFailure(baseResponse);
					// Error code 0 triggers a re-send. mgs is 1 after the first send, and
					// re-sends happen at 1 and 2, so one tap makes at most three requests; the
					// last failure, like any other code, shows the message.
					if (baseResponse.getErrCode() == 0 && mgs < 3){
						getMsgCode();
					}else{
						AppContext.showToast(baseResponse.getErrMsg());
					}
				}

				@Override
				public Handler getMainHandler() {
					return mHandler;
				}
			});
		}
	}

	// 启动计时器
	private void doTimerCount() {
		if (timer != null) {
			timer.cancel();
		}
		// Any running timer is cancelled first so two countdowns do not drive the same view; the
		// new one gets 60 000 ms in 1000 ms steps.
		timer = new GetMsgTimer(60 * 1000, 1000, getMsgCodeTV);
		timer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the countdown from updating getMsgCodeTV after the screen is gone;
		// nulling it makes a second cancel impossible.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
