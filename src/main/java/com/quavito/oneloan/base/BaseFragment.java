/*
 * Gives fragments the same pattern as BaseActivity. onCreateView inflates the subclass layout,
 * wires the optional loading panel and pull-to-refresh frame, then calls setListener and loadData,
 * so subclasses override getLayoutId and the hooks they need. The loading panel moves between
 * loading, failure and content states. Pulling and tapping the no-argument failure panel both
 * reload through refreshData, while the getFailure retry goes through loadData. Dialogs and the
 * progress dialog are built against the hosting activity.
 */
package com.quavito.oneloan.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavito.library.utils.DeviceUtils;
import com.quavito.library.view.LoadProgress;
import com.quavito.library.view.widget.AlertDialog;
import com.quavito.oneloan.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

public abstract class BaseFragment extends Fragment {
    protected BaseActivity mContext;
    protected View rootView = null;
    protected LoadProgress mLoadProgress = null;

    protected View contentRL;
    protected View loadingLL;
    protected ProgressBar loadingPB;
    protected TextView loadingHintTV;

    protected PtrClassicFrameLayout ptr;

    public static final int STATE_NONE = 0;
    public static final int STATE_REFRESH = 1;
    public static final int STATE_LOADMORE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host to be a BaseActivity; any other activity makes this cast throw
        // ClassCastException.
        mContext = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a layout id of 0 nothing is inflated, no hook runs and the fragment returns a null
        // view.
        if (0 != getLayoutId()) {
            rootView = inflater.inflate(getLayoutId(), null);
            // The loading views are found before initView so a subclass can already switch panels
            // there, and loadData runs last once listeners are set.
            initLoadingLayout(rootView);
            initView(rootView);
            initPtr(rootView);
            setListener();
            loadData();
        }

        return rootView;
    }

    protected void initView(View rootView) {

    }

    protected void setListener() {

    }

    protected View findViewById(int id) {
        // Returns null for a negative id, and before onCreateView has inflated a layout, instead
        // of failing.
        if (id < 0 || rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    protected void loadData() {

    }

    /**
     * 初始化LoadingLayout
     *
     * @param rootView
     */
    protected void initLoadingLayout(View rootView) {
        contentRL = rootView.findViewById(R.id.contentRL);

        loadingLL = rootView.findViewById(R.id.loadingLL);
        loadingPB = (ProgressBar) rootView.findViewById(R.id.loadingPB);
        loadingHintTV = (TextView) rootView.findViewById(R.id.loadingHintTV);
    }

    /**
     * 显示loadingLayout
     *
     */
    protected void showLoadingLayout() {
        // Unlike BaseActivity's version this only toggles visibility and does not reset the
        // spinner or hint text, so callers coming from a failure state must restore them.
        if (loadingLL != null) {
            if (loadingLL.getVisibility() != View.VISIBLE) {
                loadingLL.setVisibility(View.VISIBLE);
            }
        }
        if (contentRL != null) {
            if (contentRL.getVisibility() == View.VISIBLE) {
                contentRL.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示loading错误layout
     *
     */
    protected void showLoadingFailLayout() {
        // The error text and hidden spinner are set whether or not loadingLL was already visible.
        // The tap restores the loading text and spinner and loads again through refreshData.
        if (contentRL != null) {
            if (contentRL.getVisibility() == View.VISIBLE) {
                contentRL.setVisibility(View.GONE);
            }
        }
        if (loadingLL != null) {
            if (loadingLL.getVisibility() != View.VISIBLE) {

                loadingLL.setVisibility(View.VISIBLE);
            }
            loadingPB.setVisibility(View.GONE);
            loadingHintTV.setText(R.string.error_view_load_error_click_to_refresh);
            loadingLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoadingLayout();
                    loadingHintTV.setText(R.string.error_view_loading);
                    loadingPB.setVisibility(View.VISIBLE);
                    // This retry goes through refreshData, whereas the tap set up by getFailure
                    // goes through loadData.
                    refreshData();
                }
            });
        }

    }

    /**
     * A null onClickListener leaves the panel tap without effect. With needLoading,
     * showLoadingLayout only makes the panel visible, so the failure text and hidden spinner
     * remain until the listener changes them.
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

    /**
     * 显示内容View
     *
     */
    protected void showLoadSuccessLayout() {
        // Hides the panel and shows the content, each change made only when the view is not
        // already in the target state.
        if (loadingLL != null) {
            if (loadingLL.getVisibility() == View.VISIBLE) {
                loadingLL.setVisibility(View.GONE);
            }
        }
        if (contentRL != null) {
            if (contentRL.getVisibility() != View.VISIBLE) {
                contentRL.setVisibility(View.VISIBLE);
            }
        }
    }


    protected void initPtr(View view) {
        // Only a layout with R.id.ptr gets pull-to-refresh; the header is full width with 15dp
        // padding above and below, built against the host activity.
        ptr = (PtrClassicFrameLayout) view.findViewById(R.id.ptr);
        if (ptr != null) {
            MaterialHeader header = new MaterialHeader(mContext);
            header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
            header.setPadding(0, DeviceUtils.dp2px(mContext, 15), 0, DeviceUtils.dp2px(mContext, 15));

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
     * 刷新数据 需要重写
     */
    public void refreshData() {

    }


    /**
     * Default rule: a pull starts only when the content cannot scroll further up.
     */
    protected boolean isCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        //在需要刷新是重写这个方法

        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
                ;
    }

    //不让下拉刷新
    protected void falseCanDoRefresh() {
        // Swaps in a handler that rejects every pull; needs ptr to be non-null, meaning the layout
        // has R.id.ptr and onCreateView has run.
        ptr.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });
    }

    //释放下拉刷新
    protected void trueCanDoRefresh() {
        // Puts back the same handler initPtr installs, re-enabling pulls under isCanDoRefresh.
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

    //只有确认按钮的dialog
    public AlertDialog showDialog(String str) {
        // The single button's listener is empty, and unlike the two-argument version this does not
        // call setCancelable(false).
        AlertDialog alertDialog = new AlertDialog(mContext).builder();
        alertDialog.setMsg(str)
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
        return alertDialog;
    }

    public AlertDialog showDialog(String str, final View.OnClickListener okListener) {
        AlertDialog alertDialog = new AlertDialog(mContext).builder();
        // Non-cancelable; okListener gets the button click and must not be null.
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

    public AlertDialog showMessageDialog(String title, String content, final View.OnClickListener okListener) {
        AlertDialog alertDialog = new AlertDialog(mContext).builder()
                .setTitle(title);
        // Unlike BaseActivity.showMessageDialog this one calls setCancelable(false); only the
        // confirm button calls okListener.
        alertDialog.setCancelable(false);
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

    public void showLoadProgress(String textStr) {
        // Created once against the hosting activity and reused until dismissLoadProgress clears
        // it; an empty textStr goes to doVisibility instead of setting text.
        if (mLoadProgress == null) {
            mLoadProgress = new LoadProgress(getActivity());
            mLoadProgress.setCancelable(true);
            mLoadProgress.setCanceledOnTouchOutside(false);
        }
        if (!getActivity().isFinishing() && !mLoadProgress.isShowing()) {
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
     * Ends the pull animation; subclasses call it when the work started in refreshData finishes.
     */
    public void refreshComplete() {
        if (ptr != null) {
            ptr.refreshComplete();
        }
    }

    protected abstract int getLayoutId();

    /**
     * Code 0 shows msg itself and the tap does nothing; any other code, for example 500, ignores
     * msg, shows the fixed retry text, and on tap shows the panel again and runs loadData.
     */
    protected void getFailure(int code, String msg) {
        if (code == 0) {
            showLoadingFailLayout(msg, false, null);
        } else {
            showLoadingFailLayout("加载失败，点击重试", true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
        }

    }


}
