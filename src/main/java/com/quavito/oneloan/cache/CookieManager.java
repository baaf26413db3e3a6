package com.quavito.oneloan.cache;

import com.quavito.oneloan.AppContext;

public class CookieManager {

    /**
     * A null cookie is ignored, so any previously stored cookie stays in place.
     */
    public static void saveCookie(String cookie) {
        if (cookie != null) {
            AppContext.getACache().put("key_cookie", cookie);
        }
    }


    public static String getCookie() {
        return AppContext.getACache().getAsString("key_cookie");
    }

    public static void clean() {
        AppContext.getACache().remove("key_cookie");
    }
}
