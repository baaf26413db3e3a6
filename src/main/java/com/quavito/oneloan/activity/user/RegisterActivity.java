/*
 * Registration screen. The code button checks the phone number and starts a countdown on the first
 * request of each tap. It then requests an SMS code, retrying automatically on some failures. The
 * register button validates the agreement box and the field formats, then calls doRegister. On
 * success, doRegister logs in with the same phone and password and opens gesture-password setup;
 * if that login fails, it sends the user to LoginActivity instead. The countdown timer is kept in
 * one field, replaced on each new tap and cancelled in onDestroy.
 */
package com.quavito.oneloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.library.view.ClearEditText;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.common.GetMsgTimer;
import com.quavito.oneloan.entity.UserEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

public class RegisterActivity extends BaseActivity {

    private ClearEditText phoneET, passwordET, msgCodeET, recommandCodeET;//手机号,密码,验证码,推荐人
    private TextView registerAgreeTV, getMsgCodeTV;//获取验证码
    private Button registerBT;//注册
    private AppCompatCheckBox agreeCB;//同意注册协议
    private ImageView eyeIV;

    /**
     * Reset to 0 on every tap of the code button and raised by one for each request. It decides
     * both when the countdown starts and when retrying stops.
     */
    private int mgs;//获取验证码的请求次数
    private GetMsgTimer timer;
    /**
     * Tracks which input type the eye icon last set. It starts false, matching a hidden password.
     */
    private boolean isPwdVisible = false;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("注册");
        phoneET = (ClearEditText) findViewById(R.id.phoneET);
        passwordET = (ClearEditText) findViewById(R.id.passwordET);
        msgCodeET = (ClearEditText) findViewById(R.id.msgCodeET);
        recommandCodeET = (ClearEditText) findViewById(R.id.recommandCodeET);
        getMsgCodeTV = (TextView) findViewById(R.id.getMsgCodeTV);
        registerBT = (Button) findViewById(R.id.registerBT);
        agreeCB = (AppCompatCheckBox) findViewById(R.id.agreeCB);
        eyeIV = (ImageView) findViewById(R.id.eyeIV);
        registerAgreeTV = (TextView) findViewById(R.id.registerAgreeTV);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void setListener() {
        super.setListener();
        registerAgreeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.startActivity(mContext, RegisterProtocolActivity.class);
            }
        });

        //获取短信验证码
        getMsgCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting before the call makes this request count as the first, so the
                // countdown restarts and the retry limit starts over.
                mgs = 0;
                getMsgCode();
            }
        });
        //注册
        registerBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyData();
            }
        });

        eyeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPwdVisible) {
                    //密码可见更改为不可见
                    passwordET.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    isPwdVisible = false;
                    // setInputType can move the cursor, so it is put back at the end of the text.
                    passwordET.setSelection(passwordET.getText().toString().length());
                } else {
                    //密码不可见更改为可见
                    passwordET.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    isPwdVisible = true;
                    passwordET.setSelection(passwordET.getText().toString().length());
                }
            }
        });

        ArrayList<EditText> ets = new ArrayList<>();
        ets.add(phoneET);
        ets.add(passwordET);
        ets.add(msgCodeET);

        // Only the phone, password and code fields are passed here. The recommender field is read
        // later in doRegister.
        ViewUtils.setAllTextChangedListener(ets, registerBT);
    }

    //验证输入的用户名与密码是否符合规范
    private void verifyData() {
        String phone = phoneET.getText().toString().trim();
        String msgCode = msgCodeET.getText().toString().trim();
        String password = passwordET.getText().toString().trim();
        // The checks run in order, and only the first one that fails is reported. For example, an
        // unchecked box together with a bad phone number shows only the agreement message.
        if (!agreeCB.isChecked()) {
            AppContext.showToast("请同意服务协议");
        } else if (!StringUtils.isPhoneNum(phone)) {
            AppContext.showToast(R.string.please_input_right_phone);
        } else if (!StringUtils.isMsgCode(msgCode)) {
            AppContext.showToast(R.string.msg_code_format_error);
        } else if (!StringUtils.isPassword(password)) {
            AppContext.showToast("密码格式不正确");
        } else {
            doRegister(phone, password, msgCode);
        }
    }

    /**
     * 注册
     */
    private void doRegister(final String phone, final String password, String msgCode) {
        // The recommender code is not validated and is sent trimmed, even when empty.
        String recommandCode = recommandCodeET.getText().toString().trim();

        showLoadProgress("注册中...", false);
        UserApi.doRegister(phone, password, msgCode, recommandCode, mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                // A response id greater than 0 counts as a successful registration. Anything else
                // shows "注册失败" without trying to log in.
                if (baseResponse.getId() > 0) {
                    showLoadProgress("登录中...");
                    UserApi.doLogin(phone, password, mHandler, new BaseResponseHandler() {
                        @Override
                        public void OnRequestSuccess(BaseResponse baseResponse) {
                            super.OnRequestSuccess(baseResponse);
                            dismissLoadProgress();
                            // Gson turns the login data into a UserEntity, which is handed to
                            // PatternCreateActivity with is_new_login set to true.
                            UserEntity userEntity = new Gson().fromJson(baseResponse.getData(), UserEntity.class);
                            Intent intent = new Intent(RegisterActivity.this, PatternCreateActivity.class);
                            intent.putExtra("is_new_login",true);
                            intent.putExtra("user_entity",userEntity);
                            intent.putExtra("type_set_pattern", "设置手势密码");
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onRequestFailure(BaseResponse baseResponse) {
                            super.onRequestFailure(baseResponse);
                            dismissLoadProgress();
                            //出现自动登录错误提示请重新登录
                            AppContext.showToast("注册通过，自动登录失败");
                            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public Handler getMainHandler() {
                            return mHandler;
                        }
                    });
                } else {
                    dismissLoadProgress();
                    AppContext.showToast("注册失败");
                }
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

    /**
     * 获取验证码
     */
    private void getMsgCode() {
        String phone = phoneET.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            AppContext.showToast(R.string.please_input_phone);
        } else if (!StringUtils.isPhoneNum(phone)) {
            AppContext.showToast(R.string.please_input_right_phone);
        } else {
            // The countdown starts only for the first request of a tap, so the automatic retries
            // below do not restart it.
            if (mgs == 0) {
                doTimerCount();
            }
            mgs++;
            UserApi.getMsgCode("/register/captcha", phone, mHandler, new BaseResponseHandler() {

                @Override
                public void OnRequestSuccess(BaseResponse baseResponse) {
                    super.OnRequestSuccess(baseResponse);
                }

                @Override
                public void onRequestFailure(BaseResponse baseResponse) {
                    super.onRequestFailure(baseResponse);
                    dismissLoadProgress();
                    // A failure with errCode 0 is retried automatically, and any other code shows
                    // the server message. Worked through: the tap sets 0, and the requests raise
                    // it to 1, 2, then 3, where retrying stops and the message shows. That is at
                    // most three requests per tap.
                    if (baseResponse.getErrCode() == 0 && mgs < 3) {
                        getMsgCode();
                    } else {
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

    /** 倒计时
     */
    private void doTimerCount(){
        // Any running timer is cancelled first, so only one timer drives getMsgCodeTV at a time.
        if(timer != null){
            timer.cancel();
        }
        // The timer is given 60*1000 = 60000 and 1000 along with the code button it updates.
        timer = new GetMsgTimer(60*1000, 1000, getMsgCodeTV);
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer from updating getMsgCodeTV after the screen is
        // destroyed.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
