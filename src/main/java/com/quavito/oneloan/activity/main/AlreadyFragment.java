/*
 * Shows a loan product's screen with a greyed step header, an image chosen by the product name,
 * and an apply button. The two-argument constructor stores the name and id in the fragment
 * arguments, and onCreate reads them back. Tapping apply opens LoanTypeDetailsActivity with the id
 * parsed into an integer loan_type and a title built from the name.
 */
package com.quavito.oneloan.activity.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.borrowing.LoanTypeDetailsActivity;
import com.quavito.oneloan.base.BaseFragment;

/**
 * The annotation silences lint about the non-default constructor. The arguments bundle, not the
 * fields, is what carries the values across re-creation.
 */
@SuppressLint("ValidFragment")
public class AlreadyFragment extends BaseFragment {

	private View vi1;
	private View vi2;
	private View vi3;
	private ImageView iv2;
	private TextView TV2;
	private ImageView productPhtoIV;
	private String productName;
	private String productId;
	private Button applyBT;

	/**
	 * Used when the system re-creates the fragment; the fields are then filled only from the
	 * arguments that onCreate reads.
	 */
	public AlreadyFragment() {

	}

	public AlreadyFragment(String productName, String productId) {
		this.productName = productName;
		this.productId = productId;
		// Kept in the arguments too, so a fragment the system re-creates gets them back in onCreate.
		Bundle args = new Bundle();
		args.putString("productName", productName);
		args.putString("productId", productId);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, both fields stay as they were, which is null for a fragment built
		// with the empty constructor.
		if (getArguments() != null) {
			productName = getArguments().getString("productName");
			productId = getArguments().getString("productId");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.already_fragment;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);

		// initHead must run after super.initView, because its lookups go through the same root
		// view as the rest of this method.
		initHead();
		productPhtoIV = (ImageView) findViewById(R.id.productPhtoIV);
		// Matching is exact on the whole product name. Any name outside these five, including
		// null, leaves the layout's own image in place.
		if ("种植贷".equals(productName)) {
			productPhtoIV.setImageResource(R.mipmap.plant_loan_2);
		} else if ("养殖贷".equals(productName)) {
			productPhtoIV.setImageResource(R.mipmap.cultivation_loan_2);
		} else if ("农商贷".equals(productName)) {
			productPhtoIV.setImageResource(R.mipmap.businesses_loan_2);
		} else if ("个体贷".equals(productName)) {
			productPhtoIV.setImageResource(R.mipmap.oneself_loan_2);
		} else if ("公薪贷".equals(productName)) {
			productPhtoIV.setImageResource(R.mipmap.working_loan_2);
		}
		applyBT = (Button) findViewById(R.id.applyBT);
	}

	private void initHead() {
		vi1 = findViewById(R.id.vi1);
		vi2 = findViewById(R.id.vi2);
		vi3 = findViewById(R.id.vi3);
		iv2 = (ImageView) findViewById(R.id.iv2);
		TV2 = (TextView) findViewById(R.id.TV2);

		vi1.setBackgroundResource(R.color.darkgray);
		vi2.setBackgroundResource(R.color.darkgray);
		vi3.setBackgroundResource(R.color.darkgray);
		iv2.setBackgroundResource(R.drawable.im_bg_gradiet_gray);
		TV2.setTextColor(getResources().getColor(R.color.main_text_color_dark3));
	}

	@Override
	protected void setListener() {
		super.setListener();
		applyBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// productId must be a decimal integer string. parseInt throws
				// NumberFormatException otherwise, including null when the no-argument
				// constructor was used without arguments.
				bundle.putInt("loan_type", Integer.parseInt(productId));
				// The title appends 详情 to the product name. A null name produces the text null详情,
				// because Java string concatenation writes null as the word null.
				bundle.putString("activity_title", productName+"详情");
				StringUtils.startActivity(getActivity(), LoanTypeDetailsActivity.class, bundle);
			}
		});
	}
}
