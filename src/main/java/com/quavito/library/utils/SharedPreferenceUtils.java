/*
 * Opens a named SharedPreferences file in private mode through the application context from
 * BaseApplication.getContext, so callers need no Context of their own.
 */
package com.quavito.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavito.library.base.BaseApplication;

public class SharedPreferenceUtils {

	/**
	 * 获取pref
	 *
	 * @param prefName 文件名
	 * @return pref
	 */
	public static SharedPreferences getPreferences(String prefName) {
		return BaseApplication.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
}
