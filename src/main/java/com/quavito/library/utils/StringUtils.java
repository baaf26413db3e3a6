/*
 * Static text helpers for forms and display: regular-expression validators, the ID check-character
 * calculation, masking and money formatting, dotted version comparison, and wrappers for starting
 * activities. The text methods accept null and return false, "" or a default instead of throwing.
 * bankCardNumAddSpace and the startActivity methods need non-null arguments.
 */
package com.quavito.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringUtils {

    /**
     * One weight per ID digit position, in order; ID_CHECK_CODES is indexed by the weighted sum
     * modulo 11.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * True for null, blank text and the text "null" (what JSONObject.getString gives for a JSON
     * null).
     */
    public static boolean isEmpty(String str) {
        // trim runs before the "null" check, so " null " also counts as empty.
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean isPhoneNum(String str) {
        // String.matches must match the whole text, so surrounding spaces or a leading country
        // code make these checks fail.
        return str != null && str.matches("1\\d{10}");
    }

    /**
     * A 6-digit SMS code.
     */
    public static boolean isMsgCode(String str) {
        return str != null && str.matches("\\d{6}");
    }

    /**
     * Login password: 6 to 16 letters or digits.
     */
    public static boolean isPassword(String str) {
        // ASCII letters and digits only, and nothing requires both kinds, so "123456" passes.
        return str != null && str.matches("[A-Za-z0-9]{6,16}");
    }

    /**
     * Trade password: exactly 6 digits.
     */
    public static boolean is6Password(String str) {
        return str != null && str.matches("\\d{6}");
    }

    /**
     * Card number without spaces: 16 to 19 digits.
     */
    public static boolean isBankCard(String str) {
        return str != null && str.matches("\\d{16,19}");
    }

    /**
     * 18-character resident ID: 17 digits and a check character (digit or X) computed with
     * ISO 7064 MOD 11-2.
     */
    public static boolean checkIdCard(String str) {
        if (str == null || !str.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The regex above guarantees these 17 characters are digits, so charAt minus '0'
            // always gives 0 to 9.
            sum += (str.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // A lowercase x is accepted because it is uppercased before the comparison; for example, a
        // sum with remainder 2 needs 'X' as the last character.
        return Character.toUpperCase(str.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }

    /**
     * "1234.5" gives "1,234.50". Empty text gives "0.00"; text that is not a number is returned
     * unchanged.
     */
    public static String formatAmount(String amount) {
        if (isEmpty(amount)) {
            return "0.00";
        }
        try {
            // Fixed Locale.CHINA symbols keep ',' and '.' as separators on any device. BigDecimal
            // holds "2.675" exactly, so HALF_UP gives "2.68".
            DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.CHINA));
            format.setRoundingMode(RoundingMode.HALF_UP);
            return format.format(new BigDecimal(amount.trim()));
        } catch (NumberFormatException e) {
            // BigDecimal throws NumberFormatException for text such as "12a", and the original
            // untrimmed text is returned.
            return amount;
        }
    }

    /**
     * "13812345678" gives "138****5678". Shorter text keeps its first 3 and last 4 characters
     * when it has more than 7.
     */
    public static String FormatMobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        if (mobile.length() <= 7) {
            return mobile;
        }
        StringBuilder sb = new StringBuilder(mobile.substring(0, 3));
        // Masks every character from index 3 up to the last four: the 8-character "12345678" gives
        // "123*5678".
        for (int i = 3; i < mobile.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(mobile.substring(mobile.length() - 4)).toString();
    }

    /**
     * "张小明" gives "**明".
     */
    public static String formatUserName(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // One star for each character except the last, so a one-character name comes back
        // unchanged.
        for (int i = 0; i < name.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(name.charAt(name.length() - 1)).toString();
    }

    /**
     * text followed by unit, each in its own size in dip.
     */
    public static CharSequence setSpannableCustom(String text, String unit, int textDip, int unitDip) {
        String head = text == null ? "" : text;
        String tail = unit == null ? "" : unit;
        SpannableString span = new SpannableString(head + tail);
        // The true argument makes the sizes dip instead of px. The second span starts where the
        // text ends, so an empty unit gets a zero-length span.
        span.setSpan(new AbsoluteSizeSpan(textDip, true), 0, head.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(unitDip, true), head.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Compares dotted versions part by part as numbers: ("1.2.9", "1.10") is true. An empty
     * latest version is never newer.
     */
    public static boolean hasNewVersion(String current, String latest) {
        if (isEmpty(latest)) {
            return false;
        }
        String[] cur = (current == null ? "" : current.trim()).split("\\.");
        String[] lat = latest.trim().split("\\.");
        for (int i = 0; i < Math.max(cur.length, lat.length); i++) {
            // Missing parts count as 0, so "1.2" against "1.2.0" compares equal and gives false.
            long c = i < cur.length ? versionPart(cur[i]) : 0;
            long l = i < lat.length ? versionPart(lat[i]) : 0;
            if (l != c) {
                return l > c;
            }
        }
        return false;
    }

    private static long versionPart(String part) {
        // Non-digits are dropped before parsing, so "2beta" counts as 2 and a part with no digits
        // counts as 0.
        String digits = part.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Keeps the field's digits grouped by four, "6222 0000 1111 2222", while typing.
     */
    public static void bankCardNumAddSpace(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // Set while this watcher rewrites the text, because s.replace fires afterTextChanged
            // again; the flag makes that nested call return at once.
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String text = s.toString();
                String digits = text.replaceAll("\\D", "");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        sb.append(' ');
                    }
                    sb.append(digits.charAt(i));
                }
                String formatted = sb.toString();
                // Leaving already grouped text alone keeps the cursor where the user put it.
                if (formatted.equals(text)) {
                    return;
                }
                // The cursor is kept by counting the digits left of it in the old text, then
                // walking the new text until that many digits are passed. With "12345" and the
                // cursor at 5, five digits are counted and the walk over "1234 5" stops at 6.
                int cursor = editText.getSelectionEnd();
                int digitsBefore = 0;
                for (int i = 0; i < Math.min(cursor, text.length()); i++) {
                    if (Character.isDigit(text.charAt(i))) {
                        digitsBefore++;
                    }
                }
                int position = 0;
                int seen = 0;
                while (position < formatted.length() && seen < digitsBefore) {
                    if (formatted.charAt(position) != ' ') {
                        seen++;
                    }
                    position++;
                }
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
                editText.setSelection(Math.min(position, editText.getText().length()));
            }
        });
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A context that is not an Activity, such as the application context, has no task to start
        // into, so FLAG_ACTIVITY_NEW_TASK is needed or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
