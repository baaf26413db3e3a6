/*
 * Renders a loan's repayment schedule, one ProductEntity.Repays per row, and starts a repayment
 * from a row's status button. getRealView stripes the rows and fills amount, date and term. It
 * sets the status button from the row's status code and the status of the row above, so only the
 * first of several consecutive unpaid or overdue installments can be tapped. A tap calls
 * getBalance, which fetches the account balance. If the balance is below the installment, a dialog
 * offers a recharge for the shortfall; otherwise OverdueRepaymentActivity or RepaymentActivity
 * opens with the loan id and the row's id, amount and term.
 */
package com.quavito.oneloan.activity.borrowing.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class LoanRepaymentAdapter extends BaseListAdapter {

    /**
     * Loan id set through setRid and sent as RID to the repayment screens; it stays 0 until setRid
     * is called.
     */
    private int rId;
    /**
     * Supplies the balance request's handler, the recharge dialog and the activity starts; only
     * the BaseActivity constructor sets it.
     */
    private BaseActivity mContext;
    /**
     * Last balance fetched by getBalance, parsed from the response's balance field and compared
     * with the tapped installment amount.
     */
    private Double balance;

    public LoanRepaymentAdapter() {

    }

    public LoanRepaymentAdapter(BaseActivity context) {
        this.mContext = context;
    }

    public void setRid(int rid) {
        this.rId = rid;
    }

    @Override
    protected View getRealView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // 判断convertView的状态，来处理复用问题以及与holder的绑定问题
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_loan_repayment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions get a white background and odd ones light gray, e.g. rows 0, 2 and 4 are
        // white.
        if (position % 2 == 0) {
            holder.listlayoutLL.setBackgroundColor(parent.getResources().getColor(R.color.white));
        } else {
            holder.listlayoutLL.setBackgroundColor(parent.getResources().getColor(R.color.font_color_shallowgray));
        }

        if (dataList != null && dataList.size() > 0) {
            final ProductEntity.Repays entity = (ProductEntity.Repays) dataList.get(position);

            holder.repayAmtTV.setText(entity.getRepayAmt());
            holder.repayDateTV.setText(DateUtils.formatDate(entity.getRepayDate(), "yyyy-MM-dd"));
            // Every row first gets the enabled 还款 button. The status branches below then override
            // its text, style and enabled state, which also clears styles left on a recycled view;
            // statuses outside the four checked codes keep this default.
            holder.stautsTV.setText("还款");
            holder.stautsTV.setTextColor(parent.getResources().getColor(R.color.white));
            holder.stautsTV.setBackgroundResource(R.drawable.selector_btn_login);
            holder.stautsTV.setEnabled(true);
            // The amount is parsed from the row's repayAmt string. The listener stays attached on
            // disabled rows, but a disabled view delivers no clicks.
            holder.stautsTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //还款
                    getBalance(Double.parseDouble(entity.getRepayAmt()),entity.getRowId(),entity.getTermth(),entity.getStauts());
                }
            });

            if (entity.getStauts().equals("YH")) {//状态 YH--已还   YQWH--逾期未还
                holder.stautsTV.setText("已还");
                holder.stautsTV.setTextColor(parent.getResources().getColor(R.color.main_text_color_dark9));
                holder.stautsTV.setBackground(null);
                holder.stautsTV.setEnabled(false);
            } else if (entity.getStauts().equals("WH")) {//未还
                // An unpaid row is disabled as 待还 when the row above is also WH. So in WH, WH, WH
                // only row 0 stays tappable, while a first row or one after a paid row keeps its
                // button.
                if (position > 0) {
                    ProductEntity.Repays upEntity = (ProductEntity.Repays) dataList.get(position - 1);
                    if (upEntity != null && upEntity.getStauts().equals("WH")) {
                        holder.stautsTV.setText("待还");
                        holder.stautsTV.setTextColor(parent.getResources().getColor(R.color.main_text_color_dark9));
                        holder.stautsTV.setBackground(null);
                        holder.stautsTV.setEnabled(false);
                    }
                }
            } else if (entity.getStauts().equals("YQWH")) {//状态 逾期未还
                holder.stautsTV.setText("逾期还款");
                holder.stautsTV.setBackgroundResource(R.drawable.btn_reimbursement_yq);
                holder.stautsTV.setEnabled(true);
                // Overdue rows follow the same rule: a YQWH row directly after another YQWH row
                // shows 待还 and is disabled.
                if (position > 0) {
                    ProductEntity.Repays upEntity = (ProductEntity.Repays) dataList.get(position - 1);
                    if (upEntity != null && upEntity.getStauts().equals("YQWH")) {
                        holder.stautsTV.setText("待还");
                        holder.stautsTV.setTextColor(parent.getResources().getColor(R.color.main_text_color_dark9));
                        holder.stautsTV.setBackground(null);
                        holder.stautsTV.setEnabled(false);
                    }
                }
            } else if (entity.getStauts().equals("YQYH")) {//状态 YQYH--逾期已还   YQWH--逾期未还
                holder.stautsTV.setText("逾期已还");
                holder.stautsTV.setTextColor(parent.getResources().getColor(R.color.main_text_color_dark9));
                holder.stautsTV.setBackground(null);
                holder.stautsTV.setEnabled(false);
            }
            // Concatenating with an empty string selects the CharSequence overload; setText(int)
            // would treat the term number as a resource id.
            holder.termthTV.setText("" + entity.getTermth());
        }

        return convertView;
    }


    /**
     * stauts only decides which screen opens: YQWH goes to the overdue screen, and anything else
     * to the ordinary one.
     */
    private void getBalance(final Double repayAmt,final int rowId,final int termth,final String stauts) {
        UserApi.getBalance(mContext.getmHandler(), new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);

                try {
                    // The response data is parsed as a JSON object whose balance field is read as
                    // a string and then parsed to a double.
                    JSONObject jsonObject = new JSONObject(baseResponse.getData());

                    balance = Double.parseDouble(jsonObject.getString("balance"));


                    // Example: an installment of 500.0 and a balance of 320.5 give a shortfall of
                    // 179.5, which goes to the dialog and then as MONEY to the recharge screen. An
                    // equal balance proceeds to repayment.
                    if (balance<repayAmt) {
                        ///提示充值
                        if (!ViewUtils.isFastClick()) {

                            showMessageDialog(repayAmt-balance);
                        }
                    } else {
                        // These keys match what RepaymentActivity.loadData reads: RID, ROWID,
                        // LOANAMT as the Double's string form, and TERMTH.
                        Bundle bundle = new Bundle();
                        bundle.putInt("RID",rId);
                        bundle.putInt("ROWID",rowId);
                        bundle.putString("LOANAMT",repayAmt.toString());
                        bundle.putInt("TERMTH",termth);
                        if("YQWH".equals(stauts)) {
                        //逾期还款
                        StringUtils.startActivity(mContext, OverdueRepaymentActivity.class, bundle);
                    } else {
                            // 还款
                            StringUtils.startActivity(mContext, RepaymentActivity.class, bundle);

                    }

                        }
                } catch (JSONException e) {
                    // A JSON parsing error is only printed, and the tap then produces no dialog or
                    // navigation.
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                // A failed balance request gets only the base handler's treatment; no dialog or
                // navigation follows.
                super.onRequestFailure(baseResponse);
            }

            @Override
            public Handler getMainHandler() {
                // Callbacks are delivered through the hosting activity's handler, the same one
                // passed to UserApi.getBalance.
                return mContext.getmHandler();
            }
        });
    }

    /**
     * Holds the row's views, looked up once at inflation and reused through the view tag.
     */
    static class ViewHolder {
        LinearLayout listlayoutLL;
        TextView termthTV;
        TextView repayAmtTV;
        TextView repayDateTV;
        TextView stautsTV;

        public ViewHolder(View view) {
            this.listlayoutLL = (LinearLayout) view.findViewById(R.id.listlayoutLL);
            this.termthTV = (TextView) view.findViewById(R.id.termthTV);
            this.repayAmtTV = (TextView) view.findViewById(R.id.repayAmtTV);
            this.repayDateTV = (TextView) view.findViewById(R.id.repayDateTV);
            this.stautsTV = (TextView) view.findViewById(R.id.stautsTV);

        }
    }


    /**
     * The positive button opens RechargeActivity with the shortfall under MONEY, and the cancel
     * listener does nothing of its own. The dialog is already shown when it is returned.
     */
    public AlertDialog showMessageDialog(final double money) {
         AlertDialog alertDialog = new AlertDialog(mContext).builder().setTitle("温馨提示！");
        alertDialog.setMsg("余额不足无法还款，请前往充值!")
                .setPositiveButton("去充值", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putDouble("MONEY",money);
                        StringUtils.startActivity(mContext, RechargeActivity.class,bundle);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
            return alertDialog;
    }

}
