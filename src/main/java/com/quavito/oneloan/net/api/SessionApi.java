/*
 * Runs the two-step OAuth token flow. authorize requests an authorization code, and its success
 * callback passes that code to accessToken. accessToken then stores the access token and two
 * random values in the app cache, where CommonApi reads the token for each request. Failures in
 * either step are only logged, with no retry and no notice to the caller.
 */
package com.quavito.oneloan.net.api;

import com.quavito.library.utils.LogUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.entity.AuthorEntity;
import com.quavito.oneloan.net.MainRetrofit;
import com.quavito.oneloan.net.ResponseUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SessionApi {

	/** 申请令牌 */
	public static synchronized void authorizeAndToken(long reqTime) {
		LogUtils.i("authorizeAndToken");
		new MainRetrofit(false).getApi().authorize(reqTime, "code", "YOUR_CLIENT_ID",
				new Callback<AuthorEntity>() {

					@Override
					public void success(AuthorEntity authorEntity, Response response) {
						LogUtils.w("authorize success");
						if (authorEntity != null) {
							// A fresh timestamp is used for the second step instead of the reqTime
							// passed to authorize.
							accessToken(System.currentTimeMillis(), authorEntity.getCode());
						}

					}

					@Override
					public void failure(RetrofitError error) {
						// For network errors there is no response, so getErrorContent logs an
						// empty string.
						LogUtils.e(ResponseUtils.getErrorContent(error.getResponse()));
					}
				});
	}

	/** 验证授权码 */
	public static synchronized void accessToken(long reqTime, String code) {
		LogUtils.i("accessToken");
		new MainRetrofit(false).getApi().accessToken(reqTime, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET",
				"authorization_code", code, "203.0.113.10", new Callback<AuthorEntity>() {

					@Override
					public void success(AuthorEntity authorEntity, Response response) {
						LogUtils.w("accessToken success");
						if (authorEntity != null) {
							// Each later accessToken success overwrites these three cache keys, so
							// the newest reply wins.
							AppContext.getACache().put("key_access_token", authorEntity.getAccess_token());
							AppContext.getACache().put("key_decrypt_random",
									authorEntity.getDecryptRandom());
							AppContext.getACache().put("key_encrypt_random",
									authorEntity.getEncryptRandom());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						LogUtils.e(ResponseUtils.getErrorContent(error.getResponse()));
					}
				});

	}

}
