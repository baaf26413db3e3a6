/*
 * Home tab fragment that shows the user's credit status and two animated totals taken from one
 * server summary request. loadData makes the first request with toStart true, so the rising-number
 * counters are filled and animated. onHiddenChanged repeats the request with toStart false when
 * the fragment becomes visible again for a logged-in user, which refreshes only the score and
 * limit texts. The views bound in initView are shared by the response callback and by the click
 * listeners from setListener, so they must be bound before either runs. The oneLoanLL tap does not
 * start an activity but asks the hosting MainActivity to switch tabs.
 */
package com.quavito.oneloan.activity.main;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.library.utils.StringUtils;
import com.quavito.library.view.risenumber.RiseNumberTextView;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.home.OneloanActivity;
import com.quavito.oneloan.activity.user.AboutoneLoanActivity;
import com.quavito.oneloan.base.BaseFragment;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomePageFragment extends BaseFragment {

    private LinearLayout LL1;
    private LinearLayout oneCreditLL;
    private LinearLayout oneLoanLL;
    private RelativeLayout creditRL;
    private RelativeLayout aboutoneLoanRL;
    /**
     * Counters fed from creditAmt and creditors in the response; they are only changed when
     * mianMessage runs with toStart true.
     */
    private RiseNumberTextView creditAmtTV;
    private RiseNumberTextView creditorsTV;
    /**
     * Shows the credit score and borrowing limit, or placeholder text while the account is not
     * certificated.
     */
    private TextView oneCreditTV;
    private TextView borrowingLimitTV;

    @Override
    protected int getLayoutId() {
        return R.layout.home_page_fragment;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        oneCreditTV = (TextView) findViewById(R.id.oneCreditTV);
        borrowingLimitTV = (TextView) findViewById(R.id.borrowingLimitTV);
        LL1 = (LinearLayout) rootView.findViewById(R.id.LL1);
        oneCreditLL = (LinearLayout) rootView.findViewById(R.id.oneCreditLL);
        oneLoanLL = (LinearLayout) rootView.findViewById(R.id.oneLoanLL);
        creditRL = (RelativeLayout) findViewById(R.id.creditRL);
        aboutoneLoanRL = (RelativeLayout) findViewById(R.id.aboutoneLoanRL);
        // amountTV receives creditAmt and dueinAmounTV receives creditors, so the field names
        // follow the data rather than the view ids.
        creditAmtTV = (RiseNumberTextView) rootView.findViewById(R.id.amountTV);
        creditorsTV = (RiseNumberTextView) rootView.findViewById(R.id.dueinAmounTV);
    }

    @Override
    protected void loadData() {
        // Only this first load animates the counters; later refreshes leave them at these values.
        mianMessage(true);

    }

    /**
     * toStart decides whether the counters get new numbers and restart their animation; the two
     * texts are updated on every successful call.
     */
    private void mianMessage(final boolean toStart) {
        UserApi.mianMessage(mContext.getmHandler(), new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                try {
                    // getString throws JSONException for a missing key, so the update stops at
                    // that key; for example, a response without certificated leaves every view as
                    // it was.
                    JSONObject object = new JSONObject(baseResponse.getData());
                    String creditAmt = object.getString("creditAmt");
                    String creditors = object.getString("creditors");
                    String certificated = object.getString("certificated");
                    // Only the exact string N counts as uncertified; any other value takes the
                    // else branch, which also needs creditorAmt and creditorScore in the response.
                    if ("N".equals(certificated)) {
                        oneCreditTV.setText("尚未授信");
                        oneCreditTV.setTextColor(getResources().getColor(R.color.main_text_color_dark9));
                        // setTextSize(float) is in scaled pixels: placeholders use 16 and real
                        // values use 18, each paired with its own colour.
                        oneCreditTV.setTextSize(16);
                        borrowingLimitTV.setText("尚无额度");
                        borrowingLimitTV.setTextColor(getResources().getColor(R.color.main_text_color_dark9));
                        borrowingLimitTV.setTextSize(16);
                    } else {
                        String creditorAmt = object.getString("creditorAmt");
                        String creditorScore = object.getString("creditorScore");
                        oneCreditTV.setText(creditorScore);
                        oneCreditTV.setTextColor(getResources().getColor(R.color.main_text_color_dark3));
                        oneCreditTV.setTextSize(18);
                        borrowingLimitTV.setText(creditorAmt);
                        borrowingLimitTV.setTextColor(getResources().getColor(R.color.main_text_color_dark3));
                        borrowingLimitTV.setTextSize(18);
                    }
                    if (toStart) {
                        // Both values must be whole-number strings such as "5000", because
                        // Integer.parseInt accepts no decimal point or blank.
                        creditAmtTV.withNumber(Integer.parseInt(creditAmt));
                        creditAmtTV.start();
                        creditorsTV.withNumber(Integer.parseInt(creditors));
                        creditorsTV.start();
                    }
                } catch (JSONException e) {
                    // A JSON error is only logged, and the views keep whatever the earlier steps
                    // already set.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                // Failure only delegates to the base handler, so all views keep their previous
                // content.
                super.onRequestFailure(baseResponse);
            }

            @Override
            public Handler getMainHandler() {
                return mContext.getmHandler();
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        LL1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.startActivity(getActivity(), OneloanActivity.class);
            }
        });
        aboutoneLoanRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.startActivity(mContext, AboutoneLoanActivity.class);
            }
        });
        oneCreditLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.startActivity(mContext, CreditFilesActivity.class);
            }
        });
        // Requires the fragment to be hosted by MainActivity, because getActivity() is cast to it
        // to call toLoan.
        oneLoanLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toLoan();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when fragment transactions hide or show this fragment. It refreshes only when the
        // fragment becomes visible and a user is logged in.
        if (!hidden && UserCache.isUserLogin()) {
            mianMessage(false);
        }
    }
}
