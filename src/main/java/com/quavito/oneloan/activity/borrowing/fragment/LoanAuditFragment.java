/*
 * Shows the credit-review stage of one loan application and lets the user submit or abandon it.
 * loadData fetches the loan details, fills the product fields, stores the loan's rid and picks
 * which status panels are visible from the preRelease and hasApproved flags. The submit and
 * abandon buttons each ask for confirmation, show a progress indicator and post the stored rid
 * through UserApi. A successful reply broadcasts TypeConstant.BROADCAST_PAGE_MAINACITIVTY. rid
 * stays 0 until loadData succeeds, so the buttons depend on that response arriving first.
 */
package com.quavito.oneloan.activity.borrowing.fragment;

import android.os.Bundle;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavito.library.utils.DateUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.MyUIHelper;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.base.BaseFragment;
import com.quavito.oneloan.constant.TypeConstant;
import com.quavito.oneloan.entity.ProductEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

/**
 * 信审
 * 
 */
@SuppressLint("ValidFragment")
public class LoanAuditFragment extends BaseFragment {

	private View vi4;

	private TextView TV3;
	private ImageView iv3;
	/**
	 * These four layouts are toggled as a group in loadData: either auditSatusLL1 with one of
	 * auditpassLL or auditmiddleLL, or auditSatusLL2 on its own.
	 */
	private LinearLayout auditSatusLL1;
	private LinearLayout auditSatusLL2;
	private LinearLayout auditpassLL;
	private LinearLayout auditmiddleLL;
	private Button submiTapplyBT;
	private Button abandonTapplyBT;
	private TextView LoanAmountTV;
	private TextView loanTimeTV;
	private TextView customerServicesTV;
	private TextView productNameTV;
	private TextView createdTimeTV;
	private TextView loanAmtTV;
	private TextView loanTermTV;
	private TextView loanPurposeTV;
	private TextView feeTV;
	private TextView monthlyPaymentTV;

	/**
	 * Loan id sent by submitLoan and abandonLoan; set from the detail response or through setRid.
	 */
	private int rid;

	/**
	 * Source of the handler for the detail request, taken from the constructor or from the base
	 * class's mContext in onCreate.
	 */
	private BaseActivity context;

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	/**
	 * The lint suppression covers this non-default constructor. The system re-creates the fragment
	 * with the no-argument one, and it takes its activity in onCreate.
	 */
	public LoanAuditFragment(BaseActivity context) {
		this.context = context;
	}

	public LoanAuditFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A constructor-supplied activity is kept; only a null field falls back to mContext.
		if (context == null) {
			context = mContext;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_loan_audit;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);

		vi4 = findViewById(R.id.vi4);
		iv3 = (ImageView) findViewById(R.id.iv3);
		TV3 = (TextView) findViewById(R.id.TV3);

		auditSatusLL1 = (LinearLayout) findViewById(R.id.auditSatusLL1);
		auditSatusLL2 = (LinearLayout) findViewById(R.id.auditSatusLL2);
		auditpassLL = (LinearLayout) findViewById(R.id.auditpassLL);
		auditmiddleLL = (LinearLayout) findViewById(R.id.auditmiddleLL);
		submiTapplyBT = (Button) findViewById(R.id.submiTapplyBT);
		abandonTapplyBT = (Button) findViewById(R.id.abandonTapplyBT);
		LoanAmountTV = (TextView) findViewById(R.id.LoanAmountTV);
		loanTimeTV = (TextView) findViewById(R.id.loanTimeTV);
		customerServicesTV = (TextView) findViewById(R.id.customerServicesTV);

		productNameTV = (TextView) findViewById(R.id.productNameTV);
		createdTimeTV = (TextView) findViewById(R.id.createdTimeTV);
		loanAmtTV = (TextView) findViewById(R.id.loanAmtTV);
		loanTermTV = (TextView) findViewById(R.id.loanTermTV);
		loanPurposeTV = (TextView) findViewById(R.id.loanPurposeTV);
		feeTV = (TextView) findViewById(R.id.feeTV);
		monthlyPaymentTV = (TextView) findViewById(R.id.monthlyPaymentTV);

		// TV3, vi4 and iv3 are recoloured in code with the primary colour and a gradient
		// background.
		TV3.setTextColor(getResources().getColor(R.color.colorPrimary));
		vi4.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		iv3.setBackgroundResource(R.drawable.im_bg_gradiet);
	}

	@Override
	protected void setListener() {
		super.setListener();

		submiTapplyBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fast repeat tap returns before a second confirmation dialog can open.
				if (ViewUtils.isFastClick()) {
					return;
				}
				showMessageDialog("提示", "您确定要提交申请吗？",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Progress shows before the request. Only a success response whose
								// isSuccess() is true, or a failure callback, dismisses it.
								showLoadProgress("");
								submitLoan(rid);
							}
						});
			}
		});

		abandonTapplyBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ViewUtils.isFastClick()) {
					return;
				}
				showMessageDialog("提示", "您确定要放弃申请吗？",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showLoadProgress("");
								abandonLoan(rid);

							}
						});
			}
		});

		customerServicesTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hyphens are stripped from the shown number before it is passed on, e.g. "12-34"
				// becomes "1234".
				MyUIHelper.showServicesCallActivity(getActivity(),
						customerServicesTV.getText().toString()
								.replaceAll("-", ""));

			}
		});
	}

	@Override
	public void loadData() {
		super.loadData();

		// The request is sent on context's handler, while getMainHandler below returns mContext's.
		UserApi.doLoanDetails(context.getmHandler(),
				new BaseResponseHandler() {
					@Override
					public void OnRequestSuccess(BaseResponse baseResponse) {
						super.OnRequestSuccess(baseResponse);

						// Gson maps the data JSON onto ProductEntity; the fields below are read
						// from it without a null check.
						ProductEntity productEntity = new Gson().fromJson(
								baseResponse.getData(), ProductEntity.class);

						productNameTV.setText(productEntity.getProductName());
						createdTimeTV.setText(DateUtils.formatDate(
								productEntity.getCreatedTime(), "yyyy-MM-dd"));
						// Amount and term get unit suffixes appended to their raw values.
						loanAmtTV.setText(productEntity.getLoanAmt() + "元");
						loanTermTV.setText(productEntity.getLoanTerm() + "个月");
						loanPurposeTV.setText(productEntity.getLoanPurpose());

						feeTV.setText(productEntity.getFee());
						monthlyPaymentTV.setText(productEntity
								.getMonthlyPayment());

						// The stored id is what the submit and abandon buttons later send.
						setRid(productEntity.getRid());
						// preRelease "Y" is tested first and wins even when hasApproved is also
						// "Y". If no branch matches, for example when hasApproved is null, the
						// panels keep whatever visibility they already had.
						if (productEntity.getPreRelease() != null
								&& productEntity.getPreRelease().equals("Y")) {
							auditSatusLL1.setVisibility(View.VISIBLE);
							auditpassLL.setVisibility(View.VISIBLE);
							auditmiddleLL.setVisibility(View.GONE);
							auditSatusLL2.setVisibility(View.GONE);

						} else if (productEntity.getHasApproved() != null
								&& productEntity.getHasApproved().equals("Y")) {

							auditSatusLL1.setVisibility(View.GONE);
							auditSatusLL2.setVisibility(View.VISIBLE);

							// The approved amount and term, which may differ from the requested
							// ones shown above, fill the auditSatusLL2 panel.
							LoanAmountTV.setText(productEntity
									.getApprovedAmt() + "元");
							loanTimeTV.setText(productEntity.getApprovedTerm()
									+ "个月");

						} else if (productEntity.getHasApproved() != null
								&& productEntity.getHasApproved().equals("N")) {

							auditSatusLL1.setVisibility(View.VISIBLE);
							auditpassLL.setVisibility(View.GONE);
							auditmiddleLL.setVisibility(View.VISIBLE);
							auditSatusLL2.setVisibility(View.GONE);

						}
					}

					@Override
					public void onRequestFailure(BaseResponse baseResponse) {
						super.onRequestFailure(baseResponse);
					}

					@Override
					public Handler getMainHandler() {
						return mContext.getmHandler();
					}
				});

	}

	private void submitLoan(int rid) {
		UserApi.submitLoan(rid, mContext.getmHandler(),
				new BaseResponseHandler() {
					@Override
					public void OnRequestSuccess(BaseResponse baseResponse) {
						super.OnRequestSuccess(baseResponse);

						// Progress is dismissed and the broadcast sent only when isSuccess() is
						// true.
						if (baseResponse.isSuccess()) {
							dismissLoadProgress();
							mContext.sendBroadcast(new Intent(
									TypeConstant.BROADCAST_PAGE_MAINACITIVTY));
						}

					}

					@Override
					public void onRequestFailure(BaseResponse baseResponse) {
						super.onRequestFailure(baseResponse);
						dismissLoadProgress();
						// A submit failure shows the server's error message; abandonLoan's failure
						// path only dismisses progress.
						AppContext.showToast(baseResponse.getErrMsg());
					}

					@Override
					public Handler getMainHandler() {
						return mContext.getmHandler();
					}
				});
	}

	/**
	 * Mirrors submitLoan with UserApi.abandonLoan, sending the same rid and broadcasting the same
	 * action on success.
	 */
	private void abandonLoan(int rid) {
		UserApi.abandonLoan(rid, mContext.getmHandler(),
				new BaseResponseHandler() {
					@Override
					public void OnRequestSuccess(BaseResponse baseResponse) {
						super.OnRequestSuccess(baseResponse);

						if (baseResponse.isSuccess()) {
							dismissLoadProgress();
							mContext.sendBroadcast(new Intent(
									TypeConstant.BROADCAST_PAGE_MAINACITIVTY));
						}

					}

					@Override
					public void onRequestFailure(BaseResponse baseResponse) {
						super.onRequestFailure(baseResponse);
						dismissLoadProgress();
					}

					@Override
					public Handler getMainHandler() {
						return mContext.getmHandler();
					}
				});
	}

}
