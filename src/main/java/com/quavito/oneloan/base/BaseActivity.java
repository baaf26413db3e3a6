/*
 * Supplies the shared lifecycle for the app's activities. onCreate inflates the subclass layout
 * and then calls a fixed series of hooks, so a subclass overrides getLayoutId and whichever of
 * initViews, setListener, setOnItemClickListener, loadData and refreshData it needs. Optional
 * views are looked up by fixed ids and null-checked before use, so layouts without a toolbar or
 * pull-to-refresh frame still work. A loading panel that switches between loading, failure and
 * content states and a lazily created progress dialog are shared by all subclasses.
 */
package com.quavito.oneloan.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quavito.library.base.handler.IHandler;
import com.quavito.library.base.handler.UIHandler;
import com.quavito.library.utils.AppManager;
import com.quavito.library.utils.DeviceUtils;
import com.quavito.library.view.LoadProgress;
import com.quavito.library.view.risenumber.RiseNumberTextView;
import com.quavito.library.view.widget.AlertDialog;
import com.quavito.oneloan.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.text.DecimalFormat;

public abstract class BaseActivity extends AppCompatActivity implements IHandler {

    protected UIHandler mHandler;
    protected LoadProgress mLoadProgress = null;
    protected Context mContext;
    protected LinearLayout hideLL;
    protected View contentRL;
    protected View loadingLL;
    protected ProgressBar loadingPB;
    protected TextView loadingHintTV;
    protected Toolbar toolbar;
    protected TextView titleTV;
    protected PtrClassicFrameLayout ptr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // A subclass returning 0 gets no content view, none of the hooks below run, and it is not
        // registered with AppManager.
        if (0 != getLayoutId()) {
            setContentView(getLayoutId());

            // The order matters: the handler exists before initViews so subclasses can use
            // mHandler there, and initBackIcon runs after initViews because the toolbar field is
            // only set when a subclass calls setToolbar inside initViews.
            initHandler();
            initViews(savedInstanceState);
            initBackIcon();

            initPtr();
            initLoadingLayout();
            setListener();
            setOnItemClickListener();
            // loadData runs last, after the loading panel and listeners are in place, so it can
            // call showLoadingLayout and the failure helpers.
            loadData();
            AppManager.getAppManager().addActivity(this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initHandler() {
        mHandler = new UIHandler(getMainLooper());
        // Registers this activity as the IHandler, so subclasses receive messages for mHandler by
        // overriding handleMessage.
        mHandler.setHandler(this);
    }

    protected abstract int getLayoutId();

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void setListener() {
    }

    protected void setOnItemClickListener() {
    }

    /**
     * The toolbar's own title is blanked and the text goes to the separate titleTV view through
     * setTitle(String). The toolbar becomes the support action bar only when both it and the title
     * are non-null, while the title text is applied either way.
     */
    protected void setToolbar(String title) {
        try {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null && title != null) {
                toolbar.setTitle("");
                setSupportActionBar(toolbar);
            }
        } catch (Exception e) {

        }
        setTitle(title);

    }

    protected boolean isNeedToken() {
        return true;
    }

    /**
     * Inflating with a null parent means the layout_ attributes on the XML root are not applied to
     * the returned view.
     */
    protected View inflateView(int resource) {
        return getLayoutInflater().inflate(resource, null);
    }

    /**
     * This overload takes a String, so calls passing a String land here and write into titleTV
     * instead of the window title; a layout without titleTV is left unchanged.
     */
    public void setTitle(String title) {
        try {
            titleTV = findViewById(R.id.titleTV);
            if (titleTV != null) {
                titleTV.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void loadData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadProgress();
        // Dismisses any open progress dialog first, then hands the activity to AppManager, pairing
        // the addActivity call in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    protected boolean isCanBack() {
        return true;
    }

    /**
     * No back arrow is set unless setToolbar found a toolbar; subclasses return false from
     * isCanBack to keep it off.
     */
    protected void initBackIcon() {
        if (isCanBack() && toolbar != null) {
            toolbar.setNavigationIcon(R.mipmap.ic_back_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Empty default; subclasses override it to handle messages sent to mHandler.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    public void setRiseNumberTextView(RiseNumberTextView numberTextView, String number) {
        // The third argument is true only when the text has a decimal point, so "12.50" is
        // animated as a decimal and "100" as a whole number; text that is not a number makes
        // Float.parseFloat throw NumberFormatException.
        numberTextView.withNumber(Float.parseFloat(number), null, number.contains("."));
        numberTextView.start();
    }

    public UIHandler getmHandler() {
        return mHandler;
    }

    public PtrClassicFrameLayout getPtr() {
        return ptr;
    }


    public void showLoadProgress(String textStr) {
        // The dialog is created once and reused until dismissLoadProgress clears it, so its
        // cancelable setting is fixed at creation.
        if (mLoadProgress == null) {
            mLoadProgress = new LoadProgress(this);
            mLoadProgress.setCancelable(true);
            mLoadProgress.setCanceledOnTouchOutside(false);
        }
        // Skipped while the activity is finishing and when the dialog is already up, so repeated
        // calls only update the text.
        if (!isFinishing() && !mLoadProgress.isShowing()) {
            mLoadProgress.show();
        }

        if (textStr.isEmpty()) {
            mLoadProgress.doVisibility();
        } else {
            mLoadProgress.setTextviewMain(textStr);
        }
    }

    /**
     * Made non-cancelable; the single button forwards its click to okListener, which must not be
     * null.
     */
    public AlertDialog showDialog(String str, final View.OnClickListener okListener) {
        AlertDialog alertDialog = new AlertDialog(this).builder();
        alertDialog.setCancelable(false);
        alertDialog.setMsg(str)
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        okListener.onClick(v);

                    }
                }).show();
        return alertDialog;
    }

    /**
     * Unlike showDialog this does not call setCancelable(false); the cancel button's listener is
     * empty and only the confirm button calls okListener.
     */
    public AlertDialog showMessageDialog(String title, String content, final View.OnClickListener okListener) {
        AlertDialog alertDialog = new AlertDialog(this).builder()
                .setTitle(title);
        alertDialog.setMsg(content)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        okListener.onClick(v);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
        return alertDialog;
    }

    /**
     * Same as showLoadProgress(String) apart from the cancelable flag, which only takes effect
     * when this call creates the dialog.
     */
    protected void showLoadProgress(String textStr, boolean cancelable) {
        if (mLoadProgress == null) {
            mLoadProgress = new LoadProgress(this);
            mLoadProgress.setCancelable(cancelable);
            mLoadProgress.setCanceledOnTouchOutside(false);
        }
        if (!isFinishing() && !mLoadProgress.isShowing()) {
            mLoadProgress.show();
        }

        if (textStr.isEmpty()) {
            mLoadProgress.doVisibility();
        } else {
            mLoadProgress.setTextviewMain(textStr);
        }
    }

    public void dismissLoadProgress() {
        if (mLoadProgress != null) {
            mLoadProgress.dismiss();
            mLoadProgress = null;
        }
    }

    /**
     * The helpers below test only loadingLL and contentRL for null, so a layout that has loadingLL
     * must also have loadingPB and loadingHintTV.
     */
    protected void initLoadingLayout() {
        hideLL = findViewById(R.id.hideLL);
        contentRL = findViewById(R.id.contentRL);
        loadingLL = findViewById(R.id.loadingLL);
        loadingPB = findViewById(R.id.loadingPB);
        loadingHintTV = findViewById(R.id.loadingHintTV);
    }

    protected void showLoadingLayout() {
        if (loadingLL != null) {
            loadingLL.setVisibility(View.VISIBLE);
            loadingPB.setVisibility(View.VISIBLE);
            loadingHintTV.setText("加载中...");
        }
        if (contentRL != null) {
            contentRL.setVisibility(View.GONE);
        }
    }

    /**
     * A tap on the panel does nothing when onClickListener is null; otherwise needLoading first
     * switches back to the spinner before the listener runs.
     */
    protected void showLoadingFailLayout(String msg, final boolean needLoading, final View.OnClickListener onClickListener) {
        if (contentRL != null) {
            contentRL.setVisibility(View.GONE);
        }
        if (loadingLL != null) {

            loadingLL.setVisibility(View.VISIBLE);
            loadingHintTV.setText(msg);
            loadingPB.setVisibility(View.GONE);
            loadingLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        if (needLoading)
                            showLoadingLayout();
                        onClickListener.onClick(v);
                    }

                }
            });
        }
    }

    protected void showLoadSuccessLayout() {
        if (loadingLL != null) {
            loadingLL.setVisibility(View.GONE);
            if (hideLL != null) {
                hideLL.setVisibility(View.VISIBLE);
            }
        }
        if (contentRL != null) {
            contentRL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pull-to-refresh is wired only when the layout has R.id.ptr. The header is match_parent wide
     * and wrap_content high, with 15dp padding top and bottom.
     */
    protected void initPtr() {
        ptr = findViewById(R.id.ptr);
        if (ptr != null) {
            MaterialHeader header = new MaterialHeader(this);
            header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
            header.setPadding(0, DeviceUtils.dp2px(this, 15), 0, DeviceUtils.dp2px(this, 15));

            ptr.setHeaderView(header);
            ptr.addPtrUIHandler(header);
            ptr.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refreshData();
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return isCanDoRefresh(frame, content, header);
                }
            });
        }
    }

    /**
     * Default rule: a pull starts a refresh only when the content cannot scroll further up;
     * override to narrow it.
     */
    protected boolean isCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
                ;
    }

    /**
     * Called from onRefreshBegin on a pull; subclasses reload here and call refreshFinish when
     * done so the header retracts.
     */
    protected void refreshData() {

    }

    protected void refreshFinish() {
        if (ptr != null) {
            ptr.refreshComplete();
        }
    }


    /**
     * Code 0 shows msg itself and leaves a tap doing nothing, while any other code, for example
     * 500, ignores msg, shows the fixed retry text, and a tap returns to the spinner and runs
     * loadData again.
     */
    protected void getFailure(int code, String msg) {
        if (code == 0) {
            showLoadingFailLayout(msg, false, null);
        } else {
            showLoadingFailLayout("加载失败，点击重试", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    //for example:#.00 or #.0000 of decimalFormat
    protected String toDecimalFormat(Double data, String decimalFormat) {
        // DecimalFormat rounds HALF_EVEN by default and # drops a leading zero, so 0.5 with "#.00"
        // gives ".50".
        DecimalFormat df = new DecimalFormat(decimalFormat);
        return df.format(data);
    }

}
