/*
 * Shows the loan-investigation summary for the current loan. It fills in product, date, amount,
 * term, purpose and inspector contact, shows a highlighted notice of the inspector's visit, and
 * builds two tables of documents to prepare. loadData first sizes the table cells from the
 * screen's pixel dimensions, then sends the loan-details request. The success callback parses the
 * reply into a ProductEntity, fills the views, and rebuilds the first table from the returned
 * materials. It then adds a fixed second table chosen by product name. Both table builders read
 * sheight and swidth, so they depend on loadData having set those fields first.
 */
package com.quavito.oneloan.activity.borrowing.fragment;

import android.os.Bundle;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.quavito.library.utils.DateUtils;
import com.quavito.library.utils.DeviceUtils;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.base.BaseFragment;
import com.quavito.oneloan.constant.AppConfig;
import com.quavito.oneloan.entity.ProductEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

/**
 * 贷款调查
 */
@SuppressLint("ValidFragment")
public class LoanSurveyFragment extends BaseFragment{

    private BaseActivity context;
    private LinearLayout hasInspectfalseLL,hasInspecttrueLL,auditSatusLL1;
    private TableLayout tableTL,tableTL_2;
    private SimpleDraweeView inspectorPicUriIV;
    private TextView  loanAmtTV,loanTermTV,loanPurposeTV,guarantorMobileTV,
            guarantorNameTV,createdTimeTV,productNameTV,assuranceexplainTV;
    /**
     * sheight is the width and height of each number cell and the height of each text cell; swidth
     * is the width of each text cell.
     */
    private int sheight,swidth;
    private View vi3;


    /**
     * The activity supplies both the screen size used for table cell sizes and the handler for the
     * request. A fragment the system re-creates comes through the no-argument constructor and
     * takes its activity in onCreate.
     */
    public LoanSurveyFragment(BaseActivity context) {
        this.context = context;
    }

    public LoanSurveyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = mContext;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan_survey;
    }


    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        auditSatusLL1 = (LinearLayout) findViewById(R.id.auditSatusLL1);
        vi3 = findViewById(R.id.vi3);
        vi3.setBackgroundColor(getResources().getColor(R.color.darkgray));
        //隐藏审核状态
        auditSatusLL1.setVisibility(View.GONE);

        assuranceexplainTV = (TextView) findViewById(R.id.assuranceexplainTV);
        productNameTV = (TextView) findViewById(R.id.productNameTV);
        createdTimeTV  = (TextView) findViewById(R.id.createdTimeTV);
        loanAmtTV = (TextView) findViewById(R.id.loanAmtTV);
        loanTermTV = (TextView) findViewById(R.id.loanTermTV);
        loanPurposeTV  = (TextView) findViewById(R.id.loanPurposeTV);
        guarantorNameTV = (TextView) findViewById(R.id.guarantorNameTV);
        guarantorMobileTV = (TextView) findViewById(R.id.guarantorMobileTV);
        tableTL = (TableLayout) findViewById(R.id.tableTL);
        tableTL_2 = (TableLayout) findViewById(R.id.tableTL_2);

        hasInspectfalseLL = (LinearLayout) findViewById(R.id.hasInspectfalseLL);
        hasInspecttrueLL = (LinearLayout) findViewById(R.id.hasInspecttrueLL);

        inspectorPicUriIV = (SimpleDraweeView) findViewById(R.id.inspectorPicUriIV);

    }

    @Override
    public void loadData() {
        super.loadData();

        // Bands on the first screen dimension: above 2000 gives 120, below 1000 gives 50, and
        // strictly between 1500 and 2000 gives 100. Everything else gets 80, including 1000 to
        // 1500 and exactly 1500 or 2000; for example, 1080 gives 80.
        if(DeviceUtils.getScreenSizePX(context)[0]>2000){
            sheight = 120;

        }else if(DeviceUtils.getScreenSizePX(context)[0]<1000){
            sheight = 50;

        }else if(DeviceUtils.getScreenSizePX(context)[0]<2000&&DeviceUtils.getScreenSizePX(context)[0]>1500){
            sheight = 100;

        }else{
            sheight = 80;
        }
        // Text cells take 70% of the second screen dimension, truncated toward zero; for example,
        // 1080 gives 756.
        swidth = (int)(DeviceUtils.getScreenSizePX(context)[1]*0.7);

        UserApi.doLoanDetails(context.getmHandler(), new BaseResponseHandler() {

            @Override
            public Handler getMainHandler() {
                return LoanSurveyFragment.this.context.getmHandler();
            }

            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);

                // Only an exact "Y" from getHasInspect shows the investigated panel; any other
                // value shows the not-yet-investigated one.
                ProductEntity productEntity = new Gson().fromJson(baseResponse.getData(), ProductEntity.class);

                //判断是否调查
                if(productEntity.getHasInspect().equals("Y")){

                    hasInspectfalseLL.setVisibility(View.GONE);
                    hasInspecttrueLL.setVisibility(View.VISIBLE);

                }else{

                    hasInspectfalseLL.setVisibility(View.VISIBLE);
                    hasInspecttrueLL.setVisibility(View.GONE);
                }

                //产品名称
                productNameTV.setText(productEntity.getProductName());
                //日期
                createdTimeTV.setText(DateUtils.formatDate(productEntity.getCreatedTime(),"yyyy.MM.dd"));
                //贷款金额
                loanAmtTV.setText(productEntity.getLoanAmt()+"元");
                //贷款时长
                loanTermTV.setText(productEntity.getLoanTerm()+"个月");
                //贷款目的
                loanPurposeTV.setText(productEntity.getLoanPurpose());

                //调查人员姓名
                guarantorNameTV.setText(productEntity.getInspectorName());
                //调查人员电话
                guarantorMobileTV.setText(productEntity.getInspectorMobile());

                // Placeholders are used unless both the inspector name and the inspection time are
                // non-empty, so the notice never pairs a real name with a masked date or the
                // reverse.
                String inspectorName = "***";
                String inspectTime = "********";

                if(!StringUtils.isEmpty(productEntity.getInspectorName())&&
                        !StringUtils.isEmpty(productEntity.getInspectTime())){
                    inspectorName = productEntity.getInspectorName()+"";
                    inspectTime = DateUtils.formatDate(productEntity.getInspectTime(),"yyyy-MM-dd")+"";
                }
                String str = "您的调查人员"+inspectorName+"即将在"+inspectTime+"日之前上门核实资料，请及时准备以下资料！";
                //提示
                SpannableString msp = new SpannableString(str);
                // The highlight offsets depend on the fixed wording: the prefix before the name is
                // 6 characters and the text between name and date is 3. With the placeholders (3
                // and 8 characters), the name spans 6 to 9 and the date 12 to 20. Changing the
                // sentence means changing these offsets.
                msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pattern_text_FE7537)),6,6+inspectorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pattern_text_FE7537)),
                        6+inspectorName.length()+3, 6+inspectorName.length()+3+inspectTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                assuranceexplainTV.setText(msp);

                //重点调查的资料
                tableTL.removeAllViews();
                // Both tables are emptied before rebuilding, so a repeated load replaces their
                // rows instead of appending to them.
                tableTL_2.removeAllViews();

                // Builds one row per returned material: a 1-based number cell and a text cell.
                // Rows 2, 4 and so on use the alternate border drawable, which stripes the table.
                for (int i=0;i<productEntity.getMaterials().length;i++) {
                    TableRow lineview = new TableRow(mContext);
                    TextView headTV = new TextView(mContext);
                    headTV.setWidth(sheight);
                    headTV.setHeight(sheight);
                    headTV.setGravity(Gravity.CENTER);
                    headTV.setText(""+(i+1));

                    TextView bodyTV = new TextView(mContext);
                    bodyTV.setWidth(swidth);
                    bodyTV.setHeight(sheight);
                    bodyTV.setGravity(Gravity.CENTER|Gravity.LEFT);
                    bodyTV.setPadding(30,0,0,0);
                    bodyTV.setText(productEntity.getMaterials()[i]);

                    if ((i + 1) % 2 == 0) {
                        headTV.setBackgroundResource(R.drawable.loan_table_border_table);
                        bodyTV.setBackgroundResource(R.drawable.loan_table_border_table);
                    } else {
                        headTV.setBackgroundResource(R.drawable.loan_table_border);
                        bodyTV.setBackgroundResource(R.drawable.loan_table_border);
                    }

                    lineview.addView(headTV);
                    lineview.addView(bodyTV);
                    tableTL.addView(lineview);
                }

                //调查人员照片
                inspectorPicUriIV.setImageURI(UriUtil.parseUriOrNull(AppConfig.BASE_URL + "/cloan/oAuth/image" + productEntity.getInspectorPicUri()));

                // Matches the product name against five literal names. Any other product leaves
                // the second table empty after the clear above.
                if("种植贷".equals(productEntity.getProductName())||
                        "养殖贷".equals(productEntity.getProductName())){

                    plantAndBreed();
                }else if("个体贷".equals(productEntity.getProductName())||
                        "农商贷".equals(productEntity.getProductName())||
                        "公薪贷".equals(productEntity.getProductName())){
                    individualAndFarming();
                }
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                // Failure only runs the base handling; the views keep their layout defaults and
                // the tables keep their previous rows.
                super.onRequestFailure(baseResponse);
            }
        });

    }

    //种植贷 养殖贷
    private void plantAndBreed() {

        // Adds three fixed rows of documents for the two products matched above.
        for (int i=0;i<3;i++) {

            TableRow lineview = new TableRow(mContext);

            TextView headTV = new TextView(mContext);
            headTV.setWidth(sheight);
            headTV.setBackgroundResource(R.drawable.loan_table_border);
            headTV.setHeight(sheight);
            headTV.setGravity(Gravity.CENTER);
            headTV.setText(""+(i+1));

            TextView bodyTV = new TextView(mContext);
            bodyTV.setBackgroundResource(R.drawable.loan_table_border);
            bodyTV.setWidth(swidth);
            bodyTV.setHeight(sheight);
            bodyTV.setGravity(Gravity.CENTER|Gravity.LEFT);
            bodyTV.setPadding(30,0,0,0);

            if(i==0){
                bodyTV.setText("新农保、合作医疗证");
            }else if(i==1){
                bodyTV.setText("车辆登记证");
            }else if(i==2){
                bodyTV.setText("专业技术证明等");
            }
            // The border set when the cells were created is replaced here, so rows 1 and 3 get the
            // plain border and row 2 the alternate one.
            if ((i+1)%2==0){
                headTV.setBackgroundResource(R.drawable.loan_table_border_table);
                bodyTV.setBackgroundResource(R.drawable.loan_table_border_table);
            }else{
                headTV.setBackgroundResource(R.drawable.loan_table_border);
                bodyTV.setBackgroundResource(R.drawable.loan_table_border);
            }

            lineview.addView(headTV);
            lineview.addView(bodyTV);
            tableTL_2.addView(lineview);
        }
    }

    //个体贷 农商贷 公薪贷
    private void individualAndFarming() {

        boolean isCredit = false;

        int lengh = 4;

        if(isCredit){
            lengh = 3;
        }else{
            lengh = 4;
        }

        for (int i=0;i<lengh;i++) {

            TableRow lineview = new TableRow(mContext);

            TextView headTV = new TextView(mContext);
            headTV.setWidth(sheight);
            headTV.setBackgroundResource(R.drawable.loan_table_border);
            headTV.setHeight(sheight);
            headTV.setGravity(Gravity.CENTER);
            headTV.setText(""+(i+1));

            TextView bodyTV = new TextView(mContext);
            bodyTV.setBackgroundResource(R.drawable.loan_table_border);
            bodyTV.setWidth(swidth);
            bodyTV.setHeight(sheight);
            bodyTV.setGravity(Gravity.CENTER|Gravity.LEFT);
            bodyTV.setPadding(30,0,0,0);

            if(isCredit){
                if(i==0){
                    bodyTV.setText("新农保、合作医疗证");
                }else if(i==1){
                    bodyTV.setText("车辆登记证");
                }else if(i==2){
                    bodyTV.setText("专业技术证明等");
                }

            }else{
                if(i==0){
                    bodyTV.setText("土地承包合同  或 林权证");
                }else if(i==1){
                    bodyTV.setText("新农保、合作医疗证");
                }else if(i==2){
                    bodyTV.setText("车辆登记证");
                }else if(i==3){
                    bodyTV.setText("专业技术证明等");
                }

            }
            // Uses the same striping as the other tables: rows 2 and 4 use the alternate border
            // drawable in place of the plain one set at creation.
            if ((i+1)%2==0){
                headTV.setBackgroundResource(R.drawable.loan_table_border_table);
                bodyTV.setBackgroundResource(R.drawable.loan_table_border_table);
            }else{
                headTV.setBackgroundResource(R.drawable.loan_table_border);
                bodyTV.setBackgroundResource(R.drawable.loan_table_border);
            }

            lineview.addView(headTV);
            lineview.addView(bodyTV);
            // Rows go into the second table, which loadData emptied before calling this method, so
            // each load shows a single set.
            tableTL_2.addView(lineview);
        }
    }
}
