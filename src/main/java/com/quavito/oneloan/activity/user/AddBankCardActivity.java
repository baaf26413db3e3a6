/*
 * Adds a bank card for the user. On load it fetches the user's name and the list of banks. The
 * bank and area fields open picker activities whose results fill the bank and areaId fields. The
 * submit button checks the card number, bank and area in that order before posting them. Success
 * returns RESULT_OK and closes, which the card list screen uses as its signal to reload. When
 * started with the is_to_bind_bank_card extra, it also shows a step indicator with its third step
 * highlighted.
 */
package com.quavito.oneloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavito.library.utils.LogUtils;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.library.view.ClearEditText;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.user.select.CitySelectActivity;
import com.quavito.oneloan.activity.user.select.SelectBankActivity;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.common.adress.entity.CityEntity;
import com.quavito.oneloan.entity.BankList;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import java.util.ArrayList;

public class AddBankCardActivity extends BaseActivity {

    private TextView userNameTV;
    private EditText bankCardNumET;
    private EditText areaET;
    private EditText selectBankET;
    private Button submitBT;
    private CityEntity city;
    private BankList.Bank bank;
    /**
     * Raw JSON of the bank list from checkAddBankCard, passed unchanged to the bank picker; it is
     * null until that request succeeds.
     */
    private String bankListJson;
    /**
     * Six-character district code cut from the chosen city; it stays null until a city is picked,
     * and checkInput rejects submission while it is null.
     */
    private String areaId;
    private boolean isToBindBankCard = false;

    //进度步骤
    private LinearLayout progressLL;
    private View V3;
    private View V4;
    private ImageView IV3;
    private TextView TV3;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_bank_card;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar(getString(R.string.add_bank_card_title));
        // The progress views are only looked up when this extra is true, so progressLL and the
        // step fields stay null otherwise.
        isToBindBankCard = getIntent().getBooleanExtra("is_to_bind_bank_card", false);
        if (isToBindBankCard) {
            progressLL = (LinearLayout) findViewById(R.id.progressLL);
            progressLL.setVisibility(View.VISIBLE);
            setProgress();
        }
        userNameTV = (TextView) findViewById(R.id.userNameTV);
        areaET = (EditText) findViewById(R.id.areaET);
        selectBankET = (EditText) findViewById(R.id.selectBankET);
        submitBT = (Button) findViewById(R.id.submitBT);
        bankCardNumET = (ClearEditText) findViewById(R.id.bankCardNumET);
        StringUtils.bankCardNumAddSpace(bankCardNumET);

        submitBT.setEnabled(true);
    }

    public void checkInput() {
        // Spaces are removed before validation, so input such as '6222 0000 1111 2222' is checked
        // and sent as '6222000011112222'. Only the first failed check is toasted. addBankCard runs
        // only when the number passes and both bank and areaId are set.
        String cardNum = bankCardNumET.getText().toString().trim().replaceAll(" ", "");
        if (!StringUtils.isBankCard(cardNum)) {
            AppContext.showToast(getString(R.string.bank_card_number_wrong));
        } else if (bank == null) {
            AppContext.showToast(getString(R.string.user_bank_hint));
        } else if (areaId == null) {
            AppContext.showToast(getString(R.string.user_area_hint));
        } else {
            addBankCard(cardNum);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        UserApi.checkAddBankCard(mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                BankList bankList = new Gson().fromJson(baseResponse.getData(),
                        BankList.class);
                // The cards JSON is kept as a string rather than parsed here, and in this class
                // only the bank picker intent reads it.
                bankListJson = bankList.getCards();
                userNameTV.setText(StringUtils.formatUserName(bankList.getName()));
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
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
        submitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
            }
        });
      //地区选择器
        areaET.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting only on ACTION_UP opens the picker once per tap, and returning false lets
                // the EditText still handle the touch itself. The current city, null before the
                // first pick, is passed in the bundle under 'city', and the result comes back
                // under request code 2.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Bundle bund = new Bundle();
                    bund.putParcelable("city", city);
                    StringUtils.startActivityForResult(
                            AddBankCardActivity.this,
                            CitySelectActivity.class, bund,
                            2);
                }
                return false;
            }

        });
        selectBankET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(AddBankCardActivity.this, SelectBankActivity.class);
                    // Request code 1; if the bank list has not loaded yet, bankListJson is still
                    // null when it is passed.
                    intent.putExtra("bankListJson", bankListJson);
                    startActivityForResult(intent, 1);
                }
                return false;
            }
        });

        submitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
            }
        });
        /**
         * 设置验证点击可用
         */
        ArrayList<EditText> ets = new ArrayList<>();
        ets.add(bankCardNumET);
        ets.add(selectBankET);
        ets.add(areaET);
        ViewUtils.setAllTextChangedListener(ets, submitBT);
    }

    private void addBankCard(String cardNum) {
        showLoadProgress("操作中...");
        // areaId and the bank's rid are sent as strings via concatenation. Both bank and areaId
        // are non-null here because checkInput checked them first.
        UserApi.addBankCard(cardNum, "" + areaId, "" + bank.getRid(), mHandler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                // The progress dialog is dismissed in both callbacks, so it does not stay up after
                // a reply.
                dismissLoadProgress();
                AppContext.showToast("添加成功");
                // RESULT_OK is the value BankCardManagementActivity checks before reloading its
                // card list.
                setResult(RESULT_OK);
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

    /**
     * Marks the third step as current: it colors views v3 and v4 and the step label with the
     * primary color and gives the step icon the gradient background.
     */
    private void setProgress() {

        V3 = findViewById(R.id.v3);
        V4 = findViewById(R.id.v4);
        IV3 = (ImageView) findViewById(R.id.stepIV3);
        TV3 = (TextView) findViewById(R.id.TV3);

        V3.setBackgroundResource(R.color.colorPrimary);
        V4.setBackgroundResource(R.color.colorPrimary);
        IV3.setBackgroundResource(R.drawable.im_bg_gradiet);
        TV3.setTextColor(getResources().getColor(R.color.colorPrimary));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // The bank picker reports a choice with result code 1 rather than RESULT_OK, and
                // puts the chosen bank in the extras under 'bank'.
                if (resultCode == 1) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        bank = (BankList.Bank) bundle.get("bank");
                        selectBankET.setText(bank.getName());
                    }
                }

                break;
            case 2:
                if (data != null) {
                    city = data.getParcelableExtra("city");
                    if (city != null) {
                        areaET.setText(city.getProvince() + city.getCity()
                                + city.getDistrict());
                        // Keeps only the last six characters of the district code; for example, a
                        // code of '44030500' gives areaId '030500'.
                        areaId = city.getDistrictCode().substring(city.getDistrictCode().length() - 6, city.getDistrictCode().length());
                        LogUtils.i("areaId:" + areaId);
                    }
                }
                break;
            default:
                break;
        }
    }
}
