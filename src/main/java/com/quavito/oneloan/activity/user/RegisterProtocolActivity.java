/*
 * Shows the service agreement screen under the "服务协议" title, with contentTV taken from the layout
 * and left as it is there.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;

public class RegisterProtocolActivity extends BaseActivity {

    private TextView contentTV;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("服务协议");
        contentTV = (TextView) findViewById(R.id.contentTV);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_register_protocol;
    }
}
