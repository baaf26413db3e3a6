/*
 * Adds page counting, pull-refresh and scroll-to-end paging to `BaseFragment`. `mState` serializes
 * requests: the scroll listener starts a load-more only while it is `STATE_NONE`, and
 * `requestListFinish` resets it. `requestListFinish` also sets the adapter footer state that the
 * next scroll check reads.
 */
package com.quavito.oneloan.base;

import android.widget.AbsListView;
import android.widget.ListView;

import com.quavito.library.base.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list on top of BaseFragment. Subclasses set mListView and mListAdapter in initView, pass
 * mScrollListener to the list, and report each page through requestListFinish.
 */
public abstract class BaseListFragment extends BaseFragment {

    protected ListView mListView;
    protected BaseListAdapter mListAdapter;
    protected int mState = STATE_NONE;
    private int mPageSize = 10;
    /**
     * Last page that loaded successfully; it only changes in `requestListFinish`, so a failed
     * load-more asks for the same page again.
     */
    private int mCurrentPage = 1;

    protected AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Load-more needs all of these: scrolling stopped, an adapter, no request in flight,
            // paging allowed and an adapter footer still in `STATE_LOAD_MORE`.
            if (scrollState != SCROLL_STATE_IDLE || mListAdapter == null || mState != STATE_NONE
                    || !isCanLoadMore() || mListAdapter.getState() != BaseListAdapter.STATE_LOAD_MORE) {
                return;
            }
            // The last visible row being the last item means the list end is on screen.
            if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                mState = STATE_LOADMORE;
                requestList(mCurrentPage + 1);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    protected int getPageSize() {
        return mPageSize;
    }

    protected void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    protected boolean isCanLoadMore() {
        return true;
    }

    protected abstract void requestList(int page);

    /**
     * A load-more page is appended; any other result replaces the list.
     */
    @SuppressWarnings("unchecked")
    protected void requestListFinish(boolean success, List<?> data) {
        // Read before `mState` is reset, since the reset would lose whether this was a load-more.
        boolean loadMore = mState == STATE_LOADMORE;
        mState = STATE_NONE;
        refreshComplete();
        if (mListAdapter == null) {
            return;
        }
        if (!success) {
            // On failure, an empty list is left as it is and the success layout is not shown. A
            // list that already has rows switches its footer to the network-error state.
            if (mListAdapter.getDataSize() > 0) {
                mListAdapter.setState(BaseListAdapter.STATE_NETWORK_ERROR);
                mListAdapter.notifyDataSetChanged();
            }
            return;
        }
        // A null page counts as an empty one, so a refresh with no data still clears the list.
        List page = data == null ? new ArrayList() : data;
        if (loadMore) {
            mCurrentPage++;
            mListAdapter.addData(page);
        } else {
            mCurrentPage = 1;
            mListAdapter.setData(page);
        }
        if (mListAdapter.getDataSize() == 0) {
            mListAdapter.setState(BaseListAdapter.STATE_NO_DATA);
        } else if (!isCanLoadMore() || page.size() < getPageSize()) {
            mListAdapter.setState(loadMore ? BaseListAdapter.STATE_NO_MORE : BaseListAdapter.STATE_LESS_ONE_PAGE);
        } else {
            mListAdapter.setState(BaseListAdapter.STATE_LOAD_MORE);
        }
        mListAdapter.notifyDataSetChanged();
        showLoadSuccessLayout();
    }

    @Override
    public void refreshData() {
        // Any state other than `STATE_NONE` also blocks load-more until this refresh finishes.
        mState = STATE_REFRESH;
        loadData();
    }
}
