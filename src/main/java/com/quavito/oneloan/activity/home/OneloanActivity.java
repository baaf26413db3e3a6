/*
 * Shows a guide screen with a toolbar title and one button that leads to registration. initViews
 * hides the button when UserCache reports a logged-in user, so only logged-out users see it;
 * setListener needs the button that initViews looked up.
 */
package com.quavito.oneloan.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.user.RegisterActivity;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.cache.UserCache;

public class OneloanActivity extends BaseActivity{

	private Button noLoginBT;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_oneloan;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setToolbar("借款指引");
		noLoginBT = (Button) findViewById(R.id.noLoginBT);
		if(UserCache.isUserLogin()){
			noLoginBT.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		noLoginBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringUtils.startActivity(mContext, RegisterActivity.class);
				// Finishing after starting registration means pressing back from the register
				// screen does not return here.
				finish();
			}
		});
	}
}
