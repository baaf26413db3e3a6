/*
 * View helpers for forms: a shared click throttle kept in sLastClickTime, and two ways to enable a
 * submit view only while its text fields are filled. One works live through a shared TextWatcher,
 * the other is a one-off check.
 */
package com.quavito.library.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class ViewUtils {

    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * -1 marks that no click has been seen, so the first call always returns false.
     */
    private static long sLastClickTime = -1;

    /**
     * True when the previous accepted call was less than 500 ms ago; only calls that return false
     * restart the interval.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // A negative difference means the clock moved backwards, and it counts as a new click. For
        // example, with the last click at 1000 ms, a call at 1300 gives true, and a call at 1600
        // gives false and stores 1600.
        if (sLastClickTime >= 0 && now - sLastClickTime >= 0 && now - sLastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * From the next edit on, button is enabled exactly when every field has non-blank text. The
     * button's current state is left as it is until then.
     */
    public static void setAllTextChangedListener(final List<EditText> editTexts, final View button) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean allFilled = true;
                for (EditText et : editTexts) {
                    // All fields are checked on every edit, not only the one that changed, because
                    // one watcher is shared by all of them.
                    allFilled &= hasText(et);
                }
                button.setEnabled(allFilled);
            }
        };
        for (EditText et : editTexts) {
            et.addTextChangedListener(watcher);
        }
    }

    /**
     * The last view is the button; it is enabled exactly when every text view before it has
     * non-blank text.
     */
    public static void setBTSatus(View... views) {
        if (views == null || views.length == 0) {
            return;
        }
        boolean allFilled = true;
        // Stops before the last view, the button; views that are not TextViews are skipped and do
        // not stop the button from being enabled.
        for (int i = 0; i < views.length - 1; i++) {
            if (views[i] instanceof TextView) {
                allFilled &= hasText((TextView) views[i]);
            }
        }
        views[views.length - 1].setEnabled(allFilled);
    }

    private static boolean hasText(TextView tv) {
        return tv != null && tv.getText().toString().trim().length() > 0;
    }
}
