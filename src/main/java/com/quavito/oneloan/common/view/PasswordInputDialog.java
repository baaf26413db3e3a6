package com.quavito.oneloan.common.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.oneloan.R;

/**
 * Password entry dialog that submits by itself once six characters have been typed.
 */
public class PasswordInputDialog extends Dialog {
    //按钮点击回调
    private DialogButtonOnClick buttonOnClick;
    private PasswordInputView passwordView;
    private InputMethodManager inputManager;
    private TextView reimbursementbankTV, reimbursementmoneyTV;
    private Context context;
    private LinearLayout closeIV;
    private RelativeLayout repaymentBankRL;
    public PasswordInputDialog(Context context) {
        // The style is applied here; outside touches are turned off later in initView.
        super(context, R.style.common_dialog);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LinearLayout root = (LinearLayout) View.inflate(context, R.layout.password_dialog_layout, null);
        passwordView = (PasswordInputView) root.findViewById(R.id.password_text);
        reimbursementmoneyTV=(TextView)root.findViewById(R.id.reimbursementmoneyTV);
        reimbursementbankTV=(TextView)root.findViewById(R.id.reimbursementbankTV);
        closeIV=(LinearLayout)root.findViewById(R.id.closeIV);
        repaymentBankRL=(RelativeLayout)root.findViewById(R.id.repaymentBankRL);
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // An empty listener still makes the row clickable, so taps on the bank row are consumed
        // and do nothing.
        repaymentBankRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires every time an edit leaves the length at exactly 6. buttonOnClick must be
                // set before any input arrives, or this call throws.
                if (s.length() == 6) {
                    buttonOnClick.submitOnClick(passwordView.getText().toString(),"3456");
                }
            }
        });
        // Touching outside never dismisses the dialog; only the close area or cancel() does.
        setCanceledOnTouchOutside(false);
        this.setContentView(root);
    }
    public void setReimbursementmoney(String reimbursementmoney){
        reimbursementmoneyTV.setText(reimbursementmoney);
    }

    public void showKeyboard() {
        if (passwordView != null) {
            //弹出软键盘
            inputManager = (InputMethodManager) passwordView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(passwordView, 0);
        }
    }


    /**
     * showKeyboard must run first, because inputManager is only assigned there and is null
     * otherwise.
     */
    public void doCancel() {
        inputManager.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
        this.dismiss();
    }
    public void setBank(String name){
        reimbursementbankTV.setText(name);
    }

    public DialogButtonOnClick getButtonOnClick() {
        return buttonOnClick;
    }

    public void setButtonOnClick(DialogButtonOnClick buttonOnClick) {
        this.buttonOnClick = buttonOnClick;
    }

    public static interface DialogButtonOnClick {
        void submitOnClick(String password,String bankBindId);
    }
}
