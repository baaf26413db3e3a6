/*
 * Collects the amount, term and purpose of a first loan and asks the server to price it. The
 * submit button's state is recomputed through ViewUtils.setBTSatus whenever the amount or purpose
 * text changes. Tapping the term field opens SelectActivity, and onActivityResult writes the
 * chosen term back. On submit, isMony checks the minimum amount, then LoanConfirm calls
 * ProductApi.doLoanConfirm. The JSON reply becomes a LoanPojo, merged with the LoanEntity passed
 * in from the previous screen, and is forwarded to IssuedLoanThreeActivity.
 */
package com.quavito.oneloan.activity.borrowing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.library.view.ClearEditText;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.user.select.SelectActivity;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.entity.LoanEntity;
import com.quavito.oneloan.entity.LoanPojo;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.ProductApi;

/**
 * 功能描述:借款信息
 */
public class IssuedLoanTwoActivity extends BaseActivity {
    private ClearEditText moneyET;
    private EditText loanTimeET;
    private TextView realNameET;
    private ClearEditText loanApplicationET; // 借款用途
    private Button submitBtn;// 提交借款申请按钮
    /**
     * loan_type is read from the extras in initViews. Values 1 to 5 trigger the minimum-amount
     * rule and set a product name; any other value skips both.
     */
    int loan_type;
    private TextView maxborrowmoneyTV;
    /**
     * loanTimeStr holds the last term returned by SelectActivity and is sent back to it as
     * "dataStr" when the picker reopens.
     */
    private String loanTimeStr;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_issued_loan_two;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar(getString(R.string.send_applye));
        submitBtn = (Button) findViewById(R.id.submitBT);
        maxborrowmoneyTV = (TextView) findViewById(R.id.maxborrowmoneyTV);
        moneyET = (ClearEditText) findViewById(R.id.moneyET);
        loanApplicationET = (ClearEditText) findViewById(R.id.loanApplicationET);
        loanTimeET = (EditText) findViewById(R.id.loanTimeET);
        realNameET = (TextView) findViewById(R.id.realNameET);

        loan_type = getIntent().getExtras().getInt("loan_type");
        String mia_amount = getIntent().getExtras().getString("mia_amount");
        // A negative maximum such as "-1" shows a dialog whose button finishes this screen. The
        // code does not stop here, so the maximum is still displayed behind the dialog.
        if (Double.parseDouble(mia_amount) < 0) {
            showDialog("您的当前状况不符合借款条件，可联系客服咨询400-555-0100", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }

        maxborrowmoneyTV.setText(mia_amount);


    }

    @Override
    protected void setListener() {
        super.setListener();
        // The term field has no text watcher, so setting the term alone does not re-evaluate the
        // button; that happens on the next change to the amount or purpose.
        moneyET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ViewUtils.setBTSatus(moneyET, loanTimeET, loanApplicationET, submitBtn);
            }
        });
        loanApplicationET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ViewUtils.setBTSatus(moneyET, loanTimeET, loanApplicationET, submitBtn);
            }
        });
        loanTimeET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The picker opens only on ACTION_UP, so a single tap does not launch it twice
                // through its down and up events. Request code 1 matches the check in
                // onActivityResult. Returning false lets the EditText still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Bundle bund = new Bundle();
                    bund.putString("dataStr", loanTimeStr);
                    bund.putInt("dataType", 3);
                    StringUtils.startActivityForResult(IssuedLoanTwoActivity.this, SelectActivity.class, bund, 1);
                }
                return false;
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isMony()) {
                    LoanConfirm();
                }
            }
        });

    }

    /**
     * 对金额做判断控制
     */
    private boolean isMony() {
        // For loan types 1 to 5 the amount must be at least 3000: 2999.5 is rejected with a
        // dialog, while 3000 passes. Other types are never checked.
        if (loan_type == 1 || loan_type == 2 || loan_type == 3 || loan_type == 4 || loan_type== 5) {
            if (Double.parseDouble(moneyET.getText().toString()) < 3000) {
                doDialog("借款金额必须是3000元以上");
                return false;
            }

        }
        return true;

    }

    private void doDialog(String message) {
        // The listener is empty, so pressing the button runs no extra action, unlike the dialog in
        // initViews, which finishes the screen.
        showDialog(message, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 获取选择的期数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 8 from request 1 counts as a selection. Any other result, such as
        // backing out of the picker, leaves the term unchanged.
        if (resultCode == 8 && requestCode == 1) {
            loanTimeStr = data.getStringExtra("dataStr");
            loanTimeET.setText("" + loanTimeStr);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The display name is the cached user's name passed through StringUtils.formatUserName.
        realNameET.setText(StringUtils.formatUserName(UserCache.getUserEntity().getName()));
    }

    /***
     * 首次发送申请确认接口调用方法
     */
    private void LoanConfirm() {
        // The trimmed term text loses its last two characters before being parsed as an integer,
        // so a label such as "12个月" becomes 12.
        String loanTime = loanTimeET.getText().toString().trim().substring(0, loanTimeET.getText().toString().trim().length() - 2);
        ProductApi.doLoanConfirm(Double.parseDouble(moneyET.getText().toString().trim()), Integer.parseInt(loanTime), loan_type, mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                // An empty data string does nothing, and the user stays on this screen.
                if (!TextUtils.isEmpty(baseResponse.getData())) {
                    String data = baseResponse.getData();
                    LoanPojo loanPojo = new Gson().fromJson(data, LoanPojo.class);
                    // The incoming "loan_entity" extra is a LoanEntity from the earlier step. Its
                    // address, house, salary, property, region and product fields are copied onto
                    // the priced LoanPojo.
                    LoanEntity loan = (LoanEntity) getIntent().getExtras().getSerializable("loan_entity");
                    Bundle bund = new Bundle();

                    loanPojo.setAddress(loan.getAddress());
                    loanPojo.setNativeAddress(loan.getNativeAddress());
                    loanPojo.setHasHouse(loan.getHasHouse());
                    loanPojo.setYearlySalary(loan.getYearlySalarys());
                    loanPojo.setPropsNameFirst(loan.getPropsNameFirst());
                    loanPojo.setPropsValueFirst(loan.getPropsValueFirst());

                    loanPojo.setPropsNameSecond(loan.getPropsNameSecond());
                    loanPojo.setPropsValueSecond(loan.getPropsValueSecond());
                    loanPojo.setRegionCode(loan.getRegionCodes());
                    loanPojo.setNativeRegionCode(loan.getNativeRegionCodes());
                    loanPojo.setProductId(loan.getProductIds());

                    // The product name is chosen from loan_type, for example 2 gives "养殖贷"; for
                    // any other type, whatever name the JSON carried is kept.
                    if (loan_type == 1) {
                        loanPojo.setProductName("种植贷");
                    } else if (loan_type == 2) {
                        loanPojo.setProductName("养殖贷");
                    } else if (loan_type == 3) {
                        loanPojo.setProductName("农商贷");
                    } else if (loan_type == 4) {
                        loanPojo.setProductName("个体贷");
                    } else if (loan_type == 5) {
                        loanPojo.setProductName("公薪贷");
                    }
                    loanPojo.setLoanPurpose(loanApplicationET.getText().toString().trim());
                    // The same "loan_entity" key is what IssuedLoanThreeActivity reads, now
                    // holding a LoanPojo instead of the LoanEntity.
                    bund.putSerializable("loan_entity", loanPojo);

                    StringUtils.startActivity(IssuedLoanTwoActivity.this, IssuedLoanThreeActivity.class, bund);

                }
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });
    }
}
