/*
 * Shows five loan products and opens a details page for the one the user taps. initViews binds
 * five buttons and twenty text views, and setListener must run after it because each click handler
 * uses a bound button. loadData asks ProductApi for the product list and, on success, parses the
 * JSON into ProductEntity objects and fills each product's name, scope, quota and rate by list
 * position. Position 0 fills the planting views and myplantingBT, then 1 breeding, 2 farming, 3
 * oneself and 4 payroll. The same order matches the loan_type values 1 to 5 that the buttons send.
 */
package com.quavito.oneloan.activity.borrowing;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.entity.ProductEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.ProductApi;

import java.util.ArrayList;

/**
 * 发布借款申请页
 */
public class LoanTypeActivity extends BaseActivity{

    /**
     * Each button both opens that product's details and shows the product's target text once
     * loadData succeeds.
     */
    private Button myplantingBT,myfarmingBT,myagriBT,myoneselfBT,myworkingBT;
    /**
     * Every row of four text views holds one product's name, scope, quota and monthly rate, set
     * only in the success callback.
     */
    private TextView plant_nameTV,plant_scopeTV,plant_limitTV,plant_rateTV;
    private TextView breed_nameTV,breed_scopeTV,breed_limitTV,breed_rateTV;
    private TextView farming_nameTV,farming_scopeTV,farming_limitTV,farming_rateTV;
    private TextView oneself_nameTV,oneself_scopeTV,oneself_limitTV,oneself_rateTV;
    private TextView payroll_nameTV,payroll_scopeTV,payroll_limitTV,payroll_rateTV;
    /**
     * Holds the product list parsed by the last successful request; it stays null until then.
     */
    private ArrayList<ProductEntity> list;
    /**
     * Stays in its layout state until the request succeeds, when it is made visible.
     */
    private ScrollView loanpageSV;

    @Override
    protected int getLayoutId() {
        return R.layout.loan_issue_borrow;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("发布借款申请");
        myplantingBT = (Button) findViewById(R.id.myplantingBT);
        myfarmingBT = (Button) findViewById(R.id.myfarmingBT);
        myagriBT = (Button) findViewById(R.id.myagriBT);
        myoneselfBT = (Button) findViewById(R.id.myoneselfBT);
        myworkingBT = (Button) findViewById(R.id.myworkingBT);
        plant_nameTV = (TextView) findViewById(R.id.plant_nameTV);
        plant_scopeTV = (TextView) findViewById(R.id.plant_scopeTV);
        plant_limitTV = (TextView) findViewById(R.id.plant_limitTV);
        plant_rateTV = (TextView) findViewById(R.id.plant_rateTV);
        breed_nameTV = (TextView) findViewById(R.id.breed_nameTV);
        breed_scopeTV = (TextView) findViewById(R.id.breed_scopeTV);
        breed_limitTV = (TextView) findViewById(R.id.breed_limitTV);
        breed_rateTV = (TextView) findViewById(R.id.breed_rateTV);
        farming_nameTV = (TextView) findViewById(R.id.farming_nameTV);
        farming_scopeTV = (TextView) findViewById(R.id.farming_scopeTV);
        farming_limitTV = (TextView) findViewById(R.id.farming_limitTV);
        farming_rateTV = (TextView) findViewById(R.id.farming_rateTV);
        oneself_nameTV = (TextView) findViewById(R.id.oneself_nameTV);
        oneself_scopeTV = (TextView) findViewById(R.id.oneself_scopeTV);
        oneself_limitTV = (TextView) findViewById(R.id.oneself_limitTV);
        oneself_rateTV = (TextView) findViewById(R.id.oneself_rateTV);
        payroll_nameTV = (TextView) findViewById(R.id.payroll_nameTV);
        payroll_scopeTV = (TextView) findViewById(R.id.payroll_scopeTV);
        payroll_limitTV = (TextView) findViewById(R.id.payroll_limitTV);
        payroll_rateTV = (TextView) findViewById(R.id.payroll_rateTV);
        loanpageSV = (ScrollView) findViewById(R.id.loanpageSV);
    }

    @Override
    protected void setListener() {
        super.setListener();
        myplantingBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle b = new Bundle();
                // loan_type is the list position plus one: tapping myplantingBT sends 1 for the
                // product at index 0, and myagriBT sends 3 for index 2. The details page receives
                // it with the title in the same Bundle.
                b.putInt("loan_type",1);
                b.putString("activity_title","种植贷详情");
                StringUtils.startActivity(mContext, LoanTypeDetailsActivity.class, b);
            }
        });
        myfarmingBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle b = new Bundle();
                b.putInt("loan_type",2);
                b.putString("activity_title","养殖贷详情");
                StringUtils.startActivity(mContext, LoanTypeDetailsActivity.class, b);
            }
        });
        myagriBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle b = new Bundle();
                b.putInt("loan_type",3);
                b.putString("activity_title","农商贷详情");
                StringUtils.startActivity(mContext, LoanTypeDetailsActivity.class, b);
            }
        });
        myoneselfBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle b = new Bundle();
                b.putInt("loan_type",4);
                b.putString("activity_title","个体贷详情");
                StringUtils.startActivity(mContext, LoanTypeDetailsActivity.class, b);
            }
        });
        myworkingBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle b = new Bundle();
                b.putInt("loan_type",5);
                b.putString("activity_title","公薪贷详情");
                StringUtils.startActivity(mContext, LoanTypeDetailsActivity.class, b);
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        // Callbacks are delivered through mHandler, the handler this anonymous class also returns
        // from getMainHandler.
        ProductApi.doProductList(mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                // The page is revealed and the loading view hidden before the empty check. An
                // empty data string therefore still shows the page, with the texts from the
                // layout.
                loanpageSV.setVisibility(View.VISIBLE);
                loadingLL.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(baseResponse.getData())) {
                    // The anonymous TypeToken subclass keeps the generic type
                    // ArrayList<ProductEntity>, which Gson needs to build typed elements rather
                    // than maps.
                    list = new Gson().fromJson(baseResponse.getData(), new TypeToken<ArrayList<ProductEntity>>(){}.getType());
                    // The code reads positions 0 to 4 by fixed index, so the response must hold at
                    // least five products in this order.
                    plant_nameTV.setText(list.get(0).getProductName());
                    plant_scopeTV.setText("适合人群："+list.get(0).getProductScope());
                    plant_limitTV.setText("借款额度："+list.get(0).getProductQuota());
                    // The rate is printed as received with a percent sign appended: a monthly rate
                    // of 0.8 shows as 0.8%.
                    plant_rateTV.setText("借款月利率："+list.get(0).getMonthlyRate()+"%");
                    myplantingBT.setText(list.get(0).getProductTarget());
                    breed_nameTV.setText(list.get(1).getProductName());
                    breed_scopeTV.setText("适合人群："+list.get(1).getProductScope());
                    breed_limitTV.setText("借款额度："+list.get(1).getProductQuota());
                    breed_rateTV.setText("借款月利率："+list.get(1).getMonthlyRate()+"%");
                    myfarmingBT.setText(list.get(1).getProductTarget());
                    farming_nameTV.setText(list.get(2).getProductName());
                    farming_scopeTV.setText("适合人群："+list.get(2).getProductScope());
                    farming_limitTV.setText("借款额度："+list.get(2).getProductQuota());
                    farming_rateTV.setText("借款月利率："+list.get(2).getMonthlyRate()+"%");
                    myagriBT.setText(list.get(2).getProductTarget());
                    oneself_nameTV.setText(list.get(3).getProductName());
                    oneself_scopeTV.setText("适合人群："+list.get(3).getProductScope());
                    oneself_limitTV.setText("借款额度："+list.get(3).getProductQuota());
                    oneself_rateTV.setText("借款月利率："+list.get(3).getMonthlyRate()+"%");
                    myoneselfBT.setText(list.get(3).getProductTarget());
                    payroll_nameTV.setText(list.get(4).getProductName());
                    payroll_scopeTV.setText("适合人群："+list.get(4).getProductScope());
                    payroll_limitTV.setText("借款额度："+list.get(4).getProductQuota());
                    payroll_rateTV.setText("借款月利率："+list.get(4).getMonthlyRate()+"%");
                    myworkingBT.setText(list.get(4).getProductTarget());
                }
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
                // Forwards the server's error code and message to getFailure, and leaves the page
                // and the loading view as they were.
                getFailure(baseResponse.getErrCode(),baseResponse.getErrMsg());
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });
    }
}
