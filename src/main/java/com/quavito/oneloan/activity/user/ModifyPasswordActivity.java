/*
 * Changes the login password. Pressing confirmBT runs checkInput, which validates only the new
 * password: first its format through StringUtils.isPassword, then that both new entries match. The
 * old password goes unchecked to the server. doModify shows a progress dialog and calls
 * UserApi.modifyLoginPassword. On success it toasts and closes the screen, and on failure it
 * dismisses the dialog and shows the server's message so the user can try again.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavito.library.utils.StringUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

public class ModifyPasswordActivity extends BaseActivity {

    private Button confirmBT;
    private EditText passwordET, newPwdET1, newPwdET2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_login_password;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        confirmBT = (Button) findViewById(R.id.confirmBT);
        passwordET = (EditText) findViewById(R.id.passwordET);
        newPwdET1 = (EditText) findViewById(R.id.newPwdET1);
        newPwdET2 = (EditText) findViewById(R.id.newPwdET2);
        setToolbar("修改登录密码");
    }

    @Override
    protected void setListener() {
        super.setListener();
        confirmBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();//检查密码输入是否符合验证规则
            }
        });

        // All three fields are grouped with confirmBT through ViewUtils, the same way the other
        // forms in this package do it.
        ArrayList<EditText> ets = new ArrayList<>();
        ets.add(passwordET);
        ets.add(newPwdET1);
        ets.add(newPwdET2);
        ViewUtils.setAllTextChangedListener(ets, confirmBT);
    }

    /**
     * 检查输入
     */
    private void checkInput() {
        String passwrod = passwordET.getText().toString().trim();
        String newPwd1 = newPwdET1.getText().toString().trim();
        String newPwd2 = newPwdET2.getText().toString().trim();
        // Format is checked before the match, so a badly formed first entry reports the format
        // error even when the second entry differs. The match uses the trimmed strings, so spaces
        // at either end of either field do not count.
        if (!StringUtils.isPassword(newPwd1)) {
            AppContext.showToast("密码格式不正确");
        } else if (!StringUtils.equals(newPwd1, newPwd2)) {
            AppContext.showToast("两次输入的密码不一致");
        } else {
            doModify(passwrod, newPwd1);
        }
    }

    /**
     * 修改密码
     *
     * @param passwrod 原密码
     * @param newPwd1  新密码
     */
    private void doModify(String passwrod, String newPwd1) {
        showLoadProgress("操作中...");
        UserApi.modifyLoginPassword(passwrod, newPwd1, mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                dismissLoadProgress();
                AppContext.showToast("修改成功");
                // finish returns to the previous screen, and no result is set for it.
                finish();
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
                dismissLoadProgress();
                AppContext.showToast(baseResponse.getErrMsg());
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });
    }

}
