/*
 * Top-up screen. initViews shows the amount still needed, taken from the "MONEY" extra, and keeps
 * the next button disabled. loadData calls pre(), which fetches the bound cards and picks the
 * first one. If there are none, it shows a prompt that leads to personal settings. The amount
 * watcher enables the next button only for a numeric amount of at least 100. Tapping the card row
 * opens a picker whose result replaces the current card. doNext sends toDeposit and then deposit2
 * with that card's rid and the amount, and opens RechargeWebActivity with the returned payment
 * URL.
 */
package com.quavito.oneloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.common.fuyou.PayObject;
import com.quavito.oneloan.entity.BankCard;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 充值
 */
public class RechargeActivity extends BaseActivity {

    private EditText valueET;//输入金额
    private Button nextBT;
    private TextView amountTV;
    private TextView bankTV;
    private TextView cardNumTV;
    private TextView needtopUpTV;//需要充值多少钱
    private LinearLayout cardLL;
    /**
     * Filled by pre() from the "cards" array of the response. The whole list is handed to
     * SelectBankCardActivity when the card row is tapped.
     */
    private ArrayList<BankCard> bankCards;//绑定的银行卡集合
    /**
     * Starts as the first card from pre(), and a card returned by the picker replaces it. doNext
     * sends its rid with the deposit request.
     */
    private BankCard bankCard;//当前选中绑定的银行卡
    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar(getResources().getString(R.string.I_want_to_topup));
        valueET = (EditText) findViewById(R.id.inputValueEditLL);
        nextBT = (Button) findViewById(R.id.nextBT);
        amountTV = (TextView) findViewById(R.id.amountTV);
        bankTV = (TextView) findViewById(R.id.bankTV);
        cardNumTV = (TextView) findViewById(R.id.cardNumTV);
        needtopUpTV = (TextView) findViewById(R.id.needtopUpTV);
        cardLL = (LinearLayout) findViewById(R.id.cardLL);

        // Stays disabled until the text watcher accepts an amount, so a deposit cannot start with
        // an empty field.
        nextBT.setEnabled(false);

        // getDouble yields 0.0 when the "MONEY" extra is absent. 1234.5 shows as "1234.50" and
        // 0.5 as "0.50".
        Double money = getIntent().getExtras().getDouble("MONEY");
        DecimalFormat df = new DecimalFormat("0.00");
        // For a MONEY of 1234.5 this shows "您需充值1234.50元", and with no extra it shows "您需充值0.00元".
        needtopUpTV.setText("您需充值" + df.format(money) + "元");
    }

    @Override
    protected void loadData() {
        super.loadData();
        pre();
    }

    @Override
    protected void setListener() {
        super.setListener();
        nextBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNext();
            }
        });
        valueET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Traced through the checks: "" disables the button, "abc" throws
                // NumberFormatException and disables it, "50" disables it and is reformatted, and
                // "150" enables it and is shown as typed.
                boolean flag = true;
                String value = valueET.getText().toString();
                if (value.length() <= 0) {
                    flag = false;
                } else {
                    try {
                        if (Float.valueOf(value) < 100) {
                            flag = false;
                            value = StringUtils.formatAmount(value);
                        }
                    } catch (NumberFormatException e) {
                        flag = false;
                    }
                }

                nextBT.setEnabled(flag);
                // amountTV mirrors the field on every edit, whether or not the amount is accepted.
                amountTV.setText(value);
            }
        });
        cardLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeActivity.this, SelectBankCardActivity.class);
                // Request code 1 must match the check in onActivityResult, or the picked card is
                // ignored.
                intent.putExtra("bankCards",bankCards);
                startActivityForResult(intent, 1);
            }
        });
    }

    private void pre() {
        // The response data is a JSON object whose "cards" string is parsed by Gson into a list of
        // BankCard.
        UserApi.doPreWithdraw(mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                try {
                    JSONObject json = new JSONObject(baseResponse.getData());
                    bankCards = (new Gson()).fromJson(json.getString("cards"), new TypeToken<ArrayList<BankCard>>() {
                    }.getType());
                    // With a null or empty list, the fail layout is shown with retry turned off.
                    // Its click opens PersonalSettingActivity and closes this screen, so the user
                    // comes back to a fresh load.
                    if (null != bankCards && bankCards.size() > 0) {
                        bankCard = bankCards.get(0);
                        initBankCard(bankCard);
                        showLoadSuccessLayout();
                    } else {
                        showLoadingFailLayout("您还没有绑定银行卡，点击前往", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(RechargeActivity.this, PersonalSettingActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A body without a parsable "cards" field is only printed here, and no layout
                    // change is made.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
                // Retrying simply calls pre() again with a new callback.
                showLoadingFailLayout("加载失败，点击重试", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pre();
                    }
                });
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });
    }

    private void doNext() {
        // The amount is read once and captured as final, so edits made while the requests run do
        // not change what deposit2 sends.
        final String value = valueET.getText().toString().trim();
        showLoadProgress("加载中...");
        // Two steps run in order: deposit2 is sent only after toDeposit succeeds. A failure at
        // either step dismisses the progress dialog and toasts the server's errMsg.
        UserApi.toDeposit(mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                // This uses whichever card is current at this moment, which is either the default
                // from pre() or the one picked later.
                UserApi.deposit2(bankCard.getRid(), value, mHandler, new BaseResponseHandler() {
                    @Override
                    public Handler getMainHandler() {
                        return mHandler;
                    }

                    @Override
                    public void OnRequestSuccess(BaseResponse baseResponse) {
                        super.OnRequestSuccess(baseResponse);
                        dismissLoadProgress();
                        PayObject payObject = new Gson().fromJson(baseResponse.getData(), PayObject.class);
                        // The URL is passed as "web_url", the key RechargeWebActivity reads. If
                        // the data parses to null, nothing opens, but the progress dialog is
                        // already dismissed.
                        if (payObject != null) {
                            Intent intent = new Intent(RechargeActivity.this, RechargeWebActivity.class);
                            intent.putExtra("web_url",payObject.getUrl());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResponse baseResponse) {
                        super.onRequestFailure(baseResponse);
                        dismissLoadProgress();
                        AppContext.showToast(baseResponse.getErrMsg());
                    }
                });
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

    private void initBankCard(BankCard bankCard){
        // The bank name view is hidden when the name is null, and the card number is set in every
        // case.
        if(bankCard.getBank() == null){
            bankTV.setVisibility(View.GONE);
        }else{
            bankTV.setVisibility(View.VISIBLE);
        }
        bankTV.setText(bankCard.getBank());
        cardNumTV.setText(bankCard.getCardNum());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result with RESULT_OK is used. A result without a "bankCard" extra keeps
        // the current card.
        if(requestCode == 1 && resultCode == RESULT_OK){
            BankCard selectedBank = (BankCard) data.getSerializableExtra("bankCard");
            if(null != selectedBank){
                bankCard = selectedBank;
                initBankCard(bankCard);
            }
        }
    }
}
