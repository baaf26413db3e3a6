/*
 * Shows the details of one loan. initView reads the loan id ("RID") and the status text ("STATUS")
 * from the hosting activity's intent. loadData then fetches that loan through
 * UserApi.myLoanDetails. The success callback fills the summary views from the parsed
 * ProductEntity and hands its repayment list to the list adapter. isCanLoadMore returns false, so
 * one response fills the screen. A receiver registered in initView and unregistered in onDestroy
 * reruns loadData whenever the page-refresh broadcast arrives. The bidId kept from the last
 * response is what the agreement button passes on.
 */
package com.quavito.oneloan.activity.borrowing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavito.library.utils.DateUtils;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.view.AdjustHeightListView;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.borrowing.adapter.MyBorrowingDetailsAdaper;
import com.quavito.oneloan.activity.user.LoanAgreementActivity;
import com.quavito.oneloan.base.BaseListFragment;
import com.quavito.oneloan.constant.TypeConstant;
import com.quavito.oneloan.entity.ProductEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

public class MyBorrowingDetailsFragment extends BaseListFragment {

	private LinearLayout loadingLayout;
	private TextView borrowTV, stateTV,loanAmtTV,propsValueFirstTV,yearlySalaryTV,nodataTV, propsNameFirstTV,
					 propsValueSecondTV, propsNameSecondTV,loanAmtTVS,loanTermTVS, overduePerson,
					 loanPurposeTV,nativeAddressTV,hasHouseTV,  releasedTimeTV , approvedTimeTV , createdTimeTV ;
	private int rid;
	private LinearLayout overduehintLL ,twoLL ;
	private ScrollView loanpageSV ;
	private Button loanagreementBT;
	private String bidId ;
	private String status ;

	private RefreshCastReceiver refreshCastReceiver;//接收广播的类
	
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		mListView = (AdjustHeightListView) rootView
				.findViewById(R.id.listView);
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.loadingLayout);
		borrowTV = (TextView) rootView
				.findViewById(R.id.borrowTV);
		stateTV = (TextView) rootView
				.findViewById(R.id.stateTV);
		loanAmtTV = (TextView) rootView
				.findViewById(R.id.loanAmtTV);
		overduehintLL = (LinearLayout) findViewById(R.id.overduehintLL);
		twoLL = (LinearLayout) findViewById(R.id.twoLL);
		loanpageSV = (ScrollView) findViewById(R.id.loanpageSV);
		propsValueFirstTV = (TextView) findViewById(R.id.propsValueFirstTV);
		propsValueSecondTV =(TextView) findViewById(R.id.propsValueSecondTV);
		propsNameFirstTV = (TextView) findViewById(R.id.propsNameFirstTV);
		yearlySalaryTV = (TextView) findViewById(R.id.yearlySalaryTV);
		nodataTV = (TextView) findViewById(R.id.nodataTV);
		loanagreementBT = (Button) findViewById(R.id.loanagreementBT);

		overduePerson = (TextView) findViewById(R.id.overduePerson);
		releasedTimeTV = (TextView) findViewById(R.id.releasedTimeTV);
		approvedTimeTV= (TextView) findViewById(R.id.approvedTimeTV);
		createdTimeTV= (TextView) findViewById(R.id.createdTimeTV);
		loanAmtTVS = (TextView) findViewById(R.id.loanAmtTVS);
		loanTermTVS = (TextView) findViewById(R.id.loanTermTVS);
		loanPurposeTV= (TextView) findViewById(R.id.loanPurposeTV);
		nativeAddressTV = (TextView) findViewById(R.id.nativeAddressTV);
		hasHouseTV = (TextView) findViewById(R.id.hasHouseTV);
		propsNameSecondTV = (TextView) findViewById(R.id.propsNameSecondTV);
		// The hosting activity's intent must carry an int "RID" and a String "STATUS". rid serves
		// both as the adapter's argument and as the loan id that loadData requests.
		rid = mContext.getIntent().getExtras().getInt("RID");
		status = mContext.getIntent().getExtras().getString("STATUS");
		mListAdapter = new MyBorrowingDetailsAdaper(mContext ,rid);
		mListView.setAdapter(mListAdapter);
		//广播
		refreshCastReceiver = new RefreshCastReceiver();
		// Registered on the activity context, so it must be unregistered in onDestroy; that is
		// what keeps the receiver from outliving the fragment.
		mContext.registerReceiver(refreshCastReceiver, new IntentFilter( TypeConstant.BROADCAST_PAGE_REFRESH));

	}

	@Override
	protected void setListener() {
		super.setListener();
		mListView.setOnScrollListener(mScrollListener);
		loanagreementBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext , LoanAgreementActivity.class);
				// bidId is still null until the first details response has arrived; after that it
				// is the server value or "0".
				intent.putExtra("bidId",bidId );
				startActivity(intent);
			}
		});
	}

	@Override
	protected void loadData() {
		// The int parameter of requestList is used here as a loan id, not as a page number.
		requestList(rid);

	}

	@Override
	protected boolean isCanLoadMore() {
		// No further pages are reported, because the single details response carries the whole
		// repayment list.
		return false;
	}

	@Override
	protected void requestList(int loanId) {
		UserApi.myLoanDetails(loanId, mContext.getmHandler(),
				new BaseResponseHandler() {

					@Override
					public void OnRequestSuccess(BaseResponse response) {
						super.OnRequestSuccess(response);
						// Reveals the content and hides both the base class's loadingLL and this
						// layout's own loadingLayout.
						loanpageSV.setVisibility(View.VISIBLE);
						loadingLL.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						ProductEntity produ = new Gson().fromJson(
								response.getData(),
								ProductEntity.class);
						// An empty bid id is stored as "0", so the agreement activity gets a
						// non-empty value once a response has been handled.
						if(StringUtils.isEmpty(produ.getBidId())){
							bidId = "0";
						}else{
							bidId = produ.getBidId() ;
						}
						loanAmtTV.setText(StringUtils.formatAmount(produ.getApprovedAmt()));
						String repayTermText = produ.getLoanTerm()+"个月";
						SpannableString repayTermSStr = new SpannableString(repayTermText);
						// The number is shown at 25dip and the two-character unit suffix at 13dip;
						// for a term of 12 the text "12个月" has 5 characters, so indices 0–3 get 25
						// and 3–5 get 13.
						repayTermSStr.setSpan(new AbsoluteSizeSpan(25, true), 0, repayTermText.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						repayTermSStr.setSpan(new AbsoluteSizeSpan(13, true), repayTermText.length() - 2, repayTermText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						borrowTV.setText(repayTermSStr);
						// Overdue loans show the day count: a delay of 5 gives "已逾期5天", whose
						// first 3 characters are drawn at 12dip and the rest at 24dip.
						if(produ.getStatus().equals("逾期还款") ){
							String statusText = "已逾期" + produ.getDeplayDayOfRepay()+ "天";
							SpannableString statusSStr = new SpannableString(statusText);
							statusSStr.setSpan(new AbsoluteSizeSpan(12, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							statusSStr.setSpan(new AbsoluteSizeSpan(24, true), 3, statusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							stateTV.setText(statusSStr);
							overduehintLL.setVisibility(View.VISIBLE);
						}else {
							overduehintLL.setVisibility(View.GONE);
							// The other statuses show the text passed in from the list screen, not
							// the status from this response.
							stateTV.setText(status);
						}
						// A missing release or approval time shows waiting text instead of a date.
						releasedTimeTV.setText(produ.getReleasedTime() ==null ?
								"请等待放款" :
								DateUtils.formatDate(produ.getReleasedTime(), "yyyy.MM.dd"));
						approvedTimeTV.setText(produ.getApprovedTime() ==null ?"请等待审核":
								DateUtils.formatDate(produ.getApprovedTime(), "yyyy.MM.dd"));
						createdTimeTV.setText(DateUtils.formatDate(produ.getCreatedTime() , "yyyy.MM.dd"));
						// The raw approved amount is shown here, while loanAmtTV above uses
						// StringUtils.formatAmount.
						loanAmtTVS.setText(produ.getApprovedAmt()+"元");
						loanTermTVS.setText(produ.getLoanTerm()+"个月");
						if(StringUtils.isEmpty(produ.getGuarantors())){
							overduePerson.setText("暂无人担保");
						}else {overduePerson.setText(produ.getGuarantors() );}
						loanPurposeTV.setText(produ.getLoanPurpose());
						nativeAddressTV.setText(produ.getNativeAddress());
						hasHouseTV.setText(produ.getHasHouse());
						// A missing first property hides only its two TextViews, while a missing
						// second property hides the whole twoLL row.
						if (produ.getPropsNameFirst() == null ) {
							propsNameFirstTV.setVisibility(View.GONE);
							propsValueFirstTV.setVisibility(View.GONE);
						}else {
							propsNameFirstTV.setText(produ.getPropsNameFirst() );
							propsValueFirstTV.setText(produ.getPropsValueFirst());
						}
						if(produ.getPropsNameSecond() == null ){
							twoLL.setVisibility(View.GONE);
						}else {
							propsNameSecondTV.setText(produ.getPropsNameSecond());
							propsValueSecondTV.setText(produ.getPropsValueSecond());
						}
						yearlySalaryTV.setText(produ.getYearlySalary());
						// An empty repayment list shows the no-data text, any other hides it, and
						// the empty list is still passed to requestListFinish.
						if(produ.getRepays().size() == 0 ){
							nodataTV.setVisibility(View.VISIBLE);
						}else {
							nodataTV.setVisibility(View.GONE);
						}
						// The repayment entries are passed to the base class with a success flag,
						// as the rows for the list adapter.
						requestListFinish(true, produ.getRepays() );
					}

					@Override
					public void onRequestFailure(BaseResponse response) {
						// Only the base handling runs, and nothing here hides the loading views,
						// since that happens only on success.
						super.onRequestFailure(response);
						
					}

					@Override
					public Handler getMainHandler() {
						// Callbacks use the same activity handler that was passed with the
						// request.
						return mContext.getmHandler();
					}
				});
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_borrowing_details;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check and the reset keep the receiver from being unregistered twice.
		if(null != refreshCastReceiver)
		{
			mContext.unregisterReceiver(refreshCastReceiver);
			refreshCastReceiver = null;
		}
	}

	/**
	 * As a non-static inner class it can set the fragment's mState and call loadData directly.
	 */
	private class RefreshCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TypeConstant.BROADCAST_PAGE_REFRESH.equals(intent.getAction())) {
				// refresh state
				mState = STATE_REFRESH;
				loadData();
			}
		}
	}
}
