/*
 * Builds a message dialog from a layout with a title, a message, two buttons and a divider line
 * between them. builder inflates the views and creates the Dialog, so it must run before any
 * setter; otherwise the setters would touch views that don't exist yet. The setters record what
 * was set and fill in text and click handling. applyLayout turns those flags into visibility, and
 * runs on show and on hideNegBtn.
 */
package com.quavito.library.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavito.library.R;

/**
 * Builder-style message dialog: call builder() first, then the setters, then show(). Each button
 * dismisses the dialog and then runs its listener. Only the parts that were set are shown; with
 * no button set, a single OK button is shown.
 */
public class AlertDialog {

    private final Context context;
    /**
     * Applied once, in builder.
     */
    private final boolean cancelOnTouchOutside;
    private Dialog dialog;
    private TextView titleTV;
    private TextView msgTV;
    private Button negBT;
    private Button posBT;
    private View lineV;
    /**
     * Set by the matching setter; applyLayout hides every part whose flag is still false.
     */
    private boolean showTitle;
    private boolean showMsg;
    private boolean showPosBtn;
    private boolean showNegBtn;
    /**
     * Kept apart from showNegBtn, so hiding wins even if setNegativeButton is called afterwards.
     */
    private boolean negBtnHidden;

    public AlertDialog(Context context) {
        this(context, true);
    }

    /**
     * cancelOnTouchOutside: whether a touch outside the dialog closes it while it is cancelable.
     */
    public AlertDialog(Context context, boolean cancelOnTouchOutside) {
        this.context = context;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        titleTV = (TextView) view.findViewById(R.id.alertTitleTV);
        msgTV = (TextView) view.findViewById(R.id.alertMsgTV);
        negBT = (Button) view.findViewById(R.id.alertNegBT);
        posBT = (Button) view.findViewById(R.id.alertPosBT);
        lineV = view.findViewById(R.id.alertLineV);

        dialog = new Dialog(context, R.style.LibAlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog takes 80% of the screen width, for example 864px on a screen 1080px wide.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setAttributes(lp);
        }
        return this;
    }

    public AlertDialog setTitle(String title) {
        showTitle = true;
        titleTV.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        showMsg = true;
        msgTV.setText(msg);
        return this;
    }

    /**
     * Takes effect at once, also on a dialog that is already showing.
     */
    public AlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        setButton(posBT, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        setButton(negBT, text, listener);
        return this;
    }

    /**
     * Removes the negative button, also from a dialog that is already showing.
     */
    public AlertDialog hideNegBtn() {
        negBtnHidden = true;
        applyLayout();
        return this;
    }

    public void show() {
        applyLayout();
        dialog.show();
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog does so after this one is gone.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    private void applyLayout() {
        titleTV.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        msgTV.setVisibility(showMsg ? View.VISIBLE : View.GONE);
        boolean neg = showNegBtn && !negBtnHidden;
        boolean pos = showPosBtn;
        // When no button would be visible, for example when the only button set was a negative one
        // that was then hidden, the positive button becomes an OK button that only dismisses.
        if (!neg && !pos) {
            pos = true;
            setButton(posBT, context.getString(R.string.lib_dialog_ok), null);
        }
        negBT.setVisibility(neg ? View.VISIBLE : View.GONE);
        posBT.setVisibility(pos ? View.VISIBLE : View.GONE);
        // The divider between the buttons shows only when both buttons are visible.
        lineV.setVisibility(neg && pos ? View.VISIBLE : View.GONE);
    }
}
