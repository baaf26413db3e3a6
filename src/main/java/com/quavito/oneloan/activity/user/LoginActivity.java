/*
 * Logs a user in by phone number and password, then hands the returned user to the gesture
 * password setup screen. The login button goes through verifyData, which checks only the phone
 * format locally, and then doLogin, which shows a progress dialog and calls UserApi. Success and
 * failure both dismiss that dialog. Success starts PatternCreateActivity and finishes this screen,
 * and failure shows the server's error text. The options menu leads to registration and the text
 * link to password recovery.
 */
package com.quavito.oneloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.library.view.ClearEditText;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.entity.UserEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity {
    private TextView forgetTV;
    private Button loginBT;
    private ClearEditText phoneET, passwordET;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        phoneET = (ClearEditText) findViewById(R.id.phoneET);
        passwordET = (ClearEditText) findViewById(R.id.passwordET);
        loginBT = (Button) findViewById(R.id.loginBT);
        forgetTV = (TextView) findViewById(R.id.forgetTV);
        setToolbar(getString(R.string.login));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Registration opens on top of this screen, which stays in the back stack. Every item,
            // handled or not, still goes through super.
            case R.id.item_register:  //注册
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setListener() {
        super.setListener();
        loginBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyData();//验证数据
            }
        });
        forgetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        ArrayList<EditText> ets = new ArrayList<>();
        ets.add(phoneET);
        ets.add(passwordET);
        ViewUtils.setAllTextChangedListener(ets, loginBT);//设置按钮能否被点击的状态
    }

    /**
     * 登录
     */
    private void doLogin(String account, String password) {// 获取，传递过来的账号和密码
        // The dialog stays up until one of the two callbacks below dismisses it.
        showLoadProgress("登录中...");
        UserApi.doLogin(account, password, mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                dismissLoadProgress();
                String data = baseResponse.getData();
                // The data string is parsed by Gson straight into UserEntity. Passing it through
                // putExtra below needs UserEntity to be Serializable or Parcelable.
                UserEntity userEntity = new Gson().fromJson(data, UserEntity.class);

                Intent temIntent = new Intent(LoginActivity.this, PatternCreateActivity.class);
                //标注这是登陆新进入手势密码的设置
                temIntent.putExtra("is_new_login", true);
                //将当前用户的实体传递到下一个Activity中去
                temIntent.putExtra("user_entity", userEntity);
                //传输类型
                temIntent.putExtra("type_set_pattern", "设置手势密码");
                startActivity(temIntent);
                // finish takes the login screen out of the back stack, so Back from the pattern
                // screen does not return here.
                finish();
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
                dismissLoadProgress();
                // The error message comes from the server response and is shown as is.
                AppContext.showToast(baseResponse.getErrMsg());
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });
    }

    /**
     * 验证数据
     */
    private void verifyData() {
        // Both values are trimmed. The password has no local check and is sent as typed apart from
        // that.
        String phone = phoneET.getText().toString().trim();
        String password = passwordET.getText().toString().trim();
        // 判断手机号是否有效
        if (!StringUtils.isPhoneNum(phone)) {
            // An invalid phone stops here, so no request is made and no progress dialog appears.
            AppContext.showToast(R.string.please_input_right_phone);
        } else {
            // 登录
            doLogin(phone, password);
        }
    }
}
