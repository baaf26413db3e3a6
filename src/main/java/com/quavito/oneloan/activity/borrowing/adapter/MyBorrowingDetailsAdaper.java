/*
 * Binds one loan's repayment installments (ProductEntity.Repays) into list rows showing amount,
 * date, term number and a status button whose text, colour and clickability depend on the row's
 * status and on the status of the row above it. Tapping an active button calls getBalance, which
 * asks UserApi for the user's balance. If the balance falls short, showMessageDialog offers
 * RechargeActivity with the shortfall. Otherwise the installment is handed in a Bundle to
 * OverdueRepaymentActivity or RepaymentActivity. The click path reads mContext and rid, which only
 * the two-argument constructor sets.
 */
package com.quavito.oneloan.activity.borrowing.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavito.library.base.BaseListAdapter;
import com.quavito.library.utils.DateUtils;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.library.view.widget.AlertDialog;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.borrowing.OverdueRepaymentActivity;
import com.quavito.oneloan.activity.borrowing.RepaymentActivity;
import com.quavito.oneloan.activity.user.RechargeActivity;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.entity.ProductEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBorrowingDetailsAdaper extends BaseListAdapter {


	/**
	 * Hosting activity: it supplies the handler for the balance request and is the context for the
	 * dialog and for every started activity.
	 */
	private BaseActivity mContext;
	/**
	 * Loan id copied unchanged into each repayment Bundle as "RID", alongside the tapped row's own
	 * row id.
	 */
	private int rid;

	public MyBorrowingDetailsAdaper(BaseActivity context, int rid) {
		this.mContext = context;
		this.rid = rid;
	}

	public MyBorrowingDetailsAdaper() {
		super();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view is reused only when it carries a ViewHolder tag; one without a tag is
		// inflated afresh.
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(
					R.layout.item_bor_details, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With a null or empty dataList the row is returned without any data bound.
		if (dataList != null && dataList.size() > 0) {
			final ProductEntity.Repays entity = (ProductEntity.Repays) dataList
					.get(position);
			// Every bind first resets text, colour, background, enabled state and listener,
			// because a recycled view may still hold a disabled look from another row; the
			// branches below only override these defaults.
			holder.repayAmtTV.setText(entity.getRepayAmt());
			holder.repayDateTV.setText(DateUtils.formatDate(
					entity.getRepayDate(), "yyyy-MM-dd"));
			holder.statusTV.setText("还款");
			holder.statusTV.setTextColor(parent.getResources().getColor(
					R.color.white));
			holder.statusTV.setBackgroundResource(R.drawable.selector_btn_login);
			holder.statusTV.setEnabled(true);
			holder.statusTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The amount string is parsed on each tap, so a non-numeric repayAmt throws
					// NumberFormatException at click time.
					getBalance(Double.parseDouble(entity.getRepayAmt()),
							entity.getRowId(), rid, entity.getTermth(),
							entity.getStauts());
				}
			});

			// Status codes are compared as they stand; getStauts() must be non-null here. "YH" and
			// "YQYH" are always disabled.
			if (entity.getStauts().equals("YH")) {
				holder.statusTV.setText("已还");
				holder.statusTV.setTextColor(parent.getResources().getColor(
						R.color.main_text_color_dark9));
				holder.statusTV.setBackground(null);
				holder.statusTV.setEnabled(false);
			} else if (entity.getStauts().equals("WH")) {
				// Only the first of a run of equal statuses stays tappable: for statuses YH, WH,
				// WH, row 1 keeps the active default and row 2 is disabled as the previous row is
				// also "WH".
				if (position > 0) {
					ProductEntity.Repays upEntity = (ProductEntity.Repays) dataList
							.get(position - 1);
					if (upEntity != null
							&& upEntity.getStauts().equals(entity.getStauts())) {
						holder.statusTV.setText("待还");
						holder.statusTV.setTextColor(parent.getResources()
								.getColor(R.color.main_text_color_dark9));
						holder.statusTV.setBackground(null);
						holder.statusTV.setEnabled(false);
					}
				}
			} else if (entity.getStauts().equals("YQWH")) {
				// "YQWH" swaps in the overdue background but keeps the white text from the
				// default, then applies the same first-of-run rule.
				holder.statusTV.setText("逾期还款");
				holder.statusTV.setBackgroundResource(R.drawable.btn_reimbursement_yq);
				holder.statusTV.setEnabled(true);
				if (position > 0) {
					ProductEntity.Repays upEntity = (ProductEntity.Repays) dataList
							.get(position - 1);
					if (upEntity != null
							&& upEntity.getStauts().equals(entity.getStauts())) {
						holder.statusTV.setText("待还");
						holder.statusTV.setTextColor(parent.getResources()
								.getColor(R.color.main_text_color_dark9));
						holder.statusTV.setBackground(null);
						holder.statusTV.setEnabled(false);
					}
				}
			} else if (entity.getStauts().equals("YQYH")) {
				holder.statusTV.setText("逾期已还");
				holder.statusTV.setTextColor(parent.getResources().getColor(
						R.color.main_text_color_dark9));
				holder.statusTV.setBackground(null);
				holder.statusTV.setEnabled(false);
			}

			// Concatenating with "" makes a String; setText(int) would treat the term number as a
			// resource id.
			holder.termthTV.setText(entity.getTermth() + "");
		}

		return convertView;
	}

	/**
	 * Overwritten by each balance response and only read inside the callback that set it.
	 */
	private Double balance;

	private void getBalance(final Double repayAmt, final int rowId,
			final int rid, final int termth, final String stauts) {
		// 获取用户余额
		UserApi.getBalance(mContext.getmHandler(), new BaseResponseHandler() {
			@Override
			public void OnRequestSuccess(BaseResponse baseResponse) {
				super.OnRequestSuccess(baseResponse);
				try {
					JSONObject jsonObject = new JSONObject(baseResponse.getData());
					// A missing "balance" key is caught below as JSONException; a non-numeric
					// value throws NumberFormatException, which this catch does not cover.
					balance = Double.parseDouble(jsonObject.getString("balance"));
					// Example: repayAmt 500 and balance 320 open the dialog with a shortfall of
					// 180.
					if (balance < repayAmt) {
						// Only the shortfall path checks ViewUtils.isFastClick() and skips the
						// dialog when it reports true.
						if (ViewUtils.isFastClick()) {
							return;
						}
						showMessageDialog(repayAmt - balance);
					} else {
						Bundle bundle = new Bundle();
						// Double.toString gives forms like "500.0".
						bundle.putString("LOANAMT", repayAmt.toString());
						bundle.putInt("ROWID", rowId);
						bundle.putInt("RID", rid);
						bundle.putInt("TERMTH", termth);
						// The status of the tapped row decides the target: only "YQWH" opens the
						// overdue screen.
						if("YQWH".equals(stauts)){
							StringUtils.startActivity(mContext, OverdueRepaymentActivity.class, bundle);
						}else{
							StringUtils.startActivity(mContext, RepaymentActivity.class, bundle);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onRequestFailure(BaseResponse baseResponse) {
				// Failure only reaches the superclass; this adapter shows nothing of its own.
				super.onRequestFailure(baseResponse);
			}

			@Override
			public Handler getMainHandler() {
				return mContext.getmHandler();
			}
		});
	}


	/**
	 * Builds and shows the shortfall dialog, returning it already shown. The positive button
	 * passes money to RechargeActivity as "MONEY"; the negative listener adds no action.
	 */
	public AlertDialog showMessageDialog(final double money) {
		AlertDialog alertDialog = new AlertDialog(mContext).builder().setTitle(
				"温馨提示");
		alertDialog.setMsg("您的余额不足无法还款，是否去充值？").setPositiveButton("去充值",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putDouble("MONEY", money);
						StringUtils.startActivity(mContext, RechargeActivity.class, bundle);
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
		return alertDialog;
	}

	/**
	 * Caches the four TextViews so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	static class ViewHolder {
		private TextView repayAmtTV;
		private TextView repayDateTV;
		private TextView statusTV;
		private TextView termthTV;


		public ViewHolder(View view) {
			this.termthTV = ((TextView) view.findViewById(R.id.termthTV));
			this.repayAmtTV = ((TextView) view.findViewById(R.id.repayAmtTV));
			this.repayDateTV = ((TextView) view.findViewById(R.id.repayDateTV));
			this.statusTV = ((TextView) view.findViewById(R.id.statusTV));
		}
	}

}
