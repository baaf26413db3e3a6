/*
 * Shows two `LoanRecordFragment` pages in a `ViewPager` under a pair of text tabs. A tap on a tab
 * moves the pager, and every page change, whether swiped or tapped, restyles the tabs through
 * `selectTab`. The pager is therefore the single source of the selected index.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.user.fragment.LoanRecordFragment;
import com.quavito.oneloan.base.BaseActivity;

/**
 * Loan records (6001) and withdrawal records (2001) as two pages. The withdrawal page loads
 * when it is first shown, through LoanRecordFragment.setUserVisibleHint.
 */
public class TradingRecordActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Index 0 is loan records and index 1 is withdrawal records; it must stay in step with the
     * `fragments` array.
     */
    private TextView[] tabTVs = new TextView[2];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trading_record;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("交易记录");
        tabTVs[0] = findViewById(R.id.loanRecordTV);
        tabTVs[1] = findViewById(R.id.withdrawRecordTV);
        viewPager = findViewById(R.id.viewPager);
        // The two fragments are built once and handed back by `getItem` for their positions.
        final Fragment[] fragments = {new LoanRecordFragment(6001), new LoanRecordFragment(2001)};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // The pager fires no page-selected event for its first page, so tab 0 is styled by hand.
        selectTab(0);
    }

    @Override
    protected void setListener() {
        super.setListener();
        for (int i = 0; i < tabTVs.length; i++) {
            // A final copy of `i` lets each listener keep its own tab index.
            final int index = i;
            tabTVs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Also called after tab taps, since `setCurrentItem` triggers this listener.
                selectTab(position);
            }
        });
    }

    /**
     * Marks exactly one tab selected and gives it the primary color; every other tab is reset to
     * the dark text color.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabTVs.length; i++) {
            tabTVs[i].setSelected(i == index);
            tabTVs[i].setTextColor(getResources().getColor(
                    i == index ? R.color.colorPrimary : R.color.main_text_color_dark3));
        }
    }
}
