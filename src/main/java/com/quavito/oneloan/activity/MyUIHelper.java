/*
 * Checks, before a money transfer step, that the signed-in account is ready: real-name verified,
 * withdrawal password set and at least one bank card bound. checkTransPre chains two UserApi
 * requests through BaseResponseHandler callbacks delivered on the caller's Handler. It shows a
 * loading dialog first. At the first failing check it dismisses the dialog and offers a message
 * dialog that opens the matching setup screen. The show helpers start those screens with the
 * is_to_bind_bank_card extra, and another helper opens the phone dialer.
 */
package com.quavito.oneloan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.activity.user.AddBankCardActivity;
import com.quavito.oneloan.activity.user.RrealnameValidateActivity;
import com.quavito.oneloan.activity.user.TradPasswordActivity;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.entity.AccountEntity;
import com.quavito.oneloan.entity.BankCard;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyUIHelper {

	/**
	 * onFinish is called only when all three checks pass, and on that path the loading dialog is
	 * left showing.
	 */
	public static void checkTransPre(final BaseActivity activity,final Handler handler,
			final OnCheckTransFinishListener onCheckPreFinishListener) {
		activity.showLoadProgress("加载中...");
		/** 检查账户*/
		UserApi.getAccountInfo(handler, new BaseResponseHandler() {
			@Override
			public void OnRequestSuccess(BaseResponse baseResponse) {
				super.OnRequestSuccess(baseResponse);
				// The account is parsed from the response data and cached in UserCache before any
				// check runs.
				AccountEntity accountEntity = new Gson().fromJson(baseResponse.getData(), AccountEntity.class);
				if (accountEntity != null) {
					UserCache.saveAccountEntity(accountEntity);//保存用户信息
					//判断是否实名认证
					if(accountEntity.getIdStatus().equals("N")){
						activity.dismissLoadProgress();
						activity.showMessageDialog("温馨提示", "未完成实名认证，点击确认立即前往认证", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showRealnameValidateAcitivty(activity, true);
							}
						});
					}else if(accountEntity.getTxPasswordStatus().equals("N")){//判断是否设置提现密码
						activity.dismissLoadProgress();
						activity.showMessageDialog("温馨提示", "未设置提现密码，点击确认立即前往设置", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showTradPasswordActivity(activity, true);
							}
						});
					}else{
						/** 检查银行卡 */
						UserApi.getBankCardList(handler,new BaseResponseHandler(){
							@Override
							public void OnRequestSuccess(BaseResponse baseResponse) {
								super.OnRequestSuccess(baseResponse);
								Type type = new TypeToken<ArrayList<BankCard>>() {}.getType();
								ArrayList<BankCard> bankCardDatas = new Gson().fromJson(baseResponse.getData(), type);
								// An empty or unparsed card list counts as no card bound.
								if (bankCardDatas!=null&&bankCardDatas.size()>0) {//判断是否绑定银行卡
									// With a null listener, a passing check ends without any
									// callback.
									if(onCheckPreFinishListener!=null)
									onCheckPreFinishListener.onFinish();
								}else{
									activity.dismissLoadProgress();
									activity.showMessageDialog("提示", "未绑定银行卡，点击确认立即前往绑定", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											showAddBankCardActivity(activity, true);
										}
									});
								}
							}
							@Override
							public void onRequestFailure(BaseResponse baseResponse) {
								super.onRequestFailure(baseResponse);
								activity.dismissLoadProgress();
								AppContext.showToast(baseResponse.getErrMsg());
							}
							@Override
							public Handler getMainHandler() {
								return handler;
							}
						});
					}
				}else{
					// A null parse result is reported as a failed fetch of the security info.
					AppContext.showToast("获取安全认证信息失败");
					activity.dismissLoadProgress();
				}
			}
			
			@Override
			public void onRequestFailure(BaseResponse baseResponse) {
				super.onRequestFailure(baseResponse);
				activity.dismissLoadProgress();
				AppContext.showToast(baseResponse.getErrMsg());
			}
			
			@Override
			public Handler getMainHandler() {
				return handler;
			}
		});
	}

	public static void showRealnameValidateAcitivty(Context context, boolean isToBindBankCard) {
		Intent intent = new Intent(context, RrealnameValidateActivity.class);
		// All three setup screens receive the same boolean extra under is_to_bind_bank_card, and
		// checkTransPre always passes true.
		intent.putExtra("is_to_bind_bank_card", isToBindBankCard);
		context.startActivity(intent);
	}
	public static void showTradPasswordActivity(Context context, boolean isToBindBankCard) {
		Intent intent = new Intent(context, TradPasswordActivity.class);
		intent.putExtra("is_to_bind_bank_card", isToBindBankCard);
		context.startActivity(intent);
	}
	public static void showAddBankCardActivity(Context context, boolean isToBindBankCard) {
		Intent intent = new Intent(context, AddBankCardActivity.class);
		intent.putExtra("is_to_bind_bank_card", isToBindBankCard);
		context.startActivity(intent);
	}

	public interface OnCheckTransFinishListener{
		void onFinish();
	}

	public static void showServicesCallActivity(Activity activity, String tel) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri
				.parse("tel:" + tel));
		activity.startActivity(intent);
	}
}
