/*
 * Shows the records of one transaction type in a sticky-header list, loading them page by page,
 * with a footer that reports loading, the end of data, or a network error. Each request sends the
 * page number and page size to UserApi.getTransList. Gson parses the response data into
 * TransRecordEntity objects and hands them to requestListFinish, which reads mState and
 * mCurrentPage to decide whether to replace the adapter's data or append to it. refreshData and
 * the list's load-more callback set mState before they request. The first page comes from loadData
 * for type 6001, or otherwise from the first setUserVisibleHint call that finds the fragment
 * visible.
 */
package com.quavito.oneloan.activity.user.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.library.view.stickylistheaders.StickyListHeadersListView;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.user.adapter.LoanRecordAdapter;
import com.quavito.oneloan.base.BaseFragment;
import com.quavito.oneloan.entity.TransRecordEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class LoanRecordFragment extends BaseFragment implements
        StickyListHeadersListView.OnLoadingMoreLinstener {

    /**
     * Footer display states used by setFootState. They are separate from the mState values
     * STATE_REFRESH (first page) and STATE_LOADMORE (load more).
     */
    private static final int LIST_STATE_LOAD_MORE = 1000;// 数据加载正常
    private static final int LIST_STATE_NO_MORE = 1001;// 没有更多了
    private static final int LIST_STATE_NONE = 1002;// 隐藏整个Footer
    private static final int LIST_STATE_NETWORK_ERROR = 1003;// 网络异常
    StickyListHeadersListView stickyLV;
    LoanRecordAdapter adapter;
    /**
     * STATE_REFRESH means a first-page load or refresh is pending, STATE_LOADMORE means a
     * load-more request is in flight, and LIST_STATE_NONE means idle.
     */
    private int mState = LIST_STATE_NONE;
    /**
     * This is the next page to request. A first page with data sets it to 2, and each non-empty
     * load-more page adds one.
     */
    private int mCurrentPage = 1;
    /**
     * This is the page size. Any page shorter than it is taken as the last one.
     */
    private int size = 10;
    /**
     * This stops setUserVisibleHint from fetching the first page more than once. loadData also
     * sets it for type 6001, so the hint call then skips its fetch.
     */
    private boolean mHasLoadedOnce = false;
    private LayoutInflater inflater;
    private View footView;
    private TextView loadingTV;
    private TextView noMoreTV;
    private LinearLayout footloadingLL;
    private int transType;

    public LoanRecordFragment(int type) {
        transType = type;
        // Kept in the arguments too, so a fragment the system re-creates gets it back in onCreate.
        Bundle args = new Bundle();
        args.putInt("transType", type);
        setArguments(args);
    }

    /**
     * The system uses this constructor when it re-creates the fragment, and transType then comes
     * back from the arguments in onCreate.
     */
    public LoanRecordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, transType stays 0, which matches neither 2001 nor 6001.
        if (getArguments() != null) {
            transType = getArguments().getInt("transType");
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The adapter copies the type now, so a later change to transType does not reach it.
        adapter = new LoanRecordAdapter(mContext,transType);
        inflater = LayoutInflater.from(mContext);
        stickyLV = (StickyListHeadersListView) findViewById(R.id.stickyList);
        stickyLV.setAdapter(adapter);
        stickyLV.setLoadingMoreListener(this);
        initFootView();
    }

    private void initFootView() {
        footView = inflater.inflate(R.layout.layout_load_more_footer, null);
        loadingTV = (TextView) footView.findViewById(R.id.loadingTV);
        noMoreTV = (TextView) footView.findViewById(R.id.noMoreTV);
        footloadingLL = (LinearLayout) footView.findViewById(R.id.loadingLL);
        stickyLV.addFooterView(footView);
        setFootState(LIST_STATE_NONE);
        // The footer consumes every touch, so tapping it neither triggers anything nor passes the
        // touch through to the list.
        footView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;// Do not respond touch
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Only type 6001 fetches here. The other types wait for setUserVisibleHint.
        if (transType == 6001) {
            requestList(1);
            mHasLoadedOnce = true;
        }
    }

    private void requestList(int page) {
        UserApi.getTransList(page, size, transType, mContext.getmHandler(), new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);

                ArrayList<TransRecordEntity> data = new Gson().fromJson(
                        baseResponse.getData(),
                        new TypeToken<ArrayList<TransRecordEntity>>() {
                        }.getType()
                );
                // This hides the base fragment's loading layout before the parsed page reaches
                // requestListFinish.
                loadingLL.setVisibility(View.GONE);
                requestListFinish(true, data);
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
                // The state must be reset through requestListFinish first, so that a later refresh
                // or load-more can start again before the failure layout is shown.
                requestListFinish(false, null);
                showLoadingFailLayout();
            }

            @Override
            public Handler getMainHandler() {
                return mContext.getmHandler();
            }
        });
    }

    /**
     * Example with size 10: a first page of 10 records replaces the data, sets mCurrentPage to 2
     * and shows the loading footer. A load-more of 4 records then shows "no more", appends them
     * and sets mCurrentPage to 3. A failed load-more only sets mState back to idle.
     */
    public void requestListFinish(boolean isSuccess, ArrayList<TransRecordEntity> data) {
        // While no page has been stored, any result counts as a first page, even when it came from
        // a load-more. That load-more requested page 1, so its data replaces the list rather than
        // being appended.
        if (mCurrentPage == 1) {
            mState = STATE_REFRESH;
        }
        if (mState == STATE_REFRESH) {
            mState = LIST_STATE_NONE;
            refreshFinish();// 设置刷新头部或尾部刷新完成
            if (isSuccess) {
                if (data != null && data.size() > 0) {

                    adapter.setData(data);
                    mCurrentPage = 2;
                    // A full page suggests more data and shows the loading footer. A shorter first
                    // page leaves the footer as it was.
                    if (data.size() >= size) {
                        setFootState(LIST_STATE_LOAD_MORE);
                    }
                } else {// 没有数据
                    // An empty first page shows a type-specific message with no retry action.
                    // Other types show nothing here.
                    if (transType == 6001) {
                        showLoadingFailLayout("暂无放款记录", false, null);
                    } else if (transType == 2001) {
                        showLoadingFailLayout("暂无提现记录", false, null);
                    }
                }
            }
        } else if (mState == STATE_LOADMORE) {// 加载更多
            mState = LIST_STATE_NONE;// 进入正常状态
            if (isSuccess) {
                if (data != null && data.size() != 0) {
                    // A page shorter than size means the server has run out, so the footer
                    // switches to "no more".
                    if (data.size() < size) {
                        setFootState(LIST_STATE_NO_MORE);
                    } else {
                        setFootState(LIST_STATE_LOAD_MORE);
                    }
                    adapter.addData(data);
                    mCurrentPage++;
                } else {// 没有数据
                    setFootState(LIST_STATE_NO_MORE);
                }
            }
        }

    }

    private void refreshFinish() {
        // This completes the pull-to-refresh only if one is running, since a first page loaded by
        // loadData or setUserVisibleHint has no refresh in progress.
        if (ptr != null && ptr.isRefreshing()) {
            ptr.refreshComplete();
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // mCurrentPage is not reset here, because requestListFinish replaces the data and sets it
        // back to 2 once the refresh returns data.
        mState = STATE_REFRESH;
        requestList(1);
    }

    @Override
    public void OnLoadingMore() {
        // A second scroll to the end while a load-more is in flight is ignored. Success or failure
        // sets mState back to idle, so a later scroll can retry.
        if (mState != STATE_LOADMORE) {// 不是加载更多状态时请求操作
            mState = STATE_LOADMORE;
            requestList(mCurrentPage);
        }
    }

    /**
     * The footer always shows one of three looks (loading, a message, or hidden). Unknown states
     * fall back to hidden, the same as LIST_STATE_NONE.
     */
    private void setFootState(int state) {
        switch (state) {
            case LIST_STATE_LOAD_MORE:
                footView.setVisibility(View.VISIBLE);
                footloadingLL.setVisibility(View.VISIBLE);
                loadingTV.setText(R.string.loading);
                noMoreTV.setVisibility(View.INVISIBLE);
                break;
            case LIST_STATE_NO_MORE:
                footView.setVisibility(View.VISIBLE);
                footloadingLL.setVisibility(View.INVISIBLE);
                noMoreTV.setVisibility(View.VISIBLE);
                noMoreTV.setText(R.string.loading_no_more);
                break;
            case LIST_STATE_NONE:
                footView.setVisibility(View.GONE);
                footloadingLL.setVisibility(View.GONE);
                noMoreTV.setVisibility(View.GONE);
                break;
            case LIST_STATE_NETWORK_ERROR:
                footView.setVisibility(View.VISIBLE);
                footloadingLL.setVisibility(View.INVISIBLE);
                noMoreTV.setVisibility(View.VISIBLE);
                noMoreTV.setText(R.string.loading_net_error);
                break;
            default:
                footView.setVisibility(View.GONE);
                footloadingLL.setVisibility(View.GONE);
                noMoreTV.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.investment_fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This checks isVisible() rather than isVisibleToUser. A call that comes before the view
        // is shown does nothing, and a later call fetches page 1 once.
        if (isVisible() && !mHasLoadedOnce) {// isVisible这个方法一定要是true
            requestList(1);
            mHasLoadedOnce = true;// 表示 已经加载过一次了，不需要再次自动加载。
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
