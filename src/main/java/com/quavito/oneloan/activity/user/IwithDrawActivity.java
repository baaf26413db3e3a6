/*
 * Drives the withdrawal screen. On load it asks the server for the account balance and the bound
 * bank cards, shows the first card, and lets the user pick another card through
 * SelectBankCardActivity. Submitting sends the selected card's rid, the amount and the withdrawal
 * password. On success a confirmation dialog appears, and its button broadcasts to the main screen
 * and closes this one. Load failures swap in a retry layout that runs preWithdraw again, while
 * submit failures only toast the server message. bankCard and bankCards are shared between the
 * load callback, the picker result and the submit tap.
 */
package com.quavito.oneloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.DialerKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.library.view.ClearEditText;
import com.quavito.library.view.widget.AlertDialog;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.constant.TypeConstant;
import com.quavito.oneloan.entity.BankCard;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
    说明：提现
 */
public class IwithDrawActivity extends BaseActivity {
    private Button nextBT;
    private ClearEditText withdrawalPwdET;//提现密码
    private ClearEditText withdrawjeET;//提现金额
    //账户余额
    private TextView balanceTV;
    //银行名称
    private TextView bankTV;
    //银行卡号
    private TextView cardNumTV;
    /**
     * Raw balance string from the pre-withdraw response; only its formatted form is displayed.
     */
    private String balance;//账户余额
    /**
     * Card the next submit withdraws to; set to the first returned card on load and replaced by a
     * picker result.
     */
    private BankCard bankCard;
    /**
     * Full card list from the server, handed to the picker as an Intent extra.
     */
    private ArrayList<BankCard> bankCards;

    private LinearLayout cardLL;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_i_withdraw;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar(getString(R.string.user_i_withdraw));
        withdrawjeET = (ClearEditText) findViewById(R.id.withdrawjeET);
        withdrawalPwdET = (ClearEditText) findViewById(R.id.withdrawalPwdET);
        nextBT = (Button) findViewById(R.id.nextBT);
        balanceTV = (TextView) findViewById(R.id.balanceTV);
        bankTV = (TextView) findViewById(R.id.bankTV);
        cardNumTV = (TextView) findViewById(R.id.cardNumTV);
        cardLL = (LinearLayout) findViewById(R.id.cardLL);
    }

    @Override
    protected void loadData() {
        super.loadData();
        preWithdraw();
    }

    @Override
    protected void setListener() {
        super.setListener();
        ArrayList<EditText> ets = new ArrayList<EditText>(2);
        ets.add(withdrawjeET);
        ets.add(withdrawalPwdET);
        // Ties nextBT to text changes in the amount and password fields through ViewUtils.
        ViewUtils.setAllTextChangedListener(ets, nextBT);
        nextBT.setOnClickListener(new View.OnClickListener() {//下一步
            @Override
            public void onClick(View v) {
                // Amount and password are sent as trimmed strings; if the server rejects them, its
                // error message is what the user sees.
                doWithdraw(bankCard.getRid(),withdrawjeET.getText().toString().trim(),withdrawalPwdET.getText().toString().trim());
            }
        });

        cardLL.setOnClickListener(new View.OnClickListener() {//选择卡片列表
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IwithDrawActivity.this, SelectBankCardActivity.class);
                intent.putExtra("bankCards",bankCards);
                // Request code 1 is matched in onActivityResult; any other code or a cancelled
                // picker leaves the current card as it is.
                startActivityForResult(intent, 1);
            }
        });
        // DialerKeyListener accepts only dialer characters, which limits the password field to
        // digits and a few dial symbols.
        withdrawalPwdET.setKeyListener(DialerKeyListener.getInstance());//提现密码只可是数字
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A null card extra is ignored, so the previous selection and its labels stay.
            BankCard card = (BankCard) data.getSerializableExtra("bankCard");
            if (card != null) {
                bankCard = card;
                initBankCard(bankCard);
            }
        }
    }

    private void initBankCard(BankCard card) {
        // Updates only the bank name and card number labels; callers set the bankCard field
        // themselves.
        bankTV.setText(card.getBank());
        cardNumTV.setText(card.getCardNum());
    }

    /**
     * 预提现
     */
    private void preWithdraw() {
        UserApi.doPreWithdraw(mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                try {
                    JSONObject object = new JSONObject(baseResponse.getData());
                    // "N" shows the bind-card prompt and stops parsing. Tapping it opens
                    // PersonalSettingActivity and closes this screen. Any key missing from the
                    // JSON throws and ends in the catch below, which offers the retry layout.
                    if (!StringUtils.isEmpty(object.getString("hasBankCard")) && object.getString("hasBankCard").equals("N")) {
                        showLoadingFailLayout("您还没有绑定银行卡，点击前往", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(IwithDrawActivity.this, PersonalSettingActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        return;
                    }
                    // An empty balance leaves the label unchanged; the raw value is kept and only
                    // the display is formatted.
                    if(StringUtils.isNotEmpty(object.getString("balance"))){
                        balance=object.getString("balance");
                        balanceTV.setText(StringUtils.formatAmount(balance));
                    }
                    // cards arrives as a JSON array string that Gson turns into BankCard objects.
                    bankCards = new Gson().fromJson(object.getString("cards"),new TypeToken<ArrayList<BankCard>>(){}.getType());
                    // With a null or empty list no card is chosen and the success layout is not
                    // shown.
                    if (bankCards != null && bankCards.size() > 0) {
                        //初始化显示卡片信息
                        bankCard = bankCards.get(0);
                        initBankCard(bankCard);
                        showLoadSuccessLayout();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors go to the same retry layout as request failures.
                    onRequestFailure(baseResponse);
                }
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
                // Tapping the retry layout repeats the whole pre-withdraw request, including
                // balance and cards.
                showLoadingFailLayout("加载失败，点击重试", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preWithdraw();
                    }
                });
            }

            @Override
            public Handler getMainHandler() {
                return mHandler;
            }
        });
    }

    /**
     * 提现操作
     * @param cardId 银行卡id
     * @param withdrawAmt 提现金额
     * @param txPassword  提现密码
     */
    private void doWithdraw(String cardId,String withdrawAmt,String txPassword) {
        showLoadProgress(getString(R.string.loading));
        UserApi.doWithdraw(cardId, withdrawAmt, txPassword,mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                dismissLoadProgress();
                // Success shows a dialog instead of a toast, so the screen stays until the user
                // confirms.
                showDialog("提示","申请提现成功！");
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

    /**
     * Builds and shows the confirmation dialog. Its one button sends the
     * BROADCAST_LOGIN_MAINACITIVTY broadcast before closing this screen, and the returned dialog
     * is already showing.
     */
    public AlertDialog showDialog(String title, String content){
        AlertDialog alertDialog = new AlertDialog(this).builder().setTitle(title);
        alertDialog.setMsg(content).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.sendBroadcast(new Intent(TypeConstant.BROADCAST_LOGIN_MAINACITIVTY));
                finish();
            }
        }).show();
        return alertDialog;
    }
}
