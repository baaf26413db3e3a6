/*
 * Shows one overdue repayment and lets the user pay it after entering a transaction password.
 * initViews reads the ids from the intent extras, and loadData then calls getOverdueRepayment,
 * which fetches the repayment by repayid and fills the amount, date, days overdue and penalty. The
 * apply button builds a PasswordInputDialog and keeps it in passwordDialog. handleMessage uses
 * that field to raise the keyboard, and doOverdueRepayment uses it to close the dialog. A
 * successful submit broadcasts a page refresh and finishes the activity.
 */
package com.quavito.oneloan.activity.borrowing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavito.library.utils.DateUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.common.view.PasswordInputDialog;
import com.quavito.oneloan.constant.TypeConstant;
import com.quavito.oneloan.entity.ProductEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

/**
 * 逾期还款页面
 */

public class OverdueRepaymentActivity extends BaseActivity{

    private TextView overdueTV;
    private TextView totalRepayAmtTV,repayDateTV,deplayDayOfRepayTV,penaltyAmtTV;
    private PasswordInputDialog.DialogButtonOnClick buttonOnClick;
    private PasswordInputDialog passwordDialog;
    private Button applyBT;
    /**
     * repayid comes from the ROWID extra and rid from RID. Both are sent unchanged when the
     * repayment is submitted.
     */
    private int repayid,rid,termth;
    private String loanamt;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Message 1002 is posted 200 ms after the dialog is shown, so showKeyboard acts on the
            // dialog created by the latest tap.
            case 1002:
                passwordDialog.showKeyboard();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_overdue_repayment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("逾期还款");
        overdueTV = (TextView) findViewById(R.id.overdueTV);
        totalRepayAmtTV = (TextView) findViewById(R.id.totalRepayAmtTV);
        repayDateTV = (TextView) findViewById(R.id.repayDateTV);
        deplayDayOfRepayTV = (TextView) findViewById(R.id.deplayDayOfRepayTV);
        penaltyAmtTV = (TextView) findViewById(R.id.penaltyAmtTV);
        applyBT = (Button) findViewById(R.id.applyBT);
        // getExtras is dereferenced directly, so the launching intent must carry these extras.
        loanamt = getIntent().getExtras().getString("LOANAMT");
        repayid = getIntent().getExtras().getInt("ROWID");
        rid = getIntent().getExtras().getInt("RID");
        termth = getIntent().getExtras().getInt("TERMTH");
    }

    @Override
    protected void setListener() {
        super.setListener();
        applyBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new dialog and listener and replaces the previous dialog in
                // passwordDialog.
                passwordDialog = new PasswordInputDialog(OverdueRepaymentActivity.this);
                buttonOnClick = new PasswordInputDialog.DialogButtonOnClick() {
                    @Override
                    public void submitOnClick(String password, String rankCode) {
                        // The entered password is submitted with the repayment and loan ids read
                        // from the extras.
                        doOverdueRepayment(repayid,password,rid);
                    }
                };
                // The dialog shows overdueTV's text, which is the total including the penalty.
                // Before loading finishes, this is whatever the layout holds.
                passwordDialog.setReimbursementmoney(overdueTV.getText().toString());
                WindowManager m = getWindowManager();
                Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
                Window dialogWindow = passwordDialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
                // For a display 1080 pixels wide this gives an 864 pixel dialog.
                p.width = (int) (d.getWidth() * 0.8); //宽度设置为屏幕的0.8
                dialogWindow.setAttributes(p);
                passwordDialog.setButtonOnClick(buttonOnClick);
                passwordDialog.show();
                Message msg = mHandler.obtainMessage(1002);
                mHandler.sendMessageDelayed(msg, 200);
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        getOverdueRepayment();
    }

    /**
     * 根据还款子表ID获取逾期还款信息
     */
    private void getOverdueRepayment(){
        UserApi.getOverdueRepayment(repayid, mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                showLoadSuccessLayout();
                // The response data is a single repayment object, not a list.
                ProductEntity.Repays repays = new Gson().fromJson(baseResponse.getData(), ProductEntity.Repays.class);
                penaltyAmtTV.setText(repays.getPenaltyAmt()+"元");
                repayDateTV.setText(DateUtils.formatDate(repays.getRepayDate(),"yyyy-MM-dd"));
                deplayDayOfRepayTV.setText(repays.getDeplayDayOfRepay());
                // This shows the amount without the penalty: a total of 105.5 minus a penalty of
                // 5.5 gives 100, formatted with the pattern 0.00.
                totalRepayAmtTV.setText(toDecimalFormat(Double.parseDouble(repays.getTotalRepayAmt())-Double.parseDouble(repays.getPenaltyAmt()),"0.00"));
                // overdueTV gets the full total with the penalty, which is the amount later shown
                // in the password dialog.
                overdueTV.setText(repays.getTotalRepayAmt());
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                // On failure only the base handling runs, and showLoadSuccessLayout is not called.
                super.onRequestFailure(baseResponse);
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });

    }

    /**
     * 提交逾期还款
     * @param repayId 还款子表ID
     * @param txPassword 交易密码
     * @param loanId 借款ID
     */
    private void doOverdueRepayment(int repayId,String txPassword,int loanId){
        // The progress view appears and the dialog closes before the request is sent, so the
        // password cannot be submitted twice from the same dialog.
        showLoadProgress("");
        passwordDialog.doCancel();
        UserApi.doOverdueRepayment(repayId, txPassword, loanId, mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                dismissLoadProgress();
                // The refresh broadcast is sent before finish so that listening pages can reload
                // the repayment state.
                mContext.sendBroadcast(new Intent(TypeConstant.BROADCAST_PAGE_REFRESH));
                finish();
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
                dismissLoadProgress();
                // On failure the activity stays open with the server's message, so the user can
                // tap apply and try again.
                AppContext.showToast(baseResponse.getErrMsg());
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });
    }
}
