/*
 * Sets the user's six-character trade password with a password field and a confirmation field.
 * Submit checks the format and that both entries match, then sends the password. On success the
 * cached account is marked with password status "Y". When the "is_to_bind_bank_card" extra is set,
 * the bank-card screen opens next; otherwise a success toast is shown. A progress bar is displayed
 * only in that binding flow.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.DialerKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavito.library.utils.StringUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.library.view.ClearEditText;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.MyUIHelper;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.entity.AccountEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

public class TradPasswordActivity extends BaseActivity {
    private ClearEditText passWordET;
    private ClearEditText confirmPwdET;
    private Button submitBT;
    /**
     * Comes from the launching intent and decides whether success moves on to adding a bank card
     * or just shows a toast.
     */
    private boolean isToBindBankCard = false;
    private LinearLayout progressLL;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_trade_password;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("设置交易密码");
        isToBindBankCard = getIntent().getBooleanExtra("is_to_bind_bank_card", false);
        if (isToBindBankCard) {
            progressLL = (LinearLayout) findViewById(R.id.progressLL);
            progressLL.setVisibility(View.VISIBLE);
        }
        passWordET = (ClearEditText) findViewById(R.id.passWordET);
        confirmPwdET = (ClearEditText) findViewById(R.id.confirmPwdET);
        submitBT = (Button) findViewById(R.id.submitBT);
    }

    /**
     * The format check runs first, so a badly formatted password gets that message even if the two
     * entries also differ.
     */
    private void checkInput() {
        String passwordStr = passWordET.getText().toString().trim();
        String comfirmStr = confirmPwdET.getText().toString().trim();
        if (!StringUtils.is6Password(passwordStr))
            AppContext.showToast("密码格式不正确");
        else if (!passwordStr.equals(comfirmStr))
            AppContext.showToast("两次输入密码不一致");
        else {
            doTrad(passwordStr);
        }
    }

    private void doTrad(String passwordStr) {
        showLoadProgress("加载中...");
        UserApi.tradPassword(passwordStr, mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                dismissLoadProgress();
                // The bank-card screen is opened with the flag set to true, so the binding flow
                // continues there.
                if (isToBindBankCard) {
                    MyUIHelper.showAddBankCardActivity(TradPasswordActivity.this, true);
                } else
                    AppContext.showToast("设置成功");
                // The status is updated in both branches, so cached account data shows a trade
                // password is set whether or not the binding flow continues.
                AccountEntity entity = UserCache.getAccountEntity();
                entity.setTxPasswordStatus("Y");
                UserCache.saveAccountEntity(entity);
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

    @Override
    protected void setListener() {
        super.setListener();
        submitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
            }
        });
        ArrayList<EditText> ets = new ArrayList<EditText>();
        ets.add(passWordET);
        ets.add(confirmPwdET);
        ViewUtils.setAllTextChangedListener(ets, submitBT);
        // The dialer key listener limits both fields to characters a phone dialer accepts, mainly
        // digits.
        passWordET.setKeyListener(DialerKeyListener.getInstance());
        confirmPwdET.setKeyListener(DialerKeyListener.getInstance());
    }
}
