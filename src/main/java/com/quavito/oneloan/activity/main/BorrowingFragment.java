/*
 * Lists five loan products on the borrowing tab and opens a detail screen for each. initView binds
 * five buttons and fifteen text views, which form five cards of name, target group and limit.
 * setListener gives each button a fixed loan_type from 1 to 5 and a title for
 * LoanTypeDetailsActivity. loadData requests the product list through the activity's handler and,
 * on success, fills the cards by list position. The context field is read by loadData and its
 * callbacks, so the constructor or onCreate must set it before any load.
 */
package com.quavito.oneloan.activity.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.borrowing.LoanTypeDetailsActivity;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.base.BaseFragment;
import com.quavito.oneloan.entity.ProductEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.ProductApi;

import java.util.ArrayList;

/**
 * 描述: 借款tab
 */
@SuppressLint("ValidFragment")
public class BorrowingFragment extends BaseFragment {
	/**
	 * Activity whose handler carries the product request and its callbacks; it is null after the
	 * no-arg constructor until onCreate runs.
	 */
	private BaseActivity context;
	private Button myplantingBT, myfarmingBT, myagriBT, myoneselfBT,
			myworkingBT;
	/**
	 * Product list from the most recent successful response; each load with non-empty data
	 * replaces it.
	 */
	private ArrayList<ProductEntity> list;
	private TextView plant_nameTV;
	private TextView plant_scopeTV;
	private TextView plant_limitTV;
	private TextView breed_nameTV;
	private TextView breed_scopeTV;
	private TextView breed_limitTV;
	private TextView farming_nameTV;
	private TextView farming_scopeTV;
	private TextView farming_limitTV;
	private TextView oneself_nameTV;
	private TextView oneself_scopeTV;
	private TextView oneself_limitTV;
	private TextView payroll_nameTV;
	private TextView payroll_scopeTV;
	private TextView payroll_limitTV;
	private ScrollView loanpageSV;
	private View vi1, vi2, vi3;
	private ImageView iv2;
	private TextView TV2;

	public BorrowingFragment(BaseActivity context) {
		this.context = context;
	}

	/**
	 * Used when the system re-creates the fragment; onCreate then takes the activity as context.
	 */
	public BorrowingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadData dereferences context, so it must be filled here before the first load.
		if (context == null) {
			context = mContext;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.borrowing_fragment;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		myplantingBT = (Button) findViewById(R.id.myplantingBT);
		myfarmingBT = (Button) findViewById(R.id.myfarmingBT);
		myagriBT = (Button) findViewById(R.id.myagriBT);
		myoneselfBT = (Button) findViewById(R.id.myoneselfBT);
		myworkingBT = (Button) findViewById(R.id.myworkingBT);

		plant_nameTV = (TextView) findViewById(R.id.plant_nameTV);
		plant_scopeTV = (TextView) findViewById(R.id.plant_scopeTV);
		plant_limitTV = (TextView) findViewById(R.id.plant_limitTV);
		breed_nameTV = (TextView) findViewById(R.id.breed_nameTV);
		breed_scopeTV = (TextView) findViewById(R.id.breed_scopeTV);
		breed_limitTV = (TextView) findViewById(R.id.breed_limitTV);
		farming_nameTV = (TextView) findViewById(R.id.farming_nameTV);
		farming_scopeTV = (TextView) findViewById(R.id.farming_scopeTV);
		farming_limitTV = (TextView) findViewById(R.id.farming_limitTV);
		oneself_nameTV = (TextView) findViewById(R.id.oneself_nameTV);
		oneself_scopeTV = (TextView) findViewById(R.id.oneself_scopeTV);
		oneself_limitTV = (TextView) findViewById(R.id.oneself_limitTV);
		payroll_nameTV = (TextView) findViewById(R.id.payroll_nameTV);
		payroll_scopeTV = (TextView) findViewById(R.id.payroll_scopeTV);
		payroll_limitTV = (TextView) findViewById(R.id.payroll_limitTV);
		loanpageSV = (ScrollView) findViewById(R.id.loanpageSV);

		vi1 = findViewById(R.id.vi1);
		vi2 = findViewById(R.id.vi2);
		vi3 = findViewById(R.id.vi3);
		iv2 = (ImageView) findViewById(R.id.iv2);
		TV2 = (TextView) findViewById(R.id.TV2);

		// Fixed gray styling that is applied once when the views are bound and is never changed in
		// this class.
		vi1.setBackgroundResource(R.color.darkgray);
		vi2.setBackgroundResource(R.color.darkgray);
		vi3.setBackgroundResource(R.color.darkgray);

		iv2.setBackgroundResource(R.drawable.im_bg_gradiet_gray);
		TV2.setTextColor(getResources().getColor(R.color.main_text_color_dark3));
	}

	@Override
	protected void setListener() {
		super.setListener();
		myplantingBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 种植贷
				Bundle bundle = new Bundle();
				// loan_type values run 1 to 5 in button order: planting 1, breeding 2,
				// agri-business 3, individual 4, salary 5. The detail screen receives only this
				// number and the title.
				bundle.putInt("loan_type", 1);
				bundle.putString("activity_title", "种植贷详情");
				// Uses getActivity() rather than context, so a click needs the fragment to be
				// attached.
				StringUtils.startActivity(getActivity(),
						LoanTypeDetailsActivity.class, bundle);
			}
		});
		myfarmingBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 养殖贷
				Bundle bundle = new Bundle();
				bundle.putInt("loan_type", 2);
				bundle.putString("activity_title", "养殖贷详情");
				StringUtils.startActivity(getActivity(),
						LoanTypeDetailsActivity.class, bundle);
			}
		});
		myagriBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 农商贷
				Bundle bundle = new Bundle();
				bundle.putInt("loan_type", 3);
				bundle.putString("activity_title", "农商贷详情");
				StringUtils.startActivity(getActivity(),
						LoanTypeDetailsActivity.class, bundle);
			}
		});
		myoneselfBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 个体贷
				Bundle bundle = new Bundle();
				bundle.putInt("loan_type", 4);
				bundle.putString("activity_title", "个体贷详情");
				StringUtils.startActivity(getActivity(),
						LoanTypeDetailsActivity.class, bundle);
			}
		});
		myworkingBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 公薪贷
				Bundle bundle = new Bundle();
				bundle.putInt("loan_type", 5);
				bundle.putString("activity_title", "公薪贷详情");
				StringUtils.startActivity(getActivity(),
						LoanTypeDetailsActivity.class, bundle);
			}
		});
	}

	@Override
	public void loadData() {
		super.loadData();
		// The same activity handler is passed here and returned by getMainHandler below.
		ProductApi.doProductList(context.getmHandler(),
				new BaseResponseHandler() {
					@Override
					public void OnRequestSuccess(BaseResponse response) {
						super.OnRequestSuccess(response);
						// The list and loading views switch on any successful response, even one
						// whose data is empty.
						loanpageSV.setVisibility(View.VISIBLE);
						loadingLL.setVisibility(View.GONE);

						// When the data is empty, the cards keep whatever text they already show
						// and list stays unchanged.
						if (!TextUtils.isEmpty(response.getData())) {
							Gson gson = new Gson();
							list = gson
									.fromJson(
											response.getData(),
											new TypeToken<ArrayList<ProductEntity>>() {
											}.getType());
							// Entries are read by position, so the server's order decides the card
							// each one fills. Index 0 fills planting, 1 breeding, 2 farming, 3
							// individual and 4 payroll, and the list must hold at least five
							// entries.
							plant_nameTV.setText(list.get(0).getProductName());
							// Scope and quota are shown with fixed labels meaning "suitable
							// group:" and "loan limit:". For example, a quota of 50000 is shown as
							// that label followed by 50000.
							plant_scopeTV.setText("适合人群："
									+ list.get(0).getProductScope());
							plant_limitTV.setText("借款额度："
									+ list.get(0).getProductQuota());
							breed_nameTV.setText(list.get(1).getProductName());
							breed_scopeTV.setText("适合人群："
									+ list.get(1).getProductScope());
							breed_limitTV.setText("借款额度："
									+ list.get(1).getProductQuota());
							farming_nameTV.setText(list.get(2).getProductName());
							farming_scopeTV.setText("适合人群："
									+ list.get(2).getProductScope());
							farming_limitTV.setText("借款额度："
									+ list.get(2).getProductQuota());
							oneself_nameTV.setText(list.get(3).getProductName());
							oneself_scopeTV.setText("适合人群："
									+ list.get(3).getProductScope());
							oneself_limitTV.setText("借款额度："
									+ list.get(3).getProductQuota());
							payroll_nameTV
									.setText(list.get(4).getProductName());
							payroll_scopeTV.setText("适合人群："
									+ list.get(4).getProductScope());
							payroll_limitTV.setText("借款额度："
									+ list.get(4).getProductQuota());

						}

					}

					@Override
					public void onRequestFailure(BaseResponse response) {
						super.onRequestFailure(response);
						// The server's error code and message go to the base class's failure
						// handling; the cards are left as they were.
						getFailure(response.getErrCode(), response.getErrMsg());
					}

					@Override
					public Handler getMainHandler() {
						// Returns the handler taken from context, the same one passed to
						// doProductList.
						return context.getmHandler();
					}
				});
	}

}
