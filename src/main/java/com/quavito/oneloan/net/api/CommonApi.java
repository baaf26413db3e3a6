/*
 * Sends app requests through the single generic resource endpoint. A BaseRequest wrapping the
 * params, uri and timestamp is built and serialized on a new background thread, and the cached
 * access token is read there too. The Retrofit call is then posted to the given Handler's thread.
 * A new MainRetrofit is built for every request.
 */
package com.quavito.oneloan.net.api;

import android.os.Handler;

import com.google.gson.Gson;
import com.quavito.library.utils.LogUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.model.BaseRequest;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.model.Bean;
import com.quavito.oneloan.net.MainRetrofit;

import retrofit.Callback;

public class CommonApi {

	public static void request(final boolean hasCookie, final Bean bean, final String uri, final Handler handler,
			final Callback<BaseResponse> callback) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				BaseRequest base = new BaseRequest();
				if (bean != null) {
					// With a null bean, params stay unset in the request. Because the Gson
					// instance here uses default settings, an unset field is left out of the JSON.
					base.setParams(bean);
				}
				base.setUri(uri);
				base.setReqTime(System.currentTimeMillis());
				final String json = new Gson().toJson(base);
				LogUtils.i("=====REQUEST=====" + json);

				// The token is read from the cache key that SessionApi.accessToken writes. If no
				// token has been obtained yet, this value may be absent.
				final String accessToken = AppContext.getACache().getAsString("key_access_token");

				// The handler must be non-null. Its looper decides which thread starts the
				// Retrofit call.
				handler.post(new Runnable() {

					@Override
					public void run() {
						new MainRetrofit(hasCookie).getApi().requestRes(json, accessToken, callback);
					}
				});

			}
		}).start();
	}

	/**
	 * Same flow as the overload above, but the request id is also set on the BaseRequest before it
	 * is serialized.
	 */
	public static void request(final String id, final boolean hasCookie, final Bean bean, final String uri, final Handler handler,
			final Callback<BaseResponse> callback) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				BaseRequest base = new BaseRequest();
				if (bean != null) {
					base.setParams(bean);
				}
				base.setUri(uri);
				base.setReqTime(System.currentTimeMillis());
				base.setId(id);
				final String json = new Gson().toJson(base);
				LogUtils.i("=====REQUEST=====" + json);

				final String accessToken = AppContext.getACache().getAsString("key_access_token");

				handler.post(new Runnable() {

					@Override
					public void run() {
						new MainRetrofit(hasCookie).getApi().requestRes(json, accessToken, callback);
					}
				});

			}
		}).start();
	}
}
