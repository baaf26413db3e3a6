/*
 * Tracks open activities in a static stack that activities push onto with addActivity;
 * currentActivity reads the top, and the finish methods remove entries and call finish on them.
 * Only finishActivity and exitApp remove entries, so an activity that finishes by itself stays in
 * the stack until one of them runs.
 */
package com.quavito.library.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the open activities in start order; the last one is the current activity.
 */
public class AppManager {

    private static final Stack<Activity> activityStack = new Stack<>();
    private static final AppManager instance = new AppManager();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    /**
     * The live stack, not a copy: callers may remove entries from it.
     */
    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // The entry is removed whether or not the activity is already finishing; finish is only
        // called again when it is not.
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishActivity(Class<?> cls) {
        // Iterates a copy because finishActivity removes from activityStack, which would otherwise
        // throw ConcurrentModificationException. The class must match exactly, so subclasses of
        // cls are not finished.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity != null && activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Finishes every activity that is not an instance of cls.
     */
    public void finishActivityBesides(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity != null && !activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void exitApp() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
