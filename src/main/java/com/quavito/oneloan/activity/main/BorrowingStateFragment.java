/*
 * Picks the loan page that fills the content frame, based on login state and the loan stage
 * reported by the server. loadData and onHiddenChanged send a logged-out user straight to the
 * application page; otherwise they query the stage, whose page field selects one of five child
 * fragments. Each child is built once and kept, and currentFragment tracks the shown one so later
 * switches go through UIHelper.showFragment instead of adding again. Two broadcast receivers are
 * registered in initView and released in onDestroy. Both put the frame back into its loading
 * state, and the page broadcast also reloads.
 */
package com.quavito.oneloan.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.quavito.library.utils.UIHelper;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.borrowing.fragment.LoanAuditFragment;
import com.quavito.oneloan.activity.borrowing.fragment.LoanRepaymentFragment;
import com.quavito.oneloan.activity.borrowing.fragment.LoanSurveyFragment;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.base.BaseFragment;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.constant.TypeConstant;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 借款状态的展示页
 */
public class BorrowingStateFragment extends BaseFragment {
	private FrameLayout contentFrame;
	private BorrowingFragment bfragment;
	private AlreadyFragment afragment;
	private LoanSurveyFragment lfragment;
	private LoanAuditFragment tfragment;
	private LoanRepaymentFragment rfragment;
	private PageCastReceiver pageCastReceiver;
	private LoginCastReceiver loginCastReceiver;
	/**
	 * Null until the first page is placed. The show methods use this to choose between adding a
	 * fragment and switching to one.
	 */
	private Fragment currentFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pages restored with a re-created activity are removed; the stage query adds fresh ones.
		if (savedInstanceState != null) {
			for (Fragment fragment : mContext.getSupportFragmentManager().getFragments()) {
				if (fragment != null && fragment.getId() == R.id.contentFrame) {
					// commitAllowingStateLoss lets this removal go through even if the activity's
					// state has already been saved.
					mContext.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
				}
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.state_fragment;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		contentFrame = (FrameLayout) findViewById(R.id.contentFrame);

		pageCastReceiver = new PageCastReceiver();
		// The receivers are registered on the activity, not on the fragment's view, so they stay
		// active until onDestroy, even while the fragment is hidden.
		mContext.registerReceiver(pageCastReceiver, new IntentFilter(
				TypeConstant.BROADCAST_PAGE_MAINACITIVTY));

		loginCastReceiver = new LoginCastReceiver();
		mContext.registerReceiver(loginCastReceiver, new IntentFilter(
				TypeConstant.BROADCAST_LOGIN_MAINACITIVTY));
	}

	private class PageCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			contentFrame.setVisibility(View.GONE);
			loadingLL.setVisibility(View.VISIBLE);
			loadData();

		}

	}

	private class LoginCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Unlike the page broadcast, this only shows the loading view. The content reappears
			// after a later loadData or when the fragment is shown again.
			contentFrame.setVisibility(View.GONE);
			loadingLL.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void loadData() {
		super.loadData();
		// A logged-out user never reaches the server query and always gets the application page.
		if (UserCache.isUserLogin())
			doLoanState();
		else
			showApploy();

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only becoming visible triggers a refresh; hiding does nothing.
		if (!hidden) {
			if (UserCache.isUserLogin())
				doLoanState();
			else
				showApploy();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling each receiver after unregistering keeps a second onDestroy pass from
		// unregistering it twice.
		if (pageCastReceiver != null) {
			mContext.unregisterReceiver(pageCastReceiver);
			pageCastReceiver = null;
		}
		
		if (loginCastReceiver != null) {
			mContext.unregisterReceiver(loginCastReceiver);
			loginCastReceiver = null;
		}
	}

	/**
	 * 查询借款状态
	 */
	private void doLoanState() {
		UserApi.doLoanState(mContext.getmHandler(),
				new BaseResponseHandler() {
					@Override
					public void OnRequestSuccess(BaseResponse response) {
						super.OnRequestSuccess(response);
						// The success layout is shown before parsing. If page is empty, unknown,
						// or the JSON is malformed, the frame keeps whatever it already showed.
						showLoadSuccessLayout();
						JSONObject json;
						try {
							json = new JSONObject(response.getData());
							String page = json.getString("page");
							if (!TextUtils.isEmpty(page)) {
								// Example:
								// {"page":"APPLY","certificated":"Y","productName":…,"productId":…}
								// goes to alreadyShowApploy, while certificated "N" goes to the
								// blank application page. getString throws if a key is missing,
								// which ends here in the catch.
								if (page.equals("APPLY")) {// 填写资料
									String certificated = json
											.getString("certificated");
									// 未认证
									if (certificated != null
											&& "N".equals(certificated))
										showApploy();
									else {
										String productName = json
												.getString("productName");
										String productId = json
												.getString("productId");
										alreadyShowApploy(productName,productId);
										
									}
								} else if (page.equals("INSPECTION"))// 线下调查
									showInspection();
								else if (page.equals("APPROVAL"))// 审批，完成
									showApproval();
								else if (page.equals("REPAYMENT"))// 放款,还款
									showRerayment();
							}
						} catch (JSONException e1) {
							// A missing key or bad JSON is only logged; no page switch happens.
							e1.printStackTrace();
						}

					}

					@Override
					public void onRequestFailure(BaseResponse response) {
						super.onRequestFailure(response);
						getFailure(response.getErrCode(), response.getErrMsg());
					}

					@Override
					public Handler getMainHandler() {
						return mContext.getmHandler();
					}
				});
	}

	/**
	 * 借款申请
	 * 
	 */
	private void showApploy() {
		// The application page is built once with the current activity and reused on later calls.
		if (bfragment == null) {
			bfragment = new BorrowingFragment((BaseActivity) getActivity());
		}
		if (currentFragment == null) {
			currentFragment = UIHelper.addFragment(
					mContext.getSupportFragmentManager(), bfragment,
					R.id.contentFrame);
			contentFrame.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		} else {

			currentFragment = UIHelper.showFragment(
					mContext.getSupportFragmentManager(), currentFragment,
					bfragment, R.id.contentFrame);
			// On a switch the page reloads its products. On the first add no loadData call is made
			// here.
			bfragment.loadData();
			contentFrame.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		}
	}
	/**
	 * 已申请的借款
	 * 
	 */
	private void alreadyShowApploy(String productName, String productId) {
		// Built only once, with the name and id from the first APPLY response. Later calls reuse
		// this instance, and no loadData is called when switching to it.
		if (afragment == null) {
			afragment = new AlreadyFragment(productName,productId);
		}
		if (currentFragment == null) {
			currentFragment = UIHelper.addFragment(
					mContext.getSupportFragmentManager(), afragment,
					R.id.contentFrame);
			contentFrame.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		} else {

			currentFragment = UIHelper.showFragment(
					mContext.getSupportFragmentManager(), currentFragment,
					afragment, R.id.contentFrame);
			contentFrame.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		}
	}
	

	/**
	 * 线下调查
	 * 
	 */
	private void showInspection() {
		// The survey page is created lazily and kept; a switch back to it reloads its data.
		if (lfragment == null) {
			lfragment = new LoanSurveyFragment((BaseActivity) getActivity());
		}
		if (currentFragment == null) {
			currentFragment = UIHelper.addFragment(
					mContext.getSupportFragmentManager(), lfragment,
					R.id.contentFrame);
			contentFrame.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		} else {

			currentFragment = UIHelper.showFragment(
					mContext.getSupportFragmentManager(), currentFragment,
					lfragment, R.id.contentFrame);
			lfragment.loadData();
			contentFrame.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		}
	}

	/**
	 * 审批
	 * 
	 */
	private void showApproval() {
		// The audit page is created lazily and kept; a switch back to it reloads its data.
		if (tfragment == null) {
			tfragment = new LoanAuditFragment((BaseActivity) getActivity());
		}
		if (currentFragment == null) {
			currentFragment = UIHelper.addFragment(
					mContext.getSupportFragmentManager(), tfragment,
					R.id.contentFrame);
			contentFrame.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		} else {

			currentFragment = UIHelper.showFragment(
					mContext.getSupportFragmentManager(), currentFragment,
					tfragment, R.id.contentFrame);
			tfragment.loadData();
			contentFrame.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		}
	}

	/**
	 * 还款
	 * 
	 */
	private void showRerayment() {
		// The repayment page is created lazily and kept; a switch back to it reloads its data.
		if (rfragment == null) {
			rfragment = new LoanRepaymentFragment((BaseActivity) getActivity());
		}

		if (currentFragment == null) {
			currentFragment = UIHelper.addFragment(
					mContext.getSupportFragmentManager(), rfragment,
					R.id.contentFrame);
			contentFrame.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		} else {

			currentFragment = UIHelper.showFragment(
					mContext.getSupportFragmentManager(), currentFragment,
					rfragment, R.id.contentFrame);
			rfragment.loadData();
			contentFrame.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		}
	}

}
