/*
 * Base Retrofit callback that routes every server reply into three hooks: success, request
 * failure, and loading finished. Both transport errors and server-side failures end up in
 * onRequestFailure, so subclasses handle all error messages in one place. Some error codes also
 * trigger a new token request or a forced logout. Subclasses must supply a Handler through
 * getMainHandler, which is used to post the delayed jump to the login screen.
 */
package com.quavito.oneloan.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.quavito.library.utils.AppManager;
import com.quavito.library.utils.LogUtils;
import com.quavito.library.utils.NetworkUtils;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.activity.user.LoginActivity;
import com.quavito.oneloan.cache.CookieManager;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.api.SessionApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseResponseHandler implements Callback<BaseResponse> {

	@Override
	public void success(BaseResponse baseResponse, Response response) {
		// The session cookie is saved before the reply is dispatched, so any request a hook starts
		// already sends the new JSESSIONID.
		String cookie = baseResponse.getCookie();
		if (StringUtils.isNotEmpty(cookie)) {
			CookieManager.saveCookie(cookie);
		}
		if (baseResponse.isSuccess()) {
			OnRequestSuccess(baseResponse);
		} else {
			onRequestFailure(baseResponse);
		}
		// Runs after either branch, so a subclass can hide a progress indicator exactly once per
		// reply.
		onLoadingFinish();
	}

	@Override
	public void failure(RetrofitError error) {
		// NETWORK and UNEXPECTED errors carry no usable body and get a generic network message.
		// Other kinds, such as HTTP or conversion errors, still have a response body that may hold
		// a BaseResponse with an error code.
		switch (error.getKind()) {
		case NETWORK:
		case UNEXPECTED:
			neterror();
			break;
		default:
			onFailure(ResponseUtils.getErrorContent(error.getResponse()));
			break;
		}
		onLoadingFinish();
	}

	/**
	 * Parses an error body into a BaseResponse. An empty body, a null parse result or a parse
	 * exception all fall back to neterror, so onRequestFailure is called exactly once in every
	 * case.
	 */
	public void onFailure(String result) {
		if (StringUtils.isNotEmpty(result)) {
			try {
				Gson gson = new Gson();
				BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
				if (baseResponse == null) {
					neterror();
				} else {
					onRequestFailure(baseResponse);
				}
			} catch (Exception e) {
				onException(e);
				neterror();
			}
		} else {
			neterror();
		}
	}

	/**
	 * 网络接口成功请求结果，主线程
	 */
	public void OnRequestSuccess(BaseResponse baseResponse) {
		LogUtils.i("=====DATA=====" + baseResponse.getData());
	}

	protected void onLoadingFinish() {
	}

	/**
	 * 网络接口请求失败（请求参数错误），主线程
	 */
	public void onRequestFailure(BaseResponse baseResponse) {
		if (baseResponse != null) {
			LogUtils.e("=====ERROR=====" + baseResponse.toString());
			// Code 1000 replaces the message with a retry hint and starts a new token request
			// through SessionApi, which refreshes the token that CommonApi reads from the cache.
			if (baseResponse.getErrCode() == 1000) {
				baseResponse.setErrMsg("正在请求令牌，请稍后再试");
				//重新获取令牌
				SessionApi.authorizeAndToken(System.currentTimeMillis());
			} else if (baseResponse.getErrCode() == 1030 || baseResponse.getErrCode() == 1031) {
				// 请重新登陆
				if (UserCache.isUserLogin()) {
					AppContext.showToast("您长时间未操作，请重新登录");
					UserCache.logout();
					getMainHandler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Activity activity = AppManager.getAppManager().currentActivity();
							Intent intent = new Intent(activity, LoginActivity.class);
							activity.startActivity(intent);
							// Finishing every activity except LoginActivity leaves the login
							// screen as the only one in the stack.
							AppManager.getAppManager().finishActivityBesides(LoginActivity.class);
						}
					}, 500);
				}
			}
		}
	}

	/**
	 * 解析JSON数据异常
	 */
	public void onException(Exception e) {
		e.printStackTrace();
	}

	public abstract Handler getMainHandler();

	/**
	 * 网络异常
	 */
	private void neterror() {
		// The message is chosen by whether any network is available at all: a slow connection gets
		// one message, no network gets another.
		BaseResponse baseResponse = new BaseResponse();
		if (NetworkUtils.isNetWorkAvailable(AppContext.getInstance())) {
			baseResponse.setErrMsg("您的网络较差，请稍后再试");
		} else {
			baseResponse.setErrMsg("您当前无可用网络,请检测网络设备");
		}
		onRequestFailure(baseResponse);
	}
}
