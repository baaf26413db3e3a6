/*
 * Withdrawal progress screen. It makes the progress layout visible and fills three step labels
 * with fixed strings: apply, bank processing and success.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;

public class ReflectProgressActivity extends BaseActivity{
	
private LinearLayout progressLL;
	
	private View V1;
	private ImageView IV2;
	private View V2;
	private ImageView IV3;
	private View V3;
	private View V4;
	private TextView TV1;
	private TextView TV2;
	private TextView TV3;


	@Override
	protected int getLayoutId() {
		return R.layout.reflect_progress;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setToolbar(getString(R.string.user_reflect_progress));
		setProgrees();
	}
	/**
	 * Called from initViews after setToolbar, so the views are looked up once the layout is set.
	 * The labels are always the same three strings, and nothing here changes which step is marked.
	 */
	public void setProgrees(){
		progressLL = (LinearLayout) findViewById(R.id.progressLL);
		
		progressLL.setVisibility(View.VISIBLE);
		V1 = findViewById(R.id.v1);
		
		V2 = findViewById(R.id.v2);
		
		V3 = findViewById(R.id.v3);
		
		
		V4 = findViewById(R.id.v4);
		
		TV1 = (TextView) findViewById(R.id.TV1);
		TV2 = (TextView) findViewById(R.id.TV2);
		TV3 = (TextView) findViewById(R.id.TV3);
		TV1.setText(getString(R.string.user_apply_withdrawals));
		TV2.setText(getString(R.string.user_dealing_bank));
		TV3.setText(getString(R.string.user_to_success));
	}
}
