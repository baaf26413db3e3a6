/*
 * Unbinds a bank card in two steps: request an SMS code for it, then submit the code. Both actions
 * go through onClick and then getCodes or doUnBondBankCard, and each of those does nothing when
 * the BankCard extra is missing. getCodes starts the 60-second countdown on getMsgCodeTV only for
 * the first request of a tap and counts requests in mgs for the silent retries. doUnBondBankCard
 * shows progress, and on success returns RESULT_OK to the caller and closes. onDestroy cancels the
 * countdown.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.common.GetMsgTimer;
import com.quavito.oneloan.entity.BankCard;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

/**
 * 解绑定
 *
 * Unbinds a bank card after SMS verification. The card arrives as the "BankCard" serializable
 * extra, and without it both actions do nothing.
 */
public class ModifyBindBankCarActivity extends BaseActivity implements View.OnClickListener {

    private TextView bankCardTV, getMsgCodeTV;
    private EditText msgCodeET;
    private Button unbondBankcardBT;

    /**
     * Read once in initViews. It is null when the caller sent no "BankCard" extra.
     */
    private BankCard bankCard;
    /**
     * At most one countdown started here runs at a time, because doTimerCount cancels the old one
     * before starting a new one.
     */
    private GetMsgTimer timer;
    /**
     * Number of code requests made for the current tap. onClick resets it to 0, so a fresh tap
     * restarts the countdown and gets its own retries.
     */
    private int mgs;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_bind_bankcard;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        bankCard = (BankCard) getIntent().getSerializableExtra("BankCard");
        setToolbar("解除绑定银行卡");
        bankCardTV = (TextView) findViewById(R.id.bankCardTV);
        getMsgCodeTV = (TextView) findViewById(R.id.getMsgCodeTV);
        unbondBankcardBT = (Button) findViewById(R.id.unbondBankcardBT);
        msgCodeET = (EditText) findViewById(R.id.msgCodeET);
        // The activity itself is the click listener for both views, and onClick dispatches by view
        // id.
        getMsgCodeTV.setOnClickListener(this);
        unbondBankcardBT.setOnClickListener(this);

        if (bankCard != null) {
            bankCardTV.setText(bankCard.getCardNum());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getMsgCodeTV:
                //发送验证码
                mgs = 0;
                getCodes();
                break;
            case R.id.unbondBankcardBT:
                //提交
                String captcha = msgCodeET.getText().toString().trim();
                // An empty code, after trimming, is rejected here and no request is sent. Any
                // other text is sent unchecked.
                if (TextUtils.isEmpty(captcha)) {
                    Toast.makeText(this, getString(R.string.input_msg_code), Toast.LENGTH_SHORT).show();
                } else {
                    doUnBondBankCard(captcha);
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCodes() {
        if (bankCard != null) {
            // Retries come back here with mgs above 0, so they keep the countdown that is already
            // running instead of restarting it.
            if (mgs == 0) {
                doTimerCount();//发送验证码之后 验证码的倒计时
            }
            // mgs rises before the request, so the failure callback sees 1 after the first call.
            // The rid is sent after Integer.parseInt, so "007" goes out as "7".
            mgs++;

            // 获取验证码
            UserApi.getUnBondBankCardCode(bankCard.getCardNum(), "" + (Integer.parseInt(bankCard.getRid())),
                    mHandler, new BaseResponseHandler() {
                        @Override
                        public Handler getMainHandler() {
                            return mHandler;
                        }

                        @Override
                        public void OnRequestSuccess(BaseResponse response) {
                            super.OnRequestSuccess(response);
                        }

                        @Override
                        public void onRequestFailure(BaseResponse response) {
                            super.onRequestFailure(response);
                            // An error code of 0 triggers a silent retry. The counter caps this at
                            // three requests per tap: the first call sets it to 1, retries raise
                            // it to 2 and 3, then it stops. The last failure, like any other code,
                            // is shown to the user.
                            if (response.getErrCode() == 0 && mgs < 3) {
                                getCodes();
                            } else {
                                AppContext.showToast(response.getErrMsg());
                            }
                        }
                    });
        }
    }

    /**
     * 解绑定银行卡
     */
    private void doUnBondBankCard(String captcha) {
        if (bankCard != null) {
            // The dialog is dismissed in both callbacks below.
            showLoadProgress(getString(R.string.loading));
            UserApi.doUnBondBankCard(captcha, bankCard.getRid(), mHandler, new BaseResponseHandler() {
                @Override
                public Handler getMainHandler() {
                    return mHandler;
                }

                @Override
                public void OnRequestSuccess(BaseResponse response) {
                    super.OnRequestSuccess(response);
                    AppContext.showToast("解绑成功");
                    dismissLoadProgress();
                    // RESULT_OK tells the caller the card is unbound. A failure leaves the screen
                    // open with no result set, so the code can be retyped.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onRequestFailure(BaseResponse response) {
                    super.onRequestFailure(response);
                    Toast.makeText(ModifyBindBankCarActivity.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                    dismissLoadProgress();
                }
            });
        }
    }

    /**
     * 60秒倒计时
     */
    private void doTimerCount() {
        if (timer != null) {
            timer.cancel();
        }
        // The countdown runs for 60000 ms with a tick every 1000 ms, drawn on getMsgCodeTV.
        timer = new GetMsgTimer(60000, 1000, getMsgCodeTV);
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown from updating getMsgCodeTV after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
