/*
 * Checks a loan amount and term typed by the user and, when both are in range, opens
 * LoanRoanCalputerResultActivity with the two trimmed strings in a Bundle. The click listener
 * calls isPromptlyCalculateBT first, so the result screen only receives values that passed its
 * range checks. The same two fields are grouped with the button through ViewUtils.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavito.library.utils.StringUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;

import java.util.ArrayList;

/**
 * 贷款计算费率的类
 *
 * Opens the rate result screen for an entered loan amount and term once the range checks in
 * isPromptlyCalculateBT pass.
 */
public class LoanRateCalputerActivity extends BaseActivity {
    private Button promptlyCalculateBT;
    private EditText loanMoneyET, loanTermET;//需要输入的贷款

    @Override
    protected int getLayoutId() {
        return R.layout.loan_rate_calputer;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("费率计算器");
        promptlyCalculateBT = (Button) findViewById(R.id.promptlyCalculateBT);//设置立即计算按钮
        loanMoneyET = (EditText) findViewById(R.id.loanMoneyET);//设置贷款金额的输入框
        loanTermET = (EditText) findViewById(R.id.loanTermET);//设置贷款期限的输入框
    }

    @Override
    protected void setListener() {
        super.setListener();
        promptlyCalculateBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPromptlyCalculateBT()) {//传输数据 在传递下一个页面的时候传递数据
                    Bundle bundle = new Bundle();
                    // The keys "loanMoneyET" and "loanTermET" must match the ones
                    // LoanRoanCalputerResultActivity reads back. The strings go on as typed and
                    // trimmed, not as the parsed numbers.
                    bundle.putString("loanMoneyET", loanMoneyET.getText().toString().trim());
                    bundle.putString("loanTermET", loanTermET.getText().toString().trim());
                    StringUtils.startActivity(mContext, LoanRoanCalputerResultActivity.class, bundle);
                }
            }
        });
        ArrayList<EditText> ets = new ArrayList<>();
        ets.add(loanMoneyET);
        ets.add(loanTermET);
        ViewUtils.setAllTextChangedListener(ets, promptlyCalculateBT);
    }

    /**
     * 判断输入是否符合要求
     */
    private boolean isPromptlyCalculateBT() {
        boolean flag = false;
        Double loanMoney = Double.valueOf(loanMoneyET.getText().toString().trim());// 获取贷款金额的数据
        int loanTerm = Integer.parseInt(loanTermET.getText().toString().trim());// 获取贷款期限数据
        // Both bounds are inclusive, so 3000 and 10000000 pass and 2999.99 fails. The amount is
        // checked before the term, so when both are out of range only the amount message is shown.
        if (loanMoney < 3000 || loanMoney > 10000000) {
            AppContext.showToast("贷款金额必须3000以上1000万以下");
        } else if (loanTerm > 12 || loanTerm < 1) {
            // This check is reached only when the amount passed. The term must be a whole number
            // of months from 1 to 12 inclusive, so 12 passes and 13 fails.
            AppContext.showToast("范围1-12个月");
        } else {
            flag = true;
        }
        return flag;
    }
}
