/*
 * Payment page that loads the "web_url" extra in a WebView with JavaScript enabled.
 * MyWebViewClient watches each page start, and when the URL contains "/success.html?" it sends a
 * broadcast and marks the payment done. The toolbar back button moves back through the web history
 * until then. After that, or when there is no history, it closes this screen and RechargeActivity.
 * Load errors show a retry layout that reloads the first URL, and the activity's pause, resume and
 * destroy are passed on to the WebView.
 */
package com.quavito.oneloan.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.quavito.library.utils.AppManager;
import com.quavito.library.utils.LogUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.constant.TypeConstant;

public class RechargeWebActivity extends BaseActivity{

    private WebView webView;
    private LinearLayout webViewLL;
    private String url;
    /**
     * Set to true once a success page starts loading and never set back to false. From then on,
     * back closes the screens instead of walking web history.
     */
    private boolean isPayed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_web;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("支付");
        url = getIntent().getStringExtra("web_url");
        webViewLL = (LinearLayout) findViewById(R.id.webViewLL);

        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings ws = webView.getSettings();
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setUseWideViewPort(false);
        ws.setLoadWithOverviewMode(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    /**
     * This reloads the URL the screen was opened with, not the page that failed.
     */
    private void reLoad(){
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放webView
        webViewLL.removeView(webView);
        webView.removeAllViews();
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming the WebView with the activity stops and restarts its page activity
        // while the screen is hidden.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void initBackIcon() {
        if (isCanBack() && toolbar != null) {
            toolbar.setNavigationIcon(R.mipmap.ic_back_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Traced: before payment with history, back goes one page back. After payment,
                    // or with no history, both this screen and RechargeActivity are closed.
                    if (webView.canGoBack() && !isPayed) {
                        webView.goBack();
                    } else {
                        finish();
                        AppManager.getAppManager().finishActivity(RechargeActivity.class);
                    }
                }
            });
        }
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.i("RechargeWebActivity - url:"+url);
            // This is a plain substring test on each started URL, so any URL containing
            // "/success.html?" counts as paid. Each such page start sends the broadcast again.
            if(url.contains("/success.html?")){
                mContext.sendBroadcast(new Intent(TypeConstant.BROADCAST_LOGIN_MAINACITIVTY));
                isPayed = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The success layout is shown after every page finishes, including pages reached
            // through links.
            showLoadSuccessLayout();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showLoadingFailLayout("加载失败，点击重试", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reLoad();
                }
            });
        }
    }
}
