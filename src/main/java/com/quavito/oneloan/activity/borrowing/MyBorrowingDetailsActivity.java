package com.quavito.oneloan.activity.borrowing;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.borrowing.fragment.MyBorrowingDetailsFragment;
import com.quavito.oneloan.base.BaseActivity;

/**
 * 我的借款详情
 */
public class MyBorrowingDetailsActivity extends BaseActivity {

    FrameLayout contentFrame;
    FragmentTransaction transcation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mybor_details;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The details content lives in MyBorrowingDetailsFragment, which is added into
        // contentFrame on first creation; a re-created activity gets it back from its saved
        // state. The toolbar uses the same title as the borrowing list page.
        contentFrame = (FrameLayout) findViewById(R.id.contentFrame);
        if (savedInstanceState == null) {
            transcation = getSupportFragmentManager().beginTransaction();
            MyBorrowingDetailsFragment fragment = new MyBorrowingDetailsFragment();
            transcation.add(R.id.contentFrame, fragment);
            transcation.commit();
        }
        setToolbar("我的借款");
    }

}
