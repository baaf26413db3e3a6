/*
 * Shows the details of one loan product: the loan type from the launching intent picks the
 * product, which is fetched from the server, parsed into a ProductEntity and drawn with colours,
 * icon and background chosen per type. initViews reads loan_type and the toolbar title from the
 * intent extras, and loadData depends on that value being set first. The success callback of the
 * product request fills the text views and builds the first table row by row from the product's
 * materials list. It then appends a fixed second table through plantAndBreed (types 1 and 2) or
 * individualAndFarming (types 3 to 5). The apply button moves through a chain: login check, then
 * MyUIHelper.checkTransPre, then isLoanRequest, which either blocks with a dialog or opens
 * IssuedLoanOneActivity with the same loan_type.
 */
package com.quavito.oneloan.activity.borrowing;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavito.library.utils.DeviceUtils;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.view.widget.AlertDialog;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.MyUIHelper;
import com.quavito.oneloan.activity.user.LoanRateCalputerActivity;
import com.quavito.oneloan.activity.user.LoginActivity;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.entity.ProductEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.ProductApi;
import com.quavito.oneloan.net.api.UserApi;

/**
 * Description: 产品介绍-产品详情
 */
public class LoanTypeDetailsActivity extends BaseActivity {

    /**
     * Starts the apply flow; it never opens the application screen directly but goes through the
     * login check and the pending-application query first.
     */
    private Button applyBT;
    /**
     * Opens the rate calculator with no login or server check.
     */
    private Button repaymentCalculateBT;
    private TextView titlepicTV;    //上方的标题view
    private TextView suitableTV;        //适合人群
    private TextView suitable_crowdTV;      //适合人群
    private TextView borrowingTV;       //借款额度
    private TextView borrowing_linesTV;     //借款额度
    private TextView productTV;     //产品特色
    private TextView product_featuresTV;        //产品特色
    /**
     * Filled at run time from the server's materials list; rows are only ever appended here, never
     * cleared.
     */
    private TableLayout tableTL;        //表格一
    /**
     * Filled with hard-coded rows by plantAndBreed or individualAndFarming after the first table
     * is built.
     */
    private TableLayout tableTL_2;      //表格二
    private LinearLayout backgroundLL;      //背景
    private ScrollView loanpageSV;              //scrollView

    /**
     * Set only in the product request's success callback when the response data is non-empty, and
     * read only inside that same callback.
     */
    private ProductEntity productEntity;
    /**
     * Read from the "loan_type" extra; it selects the styling branch in loadData and is forwarded
     * unchanged to IssuedLoanOneActivity.
     */
    int loan_type;
    /**
     * Pixel size chosen from the screen size in loadData; it is used as every cell's height and
     * also as the width of the number column, so number cells are square.
     */
    private int sheight;
    /**
     * Pixel width of the text column, 70% of the second value returned by
     * DeviceUtils.getScreenSizePX.
     */
    private int swidth;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan_plant_particulars;
    }

    /**
     * Binds all views and reads the extras; loadData and isLoanRequest both use the loan_type
     * stored here, so this has to run before them.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        applyBT = (Button) findViewById(R.id.applyBT);
        repaymentCalculateBT = (Button) findViewById(R.id.repaymentCalculateBT);
        titlepicTV = (TextView) findViewById(R.id.titlepicTV);
        suitable_crowdTV = (TextView) findViewById(R.id.suitable_crowdTV);
        suitableTV = (TextView) findViewById(R.id.suitableTV);
        borrowingTV = (TextView) findViewById(R.id.borrowingTV);
        borrowing_linesTV = (TextView) findViewById(R.id.borrowing_linesTV);
        productTV = (TextView) findViewById(R.id.productTV);
        product_featuresTV = (TextView) findViewById(R.id.product_featuresTV);
        tableTL = (TableLayout) findViewById(R.id.tableTL);
        tableTL_2 = (TableLayout) findViewById(R.id.tableTL_2);
        backgroundLL = (LinearLayout) findViewById(R.id.backgroundLL);
        loanpageSV = (ScrollView) findViewById(R.id.loanpageSV);

        // getExtras() must not be null. A missing "loan_type" key gives 0 from Bundle.getInt, and
        // 0 matches none of the branches in loadData, so no product content would be drawn.
        loan_type = getIntent().getExtras().getInt("loan_type");
        String activity_title = getIntent().getExtras().getString("activity_title");
        // The toolbar title comes from the caller rather than from the product data loaded later.
        setToolbar(activity_title);
    }

    @Override
    protected void setListener() {
        super.setListener();
        applyBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user only sees the login prompt; no server request is made.
                if (!UserCache.isUserLogin()) {
                    showDialogLogin();
                } else {
                    // For a logged-in user the pending-application query runs only once
                    // checkTransPre reports completion through onFinish.
                    MyUIHelper.checkTransPre((BaseActivity) mContext, mHandler, new MyUIHelper.OnCheckTransFinishListener() {
                        @Override
                        public void onFinish() {
                            // The load progress is dismissed before the next request, which shows
                            // no progress of its own.
                            dismissLoadProgress();
                            isLoanRequest();
                        }
                    });
                }
            }
        });

        repaymentCalculateBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.startActivity(mContext, LoanRateCalputerActivity.class);
            }
        });
    }

    //查询有无需要处理的贷款申请
    public void isLoanRequest() {
        // Asks the server whether an earlier loan application is still being processed; the result
        // decides whether the user may begin a new one for this loan_type.
        UserApi.isLoanRequest(mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse bean) {
                super.OnRequestSuccess(bean);
                // Only the exact string "Y" blocks the user; any other data value lets the
                // application screen open.
                if (bean.getData().equals("Y")) {
                    // The button listener is empty, so closing the dialog leaves the user on this
                    // screen.
                    showDialog("您还有在处理的贷款申请，请处理完后再申请!", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else {
                    // The bundle carries loan_type so the first application step knows which
                    // product is being applied for.
                    Bundle bundle = new Bundle();
                    bundle.putInt("loan_type", loan_type);
                    StringUtils.startActivity(LoanTypeDetailsActivity.this, IssuedLoanOneActivity.class, bundle);
                }
            }

            @Override
            public void onRequestFailure(BaseResponse bean) {
                super.onRequestFailure(bean);
                // Error code and message are handed to the base class's getFailure.
                getFailure(bean.getErrCode(), bean.getErrMsg());
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Picks sheight from the first value of getScreenSizePX: above 2000 gives 120, below 1000
        // gives 50, strictly between 1500 and 2000 gives 100, and anything else gives 80. For
        // example, 1080 gives 80 and 1800 gives 100. Exactly 1500 or exactly 2000 also falls to
        // 80.
        if(DeviceUtils.getScreenSizePX(mContext)[0]>2000){
            sheight = 120;
        }else if(DeviceUtils.getScreenSizePX(mContext)[0]<1000){
            sheight = 50;
        }else if(DeviceUtils.getScreenSizePX(mContext)[0]<2000 && DeviceUtils.getScreenSizePX(mContext)[0]>1500){
            sheight = 100;
        }else{
            sheight = 80;
        }
        // Casts to int after scaling, so the result is truncated; a second value of 1920 gives
        // 1344.
        swidth = (int) (DeviceUtils.getScreenSizePX(mContext)[1]*0.7);

        ProductApi.doProductParticulars(loan_type, mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse bean) {
                super.OnRequestSuccess(bean);
                // The content is revealed and the loading view hidden before the data is checked,
                // so an empty response still shows the layout with its default texts.
                loanpageSV.setVisibility(View.VISIBLE);
                loadingLL.setVisibility(View.GONE);
                // Empty data skips parsing and every branch below, leaving productEntity unset.
                if (!TextUtils.isEmpty(bean.getData())) {
                    Gson gson = new Gson();
                    productEntity = gson.fromJson(bean.getData(), ProductEntity.class);

                    //种植产品信息
                    if (loan_type == 1) {
                        // Loan types 1 to 5 each fill the same views (name, scope, quota, fixed
                        // feature text, icon, background) and differ only in colours and images.
                        // Types 1 and 2 then add three fixed rows and types 3 to 5 add four.
                        titlepicTV.setText(productEntity.getProductName());
                        titlepicTV.setTextColor(getResources().getColor(R.color.pattern_text_2CBD7C));
                        Drawable drawable = getResources().getDrawable(R.mipmap.planting_credit);
                        // setCompoundDrawables draws only within the bounds already set on the
                        // drawable, so bounds are set to its minimum size first; without them the
                        // icon would not appear.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        titlepicTV.setCompoundDrawables(drawable, null, null, null);
                        suitableTV.setTextColor(getResources().getColor(R.color.pattern_text_34996B));
                        suitable_crowdTV.setText(productEntity.getProductScope());
                        suitable_crowdTV.setTextColor(getResources().getColor(R.color.pattern_text_2CBD7C));
                        borrowingTV.setTextColor(getResources().getColor(R.color.pattern_text_34996B));
                        borrowing_linesTV.setText(productEntity.getProductQuota());
                        borrowing_linesTV.setTextColor(getResources().getColor(R.color.pattern_text_2CBD7C));
                        productTV.setTextColor(getResources().getColor(R.color.pattern_text_34996B));
                        // The feature text is a fixed string, the same for every type, and is not
                        // taken from the product data.
                        product_featuresTV.setText("极速借款、24小时放款到账");
                        product_featuresTV.setTextColor(getResources().getColor(R.color.pattern_text_2CBD7C));
                        backgroundLL.setBackgroundResource(R.mipmap.planting_bg);

                        // Builds one row per material: a square cell numbered i+1 and a text cell
                        // with that material. getMaterials() must not be null. An empty array
                        // leaves this table without rows, while the fixed second table is still
                        // added.
                        for (int i = 0; i < productEntity.getMaterials().length; i++) {
                            TableRow tableRow = new TableRow(mContext);
                            TextView text1 = new TextView(mContext);
                            text1.setWidth(sheight);
                            text1.setHeight(sheight);
                            text1.setGravity(Gravity.CENTER);
                            text1.setText("" + (i + 1));
                            TextView text2 = new TextView(mContext);
                            text2.setWidth(swidth);
                            text2.setHeight(sheight);
                            text2.setGravity(Gravity.LEFT | Gravity.CENTER);
                            // A 30-pixel left padding keeps the left-aligned material text off the
                            // cell border.
                            text2.setPadding(30, 0, 0, 0);
                            text2.setText(productEntity.getMaterials()[i]);

                            // Alternates row backgrounds by row number: i=0 is row 1 (odd,
                            // loan_table_border), i=1 is row 2 (even, loan_table_border_table),
                            // and so on.
                            if ((i + 1) % 2 == 0) {
                                text1.setBackgroundResource(R.drawable.loan_table_border_table);
                                text2.setBackgroundResource(R.drawable.loan_table_border_table);
                            } else {
                                text1.setBackgroundResource(R.drawable.loan_table_border);
                                text2.setBackgroundResource(R.drawable.loan_table_border);
                            }

                            tableRow.addView(text1);
                            tableRow.addView(text2);
                            // Rows are appended to tableTL with nothing cleared first, so running
                            // this callback again would repeat the rows.
                            tableTL.addView(tableRow);
                        }

                        // The second table gets the three fixed rows for types 1 and 2.
                        plantAndBreed();
                    }

                    //养殖产品信息
                    else if (loan_type == 2) {
                        // Same steps as type 1, with its own colours, icon and background images.
                        titlepicTV.setText(productEntity.getProductName());
                        titlepicTV.setTextColor(getResources().getColor(R.color.pattern_text_FE737B));
                        Drawable drawable = getResources().getDrawable(R.mipmap.farming_credit);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        titlepicTV.setCompoundDrawables(drawable, null, null, null);
                        suitableTV.setTextColor(getResources().getColor(R.color.pattern_text_FD737C));
                        suitable_crowdTV.setText(productEntity.getProductScope());
                        suitable_crowdTV.setTextColor(getResources().getColor(R.color.pattern_text_FE737B));
                        borrowingTV.setTextColor(getResources().getColor(R.color.pattern_text_FD737C));
                        borrowing_linesTV.setText(productEntity.getProductQuota());
                        borrowing_linesTV.setTextColor(getResources().getColor(R.color.pattern_text_FE737B));
                        productTV.setTextColor(getResources().getColor(R.color.pattern_text_FD737C));
                        product_featuresTV.setText("极速借款、24小时放款到账");
                        product_featuresTV.setTextColor(getResources().getColor(R.color.pattern_text_FE737B));
                        backgroundLL.setBackgroundResource(R.mipmap.farming_bg);

                        for (int i = 0; i < productEntity.getMaterials().length; i++) {
                            TableRow tableRow = new TableRow(mContext);
                            TextView text1 = new TextView(mContext);
                            text1.setWidth(sheight);
                            text1.setBackgroundResource(R.drawable.loan_table_border);
                            text1.setHeight(sheight);
                            text1.setGravity(Gravity.CENTER);
                            text1.setText("" + (i + 1));
                            TextView text2 = new TextView(mContext);
                            text2.setBackgroundResource(R.drawable.loan_table_border);
                            text2.setWidth(swidth);
                            text2.setHeight(sheight);
                            text2.setGravity(Gravity.LEFT | Gravity.CENTER);
                            text2.setPadding(30, 0, 0, 0);
                            text2.setText(productEntity.getMaterials()[i]);

                            if ((i + 1) % 2 == 0) {
                                text1.setBackgroundResource(R.drawable.loan_table_border_table);
                                text2.setBackgroundResource(R.drawable.loan_table_border_table);
                            } else {
                                text1.setBackgroundResource(R.drawable.loan_table_border);
                                text2.setBackgroundResource(R.drawable.loan_table_border);
                            }

                            tableRow.addView(text1);
                            tableRow.addView(text2);
                            tableTL.addView(tableRow);
                        }

                        plantAndBreed();
                    }

                    else if (loan_type == 3) {
                        // Same steps as type 1 with the agricultural icon and background;
                        // afterwards the four-row second table is used instead of the three-row
                        // one.
                        titlepicTV.setText(productEntity.getProductName());
                        titlepicTV.setTextColor(getResources().getColor(R.color.pattern_text_35D0DA));
                        Drawable drawable = getResources().getDrawable(R.mipmap.agri_credit);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        titlepicTV.setCompoundDrawables(drawable, null, null, null);
                        suitableTV.setTextColor(getResources().getColor(R.color.pattern_text_36D0DA));
                        suitable_crowdTV.setText(productEntity.getProductScope());
                        suitable_crowdTV.setTextColor(getResources().getColor(R.color.pattern_text_35D0DA));
                        borrowingTV.setTextColor(getResources().getColor(R.color.pattern_text_36D0DA));
                        borrowing_linesTV.setText(productEntity.getProductQuota());
                        borrowing_linesTV.setTextColor(getResources().getColor(R.color.pattern_text_36D0DA));
                        productTV.setTextColor(getResources().getColor(R.color.pattern_text_36D0DA));
                        product_featuresTV.setText("极速借款、24小时放款到账");
                        product_featuresTV.setTextColor(getResources().getColor(R.color.pattern_text_35D0DA));
                        backgroundLL.setBackgroundResource(R.mipmap.agri_bg);

                        for (int i = 0; i < productEntity.getMaterials().length; i++) {
                            TableRow tableRow = new TableRow(mContext);
                            TextView text1 = new TextView(mContext);
                            text1.setWidth(sheight);
                            text1.setBackgroundResource(R.drawable.loan_table_border);
                            text1.setHeight(sheight);
                            text1.setGravity(Gravity.CENTER);
                            text1.setText("" + (i + 1));
                            TextView text2 = new TextView(mContext);
                            text2.setBackgroundResource(R.drawable.loan_table_border);
                            text2.setWidth(swidth);
                            text2.setHeight(sheight);
                            text2.setGravity(Gravity.LEFT | Gravity.CENTER);
                            text2.setPadding(30, 0, 0, 0);
                            text2.setText(productEntity.getMaterials()[i]);

                            if ((i + 1) % 2 == 0) {
                                text1.setBackgroundResource(R.drawable.loan_table_border_table);
                                text2.setBackgroundResource(R.drawable.loan_table_border_table);
                            } else {
                                text1.setBackgroundResource(R.drawable.loan_table_border);
                                text2.setBackgroundResource(R.drawable.loan_table_border);
                            }

                            tableRow.addView(text1);
                            tableRow.addView(text2);
                            tableTL.addView(tableRow);
                        }

                        // Types 3 to 5 share the four-row list that begins with the land contract
                        // row.
                        individualAndFarming();
                    }

                    //个人贷信息
                    else if (loan_type == 4) {
                        // A single colour is used for the title, labels and values of this type.
                        titlepicTV.setText(productEntity.getProductName());
                        titlepicTV.setTextColor(getResources().getColor(R.color.pattern_text_43A6E5));
                        Drawable drawable = getResources().getDrawable(R.mipmap.person_loan);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        titlepicTV.setCompoundDrawables(drawable, null, null, null);
                        suitableTV.setTextColor(getResources().getColor(R.color.pattern_text_43A6E5));
                        suitable_crowdTV.setText(productEntity.getProductScope());
                        suitable_crowdTV.setTextColor(getResources().getColor(R.color.pattern_text_43A6E5));
                        borrowingTV.setTextColor(getResources().getColor(R.color.pattern_text_43A6E5));
                        borrowing_linesTV.setText(productEntity.getProductQuota());
                        borrowing_linesTV.setTextColor(getResources().getColor(R.color.pattern_text_43A6E5));
                        productTV.setTextColor(getResources().getColor(R.color.pattern_text_43A6E5));
                        product_featuresTV.setText("极速借款、24小时放款到账");
                        product_featuresTV.setTextColor(getResources().getColor(R.color.pattern_text_43A6E5));
                        backgroundLL.setBackgroundResource(R.mipmap.person_loan_bg);

                        for (int i = 0; i < productEntity.getMaterials().length; i++) {
                            TableRow tableRow = new TableRow(mContext);
                            TextView text1 = new TextView(mContext);
                            text1.setWidth(sheight);
                            text1.setBackgroundResource(R.drawable.loan_table_border);
                            text1.setHeight(sheight);
                            text1.setGravity(Gravity.CENTER);
                            text1.setText("" + (i + 1));
                            TextView text2 = new TextView(mContext);
                            text2.setBackgroundResource(R.drawable.loan_table_border);
                            text2.setWidth(swidth);
                            text2.setHeight(sheight);
                            text2.setGravity(Gravity.LEFT | Gravity.CENTER);
                            text2.setPadding(30, 0, 0, 0);
                            text2.setText(productEntity.getMaterials()[i]);

                            if ((i + 1) % 2 == 0) {
                                text1.setBackgroundResource(R.drawable.loan_table_border_table);
                                text2.setBackgroundResource(R.drawable.loan_table_border_table);
                            } else {
                                text1.setBackgroundResource(R.drawable.loan_table_border);
                                text2.setBackgroundResource(R.drawable.loan_table_border);
                            }

                            tableRow.addView(text1);
                            tableRow.addView(text2);
                            tableTL.addView(tableRow);
                        }

                        // Same four fixed rows as type 3.
                        individualAndFarming();
                    }

                    else if (loan_type == 5) {
                        // Same steps as type 4 with its own colour, icon and background.
                        titlepicTV.setText(productEntity.getProductName());
                        titlepicTV.setTextColor(getResources().getColor(R.color.pattern_text_FF9461));
                        Drawable drawable = getResources().getDrawable(R.mipmap.wages_agri_credit);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        titlepicTV.setCompoundDrawables(drawable, null, null, null);
                        suitableTV.setTextColor(getResources().getColor(R.color.pattern_text_FF9461));
                        suitable_crowdTV.setText(productEntity.getProductScope());
                        suitable_crowdTV.setTextColor(getResources().getColor(R.color.pattern_text_FF9461));
                        borrowingTV.setTextColor(getResources().getColor(R.color.pattern_text_FF9461));
                        borrowing_linesTV.setText(productEntity.getProductQuota());
                        borrowing_linesTV.setTextColor(getResources().getColor(R.color.pattern_text_FF9461));
                        productTV.setTextColor(getResources().getColor(R.color.pattern_text_FF9461));
                        product_featuresTV.setText("极速借款、24小时放款到账");
                        product_featuresTV.setTextColor(getResources().getColor(R.color.pattern_text_FF9461));
                        backgroundLL.setBackgroundResource(R.mipmap.wages_bg);

                        for (int i = 0; i < productEntity.getMaterials().length; i++) {
                            TableRow tableRow = new TableRow(mContext);
                            TextView text1 = new TextView(mContext);
                            text1.setWidth(sheight);
                            text1.setBackgroundResource(R.drawable.loan_table_border);
                            text1.setHeight(sheight);
                            text1.setGravity(Gravity.CENTER);
                            text1.setText("" + (i + 1));
                            TextView text2 = new TextView(mContext);
                            text2.setBackgroundResource(R.drawable.loan_table_border);
                            text2.setWidth(swidth);
                            text2.setHeight(sheight);
                            text2.setGravity(Gravity.LEFT | Gravity.CENTER);
                            text2.setPadding(30, 0, 0, 0);
                            text2.setText(productEntity.getMaterials()[i]);

                            if ((i + 1) % 2 == 0) {
                                text1.setBackgroundResource(R.drawable.loan_table_border_table);
                                text2.setBackgroundResource(R.drawable.loan_table_border_table);
                            } else {
                                text1.setBackgroundResource(R.drawable.loan_table_border);
                                text2.setBackgroundResource(R.drawable.loan_table_border);
                            }

                            tableRow.addView(text1);
                            tableRow.addView(text2);
                            tableTL.addView(tableRow);
                        }

                        // Same four fixed rows as types 3 and 4.
                        individualAndFarming();
                    }
                }
            }

            @Override
            public void onRequestFailure(BaseResponse bean) {
                super.onRequestFailure(bean);
                // Failures of the product request go to getFailure, the same as in isLoanRequest;
                // the loading view is not hidden here.
                getFailure(bean.getErrCode(), bean.getErrMsg());
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });
    }

    /**
     * Appends three hard-coded rows to tableTL_2, numbered 1 to 3, using the same cell sizes and
     * alternating backgrounds as the materials table; for example, row 2 gets
     * loan_table_border_table.
     */
    private void plantAndBreed() {
        for (int i = 0; i < 3; i++) {
            TableRow tableRow = new TableRow(mContext);
            TextView text1 = new TextView(mContext);
            text1.setWidth(sheight);
            text1.setBackgroundResource(R.drawable.loan_table_border);
            text1.setHeight(sheight);
            text1.setGravity(Gravity.CENTER);
            text1.setText("" + (i + 1));
            TextView text2 = new TextView(mContext);
            text2.setBackgroundResource(R.drawable.loan_table_border);
            text2.setWidth(swidth);
            text2.setHeight(sheight);
            text2.setGravity(Gravity.LEFT | Gravity.CENTER);
            text2.setPadding(30, 0, 0, 0);
            // The label is chosen by row index; because the loop bound is 3, every row gets one of
            // these three texts.
            if (i == 0) {
                text2.setText("新农保、合作医疗证");
            } else if (i == 1) {
                text2.setText("车辆登记证");
            } else if (i == 2) {
                text2.setText("专业技术证明等");
            }

            if ((i + 1) % 2 == 0) {
                text1.setBackgroundResource(R.drawable.loan_table_border_table);
                text2.setBackgroundResource(R.drawable.loan_table_border_table);
            } else {
                text1.setBackgroundResource(R.drawable.loan_table_border);
                text2.setBackgroundResource(R.drawable.loan_table_border);
            }

            tableRow.addView(text1);
            tableRow.addView(text2);
            // Appends to tableTL_2 without clearing it, so each call adds three more rows.
            tableTL_2.addView(tableRow);
        }
    }

    /**
     * Appends the fixed rows for types 3 to 5 to tableTL_2, using the same cell sizes and
     * alternating backgrounds as the other tables.
     */
    private void individualAndFarming() {
        // isCredit is a local constant false, so lengh is 4 and the four-label list below is the
        // one shown: land contract, new rural insurance, vehicle registration, professional
        // certificate.
        boolean isCredit = false;
        int lengh;
        if(isCredit){
            lengh = 3;
        }else{
            lengh = 4;
        }
        for (int i = 0; i < lengh; i++) {
            TableRow tableRow = new TableRow(mContext);
            TextView text1 = new TextView(mContext);
            text1.setWidth(sheight);
            text1.setBackgroundResource(R.drawable.loan_table_border);
            text1.setHeight(sheight);
            text1.setGravity(Gravity.CENTER);
            text1.setText("" + (i + 1));
            TextView text2 = new TextView(mContext);
            text2.setBackgroundResource(R.drawable.loan_table_border);
            text2.setWidth(swidth);
            text2.setHeight(sheight);
            text2.setGravity(Gravity.LEFT | Gravity.CENTER);
            text2.setPadding(30, 0, 0, 0);
            if(isCredit){
                if (i == 0) {
                    text2.setText("新农保、合作医疗证");
                } else if (i == 1) {
                    text2.setText("车辆登记证");
                } else if (i == 2) {
                    text2.setText("专业技术证明等");
                }
            }else{
                // With i running from 0 to 3, each index matches exactly one of these four labels.
                if (i == 0) {
                    text2.setText("土地承包合同  或 林权证");
                } else if (i == 1) {
                    text2.setText("新农保、合作医疗证");
                } else if (i == 2) {
                    text2.setText("车辆登记证");
                } else if (i == 3) {
                    text2.setText("专业技术证明等");
                }
            }

            // Even row numbers (2 and 4) get loan_table_border_table; rows 1 and 3 keep
            // loan_table_border.
            if ((i + 1) % 2 == 0) {
                text1.setBackgroundResource(R.drawable.loan_table_border_table);
                text2.setBackgroundResource(R.drawable.loan_table_border_table);
            } else {
                text1.setBackgroundResource(R.drawable.loan_table_border);
                text2.setBackgroundResource(R.drawable.loan_table_border);
            }

            tableRow.addView(text1);
            tableRow.addView(text2);
            tableTL_2.addView(tableRow);
        }
    }

    /**
     * Tells the user they are not logged in and offers to go to the login screen; the returned
     * dialog is already showing.
     */
    public AlertDialog showDialogLogin() {
        AlertDialog dialog = new AlertDialog(this).builder()
                .setTitle("温馨提示");
        dialog.setMsg("您还没有登录!")
                .setPositiveButton("去登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts LoginActivity and finishes this activity, so this screen is no
                        // longer on the back stack and after login the user must open the product
                        // again.
                        startActivity(new Intent(mContext, LoginActivity.class));
                        LoanTypeDetailsActivity.this.finish();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
        return dialog;
    }
}
