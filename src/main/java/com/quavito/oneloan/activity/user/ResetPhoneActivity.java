/*
 * Lets the signed-in user move their account to a new phone number by entering the new number, an
 * SMS code, an ID number and a withdrawal password. Tapping the code label checks the number,
 * starts a 60-second countdown on that label and requests a code, retrying itself on silent
 * failures. Tapping confirm validates all four fields in order and sends them in one reset
 * request. On success the new number is written into the cached user entity before the screen
 * closes. The countdown timer is the only resource released in onDestroy.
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
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.common.GetMsgTimer;
import com.quavito.oneloan.entity.UserEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

public class ResetPhoneActivity extends BaseActivity {
    private Button confirmBT;
    private EditText msgCodeET;
    private EditText passwordET;
    private TextView getMsgCodeTV;
    private EditText idNumEt;
    private EditText newPhoneET;
    /**
     * Holds the one running countdown. doTimerCount replaces it and onDestroy cancels it, so at
     * most one countdown drives getMsgCodeTV at a time.
     */
    private GetMsgTimer timer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_mobile;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("修改绑定手机");
        confirmBT = (Button) findViewById(R.id.confirmBT);
        getMsgCodeTV = (TextView) findViewById(R.id.getMsgCodeTV);
        msgCodeET = (EditText) findViewById(R.id.msgCodeET);
        passwordET = (EditText) findViewById(R.id.passwordET);
        idNumEt = (EditText) findViewById(R.id.idNumEt);
        newPhoneET = (EditText) findViewById(R.id.newPhoneET);
    }

    @Override
    protected void setListener() {
        super.setListener();

        confirmBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReset();
            }
        });
        getMsgCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the counter marks a fresh user tap. The retries inside getMsgCode
                // leave it alone, so only this path lets the countdown restart.
                msgs=0;
                getMsgCode();
            }
        });
        ArrayList<EditText> list = new ArrayList<EditText>();
        list.add(msgCodeET);
        list.add(passwordET);
        list.add(idNumEt);
        list.add(newPhoneET);
        // Links the four inputs to the confirm button through the library helper whenever their
        // text changes.
        ViewUtils.setAllTextChangedListener(list, confirmBT);
    }

    /**
     * Checks run in a fixed order, and only the first failing field gets a toast. The request goes
     * out only after all four checks pass, and it uses the trimmed values captured here.
     */
    private void doReset() {
        final String newPhoneNum = newPhoneET.getText().toString().trim();
        final String msgCode = msgCodeET.getText().toString().trim();
        final String idNumEtStr =idNumEt.getText().toString().trim();
        final String password = passwordET.getText().toString().trim();
        if (!StringUtils.isPhoneNum(newPhoneNum))
            AppContext.showToast("手机格式错误");
        else if (!StringUtils.isMsgCode(msgCode))
            AppContext.showToast("验证码格式错误");
        else if (!StringUtils.checkIdCard(idNumEtStr))
            AppContext.showToast("身份证格式错误");
        else if (!StringUtils.isPassword(password))
            AppContext.showToast("提现密码格式错误");
        else {
            // The progress dialog is dismissed in both callbacks, so it cannot stay on screen
            // after either result.
            showLoadProgress("操作中");
            UserApi.resetBindPhone(newPhoneNum, msgCode,idNumEtStr,password, mHandler, new BaseResponseHandler() {
                @Override
                public void OnRequestSuccess(BaseResponse baseResponse) {
                    super.OnRequestSuccess(baseResponse);
                    dismissLoadProgress();
                    // Only the mobile field of the cached user is overwritten. The rest of the
                    // entity is saved back unchanged so other screens read the new number without
                    // a reload.
                    UserEntity userEntity = UserCache.getUserEntity();
                    userEntity.setMobile(newPhoneNum);
                    UserCache.saveUserEntity(userEntity);
                    AppContext.showToast("修改成功");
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
    }

    /**
     * Counts the code requests since the last tap. Retry calls increment it too, so it caps the
     * retries in onRequestFailure.
     */
    private int msgs;

    private void getMsgCode() {
        String phone = newPhoneET.getText().toString().trim();
        if (StringUtils.isEmpty(phone))
            AppContext.showToast("请输入手机号码");
        else if (!StringUtils.isPhoneNum(phone))
            AppContext.showToast("手机格式错误");
        else {
            // Example: a tap sets msgs to 0, so this first call starts the countdown and msgs
            // becomes 1. A retry then sees msgs at 1 and does not restart the countdown.
            if (msgs == 0)
                doTimerCount();
            msgs++;
            // The first argument and the path choose which server endpoint issues the reset-mobile
            // code. The success callback only runs the base handling, because the countdown is
            // already running.
            UserApi.getMsgCode(true, "/user/security/resetMobile/captcha", phone, mHandler, new BaseResponseHandler() {
                @Override
                public void OnRequestSuccess(BaseResponse baseResponse) {
                    super.OnRequestSuccess(baseResponse);

                }

                @Override
                public void onRequestFailure(BaseResponse baseResponse) {
                    super.onRequestFailure(baseResponse);

                    // Error code 0 retries silently. With msgs at 1 and then 2 it re-requests, so
                    // a tap sends at most 3 requests. Each retry rereads the phone field. The
                    // last failure, like any other code, shows the server message and stops.
                    if (baseResponse.getErrCode() == 0 && msgs < 3) {
                        getMsgCode();
                    } else
                        AppContext.showToast(baseResponse.getErrMsg());
                }

                @Override
                public Handler getMainHandler() {
                    return mHandler;
                }
            });

        }
    }

    /**
     * Cancels any earlier countdown before creating a new one, so two timers never write to the
     * same label.
     */
    private void doTimerCount() {
        if (timer != null)
            timer.cancel();
        // Runs for 60 000 ms and ticks every 1 000 ms, which gives 60 one-second updates on
        // getMsgCodeTV.
        timer = new GetMsgTimer(60 * 1000, 1000, getMsgCodeTV);
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it cannot keep updating the label after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
