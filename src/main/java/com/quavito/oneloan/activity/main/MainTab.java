/*
 * Defines the main screen's three tabs in display order, each with a label string, an icon
 * drawable and the fragment class it shows.
 */
package com.quavito.oneloan.activity.main;

import com.quavito.oneloan.R;

public enum MainTab {
    Home(R.string.tab_home, R.drawable.tab_home, HomePageFragment.class),
    Borrow(R.string.tab_borrow, R.drawable.tab_borrow, BorrowingStateFragment.class),
    Account(R.string.tab_account, R.drawable.tab_account, AccountFragment.class);

    private final int resName;
    private final int resIcon;
    /**
     * The fragment's class is stored, not an instance.
     */
    private final Class<?> clz;

    MainTab(int resName, int resIcon, Class<?> clz) {
        this.resName = resName;
        this.resIcon = resIcon;
        this.clz = clz;
    }

    public int getResName() {
        return resName;
    }

    public int getResIcon() {
        return resIcon;
    }

    public Class<?> getClz() {
        return clz;
    }
}
