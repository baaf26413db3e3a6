/*
 * Shows the account tab: user details and balances when logged in, and a login prompt otherwise.
 * initView finds the views and registers a receiver for the login broadcast, which reloads data;
 * onDestroy unregisters it. loadData runs on that broadcast or from refreshData. It fetches
 * account info only for a logged-in user, caches it in UserCache and redraws through
 * resetUserView, which reads only from that cache. onResume switches the visible header by login
 * state. Most click handlers send logged-out users to login instead of to their target screen.
 */
package com.quavito.oneloan.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavito.library.utils.DateUtils;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.MyUIHelper;
import com.quavito.oneloan.activity.ShareActivity;
import com.quavito.oneloan.activity.borrowing.MyBorrowingActivity;
import com.quavito.oneloan.activity.user.IwithDrawActivity;
import com.quavito.oneloan.activity.user.LoanRateCalputerActivity;
import com.quavito.oneloan.activity.user.LoginActivity;
import com.quavito.oneloan.activity.user.PersonalSettingActivity;
import com.quavito.oneloan.activity.user.TradingRecordActivity;
import com.quavito.oneloan.base.BaseFragment;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.constant.TypeConstant;
import com.quavito.oneloan.entity.AccountEntity;
import com.quavito.oneloan.entity.UserEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class AccountFragment extends BaseFragment {
	private RelativeLayout myBorrowRL;
	private RelativeLayout transactionRecordsRL;
	private RelativeLayout userSetRL;
	private RelativeLayout shareRL;
	private LinearLayout noLoginLL;
	private RelativeLayout userHeadRL;
	private TextView returnInfoTV;
	private TextView balanceTV;
	private TextView dueinAmounTV;
	private TextView inviteCodeTV;
	private Button loginBT;
	private Button withdrawalBT;
	private Button rechargeBT;
	private TextView phoneTV;
	private TextView CustomerServicesTV;
	private ImageView counterIV;
	/**
	 * Registered in initView and unregistered in onDestroy, both through mContext, so the two
	 * calls must keep using the same context.
	 */
	private BroadcastReceiver receiver;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_account;
	}
	
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		returnInfoTV = (TextView) findViewById(R.id.returnInfoTV);
		myBorrowRL = (RelativeLayout) findViewById(R.id.myBorrowRL);
		transactionRecordsRL = (RelativeLayout) findViewById(R.id.transactionRecordsRL);
		userSetRL = (RelativeLayout) findViewById(R.id.userSetRL);
		shareRL = (RelativeLayout) findViewById(R.id.shareRL);
		noLoginLL = (LinearLayout) findViewById(R.id.noLoginLL);
		userHeadRL = (RelativeLayout) findViewById(R.id.userHeadRL);
		// balanceTV is bound to the view whose id is amountTV.
		balanceTV = (TextView) findViewById(R.id.amountTV);
		dueinAmounTV = (TextView) findViewById(R.id.dueinAmounTV);
		inviteCodeTV = (TextView) findViewById(R.id.inviteCodeTV);
		loginBT = (Button) findViewById(R.id.loginBT);
		withdrawalBT = (Button) findViewById(R.id.withdrawalBT);
		rechargeBT = (Button) findViewById(R.id.rechargeBT);
		phoneTV = (TextView) findViewById(R.id.phoneTV);
		CustomerServicesTV = (TextView) findViewById(R.id.CustomerServicesTV);
		counterIV = (ImageView) findViewById(R.id.counterIV);
		
		
		receiver = new NewInfoBroadCast();
		IntentFilter intentFilter = new IntentFilter(TypeConstant.BROADCAST_LOGIN_MAINACITIVTY);
		mContext.registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * 登录广播：重新加载账户信息
	 */
	public class NewInfoBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the login broadcast action triggers a reload; loadData then checks UserCache
			// again and requests account info only if a user is now logged in.
			if (intent.getAction().equals(TypeConstant.BROADCAST_LOGIN_MAINACITIVTY)) {
				
				loadData();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(receiver);
	}
	
	@Override
	public void refreshData() {
		super.refreshData();
		loadData();
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		// A logged-out user gets refresh disabled and no request; isCanDoRefresh also checks
		// login, so both enforce the same rule.
		if (UserCache.isUserLogin()) {
			trueCanDoRefresh();
			requestAccount();
		} else {
			falseCanDoRefresh();
		}
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		
		// Each guarded handler checks login when clicked, not when set up, so a later login takes
		// effect without setting the listeners again.
		myBorrowRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserCache.isUserLogin()) {
					needLogin();
				}else {
					StringUtils.startActivity(getActivity(), MyBorrowingActivity.class);
				}
			}
		});
		
		userSetRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserCache.isUserLogin()) {
					needLogin();
				}else {
					StringUtils.startActivity(getActivity(), PersonalSettingActivity.class);
				}
			}
		});
		
		transactionRecordsRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserCache.isUserLogin()) {
					needLogin();
				}else {
					StringUtils.startActivity(getActivity(), TradingRecordActivity.class);
				}
			}
		});
		
		shareRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When logged in, the cast below needs the host activity to be a ShareActivity;
				// any other host throws ClassCastException.
				if (!UserCache.isUserLogin()) {
					needLogin();
				}else {
					((ShareActivity) getActivity()).share();
				}
			}
		});
		
		withdrawalBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserCache.isUserLogin()) {
					needLogin();
				}else {
					StringUtils.startActivity(getActivity(), IwithDrawActivity.class);
				}
			}
		});
		
		CustomerServicesTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dashes are stripped from the displayed text before it is passed on, so text
				// 12-34 becomes 1234.
				MyUIHelper.showServicesCallActivity(getActivity(), 
						CustomerServicesTV.getText().toString().replaceAll("-", ""));
			}
		});
		
		
		rechargeBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other account actions, this opens the borrowing screen without a
				// login check.
				StringUtils.startActivity(getActivity(), MyBorrowingActivity.class);
			}
		});
		
		loginBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				needLogin();
			}
		});
		
		counterIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringUtils.startActivity(mContext, LoanRateCalputerActivity.class);
			}
		});
	}

	/**
	 * Shows the login toast and then opens LoginActivity without finishing the host screen.
	 */
	private void needLogin() {
		AppContext.showToast("请先登录");
		startActivity(new Intent(mContext, LoginActivity.class));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// 如果已经登录
		if (UserCache.isUserLogin()) {
			userHeadRL.setVisibility(View.VISIBLE);
			noLoginLL.setVisibility(View.GONE);
			// Redraws from whatever UserCache holds now, so values cached by an earlier request
			// appear before any new request returns.
			resetUserView();
		} else {
			userHeadRL.setVisibility(View.GONE);
			noLoginLL.setVisibility(View.VISIBLE);
			// When logged out, this replaces the loginBT listener set in setListener; the new
			// listener opens LoginActivity without showing the toast.
			loginBT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			});
		}
	}
	
	private void requestAccount(){
		// Both callbacks end with refreshComplete, so the refresh indicator stops whether the
		// request succeeds or fails.
		UserApi.getAccountInfo(mContext.getmHandler(), new BaseResponseHandler() {
			@Override
			public void OnRequestSuccess(BaseResponse baseResponse) {
				super.OnRequestSuccess(baseResponse);
				String data = baseResponse.getData();
				// The response data is a JSON string that Gson maps onto AccountEntity. It is
				// cached before resetUserView runs so that the redraw reads the new values.
				AccountEntity accountEntity = new Gson().fromJson(data, AccountEntity.class);
				UserCache.saveAccountEntity(accountEntity);
				resetUserView();
				refreshComplete();
			}
			@Override
			public void onRequestFailure(BaseResponse baseResponse) {
				super.onRequestFailure(baseResponse);
				refreshComplete();
			}
			@Override
			public Handler getMainHandler() {
				return mContext.getmHandler();
			}
		});
	}
	
	/**
	 * 刷新用户界面
	 */
	private void resetUserView(){
		// Each cached entity is checked separately; when one is null, its views keep their
		// previous text.
		UserEntity userEntity = UserCache.getUserEntity();
		if(userEntity != null){
			phoneTV.setText(StringUtils.FormatMobile(userEntity.getMobile()));
			inviteCodeTV.setText(userEntity.getInviteCode());
		}
		AccountEntity accountEntity =  UserCache.getAccountEntity();
		if(accountEntity != null){
			balanceTV.setText(StringUtils.setSpannableCustom(accountEntity.getBalance(), "元", 22, 12));
			dueinAmounTV.setText(StringUtils.setSpannableCustom(accountEntity.getRemainAmt(), "元", 22, 12));
			// An empty repay date shows a placeholder. Otherwise DateUtils reformats the date with
			// the pattern yyyy年MM月dd日.
			if(StringUtils.isEmpty(accountEntity.getRepayDate())){
				returnInfoTV.setText("暂无还款日期");
			}else{
			returnInfoTV.setText("最近还款日期："+
			DateUtils.formatDate(accountEntity.getRepayDate(), "yyyy年MM月dd日"));
			}
		}
		
	}

	@Override
	protected boolean isCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Refresh is allowed only when a user is logged in and the base class also allows it. The
		// login check comes first, so the base check is skipped for logged-out users.
		return 	UserCache.isUserLogin() && super.isCanDoRefresh(frame, content, header);
	}
}
