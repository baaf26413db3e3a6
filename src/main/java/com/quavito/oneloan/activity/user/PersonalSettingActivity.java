/*
 * Settings hub for the signed-in user's security options. It shows the trade-password and
 * real-name status from the cached AccountEntity, and on every onResume it refreshes that cache
 * from the server and redraws the status. Each row routes to the screen for its action, and the
 * trade-password and real-name rows choose their target from the cached status at click time.
 * Logout calls the server and, whether that call succeeds or fails, clears the user cache, sends
 * the login broadcast and closes the screen.
 */
package com.quavito.oneloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.constant.TypeConstant;
import com.quavito.oneloan.entity.AccountEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

public class PersonalSettingActivity extends BaseActivity {

    private LinearLayout patternPasswordLL;
    private LinearLayout safetyLogoutLL;
    private LinearLayout bundBankCardLL;
    private LinearLayout nameAuthenticationLL;
    private LinearLayout tradPasswordLL;
    /**
     * These two labels are changed only by initUserInfo.
     */
    private TextView nameStatusTV;
    private TextView tradPasswordStatusTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar("个人设置");
        nameStatusTV = (TextView) findViewById(R.id.nameStatusTV);
        tradPasswordStatusTV = (TextView) findViewById(R.id.tradPasswordStatusTV);
        patternPasswordLL = (LinearLayout) findViewById(R.id.patternPasswordLL);
        safetyLogoutLL = (LinearLayout) findViewById(R.id.safetyLogoutLL);
        bundBankCardLL = (LinearLayout) findViewById(R.id.bundBankCardLL);
        nameAuthenticationLL = (LinearLayout) findViewById(R.id.nameAuthenticationLL);
        tradPasswordLL = (LinearLayout) findViewById(R.id.tradPasswordLL);
        initUserInfo();
    }

    /**
     * Changes labels only for status Y, and any other status leaves the current text. It runs from
     * initViews with whatever is cached, and again after each refresh.
     */
    private void initUserInfo() {
        AccountEntity accountEntity = UserCache.getAccountEntity();
        if (accountEntity != null) {
            //用户交易密码是否设置，修改或者是设置，状态：Y 设置，N 未设置
            if (accountEntity.getTxPasswordStatus().equals("Y")) {
                // Y switches the row to a modify label. The click handler below also opens
                // ModifyTraPasswordActivity for any status other than N.
                tradPasswordStatusTV.setText("修改");
                tradPasswordStatusTV.setTextColor(getResources().getColor(R.color.font_color_FF7537));
            }
            //用户真实姓名是否设置，状态：Y 设置，N 未设置
            if (accountEntity.getIdStatus().equals("Y")) {
                nameStatusTV.setText("已认证");
                nameStatusTV.setTextColor(getResources().getColor(R.color.font_color_FF7537));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing in onResume means that coming back from the real-name or trade-password
        // screens shows their new status. The response data is parsed with Gson into an
        // AccountEntity, saved to the cache and then drawn. A failed request keeps the cached
        // values.
        UserApi.getAccountInfo(mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                //账户信息填充
                AccountEntity accountEntity = new Gson().fromJson(baseResponse.getData(), AccountEntity.class);
                UserCache.saveAccountEntity(accountEntity);
                initUserInfo();
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
            }

            @Override
            public Handler getMainHandler() {
                // Gives the response handler this activity's mHandler.
                return mHandler;
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        //跳转至手势密码修改
        patternPasswordLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title passed to PatternCreateActivity depends on whether a pattern is
                // already saved: 设置手势密码 when none exists, 修改手势密码 otherwise.
                Intent intent = new Intent();
                intent.setClass(PersonalSettingActivity.this, PatternCreateActivity.class);
                //手势创建/修改
                if (!AppContext.getInstance().getLockPatternUtils().savedPatternExists()) {
                    intent.putExtra("type_set_pattern", "设置手势密码");
                } else {
                    intent.putExtra("type_set_pattern", "修改手势密码");
                }
                startActivity(intent);
            }
        });
        //修改登录密码
        findViewById(R.id.modifyLoginPwdLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.startActivity(PersonalSettingActivity.this, ModifyPasswordActivity.class);
            }
        });
        //安全退出
        safetyLogoutLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进行退出登录操作
                showLoadProgress("正在退出");
                // The progress shown before this call is dismissed in logout(), which both success
                // and failure reach. The user is therefore signed out on the device even when the
                // server call fails.
                UserApi.doLogout(mHandler, new BaseResponseHandler() {
                    @Override
                    public void OnRequestSuccess(BaseResponse baseResponse) {
                        super.OnRequestSuccess(baseResponse);
                        //友盟profile
                        MobclickAgent.onProfileSignOff();
                        logout();

                    }

                    @Override
                    public void onRequestFailure(BaseResponse baseResponse) {
                        super.onRequestFailure(baseResponse);
                        // A failed server logout still clears local state, but it skips the
                        // profile sign-off that success performs.
                        logout();
                    }

                    @Override
                    public Handler getMainHandler() {
                        return mHandler;
                    }

                    // Steps in order: close the progress dialog, clear the cached user data, send
                    // the login broadcast, then finish this screen.
                    private void logout(){
                        dismissLoadProgress();
                        //用户缓存清除
                        UserCache.logout();
                        mContext.sendBroadcast(new Intent(TypeConstant.BROADCAST_LOGIN_MAINACITIVTY));
                        finish();
                    }
                });
            }
        });
        bundBankCardLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.startActivity(PersonalSettingActivity.this, BankCardManagementActivity.class);

            }
        });
        findViewById(R.id.resetPhoneLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.startActivity(PersonalSettingActivity.this, ResetPhoneActivity.class);
            }
        });
        nameAuthenticationLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status "N" opens real-name validation. Any other value shows the
                // already-verified toast; with no account info cached, only a toast says so.
                AccountEntity accountEntity = UserCache.getAccountEntity();
                if (accountEntity == null) {
                    AppContext.showToast("获取安全认证信息失败");
                } else if (StringUtils.equals(accountEntity.getIdStatus(), "N")) {
                    StringUtils.startActivity(PersonalSettingActivity.this, RrealnameValidateActivity.class);
                } else {
                    AppContext.showToast("已经通过认证");
                }
            }
        });
        tradPasswordLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status "N" opens the screen for setting a trade password. Any other value
                // opens the modify screen; with no account info cached, only a toast says so.
                AccountEntity accountEntity = UserCache.getAccountEntity();
                if (accountEntity == null) {
                    // Both handlers read the cache at click time, so they follow the latest
                    // onResume refresh.
                    AppContext.showToast("获取安全认证信息失败");
                } else if (StringUtils.equals(accountEntity.getTxPasswordStatus(), "N")) {
                    StringUtils.startActivity(PersonalSettingActivity.this, TradPasswordActivity.class);

                } else {
                    StringUtils.startActivity(PersonalSettingActivity.this, ModifyTraPasswordActivity.class);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_setting;
    }
}
