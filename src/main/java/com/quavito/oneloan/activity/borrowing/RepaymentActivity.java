/*
 * Confirms an ordinary repayment for one installment: the amount, row id, loan id and term number
 * come in as intent extras, a button opens a password dialog, and the entered password is sent to
 * the repayment API. Each tap builds a new PasswordInputDialog at 80% of the screen width and
 * posts message 1002 with a 200 ms delay, so handleMessage raises the keyboard once the dialog is
 * showing. On success the activity broadcasts a page refresh and closes; on failure it shows the
 * server's error text and stays open.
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

import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.common.view.PasswordInputDialog;
import com.quavito.oneloan.constant.TypeConstant;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

/**
 * 一般还款
 */
public class RepaymentActivity extends BaseActivity {
    /**
     * Shows the repayment amount with the 元 suffix; its text is also what the password dialog
     * displays as the amount.
     */
    private TextView phoneTV;
    private Button nextBT;

    private PasswordInputDialog passwordDialog;
    private PasswordInputDialog.DialogButtonOnClick buttonOnClick ;
    /**
     * Identifiers of the installment being repaid. loadData reads them from the ROWID, RID and
     * TERMTH extras, and affirmRepayment passes them on unchanged; Bundle.getInt yields 0 for a
     * missing key.
     */
    private int rowid;
    private int loanId;
    private int termth;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1002 matches the message the repay button's listener posts 200 ms after showing the
        // dialog, so the keyboard opens on the dialog just created.
        switch (msg.what) {
            case 1002:
                passwordDialog.showKeyboard();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repayment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("确认还款");


        phoneTV = (TextView) findViewById(R.id.phoneTV);
        nextBT = (Button) findViewById(R.id.nextBT);


    }

    @Override
    protected void loadData() {
        super.loadData();

        // LOANAMT is the amount string the list adapter builds with Double.toString, e.g. "500.0",
        // which shows here as 500.0元.
        String loanamt = getIntent().getExtras().getString("LOANAMT");
        phoneTV.setText(loanamt + "元");

        rowid = getIntent().getExtras().getInt("ROWID");
        loanId = getIntent().getExtras().getInt("RID");
        termth = getIntent().getExtras().getInt("TERMTH");

    }

    @Override
    protected void setListener() {
        super.setListener();

        //还款
        nextBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is rebuilt and the field reassigned on every tap, so handleMessage
                // and affirmRepayment act on the most recently shown dialog.
                passwordDialog = new PasswordInputDialog(RepaymentActivity.this);

                buttonOnClick = new PasswordInputDialog.DialogButtonOnClick() {
                    @Override
                    public void submitOnClick(String password,String rankCode) {
                        affirmRepayment(rowid,password,loanId,termth);

                    }
                };
                passwordDialog.setReimbursementmoney(phoneTV.getText().toString());
                WindowManager m = RepaymentActivity.this.getWindowManager();
                Display d = m.getDefaultDisplay();
                Window dialogWindow = passwordDialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                // Width is 80% of the display width in pixels, e.g. 1080 px gives 864 px; the
                // height keeps the dialog's own value.
                p.width = (int) (d.getWidth() * 0.8);
                dialogWindow.setAttributes(p);
                passwordDialog.setButtonOnClick(buttonOnClick);
                passwordDialog.show();
                Message msg = mHandler.obtainMessage(1002);
                mHandler.sendMessageDelayed(msg, 200);


            }
        });

    }




    private void affirmRepayment(int rowid,String txPassword,int loanId,int termth) {
        showLoadProgress("");
        // The dialog closes before the request starts, so after a failure the user taps the button
        // again to re-enter the password.
        passwordDialog.doCancel();

        UserApi.doAffirmRepayment(rowid, txPassword,loanId,termth,mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                dismissLoadProgress();

                mContext.sendBroadcast(new Intent(TypeConstant.BROADCAST_PAGE_REFRESH));
                finish();
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
                dismissLoadProgress();
                AppContext.showToast(baseResponse.getErrMsg());
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });

    }
}
