/*
 * Wraps fragment transactions and a dialog pinned to the bottom of the screen. The fragment
 * methods commit with commitAllowingStateLoss, so they can run after the activity has saved its
 * state, but such a commit can be lost if the activity is later recreated.
 */
package com.quavito.library.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class UIHelper {

    public static Fragment addFragment(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Hides from and shows to, adding to first if it is not in the manager yet. Both stay alive,
     * so they get onHiddenChanged rather than being recreated.
     */
    public static Fragment showFragment(FragmentManager fm, Fragment from, Fragment to, int containerId) {
        if (from == to) {
            // For the same fragment, no transaction is made and it stays visible.
            return to;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (from != null) {
            ft.hide(from);
        }
        // isAdded chooses between show and add, so the first switch to a fragment attaches it into
        // containerId and later switches only unhide it.
        if (to.isAdded()) {
            ft.show(to);
        } else {
            ft.add(containerId, to);
        }
        ft.commitAllowingStateLoss();
        return to;
    }

    /**
     * A full-width dialog holding view at the bottom of the screen.
     */
    public static Dialog createPopDialog(Context context, View view, int styleRes) {
        Dialog dialog = new Dialog(context, styleRes);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom gravity with x and y set to 0 puts the window against the bottom edge, and
            // MATCH_PARENT width lets it span the screen.
            window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
