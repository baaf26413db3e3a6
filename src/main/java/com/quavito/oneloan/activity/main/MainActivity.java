/*
 * Main screen that puts the fragments listed in MainTab into a FragmentTabHost, one tab per enum
 * constant in declaration order. initViews builds the tabs and starts a version check. setListener
 * relies on mTabHost and mianMessageIV from initViews, keeps indicator selection and the title in
 * step with the current tab, and replays the launch intent through onNewIntent so skip_type can
 * pick a tab. onResume shows the message icon only for a logged-in user, and back presses need a
 * second press within two seconds to exit. The share overrides give ShareActivity its image,
 * title, text and an invite link.
 */
package com.quavito.oneloan.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavito.library.utils.AppManager;
import com.quavito.library.utils.DeviceUtils;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.view.FragmentTabHost;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.ShareActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.entity.VersionEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

public class MainActivity extends ShareActivity {

    /**
     * Static, so it is kept across instances for the life of the process. The first press after
     * launch compares against 0, which is always more than 2000 ms ago, so it only shows the
     * toast.
     */
    private static long mLastExitTime;
    private FragmentTabHost mTabHost;
    private TabWidget tabWidget;
    private ImageView mianMessageIV;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isCanBack() {
        return false;
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        mianMessageIV = (ImageView) findViewById(R.id.mianMessageIV);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab; tab fragments are placed in the
        // android.R.id.tabcontent container.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabWidget = mTabHost.getTabWidget();
        initTab();
        setToolbar("1号贷");
        // The update check runs every time initViews runs.
        getUpdates();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getInt returns 0 when skip_type is absent, so only the values 1 and 2 change the tab;
        // the indexes follow MainTab order.
        if (intent.getExtras() != null) {
            int skip_type = intent.getExtras().getInt("skip_type");
            if (skip_type == 1) {
                mTabHost.setCurrentTab(1);
            } else if (skip_type == 2) {
                mTabHost.setCurrentTab(2);
            }
        }
    }

    /**
     * 到借款页面
     */
    public void toLoan() {
        // Index 1 is the second MainTab constant, the same tab that skip_type 1 opens.
        mTabHost.setCurrentTab(1);
    }

    /**
     * 初始化tab
     */
    private void initTab() {
        MainTab[] tabs = MainTab.values();
        for (int i = 0; i < tabs.length; i++) {
            // The tab tag is the localized tab name. onTabChanged later gets it as tabId and shows
            // it as the title.
            TabHost.TabSpec tab = mTabHost.newTabSpec(getString(tabs[i].getResName()));
            // Each indicator comes from layout_tab_indicator, so every tab has the iconIV and
            // tabTV that the change listener looks up.
            View indicator = getLayoutInflater().inflate(R.layout.layout_tab_indicator, null);
            ImageView iconIV = (ImageView) indicator.findViewById(R.id.iconIV);
            iconIV.setImageResource(tabs[i].getResIcon());
            TextView tabTV = (TextView) indicator.findViewById(R.id.tabTV);
            tabTV.setText(getString(tabs[i].getResName()));
            tab.setIndicator(indicator);
            mTabHost.addTab(tab, tabs[i].getClz(), null);
        }
        tabWidget.setStripEnabled(false);
        mTabHost.setCurrentTab(0);
        mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // 切换tab时同步各tab图标与文字的选中状态
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Marks only the current tab's icon and text as selected and clears the rest, so
                // selector drawables and colours follow the tab.
                int size = mTabHost.getTabWidget().getTabCount();
                for (int i = 0; i < size; i++) {
                    View v = mTabHost.getTabWidget().getChildAt(i);
                    ImageView iconIV = (ImageView) v.findViewById(R.id.iconIV);
                    TextView tabTV = (TextView) v.findViewById(R.id.tabTV);
                    if (i == mTabHost.getCurrentTab()) {
                        iconIV.setSelected(true);
                        tabTV.setSelected(true);
                    } else {
                        iconIV.setSelected(false);
                        tabTV.setSelected(false);
                    }
                }
                // tabId is the tag from initTab, so the title becomes the tab's name. Invalidating
                // the options menu lets it be rebuilt for the new tab.
                setTitle(tabId);
                supportInvalidateOptionsMenu();
            }
        });
        mianMessageIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.startActivity(MainActivity.this, MessageActivity.class);
            }
        });
        // A new instance (e.g. after login when no MainActivity was alive) reads skip_type too.
        onNewIntent(getIntent());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on every resume, so logging in or out in another screen updates the icon
        // on return.
        if(UserCache.isUserLogin()) {
            mianMessageIV.setVisibility(View.VISIBLE);
        }else {
            mianMessageIV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // A press at time t exits the app only if the next press comes before t+2000 ms; a later
        // press restarts the two-second window instead.
        if ((System.currentTimeMillis() - mLastExitTime) < 2000) {
            AppManager.getAppManager().exitApp();
        } else {
            mLastExitTime = System.currentTimeMillis();
            AppContext.showToastShort("再按一次返回鍵退出");
        }
    }

    @Override
    protected int getShareImgRes() {
        return R.mipmap.img_share_activ;
    }

    @Override
    protected String getShareTitle() {
        return "我用很久了，推荐你也试试！";
    }

    @Override
    protected String getShareUrl() {
        // Returns null when no user entity is cached, so no invite link is available.
        if (UserCache.getUserEntity() != null) {
            return UserCache.getUserEntity().getInviteFriend();
        }
        return null;
    }

    @Override
    protected String getShareContent() {
        return "【1号贷】新型掌上借款神器，快来注册吧。";
    }

    /**
     * 获取版本信息
     */
    private void getUpdates() {
        UserApi.getUpdates(mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                // Gson returns null for empty data, and that case skips the whole check.
                final VersionEntity versionEntity = new Gson().fromJson(baseResponse.getData(), VersionEntity.class);
                if (versionEntity != null) {
                    String currentVersion = DeviceUtils.getVersionName(MainActivity.this);
                    String latestVersion = versionEntity.getVersion();
                    final String forcedUpdate = versionEntity.getForcedUpdate();
                    if (StringUtils.hasNewVersion(currentVersion, latestVersion)) {
                        // Only the exact value Y forces the update: the dialog hides its negative
                        // button, and confirming opens the URL and finishes this activity. For any
                        // other value the dialog keeps its negative button and the activity stays
                        // open. Both dialogs are non-cancelable.
                        if ("Y".equals(forcedUpdate)) {
                            showMessageDialog("温馨提示", "发现新版本：v" + latestVersion + "，确认前往更新！", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The download URL opens through an ACTION_VIEW intent, so the
                                    // system picks the app that handles it.
                                    Uri uri = Uri.parse(versionEntity.getUrl());
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(it);
                                    finish();
                                }
                            }).setCancelable(false).hideNegBtn();
                        } else {
                            showMessageDialog("温馨提示", "发现新版本：v" + latestVersion + "，确认前往更新！", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Uri uri = Uri.parse(versionEntity.getUrl());
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(it);
                                }
                            }).setCancelable(false);
                        }
                    }
                }
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });
    }
}
