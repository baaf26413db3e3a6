/*
 * Message code entry step. The next button is enabled only while the code field holds text, and
 * pressing it opens BankCardMsgActivity. The button only navigates and passes no data on.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.quavito.library.utils.StringUtils;
import com.quavito.library.view.ClearEditText;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;

public class BankMsgCodeValidateActivity extends BaseActivity {

    private Button nextStepBT;
    private ClearEditText msgCodeET;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_code_validate;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar(getString(R.string.input_msg_code_hint));
        nextStepBT = (Button) findViewById(R.id.nextStepBT);
        msgCodeET = (ClearEditText) findViewById(R.id.msgCodeET);
    }

    @Override
    protected void setListener() {
        super.setListener();
        nextStepBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation goes through StringUtils.startActivity with no extras, so the next
                // screen receives nothing from this one.
                StringUtils.startActivity(BankMsgCodeValidateActivity.this, BankCardMsgActivity.class);
            }
        });
        msgCodeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including clearing the field; for example, typing '1'
                // enables the button and deleting it disables the button again. Before the first
                // edit, the button keeps whatever state the layout gives it.
                if(!msgCodeET.getText().toString().isEmpty()){
                    nextStepBT.setEnabled(true);
                }else{
                    nextStepBT.setEnabled(false);
                }
            }
        });
    }
}
