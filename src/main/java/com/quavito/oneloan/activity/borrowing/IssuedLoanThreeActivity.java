/*
 * Shows a read-only summary of a loan application and submits it. loadData reads the LoanPojo from
 * the "loan_entity" extra, which must happen before the submit button can send it. A tap sends the
 * application through ProductApi.doSubmitLoan, but only when a user is logged in. If the response
 * reports success, a dialog that cannot be cancelled appears. Its button closes every activity
 * tracked by AppManager except MainActivity, sends the BROADCAST_PAGE_MAINACITIVTY broadcast and
 * starts MainActivity with skip_type 1.
 */
package com.quavito.oneloan.activity.borrowing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavito.library.utils.AppManager;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.library.view.widget.AlertDialog;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.constant.TypeConstant;
import com.quavito.oneloan.entity.LoanPojo;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.ProductApi;

/**
 * 功能描述:确认信息界面
 */
public class IssuedLoanThreeActivity extends BaseActivity {
	/**
	 * In order, tv1 to tv7 show the amount, term, repayment method, monthly rate, monthly
	 * interest, fee and monthly payment, all filled in loadData.
	 */
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;
	private TextView tv7;
	private Button submitBtn;// 确认提交

	/**
	 * 包含所有首次借款提交信息的实体类
	 */
	private LoanPojo loanPojo;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_issued_loan_three;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);

		setToolbar(getString(R.string.loan_message_comfirm));

		tv1 = (TextView) findViewById(R.id.TV1);
		tv2 = (TextView) findViewById(R.id.TV2);
		tv3 = (TextView) findViewById(R.id.TV3);
		tv4 = (TextView) findViewById(R.id.TV4);
		tv5 = (TextView) findViewById(R.id.TV5);
		tv6 = (TextView) findViewById(R.id.TV6);
		tv7 = (TextView) findViewById(R.id.TV7);
		submitBtn = (Button) findViewById(R.id.submitBT);
	}

	@Override
	protected void setListener() {
		super.setListener();

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission runs only when ViewUtils.isFastClick() returns false; it sends the
				// loanPojo that loadData read.
				if (!ViewUtils.isFastClick()) {
					doSubmitLoan(loanPojo);// 提交借款申请
				}
			}
		});
	}

	@Override
	protected void loadData() {
		super.loadData();
		// The "loan_entity" extra must hold a LoanPojo. Each value gets its unit appended, so an
		// amount of 5000 shows as "5000元" and a term of 12 shows as "12个月".
		loanPojo = (LoanPojo) getIntent().getExtras().getSerializable("loan_entity");
		tv1.setText(loanPojo.getLoanAmt() + "元");
		tv2.setText(loanPojo.getLoanTerm()+ "个月");
		tv3.setText(loanPojo.getRepayWayPropsName());
		tv4.setText(loanPojo.getMonthlyRate()+ "%");
		tv5.setText(loanPojo.getMonthlyAccrual()+ "元");
		tv6.setText(loanPojo.getFee()+ "元");
		tv7.setText(loanPojo.getMonthlyPayment()+ "元");

	}

	/**
	 * 申请提交方法
	 * 
	 * @param loanPojo
	 *            借款信息实体类，包含所有首次借款信息
	 */
	private void doSubmitLoan(LoanPojo loanPojo) {
		// When no user is logged in, the tap does nothing. Only a response whose isSuccess() is
		// true opens the dialog; a failure goes to the base handler alone.
		if (UserCache.isUserLogin()) {
				ProductApi.doSubmitLoan(loanPojo, mHandler, new BaseResponseHandler() {
					@Override
					public void OnRequestSuccess(BaseResponse baseResponse) {
						super.OnRequestSuccess(baseResponse);
						if (baseResponse.isSuccess()) {
							showDialog();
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
	   /**
     * 提交成功的 提示对话框
     */
	public AlertDialog showDialog() {
    	// The dialog cannot be cancelled, so the user must press the button, which leaves this
    	// flow and returns to MainActivity.
    	AlertDialog mDialog = new AlertDialog(this, true).builder();
         mDialog.setCancelable(false);
    	mDialog.setMsg("提交借款申请成功，请耐心等待示例金融调查联络员！").setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finishMainOtherActivity();
            	Bundle bundle = new Bundle();
            	bundle.putInt("skip_type", 1);
            	sendBroadcast(new Intent(TypeConstant.BROADCAST_PAGE_MAINACITIVTY));
            	StringUtils.startActivity(mContext, MainActivity.class, bundle);
            }
        }).show();
    	
        return mDialog;
    }
	   /** 
	    * 结束MainActivity之前所有的Activity 
	    * */ 
	    public void finishMainOtherActivity() 
	    { 
	    	// index stays -1 if no MainActivity is in the stack. Because the search keeps
	    	// overwriting it, it ends on the last MainActivity found.
	    	int index = -1;
	        //查找当前的MainActivity  
	        for(int i = 0;i< AppManager.getAppManager().getActivityStack().size();i++){ 
	            if(AppManager.getAppManager().getActivityStack().get(i)!=null&&
	                    (AppManager.getAppManager().getActivityStack().get(i) instanceof MainActivity)){ 
	                index = i; 
	            } 
	        } 
	        //关闭MainActivity之前所有的Activity  
	        for(int i = 0 ;i<AppManager.getAppManager().getActivityStack().size();i++){ 
	            if(AppManager.getAppManager().getActivityStack().get(i)!=null && 
	                    !(AppManager.getAppManager().getActivityStack().get(i) instanceof MainActivity)){ 
	                AppManager.getAppManager().getActivityStack().get(i).finish(); 
	            } 
	        } 
	        //  除去当前的MainActivity集合中移除，从后往前移除以免下标错位  
	        for(int i = AppManager.getAppManager().getActivityStack().size() - 1;i >= 0;i--){ 
	            if(i!=index){ 
	                AppManager.getAppManager().getActivityStack().remove(i); 
	            } 
	        } 
	    } 
	
}
