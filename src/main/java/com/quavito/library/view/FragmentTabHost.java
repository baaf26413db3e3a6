/*
 * Hosts tab pages as fragments inside one container view instead of as the tab host's own content.
 * setup stores the context, fragment manager and container id, and must run before addTab, which
 * records each tab's fragment class and arguments in mTabs and gives the host only an empty
 * placeholder view. The host listens to its own tab changes. onTabChanged calls switchTo, which in
 * one transaction hides every other tab's fragment and adds or shows the selected one. It then
 * passes the change on to the listener set by the caller.
 */
package com.quavito.library.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * TabHost whose tab contents are fragments placed in one container. Switching tabs hides the
 * old fragment and shows the new one, so each fragment is created once and gets
 * onHiddenChanged on every switch.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Tabs in the order added. switchTo looks tabs up here by tag, so a tab must be in this list
     * before the host can select it.
     */
    private final List<TabInfo> mTabs = new ArrayList<>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        /**
         * Null until the tab is first shown, unless addTab found a fragment already in the manager
         * under the tab's tag.
         */
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * Supplies the host's own per-tab content: a bare view with zero minimum size, since the real
     * page is the fragment in the container.
     */
    private static class EmptyTabFactory implements TabContentFactory {
        private final Context mContext;

        EmptyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call before adding tabs. The container is usually android.R.id.tabcontent.
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // Registered through super because this class's setOnTabChangedListener only stores the
        // caller's listener.
        super.setOnTabChangedListener(this);
    }

    /**
     * The fragment is created from clss with args when its tab is first shown. A fragment left
     * in the manager under the same tag (after a restore) is reused.
     */
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new EmptyTabFactory(mContext));
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        info.fragment = mFragmentManager.findFragmentByTag(info.tag);
        // Added before addTab(tabSpec) because the host may select the new tab while adding it,
        // and switchTo must already find it in mTabs.
        mTabs.add(info);
        addTab(tabSpec);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        mOnTabChangeListener = l;
    }

    @Override
    public void onTabChanged(String tabId) {
        switchTo(tabId);
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private void switchTo(String tabId) {
        TabInfo target = null;
        // If two tabs share a tag, the last one in the list wins.
        for (TabInfo info : mTabs) {
            if (info.tag.equals(tabId)) {
                target = info;
            }
        }
        // An unknown tab id, or a call before setup, switches nothing.
        if (target == null || mFragmentManager == null) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (TabInfo info : mTabs) {
            if (info != target && info.fragment != null) {
                ft.hide(info.fragment);
            }
        }
        // A first visit creates the fragment and adds it under the tab's tag, which is what lets
        // addTab find it again after a restore.
        if (target.fragment == null) {
            target.fragment = Fragment.instantiate(mContext, target.clss.getName(), target.args);
            ft.add(mContainerId, target.fragment, target.tag);
        } else {
            ft.show(target.fragment);
        }
        // Allowing state loss lets a switch commit even after the activity's state was saved; such
        // a switch may be missing from that saved state.
        ft.commitAllowingStateLoss();
    }
}
