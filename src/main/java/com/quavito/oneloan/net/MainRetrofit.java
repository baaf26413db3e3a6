/*
 * Builds a Retrofit 1 REST adapter over OkHttp for the app's base URL and exposes its RequestApi
 * proxy. An interceptor adds the same headers to every request, and optionally the stored session
 * cookie. A new instance builds a new adapter and client each time, so settings such as the cookie
 * flag are fixed per instance.
 */
package com.quavito.oneloan.net;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.quavito.library.utils.LogUtils;
import com.quavito.oneloan.cache.CookieManager;
import com.quavito.oneloan.constant.AppConfig;
import com.quavito.oneloan.entity.AuthorEntity;
import com.quavito.oneloan.model.BaseResponse;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public class MainRetrofit {

	final RequestApi api;

	/**
	 * serializeNulls makes Gson write null fields as JSON null instead of leaving them out. The
	 * date pattern applies to Date fields in both directions.
	 */
	final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").serializeNulls()
			.create();

	RequestInterceptor requestInterceptor;

	/**
	 * hasCookie decides whether the JSESSIONID header is sent. Unauthenticated calls such as the
	 * product list and the OAuth steps pass false.
	 */
	public MainRetrofit(final boolean hasCookie) {
		OkHttpClient client = new OkHttpClient();
		// Only the connect timeout is set to 2 seconds. Read and write timeouts keep OkHttp's
		// defaults.
		client.setConnectTimeout(2, TimeUnit.SECONDS);
		requestInterceptor = new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				if (hasCookie) {
					// The cookie is read from CookieManager for each request rather than at
					// construction, so a cookie saved by BaseResponseHandler is picked up by later
					// calls made with the same instance.
					request.addHeader("Cookie", "JSESSIONID=" + CookieManager.getCookie());
				}
				request.addHeader("Accept-Language", Locale.getDefault().toString());
				request.addHeader("Accept-Charset", "utf-8");
				request.addHeader("Connection", "Keep-Alive");
				request.addHeader("User-Agent", getUserAgent());
			}
		};

		RestAdapter restAdapter = new RestAdapter.Builder().setClient(new OkClient(client))
				.setEndpoint(AppConfig.BASE_URL).setConverter(new GsonConverter(gson))
				.setRequestInterceptor(requestInterceptor).build();

		// Full request and response logging follows the app's log switch, so bodies and headers
		// are logged only when logging is enabled.
		if (LogUtils.isLogEnabled()) {
			restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
		} else {
			restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
		}

		api = restAdapter.create(RequestApi.class);
	}

	public RequestApi getApi() {
		return api;
	}

	/**
	 * 获取设备信息
	 * 
	 * @return 设备信息 如A;Android6.0.0;Nexus 5
	 */
	public static String getUserAgent() {
		// The value is built from "A;", "Android" plus the OS release, then ";" and the model. For
		// example, release 6.0 and model X give "A;Android6.0;X".
		StringBuilder userAgent = new StringBuilder();
		userAgent.append("A;");
		userAgent.append("Android").append(Build.VERSION.RELEASE);
		userAgent.append(";").append(Build.MODEL);
		return userAgent.toString();
	}

	/**
	 * Retrofit interface whose methods all use the async Callback form, so each call returns at
	 * once and the result arrives in the callback.
	 */
	public interface RequestApi {

		/**
		 * @param clientId 应用标识
		 */
		@GET("/cloan/oAuth/authorize")
		void authorize(@Query("reqTime") long reqTime, @Query("response_type") String responseType,
				@Query("client_id") String clientId, Callback<AuthorEntity> responseHandler);

		/**
		 * @param clientId 应用标识
		 * @param clientSecret 应用密钥
		 * @param grantType 授权类型
		 * @param code 授权码
		 * @param redirectUri 回调地址
		 */
		@FormUrlEncoded
		@POST("/cloan/oAuth/accessToken")
		void
				accessToken(@Field("reqTime") long reqTime, @Field("client_id") String clientId,
						@Field("client_secret") String clientSecret,
						@Field("grant_type") String grantType, @Field("code") String code,
						@Field("redirect_uri") String redirectUri,
						Callback<AuthorEntity> responseHandler);

		/**
		 * Generic resource endpoint: the whole BaseRequest is serialized into the "json" query
		 * parameter, and the OAuth access token goes alongside it.
		 */
		@GET("/cloan/oAuth/resources")
		void requestRes(@Query("json") String json, @Query("access_token") String token,
				Callback<BaseResponse> responseHandler);

		@GET("/p2p/oAuth2/showAgreement")
		void loanAgreement(@Query("agreementId") String agreementId, @Query("reqTime") String reqTime,
				Callback<BaseResponse> handler);

	}

}
