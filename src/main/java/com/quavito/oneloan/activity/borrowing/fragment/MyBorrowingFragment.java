/*
 * Lists the user's borrowings in pages of seven. loadData asks for page 1, and requestList sends a
 * page number with getPageSize. Each successful response is parsed into a list of MyBorrowEntity
 * and passed to requestListFinish. Failures show a retry screen only while the adapter is still
 * empty. Tapping a row opens MyBorrowingDetailsActivity with the "RID" and "STATUS" keys that
 * MyBorrowingDetailsFragment reads back.
 */
package com.quavito.oneloan.activity.borrowing.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.borrowing.MyBorrowingDetailsActivity;
import com.quavito.oneloan.activity.borrowing.adapter.MyBorrowingAdapter;
import com.quavito.oneloan.base.BaseListFragment;
import com.quavito.oneloan.entity.MyBorrowEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

public class MyBorrowingFragment extends BaseListFragment {

    /**
     * The last page received, replaced by each successful response.
     */
    private ArrayList<MyBorrowEntity> list = null ;

	@Override
	protected void initView(View rootView) {
        super.initView(rootView);
        mListView = (ListView) rootView.findViewById(R.id.listView);
        mListAdapter = new MyBorrowingAdapter();
        mListView.setAdapter(mListAdapter);
        // The size set here is what getPageSize returns and what goes out with every request.
        setPageSize(7);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mListView.setOnScrollListener(mScrollListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds every page loaded so far; the footer row has no item.
                MyBorrowEntity entity = (MyBorrowEntity) parent.getItemAtPosition(position);
                if (entity == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RID" , entity.getRid() );
                bundle.putString("STATUS" , entity.getStatus());
                // Voided borrowings ("已作废") open nothing. The other rows pass their rid and
                // status, which the details screen needs for its request and its status label.
                if(! "已作废".equals(entity.getStatus())) {
                    StringUtils.startActivity(parent.getContext(), MyBorrowingDetailsActivity.class, bundle);
                }
            }
        });
    }

	@Override
	protected void loadData() {
        // A full load always restarts from page 1.
        requestList(1);
	}

    @Override
    protected void requestList(int page) {
        UserApi.getMyBorrow(page  ,   getPageSize() , mContext.getmHandler(), new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse response) {
                super.OnRequestSuccess(response);
                // The TypeToken supplies the generic list type that Gson cannot infer from the
                // erased ArrayList class.
                list = new Gson().fromJson(
                        response.getData(),
                        new TypeToken<ArrayList<MyBorrowEntity>>() {}.getType());
                requestListFinish(true, list);
            }
            @Override
            public void onRequestFailure(BaseResponse response) {
                super.onRequestFailure(response);
                // With no rows yet, a full failure layout offers a retry of page 1; once rows
                // exist, only a toast with the server message appears, and the loaded rows stay.
                if (mListAdapter.getDataSize() <= 0) {
                    showLoadingFailLayout(getString(R.string.error_view_load_error_click_to_refresh), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestList(1);
                        }
                    });
                } else {
                    AppContext.showToast(response.getErrMsg());
                }
            }

            @Override
            public Handler getMainHandler() {
                return mContext.getmHandler();
            }
        });
    }
	@Override
	protected int getLayoutId() {
		return R.layout.my_borrowing_fragment;
	}
}
