package com.quavito.oneloan.activity.borrowing;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.borrowing.fragment.MyBorrowingFragment;
import com.quavito.oneloan.base.BaseActivity;

/**
 * 我的借款页面
 */
public class MyBorrowingActivity extends BaseActivity {

    FrameLayout contentFrame;
    FragmentTransaction transcation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_borrowing;
    }



    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The page content lives in MyBorrowingFragment, which is added into contentFrame here on
        // first creation; a re-created activity gets it back from its saved state. This activity
        // only supplies the container and the toolbar title.
        contentFrame = (FrameLayout) findViewById(R.id.contentFrame);
        if (savedInstanceState == null) {
            transcation = getSupportFragmentManager().beginTransaction();
            MyBorrowingFragment fragment = new MyBorrowingFragment();
            transcation.add(R.id.contentFrame, fragment);
            transcation.commit();
        }
        setToolbar("我的借款");
    }
}
