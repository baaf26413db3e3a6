/*
 * Shows the same change-bound-phone form and layout as the reset-phone screen, but works only on
 * the device. Confirm runs the four field checks and shows a toast for the first one that fails,
 * and it makes no request. Tapping the code label checks the phone field and only starts the
 * 60-second countdown. The countdown is cancelled in onDestroy.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.common.GetMsgTimer;

import java.util.ArrayList;

public class ResetPhoneOneActivity extends BaseActivity {
    private Button confirmBT;
    private EditText msgCodeET;
    private EditText passwordET;
    private TextView getMsgCodeTV;
    private EditText idNumEt;
    private EditText newPhoneET;
    /**
     * At most one countdown exists at a time, because doTimerCount cancels the previous one before
     * replacing it.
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
                // Unlike the reset-phone screen, there is no request counter here, so every valid
                // tap restarts the countdown.
                getMsgCode();
            }
        });
        // The list is filled with the four inputs, but nothing in this method uses it.
        ArrayList<EditText> list = new ArrayList<EditText>();
        list.add(msgCodeET);
        list.add(passwordET);
        list.add(idNumEt);
        list.add(newPhoneET);
    }

    /**
     * Checks the phone, code, ID and password in that order and stops at the first failure. When
     * all four pass, no branch runs, so nothing visible happens.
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
            AppContext.showToast("交易密码格式错误");
    }

    /**
     * An empty field gets its own prompt before the format check. A valid number only restarts the
     * countdown, because this class contains no code request.
     */
    private void getMsgCode() {
        String phone = newPhoneET.getText().toString().trim();
        if (StringUtils.isEmpty(phone))
            AppContext.showToast("请输入手机号码");
        else if (!StringUtils.isPhoneNum(phone))
            AppContext.showToast("手机格式错误");
        else {
            doTimerCount();
        }
    }

    private void doTimerCount() {
        if (timer != null)
            timer.cancel();
        // Creates a 60-second countdown that updates getMsgCodeTV once per second.
        timer = new GetMsgTimer(60 * 1000, 1000, getMsgCodeTV);
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the screen is destroyed, so the label is no longer updated.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
