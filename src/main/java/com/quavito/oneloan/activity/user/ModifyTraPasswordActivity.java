/*
 * Changes the withdrawal password using an SMS code sent to the phone of the cached user.
 * initViews reads that phone from UserCache once and shows it masked. The send-code link resets
 * msgs and calls getMsgCode, which starts a 60-second countdown on its first request and retries
 * silently on error code 0. The confirm button runs checkInput, which validates the new password's
 * format and match before doModify sends the code and new password to UserApi. The countdown is
 * cancelled in onDestroy and whenever a new one starts.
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
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

/**
 * 修改提现密码
 *
 * Changes the withdrawal password with an SMS code sent to the logged-in user's phone.
 */
public class ModifyTraPasswordActivity extends BaseActivity {
    private Button confirmBT;
    private EditText msgCodeET, newPwdET1, newPwdET2;
    private TextView phoneTV, getMsgCodeTV;
    /**
     * Set once in initViews and reused for every code request, so a change to the cached user
     * while this screen is open is not picked up.
     */
    private String phone;
    /**
     * Counts the requests made for the current tap. A value of 0 means the next getMsgCode call is
     * the first and starts the countdown.
     */
    private int msgs;
    private GetMsgTimer timer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_tra_password;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("修改提现密码");
        confirmBT = (Button) findViewById(R.id.confirmBT);
        newPwdET1 = (EditText) findViewById(R.id.newPwdET1);
        newPwdET2 = (EditText) findViewById(R.id.newPwdET2);
        getMsgCodeTV = (TextView) findViewById(R.id.getMsgCodeTV);
        msgCodeET = (EditText) findViewById(R.id.msgCodeET);
        phoneTV = (TextView) findViewById(R.id.phoneTV);
        //获取电话号码
        phone = UserCache.getUserEntity().getMobile();
        //设置电话号码  参数：电话号码
        phoneTV.setText(StringUtils.FormatMobile(phone));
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
                //获取验证码
                msgs = 0;// 参数msg 是0 从0开始
                getMsgCode();
            }
        });
        /**
         * 将需要检测用户名密码状态的EditText放入list中，并根据联动按钮的引用，为了页面代码数据的简洁
         * 可以用代码为EditText动态添加TextChangedListener监听器
         */
        ArrayList<EditText> ets = new ArrayList<>();
        ets.add(newPwdET1);
        ets.add(newPwdET2);
        // The SMS code field joins the two password fields here, while checkInput passes the code
        // on without checking it.
        ets.add(msgCodeET);
        ViewUtils.setAllTextChangedListener(ets, confirmBT);
    }

    /**
     * 检查输入
     */
    private void checkInput() {
        String msgCode = msgCodeET.getText().toString().trim();
        String newPwd1 = newPwdET1.getText().toString().trim();
        String newPwd2 = newPwdET2.getText().toString().trim();
        // Format is checked before the match, so when both are wrong only the format message is
        // shown. The SMS code is sent as entered.
        if (!StringUtils.isPassword(newPwd1)) {
            AppContext.showToast("密码格式不正确");
        } else if (!StringUtils.equals(newPwd1, newPwd2)) {
            AppContext.showToast("两次输入的密码不一致");
        } else {
            //修改提现密码
            doModify(msgCode, newPwd1);
        }
    }

    /**
     * 修改提现密码
     */
    private void doModify(String msgCode, String newPwd1) {
        // The dialog is dismissed in both callbacks below.
        showLoadProgress("操作中...");
        UserApi.modifyTraPassword(msgCode, newPwd1, mHandler, new BaseResponseHandler() {

            @Override
            public void OnRequestSuccess(BaseResponse response) {
                super.OnRequestSuccess(response);
                dismissLoadProgress();
                AppContext.showToast("修改成功");
                // Only success closes the screen. On failure the form stays filled so the user can
                // correct it and retry.
                finish();
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                super.onRequestFailure(response);
                dismissLoadProgress();
                AppContext.showToast(response.getErrMsg());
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
        // Retries arrive with msgs above 0, so they reuse the running countdown rather than
        // restarting it.
        if (msgs == 0) {
            doTimerCount();
        }
        // msgs is incremented before the request, so the failure callback compares it against 3
        // with this call already counted.
        msgs++;
        // The request goes to the cached phone number with the fixed captcha path for this flow.
        UserApi.getMsgCode(true, "/user/security/findTxPwd/captcha", phone, mHandler, new BaseResponseHandler() {

            @Override
            public void OnRequestSuccess(BaseResponse response) {
                super.OnRequestSuccess(response);
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                super.onRequestFailure(response);
                // An error code of 0 retries silently until msgs reaches 3, so three requests at
                // most. The last failure, like any other code, is shown to the user.
                if (response.getErrCode() == 0 && msgs < 3) {
                    getMsgCode();
                } else {
                    AppContext.showToast(response.getErrMsg());
                }
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });
    }

    /**
     * 开始计时
     */
    private void doTimerCount() {
        if (timer != null) {
            timer.cancel();
        }
        // A new countdown replaces the cancelled one, so two timers started by this method do not
        // write to getMsgCodeTV at once.
        timer = new GetMsgTimer(60000, 1000, getMsgCodeTV);//第一个参数：倒计时60秒   第二个参数：间隔时间 时间之后计时自动销毁
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops further ticks from touching getMsgCodeTV once the activity is destroyed.
            timer.cancel();//计时器销毁
            timer = null;
        }
    }

}
