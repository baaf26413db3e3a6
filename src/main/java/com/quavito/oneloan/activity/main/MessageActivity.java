/*
 * Screen that shows the message list by hosting a MessageFragment in contentFrame under a toolbar
 * titled 消息.
 */
package com.quavito.oneloan.activity.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.main.fragment.MessageFragment;
import com.quavito.oneloan.base.BaseActivity;

public class MessageActivity extends BaseActivity {
    /**
     * Holds only the transaction created in initViews; after commit it is not used again.
     */
    FragmentTransaction transcation;
    FrameLayout contentFrame;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        contentFrame = (FrameLayout) findViewById(R.id.contentFrame);
        // Adds a new MessageFragment into contentFrame, which must exist in activity_message; a
        // re-created activity gets it back from its saved state.
        if (savedInstanceState == null) {
            transcation = getSupportFragmentManager().beginTransaction();
            MessageFragment fragment = new MessageFragment();
            transcation.add(R.id.contentFrame, fragment);
            transcation.commit();
        }
        // The title is set whether the fragment was just added or restored.
        setToolbar("消息");
    }
}
