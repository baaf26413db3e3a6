/*
 * Shows the user's messages as a paged list that starts loading from page 1. Each page request
 * asks the user API for that page with the base class's page size. It parses the 'messages' array
 * from the response data into message entities and hands them to the base class through
 * requestListFinish. A failed request shows a retry screen only when nothing is listed yet, and
 * otherwise leaves the rows in place.
 */
package com.quavito.oneloan.activity.main.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.main.adapter.MessageAdapter;
import com.quavito.oneloan.base.BaseListFragment;
import com.quavito.oneloan.entity.MessageEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseListFragment {

    @Override
    protected void setListener() {
        super.setListener();
        mListView.setOnScrollListener(mScrollListener);
    }

    protected void loadData() {
        requestList(1);
    }


    protected void initView(View view) {
        super.initView(view);
        mListView = (ListView) view.findViewById(R.id.listView);
        mListAdapter = new MessageAdapter();
        mListView.setOnScrollListener(mScrollListener);
        mListView.setAdapter(mListAdapter);
    }

    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    protected void requestList(int pageIndex) {
        // The API call and getMainHandler both use the host context's handler.
        UserApi.myMessage(pageIndex, getPageSize(), mContext.getmHandler(), new BaseResponseHandler() {

            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                JSONObject jsonObject;
                try {
                    // The data field is itself a JSON string, and the list sits under its
                    // 'messages' key. The TypeToken lets Gson build MessageEntity items instead of
                    // generic maps. A JSONException is only logged, so requestListFinish is not
                    // called for that page.
                    jsonObject = new JSONObject(baseResponse.getData());
                    ArrayList<MessageEntity> list = new Gson().fromJson(jsonObject.getString("messages"),
                            new TypeToken<ArrayList<MessageEntity>>() {
                    }.getType());
                    requestListFinish(true, list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
                // With an empty adapter the view is replaced by an error layout whose click
                // reloads from page 1. With rows already shown, those rows stay and only the
                // server's error message is toasted.
                if (mListAdapter.getDataSize() <= 0)
                    showLoadingFailLayout(getString(R.string.error_view_load_error_click_to_refresh), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestList(1);
                        }
                    });
                else AppContext.showToast(baseResponse.getErrMsg());
            }

            @Override
            public Handler getMainHandler() {
                return mContext.getmHandler();
            }
        });

    }
}
