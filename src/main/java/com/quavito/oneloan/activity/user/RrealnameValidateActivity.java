/*
 * Collects a real name and an ID number and submits them for real-name verification. The caller
 * can set the "is_to_bind_bank_card" extra to say this screen is one step of the bank-card binding
 * flow. In that case a step progress bar is shown and greyed, and a successful check opens the
 * trade-password screen. Any success stores the entered name in the cached user entity and closes
 * this screen.
 */
package com.quavito.oneloan.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavito.library.utils.StringUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.library.view.ClearEditText;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.MyUIHelper;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.entity.UserEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

public class RrealnameValidateActivity extends BaseActivity {
    private ClearEditText realNameET;
    private ClearEditText idNumEt;
    private Button confirmBT;
    /**
     * Read from the launching intent in initViews. It decides both the progress-bar display and
     * whether success continues to the trade-password step.
     */
    private boolean isToBindBankCard=false;
    private LinearLayout progressLL;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_realname_validate;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar(getString(R.string.set_real_name_validate));
        isToBindBankCard = getIntent().getBooleanExtra("is_to_bind_bank_card", false);
        // progressLL and the step views are looked up only in the binding flow, so they stay null
        // otherwise.
        if(isToBindBankCard){
            progressLL = (LinearLayout) findViewById(R.id.progressLL);
            progressLL.setVisibility(View.VISIBLE);
            setProgrees();
        }
        realNameET = (ClearEditText) findViewById(R.id.realNameET);
        idNumEt = (ClearEditText) findViewById(R.id.idNumEt);
        confirmBT = (Button) findViewById(R.id.confirmBT);
    }

    /**
     * Only the ID number is validated locally. The name goes to the server as typed, apart from
     * trimming.
     */
    private void doCheck() {
        String realNameStr = realNameET.getText().toString().trim();
        String identityStr = idNumEt.getText().toString().trim();
        if (!StringUtils.checkIdCard(identityStr))
            AppContext.showToast(R.string.identity_wrong);
        else {
            doCheckRealName(realNameStr, identityStr);
        }
    }

    private void doCheckRealName(final String realNameStr, final String identityStr) {
        showLoadProgress("加载中...");
        UserApi.realNameAuthentication(realNameStr, identityStr, mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                dismissLoadProgress();
                // The trade-password screen is opened with the flag set to true, so the binding
                // flow continues there. It is started before finish, which lets that screen
                // replace this one.
                if(isToBindBankCard){
                    MyUIHelper.showTradPasswordActivity(RrealnameValidateActivity.this,true);
                }
                // Only the name is overwritten in the cached user. The rest of the entity is saved
                // back unchanged.
                UserEntity userEntity = UserCache.getUserEntity();
                userEntity.setName(realNameStr);
                UserCache.saveUserEntity(userEntity);
                AppContext.showToast("认证成功");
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

    @Override
    protected void setListener() {
        super.setListener();
        // Confirm runs doCheck, which sends the request only if the ID number passes the local
        // check.
        confirmBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCheck();
            }
        });
        ArrayList<EditText> ets = new ArrayList<EditText>();
        ets.add(realNameET);
        ets.add(idNumEt);
        // Links both inputs to the confirm button through the library helper whenever their text
        // changes.
        ViewUtils.setAllTextChangedListener(ets, confirmBT);
    }


    private View V1,V2;
    private ImageView IV2;
    private TextView TV2;
    /**
     * Runs only from the binding-flow branch of initViews, after progressLL is made visible. It
     * colours both connector views and the second step's icon and label grey.
     */
    public void setProgrees(){
        V1 = findViewById(R.id.v1);
        V2 = findViewById(R.id.v2);
        IV2 = (ImageView)findViewById(R.id.stepIV2);
        TV2 = (TextView)findViewById(R.id.TV2);

        V1.setBackgroundResource(R.color.darkgray);
        V2.setBackgroundResource(R.color.darkgray);
        IV2.setBackgroundResource(R.drawable.im_bg_gradiet_gray);
        TV2.setTextColor(getResources().getColor(R.color.invest_detail_key));
    }
}
