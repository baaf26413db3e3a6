/*
 * Shows the current loan's repayment schedule as a single-page list and opens the loan agreement
 * for it. Each load sends the loan-details request. On success, the JSON "rid" goes to the
 * adapter, the "repays" array is parsed into ProductEntity.Repays entries for the list, and the
 * first entry's bid id is kept for the agreement link. A broadcast receiver is registered in
 * initView and released in onDestroy. When the page-refresh action is broadcast, it switches to
 * the refresh state and runs the load again.
 */
package com.quavito.oneloan.activity.borrowing.fragment;

import android.os.Bundle;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.view.AdjustHeightListView;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.borrowing.adapter.LoanRepaymentAdapter;
import com.quavito.oneloan.activity.user.LoanAgreementActivity;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.base.BaseListFragment;
import com.quavito.oneloan.constant.TypeConstant;
import com.quavito.oneloan.entity.ProductEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贷款还款
 */
@SuppressLint("ValidFragment")
public class LoanRepaymentFragment extends BaseListFragment {

    private BaseActivity context;
    private LinearLayout loadingLayout;
    private View vi4,vi5,vi6;
    private ImageView iv3,iv4;
    private RefreshCastReceiver refreshCastReceiver;
    private TextView TV3,TV4,nodataTV,loanProtocolTV;
    /**
     * Bid id of the first repayment entry. It is 0 until a load succeeds and is reset to 0 when
     * the returned array is empty.
     */
    private int bidId;

    /**
     * The activity is kept for its handler, which requestList passes to the detail request. A
     * fragment the system re-creates comes through the no-argument constructor and takes its
     * activity in onCreate.
     */
    public LoanRepaymentFragment(BaseActivity context) {
        this.context = context;
    }

    public LoanRepaymentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the base class's mContext only when the one-argument constructor was not used, so
        // requestList can read a handler from an activity either way.
        if (context == null) {
            context = mContext;
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mListView = (AdjustHeightListView) rootView.findViewById(R.id.listView);
        loadingLayout = (LinearLayout)rootView.findViewById(R.id.loadingLayout);
        loanProtocolTV = (TextView) rootView.findViewById(R.id.loanProtocolTV);

        vi4 = rootView.findViewById(R.id.vi4);
        vi4.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        vi5 = rootView.findViewById(R.id.vi5);
        vi5.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        vi6 = rootView.findViewById(R.id.vi6);
        vi6.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        iv3 = (ImageView)rootView.findViewById(R.id.iv3);
        iv3.setBackgroundResource(R.drawable.im_bg_gradiet);

        iv4 = (ImageView)rootView.findViewById(R.id.iv4);
        iv4.setBackgroundResource(R.drawable.im_bg_gradiet);

        nodataTV = (TextView)rootView.findViewById(R.id.nodataTV);

        TV3 = (TextView)rootView.findViewById(R.id.TV3);
        TV3.setTextColor(getResources().getColor(R.color.colorPrimary));

        TV4 = (TextView)rootView.findViewById(R.id.TV4);
        TV4.setTextColor(getResources().getColor(R.color.colorPrimary));

        // requestList casts mListAdapter back to LoanRepaymentAdapter to pass it the rid, so the
        // adapter must stay of this type.
        mListAdapter = new LoanRepaymentAdapter(mContext);
        mListView.setAdapter(mListAdapter);

        refreshCastReceiver = new RefreshCastReceiver();
        // The receiver is registered on the activity and stays registered until onDestroy removes
        // it.
        mContext.registerReceiver(refreshCastReceiver, new IntentFilter(TypeConstant.BROADCAST_PAGE_REFRESH));
    }

    @Override
    protected void setListener() {
        super.setListener();
        mListView.setOnScrollListener(mScrollListener);
        loanProtocolTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LoanAgreementActivity.class);
                // The id travels as a string extra, so with no loaded entries the agreement screen
                // receives "0".
                intent.putExtra("bidId", bidId+"");
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loanrepayment;
    }

    @Override
    protected boolean isCanLoadMore() {
        // The whole schedule arrives in one response, so paging is turned off.
        return false;
    }

    @Override
    public void loadData() {
        requestList(1);
    }

    @Override
    protected void requestList(int page) {

        // The page argument is ignored: the loan-details request takes only a handler and a
        // callback.
        UserApi.doLoanDetails(context.getmHandler(), new BaseResponseHandler() {

            @Override
            public Handler getMainHandler() {
                return mContext.getmHandler();
            }

            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                // The loading panel is hidden only on success; on failure it stays as it was and
                // only a toast appears.
                loadingLayout.setVisibility(View.GONE);
                try {
                    // getString throws JSONException when "rid" or "repays" is missing; the catch
                    // below only prints it and leaves the list unchanged. The rid is parsed as an
                    // integer and given to the adapter before the entries are built.
                    JSONObject jsonObject = new JSONObject(baseResponse.getData());
                    ((LoanRepaymentAdapter)mListAdapter).setRid(Integer.parseInt(jsonObject.getString("rid")));


                    // An empty "repays" string shows the no-data text but never calls
                    // requestListFinish, so the list keeps whatever it showed before.
                    if (StringUtils.isEmpty(jsonObject.getString("repays"))){
                        nodataTV.setVisibility(View.VISIBLE);
                    }else {
                        ArrayList<ProductEntity.Repays> list = new Gson().fromJson(jsonObject.getString("repays"),
                                new TypeToken<ArrayList<ProductEntity.Repays>>() {
                                }.getType());

                        // The agreement screen uses the first entry's bid id; an empty array
                        // resets it to 0 and shows the no-data text, but still finishes with the
                        // empty list.
                        if(list.size()<=0){
                            bidId = 0;
                            nodataTV.setVisibility(View.VISIBLE);
                        }else {
                            bidId = list.get(0).getBidId();
                            nodataTV.setVisibility(View.GONE);
                        }

                        requestListFinish(true, list);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
                // The toast shows the server's error message; the no-data text and the list are
                // not touched.
                AppContext.showToast(baseResponse.getErrMsg());
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解绑广播
        if (refreshCastReceiver!=null){
            // Clearing the field after unregistering stops a second onDestroy from unregistering
            // the same receiver again, which Android rejects with IllegalArgumentException.
            mContext.unregisterReceiver(refreshCastReceiver);
            refreshCastReceiver =null;
        }
    }

    private class RefreshCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(TypeConstant.BROADCAST_PAGE_REFRESH.equals(intent.getAction())){
                // mState is set to the base class's refresh state before loading, so the reply is
                // handled as a refresh of the shown list.
                mState = STATE_REFRESH;
                loadData();

            }
        }
    }
}
