/*
 * Shows its layout with a toolbar title from a string resource, and adds no listeners, requests or
 * input handling beyond what the base class does.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.widget.Button;

import com.quavito.library.view.ClearEditText;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;

public class BankCardMsgActivity extends BaseActivity {
    private Button submitBT;
    private ClearEditText reservePhoneET;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_card_msg;
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar(getString(R.string.add_bank_card_msg));

    }

    @Override
    protected void setListener() {
        super.setListener();

    }
}
