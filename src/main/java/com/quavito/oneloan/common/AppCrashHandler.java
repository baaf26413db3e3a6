/*
 * Process-wide uncaught-exception handler, kept as one shared instance. `init` installs it and
 * stores the handler it replaces. Each crash is logged and then passed to that stored handler.
 */
package com.quavito.oneloan.common;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then passes it to the handler that was installed before.
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "AppCrashHandler";
    private static final AppCrashHandler INSTANCE = new AppCrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private AppCrashHandler() {
    }

    public static AppCrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second `init` would store this object as its own predecessor, and
        // `uncaughtException` would call itself without end.
        if (current == this) {
            return;
        }
        mDefaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
        // With no earlier handler, the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
