/*
 * Shows a loan agreement in a WebView: it reads bidId from the launching intent, asks the server
 * for the agreement's URL and loads that URL. The content layout replaces the loading state once
 * the page reports full progress. A server error shows a retry layout that repeats the URL
 * request, while a page error shows one that reloads the stored URL. The WebView follows the
 * activity's pause, resume and destroy calls.
 */
package com.quavito.oneloan.activity.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：借款协议
 */
public class LoanAgreementActivity extends BaseActivity {
	private LinearLayout webViewLL;
	private WebView webView;

	private String bidId;
	/**
	 * Set from the server response and reused by reLoad; stays null until a request succeeds.
	 */
	private String url;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_base_webview;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);

		bidId = getIntent().getStringExtra("bidId");
		if (StringUtils.isEmpty(bidId)) {
			// A missing or empty extra falls back to "0", so the request always carries a bidId
			// value.
			bidId = "0";
		}

		setToolbar("借款协议");
		webViewLL = (LinearLayout) findViewById(R.id.webViewLL);
		webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());

		// 设置WebView属性，能够执行Javascript脚本
		WebSettings ws = webView.getSettings();
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		ws.setUseWideViewPort(false);
		ws.setLoadWithOverviewMode(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setJavaScriptEnabled(true);
		// 优先使用缓存
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	@Override
	protected void loadData() {
		super.loadData();
		UserApi.getLoanaGreement(bidId, new BaseResponseHandler() {
			@Override
			public void OnRequestSuccess(BaseResponse baseResponse) {
				super.OnRequestSuccess(baseResponse);
				try {
					JSONObject jsonObject = new JSONObject(baseResponse.getData());
					url = jsonObject.getString("url");
					webView.loadUrl(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFailure(BaseResponse baseResponse) {
				super.onRequestFailure(baseResponse);
				showLoadingFailLayout("加载失败，点击重试", true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry reruns the whole loadData, including the super call, and fetches
						// the URL again.
						loadData();
					}
				});
			}

			@Override
			public Handler getMainHandler() {
				return mHandler;
			}
		});
	}

	private void reLoad() {
		// Reloads only once a URL has come back from the server.
		if (StringUtils.isNotEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent and its clients are cleared before destroy, and
		// the field is nulled so nothing uses it afterwards.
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
		// Forwarding pause and resume lets the WebView suspend and restart its page work together
		// with the activity.
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Page load errors retry with the stored URL rather than asking the server again.
			showLoadingFailLayout("加载失败，点击重试", true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reLoad();
				}
			});
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress runs from 0 to 100; only the final value switches to the content layout.
			if (newProgress >= 100) {//判断加载的进度
				showLoadSuccessLayout();
			}
		}
	}
}
