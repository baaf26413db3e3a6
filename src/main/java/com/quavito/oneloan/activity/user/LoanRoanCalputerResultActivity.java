/*
 * Shows a loan amount and term received from the calculator screen and fetches the matching
 * repayment plan from the server. loadData fills the two summary texts from the intent extras,
 * then getCalculateRepayment calls UserApi. On success the handler reveals the result layout,
 * hides the loading view, puts the returned acquireAmt text in loanMoneyTV and feeds the parsed
 * repays list to LoanRoanCalputerResultAdapter for the ListView. Views are bound in initViews and
 * loadData writes to them, so they must be bound before it runs.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.user.adapter.LoanRoanCalputerResultAdapter;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.entity.ProductEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计算的费率的结果的类
 *
 * Shows the result for the amount and term passed in by LoanRateCalputerActivity, then asks
 * the server for the repayment schedule.
 */
public class LoanRoanCalputerResultActivity extends BaseActivity {
    /**
     * Created anew on each successful response and null until then.
     */
    private LoanRoanCalputerResultAdapter ladapter = null;
    private TextView summoneyTV, loanTermTV, loanMoneyTV;
    private RelativeLayout loadingLL;
    private LinearLayout hiedLL;
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan_rate_calputer_result;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("计算结果");
        summoneyTV = (TextView) findViewById(R.id.summoneyTV);//设置传递过来的贷款金额
        loanTermTV = (TextView) findViewById(R.id.loanTermTV);//设置传递过来的贷款期限
        loanMoneyTV = (TextView) findViewById(R.id.loanMoneyTV);//设置贷款期限的包含的服务费的值
        loadingLL = (RelativeLayout) findViewById(R.id.loadingLL);//设置正在计算
        hiedLL = (LinearLayout) findViewById(R.id.hiedLL);//设置隐藏的布局
        listView = (ListView) findViewById(R.id.listView);//设置计算结果的listview
    }

    @Override
    protected void loadData() {
        super.loadData();
        //传递过来的金额和贷款期限
        String loanMoney = getIntent().getExtras().getString("loanMoneyET");
        // Both strings arrive under the keys LoanRateCalputerActivity used. They are displayed and
        // sent on unchanged, and only the amount is formatted, for display.
        String loanTerm = getIntent().getExtras().getString("loanTermET");
        summoneyTV.setText(StringUtils.formatAmount(loanMoney));//设置传递过来的金额
        loanTermTV.setText(loanTerm + "个月");//设置传递过来的贷款期限

        //获取贷款的包含服务费的金额的数据设置到贷款金额的textView中
        getCalculateRepayment(loanMoney, loanTerm, "XXHB");
    }

    /**
     * 获取贷款的包含服务费的金额
     *
     * @param amount
     * @param mounthNum
     * @param repayChannelCheckbox
     */
    private void getCalculateRepayment(String amount, String mounthNum, String repayChannelCheckbox) {
        UserApi.getCalculateRepayment(amount, mounthNum, repayChannelCheckbox, mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                // Visibility is switched before parsing, so the loading view goes away even when
                // the JSON below fails to parse and the list stays empty.
                hiedLL.setVisibility(View.VISIBLE);
                loadingLL.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(baseResponse.getData());
                    // The data string must be a JSON object. "repays" is taken as its JSON text
                    // through getString and then parsed by Gson into a list of
                    // ProductEntity.Repays.
                    ArrayList<ProductEntity.Repays> list = new Gson().fromJson(jsonObject.getString("repays"), new TypeToken<ArrayList<ProductEntity.Repays>>() {
                    }.getType());
                    // acquireAmt is displayed exactly as the server sent it, with no formatting.
                    String acquireAmt = jsonObject.getString("acquireAmt");
                    loanMoneyTV.setText(acquireAmt);
                    ladapter = new LoanRoanCalputerResultAdapter(LoanRoanCalputerResultActivity.this, list);
                    listView.setAdapter(ladapter);
                } catch (JSONException e) {
                    // On a JSONException no adapter is set, so the ListView keeps what it showed
                    // before, which is nothing on first load.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                // Only the base handling runs on failure. The layouts keep their loading state
                // because the switch happens only on success.
                super.onRequestFailure(baseResponse);
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });
    }
}
