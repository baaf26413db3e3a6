/*
 * Exposes one SharedPreferences file through static methods. initPreferences must run before any
 * get or put, because both use sPreferences directly and it stays null until then.
 */
package com.quavito.library.cache;

import android.content.SharedPreferences;

import com.quavito.library.utils.SharedPreferenceUtils;

/**
 * App-wide preferences file, opened once with initPreferences.
 */
public class AppPreferences {

    private static SharedPreferences sPreferences;

    public static void initPreferences(String prefName) {
        sPreferences = SharedPreferenceUtils.getPreferences(prefName);
    }

    public static void putBoolean(String key, boolean value) {
        // apply saves in the background, and the new value is readable at once from the same
        // object.
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }
}
