/*
 * Static about screen that inflates its layout and sets a fixed toolbar title, with no data
 * loading or input handling.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;

import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;

public class AboutoneLoanActivity extends BaseActivity {
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("关于1号贷");
    }

    protected int getLayoutId() {
        return R.layout.activity_aboutone_loan;
    }
}
