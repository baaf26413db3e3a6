/*
 * Second withdrawal step. The user types an SMS code and the withdrawal password, and the confirm
 * button is enabled only while both hold at least two characters. Each field's watcher updates its
 * own flag and then recomputes the button state, so the two flags together decide enablement.
 * Confirming opens ReflectProgressActivity, and tapping the background layout hides the soft
 * keyboard.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavito.library.utils.DeviceUtils;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.view.ClearEditText;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;

/*
    说明：下一步提现
 */
public class IwithDrawNextActivity extends BaseActivity {
    private Button confirmBT;
    private ClearEditText msgCodeET;//手机验证码
    private ClearEditText withdrawalPwdET;//提现密码

    /**
     * True while the code field holds two or more characters; starts false and changes only
     * through the code field's watcher.
     */
    private boolean textCode=false;
    private boolean textPwd=false;

    private LinearLayout hidekeyboardLL;//隐藏系统键盘

    @Override
    protected int getLayoutId() {
        return R.layout.activity_i_withdraw_next_step;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar(getString(R.string.user_i_withdraw));
        msgCodeET = (ClearEditText) findViewById(R.id.msgCodeET);
        withdrawalPwdET = (ClearEditText) findViewById(R.id.withdrawalPwdET);
        confirmBT = (Button) findViewById(R.id.confirmBT);
        hidekeyboardLL = (LinearLayout) findViewById(R.id.hidekeyboardLL);
    }

    @Override
    protected void setListener() {
        super.setListener();
        msgCodeET.addTextChangedListener(new TextWatcher() {//验证码
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One character is not enough: length 1 gives false, length 2 gives true.
                if (s.length() > 1) {
                    textCode=true;
                }else {
                    textCode=false;
                }
                buttonEnabled();
            }
        });

        withdrawalPwdET.addTextChangedListener(new TextWatcher() {//密码
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same two-character rule as the code field; deleting back to one character
                // disables the button again.
                if (s.length() > 1) {
                    textPwd=true;
                }else {
                    textPwd=false;

                }
                buttonEnabled();
            }
        });


        confirmBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.startActivity(IwithDrawNextActivity.this, ReflectProgressActivity.class);
            }
        });

        hidekeyboardLL.setOnClickListener(new View.OnClickListener() {//隐藏键盘
            @Override
            public void onClick(View v) {
                // hidekeyboardLL is both the tap target and the view passed with the context to
                // dismiss the soft keyboard.
                DeviceUtils.hideSystemKeyBoard(mContext, hidekeyboardLL);
            }
        });
    }


    /**
     * Called after every edit of either field, so enablement follows both fields' current lengths;
     * for example, a 4-character code with a 1-character password leaves the button disabled.
     */
    public void buttonEnabled() {//按钮是否可以点击
        if (textPwd && textCode) {
            confirmBT.setEnabled(true);
        } else {
            confirmBT.setEnabled(false);
        }
    }


    /**
     *
     * @param cardId 银行卡Id
     * @param withdrawAmt 提现金额
     * @param txPassword 提现密码
     * @param code 手机验证码
     */
    private void doWithdraw(String cardId,String withdrawAmt,String txPassword,String code) {

    }
}
