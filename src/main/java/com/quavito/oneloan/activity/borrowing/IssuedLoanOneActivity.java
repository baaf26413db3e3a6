/*
 * Collects the first page of a loan application whose labels, hints and visible rows depend on the
 * integer loan type passed in the "loan_type" extra, then requests an estimate and forwards to the
 * second page. initViews binds the views, stores that type in flag and lets setLoanTyoe adapt the
 * layout. The address, hometown and house-status fields are filled by picker screens whose results
 * come back through onActivityResult under request codes 1, 2 and 3, which also store region codes
 * and picker strings in fields. Text watchers and the result handler pass the fields required for
 * the current flag to ViewUtils.setBTSatus together with the submit button. On submit a LoanEntity
 * is built from the current field text and sent through doEstimate, whose success callback hands
 * the entity, the flag and the returned quota to IssuedLoanTwoActivity.
 */
package com.quavito.oneloan.activity.borrowing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.library.utils.StringUtils;
import com.quavito.library.utils.ViewUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.user.select.SelectActivity;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.entity.LoanEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.UserApi;

import org.json.JSONException;
import org.json.JSONObject;

public class IssuedLoanOneActivity extends BaseActivity {
    // 申请借款类型，1:种植,2:养殖 3:农机,4:个体户,5:上班族
    private int flag = 0;
    /**
     * et1 and et2 hold the two type-specific values labelled by tv2 and tv3; setLoanTyoe changes
     * their labels, hints and, for some types, et1's input type.
     */
    private EditText et1, et2, addressEV, hometownAddressEV, realEstateTv, annualIncomeTv;
    private TextView tv2, tv3, tv6, plantingTV;
    private RelativeLayout threeRL;
    private View threeVw;
    private Button submitBtn;
    /**
     * Filled only by onActivityResult. homeCityStr and hkCityStr are sent back as the "city" extra
     * when the matching picker is opened again. regionCode and nativeRegionCode stay null until a
     * pick returns, and are copied into the LoanEntity at submit.
     */
    private String hkCityStr,homeCityStr,houseStr,regionCode,nativeRegionCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_issued_loan_one;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setToolbar(getString(R.string.send_applye));
        tv2 = (TextView) findViewById(R.id.TV2);
        tv3 = (TextView) findViewById(R.id.sizeTV);
        tv6 = (TextView) findViewById(R.id.TV6);
        plantingTV = (TextView) findViewById(R.id.plantingTV);
        addressEV = (EditText) findViewById(R.id.addressTV);
        hometownAddressEV = (EditText) findViewById(R.id.hometownAddressTV);
        realEstateTv = (EditText) findViewById(R.id.realEstateTv);
        annualIncomeTv = (EditText) findViewById(R.id.annualIncomeTv);
        threeRL = (RelativeLayout) findViewById(R.id.threeRL);
        threeVw = findViewById(R.id.threeVw);
        submitBtn = (Button) findViewById(R.id.submitBT);
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        // flag must be read after the views are bound, because setLoanTyoe writes to them, and
        // before any listener runs, because every listener branches on it.
        flag = getIntent().getExtras().getInt("loan_type");
        setLoanTyoe(flag);
    }

    @Override
    protected void setListener() {
        super.setListener();

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All branches build the LoanEntity the same way; flags 1 and 2 also send et2 as
                // the second property pair, while flags 3, 4 and 5 send only the first pair. For
                // flag 1 an et2 value such as "0.5" parses below 1, so a toast is shown and no
                // request is made.
                if(flag==1){
                    if(Double.parseDouble(et2.getText().toString())<1){
                        AppContext.showToast("种植面积必须大于0");
                    }else{
                        LoanEntity loanEntity = new LoanEntity();
                        // setProductId here and setProductIds further down both receive the same
                        // flag value.
                        loanEntity.setProductId(flag);
                        loanEntity.setAddress(addressEV.getText().toString().trim());
                        loanEntity.setPropsNameFirst(tv2.getText().toString().trim());
                        loanEntity.setPropsValueFirst(et1.getText().toString().trim());
                        loanEntity.setPropsNameSecond(tv3.getText().toString().trim());
                        loanEntity.setPropsValueSecond(et2.getText().toString().trim());
                        loanEntity.setNativeAddress(hometownAddressEV.getText().toString().trim());
                        loanEntity.setHasHouse(realEstateTv.getText().toString().trim());
                        loanEntity.setYearlySalarys(annualIncomeTv.getText().toString().trim());
                        loanEntity.setRegionCodes(regionCode);
                        loanEntity.setNativeRegionCodes(nativeRegionCode);
                        loanEntity.setProductIds(flag);
                        // The progress indicator shown here is dismissed in both the success and
                        // the failure callback of doEstimate.
                        showLoadProgress("");
                        doEstimate(loanEntity);
                    }
                }else if(flag==2){
                    // For flag 2 the request is blocked only when both values parse below 1; for
                    // example et1 "0" with et2 "3" goes through to doEstimate.
                    if(Double.parseDouble(et1.getText().toString())<1&&Double.parseDouble(et2.getText().toString())<1){
                        AppContext.showToast("养殖总产值或养殖周期必须大于0");
                    }else{
                        LoanEntity loanEntity = new LoanEntity();
                        loanEntity.setProductId(flag);
                        loanEntity.setAddress(addressEV.getText().toString().trim());
                        loanEntity.setPropsNameFirst(tv2.getText().toString().trim());
                        loanEntity.setPropsValueFirst(et1.getText().toString().trim());
                        loanEntity.setPropsNameSecond(tv3.getText().toString().trim());
                        loanEntity.setPropsValueSecond(et2.getText().toString().trim());
                        loanEntity.setNativeAddress(hometownAddressEV.getText().toString().trim());
                        loanEntity.setHasHouse(realEstateTv.getText().toString().trim());
                        loanEntity.setYearlySalarys(annualIncomeTv.getText().toString().trim());
                        loanEntity.setRegionCodes(regionCode);
                        loanEntity.setNativeRegionCodes(nativeRegionCode);
                        loanEntity.setProductIds(flag);
                        showLoadProgress("");
                        doEstimate(loanEntity);
                    }
                }else if(flag==3||flag==4||flag==5){
                    if(flag==5){
                        // Flag 5 checks only et1; an et1 of "0" shows the toast and stops here.
                        if(Double.parseDouble(et1.getText().toString())<1){
                            AppContext.showToast("月支出必须大于0");
                        }else{
                            LoanEntity loanEntity = new LoanEntity();
                            loanEntity.setProductId(flag);
                            loanEntity.setAddress(addressEV.getText().toString().trim());
                            loanEntity.setPropsNameFirst(tv2.getText().toString().trim());
                            loanEntity.setPropsValueFirst(et1.getText().toString().trim());
                            loanEntity.setNativeAddress(hometownAddressEV.getText().toString().trim());
                            loanEntity.setHasHouse(realEstateTv.getText().toString().trim());
                            loanEntity.setYearlySalarys(annualIncomeTv.getText().toString().trim());
                            loanEntity.setRegionCodes(regionCode);
                            loanEntity.setNativeRegionCodes(nativeRegionCode);
                            loanEntity.setProductIds(flag);
                            showLoadProgress("");
                            doEstimate(loanEntity);
                        }
                    }else{
                        // Flags 3 and 4 reach the request with no numeric check. et2 is not sent
                        // for types 3, 4 and 5, even though setLoanTyoe gives it a hint for each
                        // of them.
                        LoanEntity loanEntity = new LoanEntity();
                        loanEntity.setProductId(flag);
                        loanEntity.setAddress(addressEV.getText().toString().trim());
                        loanEntity.setPropsNameFirst(tv2.getText().toString().trim());
                        loanEntity.setPropsValueFirst(et1.getText().toString().trim());
                        loanEntity.setNativeAddress(hometownAddressEV.getText().toString().trim());
                        loanEntity.setHasHouse(realEstateTv.getText().toString().trim());
                        loanEntity.setYearlySalarys(annualIncomeTv.getText().toString().trim());
                        loanEntity.setRegionCodes(regionCode);
                        loanEntity.setNativeRegionCodes(nativeRegionCode);
                        loanEntity.setProductIds(flag);
                        showLoadProgress("");
                        doEstimate(loanEntity);
                    }

                }

            }
        });


        // Each watcher in this method repeats the same flag switch, so any change to the required
        // fields must be made in all of them and in onActivityResult.
        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (flag == 1 || flag == 2) {
                    // Flags 1 and 2 pass all six inputs; flags 3 and 4 leave out et1 and et2; flag
                    // 5 leaves out et2. Any flag outside 1 to 5 makes no call.
                    ViewUtils.setBTSatus(addressEV, et1, et2, hometownAddressEV,
                            realEstateTv, annualIncomeTv, submitBtn);
                } else if (flag == 3 || flag == 4) {
                    ViewUtils.setBTSatus(addressEV, hometownAddressEV, realEstateTv,
                            annualIncomeTv, submitBtn);
                } else if (flag == 5) {
                    ViewUtils.setBTSatus(addressEV, et1, hometownAddressEV, realEstateTv,
                            annualIncomeTv, submitBtn);
                }
            }
        });

        // Mirrors et1's watcher so editing either type-specific value checks the same field set.
        et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (flag == 1 || flag == 2) {
                    ViewUtils.setBTSatus(addressEV, et1, et2, hometownAddressEV,
                            realEstateTv, annualIncomeTv, submitBtn);
                } else if (flag == 3 || flag == 4) {
                    ViewUtils.setBTSatus(addressEV, hometownAddressEV, realEstateTv,
                            annualIncomeTv, submitBtn);
                } else if (flag == 5) {
                    ViewUtils.setBTSatus(addressEV, et1, hometownAddressEV, realEstateTv,
                            annualIncomeTv, submitBtn);
                }
            }
        });

        addressEV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last chosen city goes out under "city"; the result returns with request code
                // 1 and is handled in onActivityResult.
                Bundle bund = new Bundle();
                bund.putString("city", homeCityStr);
                StringUtils.startActivityForResult(IssuedLoanOneActivity.this, DetialAddressActivity.class, bund, 1);
            }
        });
        // Also fires when onActivityResult writes a picked address into the field, so a pick
        // re-checks the submit button without any typing.
        addressEV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (flag == 1 || flag == 2) {
                    ViewUtils.setBTSatus(addressEV, et1, et2, hometownAddressEV,
                            realEstateTv, annualIncomeTv, submitBtn);
                } else if (flag == 3
                        || flag == 4) {
                    ViewUtils.setBTSatus(addressEV, hometownAddressEV, realEstateTv, annualIncomeTv, submitBtn);
                } else if (flag == 5) {
                    ViewUtils.setBTSatus(addressEV, et1, hometownAddressEV, realEstateTv, annualIncomeTv, submitBtn);
                }
            }
        });
        // This field has no text watcher of its own; onActivityResult re-evaluates the submit
        // button when it is filled.
        hometownAddressEV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker as the address field but with hkCityStr and request code 2, which
                // onActivityResult routes into hometownAddressEV and nativeRegionCode.
                Bundle bund = new Bundle();
                bund.putString("city", hkCityStr);
                StringUtils.startActivityForResult(IssuedLoanOneActivity.this, DetialAddressActivity.class, bund, 2);
            }
        });

        realEstateTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting only on ACTION_UP opens SelectActivity once per tap instead of also on
                // the down and move events of the same gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Bundle bund = new Bundle();
                    bund.putString("dataStr", houseStr);
                    // dataType 1 and the current houseStr tell SelectActivity what to list and
                    // what is already chosen; the pick returns under request code 3.
                    bund.putInt("dataType", 1);
                    StringUtils.startActivityForResult(IssuedLoanOneActivity.this, SelectActivity.class, bund, 3);
                }
                // Returning false leaves the event unconsumed, so the EditText still receives its
                // normal touch handling.
                return false;
            }
        });

        // Fires when onActivityResult writes the selection from request code 3, which is how
        // choosing a house status re-checks the submit button.
        realEstateTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (flag == 1 || flag == 2) {
                    ViewUtils.setBTSatus(addressEV, et1, et2, hometownAddressEV,
                            realEstateTv, annualIncomeTv, submitBtn);
                } else if (flag == 3
                        || flag == 4) {
                    ViewUtils.setBTSatus(addressEV, hometownAddressEV, realEstateTv, annualIncomeTv, submitBtn);
                } else if (flag == 5) {
                    ViewUtils.setBTSatus(addressEV, et1, hometownAddressEV, realEstateTv, annualIncomeTv, submitBtn);
                }
            }
        });

        // Same flag switch as the other watchers; the income field takes part in the check for
        // every flag from 1 to 5.
        annualIncomeTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (flag == 1 || flag == 2) {
                    ViewUtils.setBTSatus(addressEV, et1, et2, hometownAddressEV,
                            realEstateTv, annualIncomeTv, submitBtn);
                } else if (flag == 3
                        || flag == 4) {
                    ViewUtils.setBTSatus(addressEV, hometownAddressEV, realEstateTv, annualIncomeTv, submitBtn);
                } else if (flag == 5) {
                    ViewUtils.setBTSatus(addressEV, et1, hometownAddressEV, realEstateTv, annualIncomeTv, submitBtn);
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 8 is handled; any other code, including a picker closed without a
        // choice, leaves all fields and stored values unchanged.
        if (resultCode == 8) {
            // Request code 1 comes from the address field; setting its text triggers addressEV's
            // watcher.
            if (requestCode == 1) {
                homeCityStr = data.getStringExtra("city");
                regionCode = data.getStringExtra("cityCode");
                addressEV.setText(homeCityStr);
            }
            if (requestCode == 2) {
                hkCityStr = data.getStringExtra("city");
                nativeRegionCode = data.getStringExtra("cityCode");
                hometownAddressEV.setText(hkCityStr);
                // This field has no text watcher, so the submit button is re-evaluated here.
                if (flag == 1 || flag == 2) {
                    ViewUtils.setBTSatus(addressEV, et1, et2, hometownAddressEV, realEstateTv, annualIncomeTv, submitBtn);
                } else if (flag == 3 || flag == 4) {
                    ViewUtils.setBTSatus(addressEV, hometownAddressEV, realEstateTv, annualIncomeTv, submitBtn);
                } else if (flag == 5) {
                    ViewUtils.setBTSatus(addressEV, et1, hometownAddressEV, realEstateTv, annualIncomeTv, submitBtn);
                }
            }

            // Request code 3 comes from the house-status field; setting the text triggers
            // realEstateTv's watcher, which re-checks the button.
            if (requestCode == 3) {
                houseStr = data.getStringExtra("dataStr");
                realEstateTv.setText("" + houseStr);
            }
        }
    }


    /**
     * The parameter hides the field of the same name, but the only caller passes that field. Flag
     * 1 only changes plantingTV; flags 3, 4 and 5 also hide threeRL and its threeVw; values
     * outside 1 to 5 leave the layout as inflated.
     */
    public void setLoanTyoe(int flag) {
        switch (flag) {
            case 1:
                plantingTV.setText("借款状况");
                break;
            case 2:
                // For flag 2, et1 accepts number input; flags 3, 4 and 5 set the same input type
                // on et1 below, while flag 1 keeps the layout's input type.
                et1.setInputType(InputType.TYPE_CLASS_NUMBER);
                tv2.setText(getString(R.string.breeed_type));
                tv3.setText(getString(R.string.breeed_number));
                et1.setHint(getString(R.string.please_input_breeed_type));
                et2.setHint(getString(R.string.please_input_breeed_number));
                plantingTV.setText("借款状况");
                break;
            case 3:
                // Hiding both the row and its separator view removes that row completely for this
                // type.
                threeVw.setVisibility(View.GONE);
                threeRL.setVisibility(View.GONE);
                tv2.setText(getString(R.string.agriculture_type));
                tv3.setText(getString(R.string.agriculture_scale));
                et1.setHint(getString(R.string.please_input_agriculture_type));
                et1.setInputType(InputType.TYPE_CLASS_NUMBER);
                et2.setHint(getString(R.string.please_input_agriculture_scale));
                plantingTV.setText("借款状况");
                break;
            case 4:
                threeVw.setVisibility(View.GONE);
                threeRL.setVisibility(View.GONE);
                tv2.setText(getString(R.string.individua_loan));
                tv3.setText(getString(R.string.individua_scale));
                et1.setHint(getString(R.string.please_input_individua_loan));
                et1.setInputType(InputType.TYPE_CLASS_NUMBER);
                et2.setHint(getString(R.string.please_input_individua_scale));
                plantingTV.setText("借款状况");
                break;
            case 5:
                threeVw.setVisibility(View.GONE);
                threeRL.setVisibility(View.GONE);
                // Flag 5 is the only type that relabels tv6 and changes annualIncomeTv's hint, so
                // the same field and setter carry a different quantity for this type.
                tv6.setText("月收入(元)");
                annualIncomeTv.setHint("请输入月收入");
                et1.setInputType(InputType.TYPE_CLASS_NUMBER);
                tv2.setText(getString(R.string.working_loan));
                tv3.setText(getString(R.string.working_pay));
                et1.setHint(getString(R.string.please_input_working_loan));
                et2.setHint(getString(R.string.please_input_working_pay));
                plantingTV.setText("借款状况");
                break;
        }

    }
    /**
     * loanEntity is final so the anonymous success callback can forward the same object to the
     * next screen.
     */
    private void doEstimate(final LoanEntity loanEntity) {
        UserApi.doEstimate(loanEntity, mHandler, new BaseResponseHandler() {

            @Override
            public void OnRequestSuccess(BaseResponse baseResponse) {
                super.OnRequestSuccess(baseResponse);
                dismissLoadProgress();
                Bundle bund = new Bundle();
                try {
                    // The response data is parsed as JSON and estimateQuota read from it; if
                    // parsing fails or the key is absent, the JSONException is printed, the
                    // progress has already been dismissed and no screen is opened.
                    String estimateQuota =  new JSONObject(baseResponse.getData()).getString("estimateQuota");
                    // Flags 1 to 5 all store the same "loan_type" value; any other flag leaves
                    // that key out of the bundle.
                    if (flag == 1) {//种植
                        bund.putInt("loan_type", flag);
                    } else if (flag == 2) {//养殖
                        bund.putInt("loan_type", flag);
                    } else if (flag == 3//农机
                            || flag == 4//个体户
                            || flag == 5) {//上班族
                        bund.putInt("loan_type", flag);
                    }
                    bund.putSerializable("loan_entity", loanEntity);
                    // The quota is passed on as the raw string under "mia_amount", with no numeric
                    // parsing on this screen.
                    bund.putString("mia_amount", estimateQuota);
                    StringUtils.startActivity(IssuedLoanOneActivity.this, IssuedLoanTwoActivity.class, bund);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFailure(BaseResponse baseResponse) {
                super.onRequestFailure(baseResponse);
                dismissLoadProgress();
                // On failure the user stays on this screen with all entered values kept, and the
                // server's error message is shown.
                AppContext.showToast(baseResponse.getErrMsg());
            }

            @Override
            public Handler getMainHandler() {
                // Returns the same mHandler that was handed to UserApi.doEstimate above.
                return mHandler;
            }
        });
    }

}
