/*
 * Intent action strings for broadcasts sent and received inside the app.
 */
package com.quavito.oneloan.constant;

public class TypeConstant {

    public static final String BROADCAST_LOGIN_MAINACITIVTY = "com.quavito.oneloan.action.LOGIN_MAIN";

    public static final String BROADCAST_PAGE_REFRESH = "com.quavito.oneloan.action.PAGE_REFRESH";

    public static final String BROADCAST_PAGE_MAINACITIVTY = "com.quavito.oneloan.action.PAGE_MAIN";
}
