/*
 * Stores the application context in a static field during onCreate, so static helpers can reach
 * resources and show toasts without an activity. Every toast call goes through show, which keeps
 * the single current Toast in sToast.
 */
package com.quavito.library.base;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

/**
 * Keeps the application context for code that has none, and shows toasts with it.
 */
public class BaseApplication extends Application {

    private static Context sContext;
    private static Toast sToast;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getContext returns null and every showToast call does nothing.
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showToast(int resId) {
        if (sContext != null) {
            show(sContext.getString(resId), Toast.LENGTH_LONG);
        }
    }

    public static void showToastShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    /**
     * A new toast replaces the one still showing instead of queueing behind it.
     */
    private static void show(String msg, int duration) {
        if (sContext == null || msg == null) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(sContext, msg, duration);
        sToast.show();
    }
}
