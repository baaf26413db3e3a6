/*
 * Shows the credit-file screen by giving the base activity its layout and setting the toolbar
 * title to "credit files".
 */
package com.quavito.oneloan.activity.main;

import android.os.Bundle;

import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;

public class CreditFilesActivity extends BaseActivity{
	@Override
	protected int getLayoutId() {
		return R.layout.actvivity_credit_files;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setToolbar("信用档案");
	}

}
